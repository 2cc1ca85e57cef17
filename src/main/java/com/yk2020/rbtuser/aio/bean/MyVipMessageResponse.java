/*
 * Response body with a code string and a nested ResultBean; either stays null when absent from the
 * parsed data.
 */
package com.yk2020.rbtuser.aio.bean;

/**
 * 按手机号查到的机器人及其VIP用户信息（整个返回）
 */
public class MyVipMessageResponse {
    private String code;
    private ResultBean result;

    public String getCode() {
        return code;
    }

    public ResultBean getResult() {
        return result;
    }

    /**
     * Static nested, so it can be created without an outer instance; it keeps the robot's id, name
     * and phone together with the linked VIP mobile and id.
     */
    public static class ResultBean {
        private String id;
        private String robotName;
        private String phone;
        private String vipMobile;
        private String vipId;

        public String getId() {
            return id;
        }

        public String getRobotName() {
            return robotName;
        }

        public String getPhone() {
            return phone;
        }

        public String getVipMobile() {
            return vipMobile;
        }

        public String getVipId() {
            return vipId;
        }
    }
}
