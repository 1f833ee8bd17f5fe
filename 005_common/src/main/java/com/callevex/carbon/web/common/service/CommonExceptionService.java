/*
 * Turns a throwable into a short readable reason string for the error controller. getReason tries
 * these steps in order: the message of an AppRuntimeException, the joined messages of a
 * BindException or ConstraintViolationException, a lookup by simple class name in reasonMap, and
 * finally the exception's own message or full class name. reasonMap is seeded in the constructor
 * and can be extended or overridden through addReason.
 */
package com.callevex.carbon.web.common.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.callevex.carbon.common.exception.AppRuntimeException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;

import org.springframework.stereotype.Service;
import org.springframework.validation.BindException;
import org.springframework.validation.ObjectError;

@Service
public class CommonExceptionService {
    /**
     * 异常描述映射
     */
    private Map<String, String> reasonMap = new ConcurrentHashMap<>();

    public CommonExceptionService() {
        // 默认异常描述
        reasonMap.put("NullPointerException", "空指针调用");
        reasonMap.put("NoHandlerFoundException", "请求资源未找到");
        reasonMap.put("MethodArgumentTypeMismatchException", "参数类型不匹配");
        reasonMap.put("TransactionSystemException", "数据提交事务异常");
        reasonMap.put("BindException", "后台参数绑定异常");
        reasonMap.put("TransactionRequiredException", "操作需要注入事务@Transactional");
        // SQL语法错误
        reasonMap.put("SQLGrammarException", "SQL语法出错");
        reasonMap.put("SQLSyntaxErrorException", "SQL语法出错");
        reasonMap.put("InvalidDataAccessApiUsageException", "数据访问API调用出错");
        reasonMap.put("IllegalArgumentException", "非法参数调用");
        // 参数校验异常
        reasonMap.put("ValidationException", "参数校验出错");
        // 参数校验异常
        reasonMap.put("ConstraintViolationException", "参数校验出错");
        // 查询调用异常
        reasonMap.put("QueryException", "查询调用出错");
    }

    /**
     * 获取异常描述文本
     */
    public String getReason(Throwable e) {
        if (e != null) {
            if (e instanceof AppRuntimeException) {
                // 返回应用程序运行时异常原因
                return e.getMessage();
            }
            // Any BindException subclass is handled here, so the map's BindException entry is
            // reached only by other classes with that simple name.
            if (e instanceof BindException) {
                // 返回后台校验异常原因
                BindException bindException = (BindException) e;
                List<String> messages = new ArrayList<>();
                // Errors whose default messages are "must not be null" and "too long" yield "must
                // not be null,too long".
                bindException.getAllErrors().forEach((ObjectError objectError) -> {
                    messages.add(objectError.getDefaultMessage());
                });
                return CollUtil.join(messages, ",");
            }
            if (e instanceof ConstraintViolationException) {
                // 返回后台校验异常原因
                List<String> messages = new ArrayList<>();
                ConstraintViolationException constraintException = (ConstraintViolationException) e;
                constraintException.getConstraintViolations().forEach((ConstraintViolation<?> violation) -> {
                    messages.add(violation.getMessage());
                });
                return CollUtil.join(messages, ",");
            }
            String exceptionName = e.getClass().getSimpleName();
            // 判断内置异常映射是否存在
            if (reasonMap.containsKey(exceptionName)) {
                return reasonMap.get(exceptionName);
            }
            // A RuntimeException with a null or empty message yields "java.lang.RuntimeException".
            return StrUtil.isEmpty(e.getMessage()) ? e.getClass().getName() : e.getMessage();
        }

        return "未知异常";
    }

    /**
     * 添加异常描述
     */
    public void addReason(Throwable e, String reason) {
        if (e != null) {
            // Replaces any existing entry, including a default, for the runtime class's simple
            // name; a null throwable is ignored.
            reasonMap.put(e.getClass().getSimpleName(), reason);
        }
    }

}
