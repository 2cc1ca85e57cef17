/*
 * Carries one appointment record as nine string fields. toString renders all of them for logging.
 * The field and accessor names are upper case with underscores, so any mapper that binds by name
 * sees exactly these spellings, and renaming a field or accessor changes which key it binds to.
 */
package com.yk2020.rbtuser.main.model;

/**
 * @用途  描述预约详情
 */
public class PreAppointmentDetail {

    /**
     * Builds a one-line summary that quotes every field in declaration order. A field that was
     * never set prints the text null inside the quotes, for example RECORD_ID='null', so an unset
     * value and the literal string null look the same in the log.
     */
    @Override
    public String toString() {
        return "PreAppointmentDetail{" +
                "RECORD_ID='" + RECORD_ID + '\'' +
                ", ORDER_DATE='" + ORDER_DATE + '\'' +
                ", JZ_DATE='" + JZ_DATE + '\'' +
                ", ORDER_DESC='" + ORDER_DESC + '\'' +
                ", ORDER_FLAG='" + ORDER_FLAG + '\'' +
                ", MEMBER_NAME='" + MEMBER_NAME + '\'' +
                ", PERSON_NAME='" + PERSON_NAME + '\'' +
                ", HOS_NAME='" + HOS_NAME + '\'' +
                ", DEP_NAME='" + DEP_NAME + '\'' +
                '}';
    }

    /**
     * All nine fields are strings, including ORDER_DATE and JZ_DATE, so no date parsing or format
     * checking happens here. Values are kept exactly as set.
     */
    private String RECORD_ID;
    private String ORDER_DATE;
    private String JZ_DATE;
    private String ORDER_DESC;
    private String ORDER_FLAG;
    private String MEMBER_NAME;
    private String PERSON_NAME;
    private String HOS_NAME;
    private String DEP_NAME;

    public String getRECORD_ID() {
        return RECORD_ID;
    }

    public void setRECORD_ID(String RECORD_ID) {
        this.RECORD_ID = RECORD_ID;
    }

    public String getORDER_DATE() {
        return ORDER_DATE;
    }

    public void setORDER_DATE(String ORDER_DATE) {
        this.ORDER_DATE = ORDER_DATE;
    }

    public String getJZ_DATE() {
        return JZ_DATE;
    }

    public void setJZ_DATE(String JZ_DATE) {
        this.JZ_DATE = JZ_DATE;
    }

    public String getORDER_DESC() {
        return ORDER_DESC;
    }

    public void setORDER_DESC(String ORDER_DESC) {
        this.ORDER_DESC = ORDER_DESC;
    }

    public String getORDER_FLAG() {
        return ORDER_FLAG;
    }

    public void setORDER_FLAG(String ORDER_FLAG) {
        this.ORDER_FLAG = ORDER_FLAG;
    }

    public String getMEMBER_NAME() {
        return MEMBER_NAME;
    }

    public void setMEMBER_NAME(String MEMBER_NAME) {
        this.MEMBER_NAME = MEMBER_NAME;
    }

    public String getPERSON_NAME() {
        return PERSON_NAME;
    }

    public void setPERSON_NAME(String PERSON_NAME) {
        this.PERSON_NAME = PERSON_NAME;
    }

    public String getHOS_NAME() {
        return HOS_NAME;
    }

    public void setHOS_NAME(String HOS_NAME) {
        this.HOS_NAME = HOS_NAME;
    }

    public String getDEP_NAME() {
        return DEP_NAME;
    }

    /**
     * Like every setter here, this one assigns without validation, so null or empty values reach
     * the getters and toString unchanged.
     */
    public void setDEP_NAME(String DEP_NAME) {
        this.DEP_NAME = DEP_NAME;
    }
}
