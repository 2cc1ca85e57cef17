/*
 * Holds one urine test record as plain text fields with a getter and setter for each. It
 * implements Serializable so a record can be put into a Bundle or Intent extra, as the blood and
 * ECG records are elsewhere. MyUrineRoutineAdapter reads uro, bld, bil, ket and createDateStr from
 * it.
 */
package com.yk2020.rbtuser.aio.bean;

import java.io.Serializable;

public class MyUrineRoutineData implements Serializable {
    /**
     * Every field is a String; nothing here parses or checks values, so setters accept null or any
     * text.
     */
    private String machineNo;

    private String glu;

    private String pro;

    private String ph;

    private String nit;

    private String sg;

    private String wbc;

    private String vc;

    private String bil;

    private String bld;

    private String uro;

    private String ket;

    /**
     * Shown as-is in the adapter's time column, so it must already be in display form.
     */
    private String createDateStr;

    public String getMachineNo() {
        return machineNo;
    }

    public void setMachineNo(String machineNo) {
        this.machineNo = machineNo;
    }

    public String getGlu() {
        return glu;
    }

    public void setGlu(String glu) {
        this.glu = glu;
    }

    public String getPro() {
        return pro;
    }

    public void setPro(String pro) {
        this.pro = pro;
    }

    public String getPh() {
        return ph;
    }

    public void setPh(String ph) {
        this.ph = ph;
    }

    public String getNit() {
        return nit;
    }

    public void setNit(String nit) {
        this.nit = nit;
    }

    public String getSg() {
        return sg;
    }

    public void setSg(String sg) {
        this.sg = sg;
    }

    public String getWbc() {
        return wbc;
    }

    public void setWbc(String wbc) {
        this.wbc = wbc;
    }

    public String getVc() {
        return vc;
    }

    public void setVc(String vc) {
        this.vc = vc;
    }

    public String getBil() {
        return bil;
    }

    public void setBil(String bil) {
        this.bil = bil;
    }

    public String getBld() {
        return bld;
    }

    public void setBld(String bld) {
        this.bld = bld;
    }

    public String getUro() {
        return uro;
    }

    public void setUro(String uro) {
        this.uro = uro;
    }

    public String getKet() {
        return ket;
    }

    public void setKet(String ket) {
        this.ket = ket;
    }

    public String getCreateDateStr() {
        return createDateStr;
    }

    public void setCreateDateStr(String createDateStr) {
        this.createDateStr = createDateStr;
    }



}
