/*
 * Keeps result as a raw JsonElement, so one wrapper fits any payload shape, and the payload is
 * converted to a concrete type separately.
 */
package com.yk2020.rbtuser.main.model;

import com.google.gson.JsonElement;

/**
 * Description: 接口返回的通用外层 {code, success, message, result}
 */
public class CommonRsltBean {

    private String code;
    private boolean success;
    private String message;
    private JsonElement result;

    public String getCode() {
        return code;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    /**
     * message is the only field with a setter, so it alone can change after parsing.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public JsonElement getResult() {
        return result;
    }
}
