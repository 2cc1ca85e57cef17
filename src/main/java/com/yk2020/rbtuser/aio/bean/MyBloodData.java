/*
 * Holds one measurement record in which every value, including the date, is a String. It has no
 * setters or constructor, so only code that writes fields directly, such as reflection-based
 * deserialization, fills it; Serializable lets it travel in an Intent or Bundle.
 */
package com.yk2020.rbtuser.aio.bean;

import java.io.Serializable;

public class MyBloodData implements Serializable {
    private String id;
    private String createDateStr;
    private String systolic;
    private String diastolic;
    private String meanPressure;
    private String pulseRate;
    private String machineNo;

    public String getId() {
        return id;
    }

    public String getCreateDateStr() {
        return createDateStr;
    }

    public String getSystolic() {
        return systolic;
    }

    public String getDiastolic() {
        return diastolic;
    }

    public String getMeanPressure() {
        return meanPressure;
    }

    public String getPulseRate() {
        return pulseRate;
    }

    public String getMachineNo() {
        return machineNo;
    }
}
