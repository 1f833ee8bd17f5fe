/*
 * Serves requests forwarded to the servlet error path and turns the request's error information
 * into a JsonResult. Requests that accept HTML get an error page view carrying the result, with
 * the HTTP status set from it. All other requests get the result as a JSON body. Both handlers
 * build the result through buildErrorJsonResult, which unwraps the throwable to its root cause and
 * asks CommonExceptionService for a readable reason.
 */
package com.callevex.carbon.web.common.controller;

import cn.hutool.core.exceptions.ExceptionUtil;

import com.callevex.carbon.common.model.JsonResult;
import com.callevex.carbon.web.common.service.CommonExceptionService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.servlet.error.ErrorController;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("${server.error.path:${error.path:/error}}")
public class CommonErrorController implements ErrorController {

    /**
     * 错误页面
     */
    public static String ERROR_PAGE = "error/error.html";

    /**
     * 错误信息构建器
     */
    @Autowired
    ErrorInfoBuilder errorInfoBuilder;

    /**
     * 异常转换处理服务
     */
    @Autowired
    CommonExceptionService exceptionService;

    @Override
    public String getErrorPath() {
        return errorInfoBuilder.getErrorProperties().getPath();
    }

    /**
     * Matches only requests that accept text/html; all other requests fall through to the error
     * handler below.
     */
    @RequestMapping(produces = "text/html")
    public ModelAndView errorHtml(HttpServletRequest request, HttpServletResponse response) {
        // 获取异常信息
        ModelAndView view = new ModelAndView(ERROR_PAGE);
        JsonResult result = buildErrorJsonResult(errorInfoBuilder.getErrorInfo(request));
        // 返回错误码
        response.setStatus(result.getStatus());
        view.addObject("errorInfo", result);
        return view;
    }

    @RequestMapping
    @ResponseBody
    public JsonResult error(HttpServletRequest request, HttpServletResponse response) {
        // 获取错误信息
        return buildErrorJsonResult(errorInfoBuilder.getErrorInfo(request));
    }

    /**
     * The reason comes from the root cause and the data is the whole ErrorInfo; errorHtml copies
     * this result's status code onto the response.
     */
    private JsonResult buildErrorJsonResult(ErrorInfo errorInfo) {
        // 构建错误原因
        String reason = buildErrorReason(errorInfo.getThrowable());
        // 构建错误结果
        return JsonResult.ERROR(reason)
                .setData(errorInfo)
                .setStatus(errorInfo.getStatusCode());
    }

    /**
     * 构建错误原因
     */
    private String buildErrorReason(Throwable error) {
        // 获取实际发生异常的类
        Throwable exception = ExceptionUtil.getRootCause(error);
        // 获取异常原因
        return exceptionService.getReason(exception);
    }
}
