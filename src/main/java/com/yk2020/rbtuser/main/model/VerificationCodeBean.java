/*
 * Holds four string fields, Code, Request, SMSState and Msg, each with a plain getter and setter.
 */
package com.yk2020.rbtuser.main.model;

public class VerificationCodeBean {

    /**
     * The field names start with a capital letter, so setCode, setRequest and setMsg can assign
     * them without this. Only setSMSState has a parameter that shadows its field and therefore
     * needs this.
     */
    private String Code;
    private String Request;
    private String SMSState;
    private String Msg;

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getRequest() {
        return Request;
    }

    public void setRequest(String request) {
        Request = request;
    }

    public String getSMSState() {
        return SMSState;
    }

    public void setSMSState(String SMSState) {
        this.SMSState = SMSState;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }
}
