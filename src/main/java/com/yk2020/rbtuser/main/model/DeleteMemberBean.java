/*
 * Holds a delete reply; unlike CommonRsltBean, code is an int here and no result payload is kept.
 */
package com.yk2020.rbtuser.main.model;

/**
 * 删除家庭成员的返回
 */
public class DeleteMemberBean {
    private int code;
    private boolean success;
    private String message;

    public int getCode() {
        return code;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
