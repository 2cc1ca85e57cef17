/*
 * Wraps the message rows of one type; rows has no initializer, so it stays null until filled.
 */
package com.yk2020.rbtuser.jpush.model;

import java.util.List;

/**
 * 某一类型的消息列表
 */
public class JpushTypeListBeanResult {
    private List<JpushTypeListResultRow> rows;

    public List<JpushTypeListResultRow> getRows() {
        return rows;
    }
}
