/*
 * Holds one record: date and machine number as strings, six int values and two string values.
 * Missing int fields stay 0, which a reader cannot tell from a real zero; Serializable lets it
 * travel in an Intent or Bundle.
 */
package com.yk2020.rbtuser.aio.bean;

import java.io.Serializable;

public class MyECGData implements Serializable {
    private String createDateStr;
    private String machineNo;
    private int hr;
    private int paxis;
    private int taxis;
    private int qrs;
    private int pr;
    private int qt;
    private String rv5;
    private String sv1;

    public String getCreateDateStr() {
        return createDateStr;
    }

    public String getMachineNo() {
        return machineNo;
    }

    public int getHr() {
        return hr;
    }

    public int getPaxis() {
        return paxis;
    }

    public int getTaxis() {
        return taxis;
    }

    public int getQrs() {
        return qrs;
    }

    public int getPr() {
        return pr;
    }

    public int getQt() {
        return qt;
    }

    public String getRv5() {
        return rv5;
    }

    public String getSv1() {
        return sv1;
    }
}
