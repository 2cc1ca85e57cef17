/*
 * Holds a registration reply: a success flag, an int code and a message, with getters only and no
 * result payload.
 */
package com.yk2020.rbtuser.main.model;

/**
 * Description: 注册结果
 */
public class RegisterBean {

    private boolean success;
    private int code;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
