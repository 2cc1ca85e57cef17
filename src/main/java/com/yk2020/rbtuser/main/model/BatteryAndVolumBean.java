/*
 * Holds robot power and volume as strings, so any number conversion is left to the reader.
 */
package com.yk2020.rbtuser.main.model;

/**
 * 机器人电量和音量
 */
public class BatteryAndVolumBean {
    private String power;
    private String volume;

    public String getPower() {
        return power;
    }

    public String getVolume() {
        return volume;
    }
}
