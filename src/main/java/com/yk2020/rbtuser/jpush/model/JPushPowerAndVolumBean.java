/*
 * Holds the push extra data as three strings, the message type plus the robot's power and volume,
 * exposed only through getters.
 */
package com.yk2020.rbtuser.jpush.model;

/**
 * 推送附加数据：消息类型、机器人电量及音量
 */
public class JPushPowerAndVolumBean {
    private String msgType;
    private String power;
    private String volume;

    public String getMsgType() {
        return msgType;
    }

    public String getPower() {
        return power;
    }

    public String getVolume() {
        return volume;
    }
}
