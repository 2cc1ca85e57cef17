/*
 * Holds one notice entry's title, content and time as plain strings, exposed only through getters.
 */
package com.yk2020.rbtuser.jpush.model;

/**
 * 通知列表的一项：标题、内容、时间
 */
public class NoticeItemInfo {
    private String title;
    private String content;
    private String time;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
