/*
 * Holds one message as raw strings with getters only, so splitting args or reading readStat
 * happens outside this class.
 */
package com.yk2020.rbtuser.jpush.model;

/**
 * 一条消息；args 格式：版本号#下载地址，readStat "0" 为未读
 */
public class JpushTypeListResultRow {
    private String id;
    private String title;
    private String sendDate;
    private String args;
    /**
     * A string, so compare it as text, for example "0", not as a number.
     */
    private String readStat;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSendDate() {
        return sendDate;
    }

    public String getArgs() {
        return args;
    }

    public String getReadStat() {
        return readStat;
    }
}
