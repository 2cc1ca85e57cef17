/*
 * Message model for call signalling that carries a room, status, answerer, caller, note and
 * serial-port command. Gson fills the fields from JSON through obtainMsgFromJson, and toString
 * joins them with a delimiter.
 */
package com.yk2020.rbtuser.features.avcall.model;

import com.google.gson.Gson;
import com.yk2020.common.logger.Logger;

import org.json.JSONException;

/**
 *  消息描述(消息)
 */
public class AVCallMsgBean {
    /**
     * These status values mix Chinese display text ("other side has refused", "other side has
     * answered") with action-style identifier strings.
     */
    public static final String STATE_CALL_IDLE_RBT = "对方已拒绝";//空闲
    public static final String STATE_CALL_RINGING_RBT = "com.yk2020.ringing_call_status";//呼叫中
    public static final String STATE_CALL_OFFHOOK_RBT = "对方已接听";//接通状态
    public static final String STATE_COMMAND_SERIAL_PORT = "com.yk2020.command_action_serial";//  串口命令
    public static final String STATE_MSG_CHAT = "com.yk2020.msg_chat";//  聊天消息

    private String roomId;// 房间号
    private String status;// 状态
    private String answerId; // 接听人
    private String callerId;// 呼叫人
    private String msg; // 备注/一般用于消息描述
    private String cmdStr;// 串口命令


    public String getCmdStr() {
        return this.cmdStr;
    }

    public void setCmdStr(String cmdStr) {
        this.cmdStr = cmdStr;
    }

    public String getRoomId() {
        return this.roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getMsg() {
        return this.msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }


    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    public String getCallerId() {
        return this.callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public String getAnswerId() {
        return this.answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    @Override
    public String toString() {
        String s = "@_@";
        // Every field, the first included, is prefixed with "@_@", and null fields print as
        // "null". For example, status "a" with all other fields null gives
        // "@_@a@_@null@_@null@_@null@_@null@_@null".
        return s + status + s + roomId + s + answerId + s + callerId + s + msg + s + cmdStr;
    }


    /**
     * Any exception from Gson is rethrown as JSONException. Its message says a parse failure means
     * the text is not a sent message. Gson returns null rather than throwing for null or empty
     * input.
     */
    public static AVCallMsgBean obtainMsgFromJson(String jsonData) throws JSONException {
        // The raw input is logged before parsing, so failed messages still appear in the log.
        Logger.d("---->" + jsonData);
        try {
            Gson gson = new Gson();
            return gson.fromJson(jsonData, AVCallMsgBean.class);
        } catch (Exception e) {
            throw new JSONException("解析json异常,说明不是发送来的消息.");
        }
    }
}
