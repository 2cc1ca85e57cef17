/*
 * Carries one entry of the message type list: the newest message's id, type, title and send date,
 * plus how many of that type are unread.
 */
package com.yk2020.rbtuser.jpush.model;

/**
 * 消息类型列表的一项：该类型最新一条消息及未读数量
 */
public class JpushGetPushBean {
    private String id;
    private String msgType;
    private String title;
    private String sendDate;
    /**
     * A primitive int, so it reads 0 when the data never sets it.
     */
    private int readNum;

    public String getId() {
        return id;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getTitle() {
        return title;
    }

    public String getSendDate() {
        return sendDate;
    }

    public int getReadNum() {
        return readNum;
    }
}
