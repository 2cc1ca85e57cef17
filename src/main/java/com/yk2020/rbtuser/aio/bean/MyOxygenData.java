/*
 * Holds one record whose four values, including the date, are all Strings; with no setters, only
 * field-writing deserialization fills it.
 */
package com.yk2020.rbtuser.aio.bean;

import java.io.Serializable;

public class MyOxygenData implements Serializable {
    private String createDateStr;
    private String oxygen;
    private String pulseRate;
    private String machineNo;

    public String getCreateDateStr() {
        return createDateStr;
    }

    public String getOxygen() {
        return oxygen;
    }

    public String getPulseRate() {
        return pulseRate;
    }

    public String getMachineNo() {
        return machineNo;
    }
}
