/*
 * Holds one reservation order with dates as strings and status codes as ints; being Serializable
 * lets the whole object travel in an intent extra.
 */
package com.yk2020.rbtuser.main.model;

import java.io.Serializable;

/**
 * 预约订单 订单状态 orderStat 0：待处理 1：预约成功 2：预约失败 3：处理中 4：取消预约; 就诊状态 visiteStat
 */
public class MyReservation implements Serializable {
    private String name;
    private String visiteDate;
    private String serviceName;
    private String descContent;
    /**
     * The key that the details screen and the cancel and delete requests use for this order.
     */
    private String orderSn;
    private String applyDate;
    /**
     * Takes the codes listed in the class comment; as a primitive int it reads 0, the pending
     * code, if never set.
     */
    private int orderStat;
    /**
     * Also a primitive int that defaults to 0 when not set.
     */
    private int visiteStat;
    private String doctorName;
    private String rebackContent;
    private String operateDate;
    private String realDate;

    public String getName() {
        return name;
    }

    public String getVisiteDate() {
        return visiteDate;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getDescContent() {
        return descContent;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public String getApplyDate() {
        return applyDate;
    }

    public int getOrderStat() {
        return orderStat;
    }

    public int getVisiteStat() {
        return visiteStat;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getRebackContent() {
        return rebackContent;
    }

    public String getOperateDate() {
        return operateDate;
    }

    public String getRealDate() {
        return realDate;
    }
}
