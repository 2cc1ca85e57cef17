/*
 * Holds the emergency-call reply's isUrgent flag as an int, defaulting to 0.
 */
package com.yk2020.rbtuser.main.model;

/**
 * 设置紧急呼叫(SOS)的返回
 */
public class SosBean {
    private int isUrgent;

    public int getIsUrgent() {
        return isUrgent;
    }
}
