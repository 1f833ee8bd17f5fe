/*
 * Base class for MVC controllers. It gives view and redirect shortcuts, attachment and image
 * responses, the current login user, a JSON success wrapper and the request parameters as a map.
 * The injected request is a Spring proxy tied to the request the current thread is serving, so any
 * handler method can use it.
 */
package com.callevex.carbon.web.core.controller;

import cn.hutool.core.io.FileTypeUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.extra.servlet.ServletUtil;

import com.callevex.carbon.common.model.JsonResult;
import com.callevex.carbon.web.config.shiro.ShiroKit;
import com.callevex.carbon.web.model.LoginUser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.view.RedirectView;

/**
 * 控制器基类
 */
public class BaseController {

    /**
     * 当前请求
     */
    @Autowired
    protected HttpServletRequest request;

    protected ModelAndView view(String viewName) {
        return new ModelAndView(viewName);
    }

    protected ModelAndView view(String viewName, Map<String, ?> model) {
        return new ModelAndView(viewName, model);
    }

    protected ModelAndView redirectView(String url) {
        // The true flag makes a URL that starts with a slash relative to the servlet context path.
        return new ModelAndView(new RedirectView(url, true));
    }

    /**
     * 作为附件下载
     */
    protected ResponseEntity<byte[]> renderFile(byte[] bytes, String fileName) {
        // The file name is written UTF-8 encoded into Content-Disposition, so names with non-ASCII
        // characters still arrive intact when downloaded.
        return ResponseEntity.ok()
                .header(HttpHeaders.CONTENT_DISPOSITION, ContentDisposition.attachment().filename(fileName, StandardCharsets.UTF_8).build().toString())
                .contentType(MediaType.APPLICATION_OCTET_STREAM)
                .body(bytes);
    }

    protected ResponseEntity<FileSystemResource> renderFile(File file) {
        return ResponseEntity.ok()
                .header(HttpHeaders.CONTENT_DISPOSITION, ContentDisposition.attachment().filename(file.getName(), StandardCharsets.UTF_8).build().toString())
                .contentType(MediaType.APPLICATION_OCTET_STREAM)
                .body(new FileSystemResource(file));
    }

    /**
     * 按图片内容判断类型输出,无法识别时为application/octet-stream
     */
    protected ResponseEntity<byte[]> renderImage(byte[] bytes) {
        // FileTypeUtil reads the leading bytes and names the type as a file extension. jpg is
        // mapped to image/jpeg, and png, for example, becomes image/png.
        String type = FileTypeUtil.getType(IoUtil.toStream(bytes));
        MediaType mediaType = type == null ? MediaType.APPLICATION_OCTET_STREAM
                : MediaType.parseMediaType("image/" + ("jpg".equals(type) ? "jpeg" : type));
        return ResponseEntity.ok().contentType(mediaType).body(bytes);
    }

    protected LoginUser loginUser() {
        // Null when the current subject has no principal.
        return ShiroKit.getLoginUser();
    }

    protected JsonResult JsonOK(Object data) {
        return JsonResult.OK(data);
    }

    /**
     * 请求参数,同名的多个值以逗号连接
     */
    protected Map<String, Object> getParamsMap() {
        // Copied into a new HashMap so callers can add or change entries.
        return new HashMap<>(ServletUtil.getParamMap(request));
    }
}
