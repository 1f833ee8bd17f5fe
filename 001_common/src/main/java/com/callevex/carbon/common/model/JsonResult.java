/*
 * Response envelope that carries a success flag, a message, a payload and a status code. Results
 * are built through the static OK and ERROR factories and the setters, which all return this. The
 * factories differ only in the success flag and the default message. The status stays 200 unless
 * setStatus changes it. The data, trueThen and falseThen methods let a caller compute the payload
 * from the result itself, or swap in a different result depending on success.
 */
package com.callevex.carbon.common.model;

import java.io.Serializable;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * <p>
 * Json返回结果实体
 * </p>
 *
 */
public class JsonResult implements Serializable{

    /**
     * Final and always true, and isJsonResult exposes it, so every instance reports this marker as
     * true.
     */
    private final boolean jsonResult = true;

    public static final String MSG_SUCCESS = "操作成功";

    public static final String MSG_ERROR = "操作失败";

    /**
     * 操作结果是否成功
     */
    private boolean success;

    /**
     * 提示内容信息
     */
    private String msg;

    /**
     * 返回业务数据
     */
    private Object data;

    /**
     * 处理状态码
     */
    private int status = 200;

    public boolean isSuccess() {
        return success;
    }

    public JsonResult setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public JsonResult setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public Object getData() {
        return data;
    }

    public JsonResult setData(Object data) {
        this.data = data;
        return this;
    }

    public boolean isJsonResult() {
        return jsonResult;
    }

    public int getStatus() {
        return status;
    }

    public JsonResult setStatus(int status) {
        this.status = status;
        return this;
    }

    public static JsonResult OK() {
        return new JsonResult().setSuccess(true).setMsg(MSG_SUCCESS);
    }

    public static JsonResult OK(String msg) {
        return new JsonResult().setSuccess(true).setMsg(msg);
    }

    /**
     * With one argument, Java picks OK(String) for a String and this overload for other objects.
     * OK("x") therefore sets the message, so a String payload must go through OK(msg, data).
     */
    public static JsonResult OK(Object data) {
        return OK(MSG_SUCCESS, data);
    }

    public static JsonResult OK(String msg, Object data) {
        return new JsonResult().setSuccess(true).setMsg(msg).setData(data);
    }

    public static JsonResult ERROR() {
        return new JsonResult().setSuccess(false).setMsg(MSG_ERROR);
    }

    public static JsonResult ERROR(String msg) {
        return new JsonResult().setSuccess(false).setMsg(msg);
    }

    public static JsonResult ERROR(Object data) {
        return ERROR(MSG_ERROR, data);
    }

    public static JsonResult ERROR(String msg, Object data) {
        return new JsonResult().setSuccess(false).setMsg(msg).setData(data);
    }

    /**
     * Replaces data with what the function returns. The function receives this instance, so it can
     * compute the payload from the current success flag or message.
     */
    public JsonResult data(Function function) {
        this.data = function.apply(this);
        return this;
    }

    /**
     * When successful, returns the supplier's result instead of this; on failure the supplier is
     * never called.
     */
    public JsonResult trueThen(Supplier<JsonResult> supplier) {
        if(this.success) {
            return supplier.get();
        } else {
            return this;
        }
    }

    public JsonResult falseThen(Supplier<JsonResult> supplier) {
        if(!this.success) {
            return supplier.get();
        } else {
            return this;
        }
    }

}
