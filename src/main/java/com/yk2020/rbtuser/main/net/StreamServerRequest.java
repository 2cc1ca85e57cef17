/*
 * Posts an account and a token as form parameters to the stream server's checkAccount endpoint.
 * Unlike the other request classes, it takes the token as an argument instead of reading
 * RbtUserApp.ALL_TOKEN.
 */
package com.yk2020.rbtuser.main.net;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

public class StreamServerRequest {

    public void checkAccount(String account, String token, Callback callback) {

        OkHttpUtils
                .post()
                .url("https://open.robot-platform.example/streamServer/checkAccount")
                .addParams("account", account)
                .addParams("token", token)
                .build()
                .execute(callback);
    }


}
