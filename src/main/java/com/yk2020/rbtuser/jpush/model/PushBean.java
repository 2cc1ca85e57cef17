/*
 * Holds one message's detail as strings; args is stored unparsed, so whoever reads it must split
 * out the version and the download address.
 */
package com.yk2020.rbtuser.jpush.model;

/**
 * 消息详情；args 格式：版本号#下载地址
 */
public class PushBean {
    private String title;
    private String content;
    private String args;
    private String sendDate;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getArgs() {
        return args;
    }

    public String getSendDate() {
        return sendDate;
    }
}
