/*
 * Collects the addresses used by requests: two full addresses for sending and checking SMS codes,
 * and relative paths starting with a slash for user, family group, push message and health data
 * calls. Every entry is a final string except FAMILY_GROUP_MARK.
 */
package com.yk2020.rbtuser.main.constants;

/**
 * Description: 接口地址等常量
 */
public class Constants {

    /** 短信验证码 */
    public static final String GET_CODE_BASE_URL = "https://sms.service.example/sms/sendCode";
    public static final String CHECK_CODE_BASE_URL = "https://sms.service.example/sms/checkCode";

    /** 用户 */
    public static final String USER_GETUSERBYMOBIME = "/user/getUserByMobile";
    public static final String USER_GETROBOTBYMOBILE = "/user/getRobotByMobile";
    public static final String USER_UPDATE_RUSER = "/user/updateRuser";

    /** 家庭组 */
    public static final String FAMILIY_ADDREGMEMBER = "/familiy/addRegMember";
    public static final String FAMILIY_DELETEMEMBER = "/familiy/deleteMember";
    /**
     * Not final: starts empty and can be reassigned while the app runs, and any code that reads it
     * sees the latest value.
     */
    public static String FAMILY_GROUP_MARK = "";

    /** 推送消息 */
    public static final String PUSH_GETPUSHLIST = "/push/getPushList";
    public static final String PUSH_GETPUSHMESSAGE = "/push/getPushMessage";
    public static final String PUSH_GETMESSAGEBYTYPE = "/push/getMessageByType";
    public static final String PUSH_PUSHPHONE = "/push/pushPhone";

    /** 健康数据 */
    public static final String BLOOD_GETLIST = "/blood/getList";
    public static final String ECG_GETLIST = "/ecg/getList";
    public static final String OXYGEN_GETLIST = "/oxygen/getList";
    public static final String URINE_GETLIST = "/urine/getList";
}
