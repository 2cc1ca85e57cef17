/*
 * Sends one GET to the order service for VIP services, passing the app-wide access token and the
 * account argument under the mobile parameter. The caller's callback receives the response.
 */
package com.yk2020.rbtuser.main.net;

import com.yk2020.rbtuser.main.RbtUserApp;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

public class OrderRequest {

    /**
     * @param callback
     * @用途 获取vip服务
     */
    public void getVIPService(String account, Callback callback) {

        OkHttpUtils
                .get()
                .url("https://open.robot-platform.example/order/getVipService")
                .addParams("access_token", RbtUserApp.ALL_TOKEN)
                .addParams("mobile", account)
                .build()
                .execute(callback);
    }
}
