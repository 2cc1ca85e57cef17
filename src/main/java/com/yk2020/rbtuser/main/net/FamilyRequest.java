/*
 * Wraps the family-related endpoints of the robot platform as OkHttpUtils GET requests. Each
 * method attaches RbtUserApp.ALL_TOKEN as access_token, adds its own query parameters, and passes
 * the response to the caller's Callback asynchronously. Nothing is parsed or checked here. The
 * token is read each time a method runs, so it must be set before any call.
 */
package com.yk2020.rbtuser.main.net;

import com.yk2020.rbtuser.main.RbtUserApp;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

public class FamilyRequest {

    /**
     * @param callback
     * @用途 获取机器人账号
     */
    public void getRobotAccount(String user_id, Callback callback) {

        // The user id is sent as ruserId. The path spelling familiy is part of the URL sent and
        // must be kept exactly as written.
        OkHttpUtils
                .get()
                .url("https://open.robot-platform.example/familiy/getRobotAccount")
                .addParams("access_token", RbtUserApp.ALL_TOKEN)
                .addParams("ruserId", user_id)
                .build()
                .execute(callback);
    }

    /**
     * @param callback
     * @用途 获取vip
     */
    public void getVIP(String ruserId, Callback callback) {

        OkHttpUtils
                .get()
                .url("https://open.robot-platform.example/familiy/findFamiliyVipMobile")
                .addParams("access_token", RbtUserApp.ALL_TOKEN)
                .addParams("ruserId", ruserId)
                .build()
                .execute(callback);
    }

    /**
     * stat is sent as a string exactly as given, with no check of its value, alongside the target
     * ruserId.
     */
    public void setSos(String stat, String ruserId, Callback callback) {

        OkHttpUtils
                .get()
                .url("https://open.robot-platform.example/familiy/setSOS")
                .addParams("access_token", RbtUserApp.ALL_TOKEN)
                .addParams("ruserId", ruserId)
                .addParams("stat", stat)
                .build()
                .execute(callback);
    }

    /**
     * Looks a visitor up by mobile number. The parameters are the same as getFamilyMember's; only
     * the path differs.
     */
    public void getVisitor(String mobile, Callback callback) {

        OkHttpUtils
                .get()
                .url("https://open.robot-platform.example/familiy/getVisitor")
                .addParams("access_token", RbtUserApp.ALL_TOKEN)
                .addParams("mobile", mobile)
                .build()
                .execute(callback);
    }

    //                 /familiy/getFamilyMember
    public void getFamilyMember(String mobile, Callback callback) {

        // Sends the mobile number as a query parameter. As with getVisitor, the caller's Callback
        // receives the raw response.
        OkHttpUtils
                .get()
                .url("https://open.robot-platform.example/familiy/getFamilyMember")
                .addParams("access_token", RbtUserApp.ALL_TOKEN)
                .addParams("mobile", mobile)
                .build()
                .execute(callback);
    }

    // /familiy/setAdmin
    public void setAdmin(String fromId, String toId, Callback callback) {

        // The arguments are sent in order as fromRuserId and toRuserId, so swapping them swaps the
        // two ids in the request.
        OkHttpUtils
                .get()
                .url("https://open.robot-platform.example/familiy/setAdmin")
                .addParams("access_token", RbtUserApp.ALL_TOKEN)
                .addParams("fromRuserId", fromId)
                .addParams("toRuserId", toId)
                .build()
                .execute(callback);
    }
}
