/*
 * Issues user-account requests with the app-wide access token: a GET that looks up a user by
 * mobile number and a POST that changes the current user's password.
 */
package com.yk2020.rbtuser.main.net;

import com.yk2020.rbtuser.main.RbtUserApp;
import com.yk2020.rbtuser.main.constants.Constants;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

public class UserRequest {
    public void getUserByMobile(String mobile, Callback callback) {

        // The path comes from Constants.USER_GETUSERBYMOBIME appended directly to the host, so
        // that constant must begin with a slash to form a valid URL.
        OkHttpUtils
                .get()
                .url("https://open.robot-platform.example" + Constants.USER_GETUSERBYMOBIME)
                .addParams("access_token", RbtUserApp.ALL_TOKEN)
                .addParams("mobile", mobile)
                .build()
                .execute(callback);
    }

    /**
     * The user id is read from RbtUserApp.USER_ID when the method runs rather than passed in, so
     * it must be set before this call. Both passwords are sent exactly as given.
     */
    public void modPassword(String oldPwd, String newPwd, Callback callback) {

        OkHttpUtils
                .post()
                .url("https://open.robot-platform.example/user/modPass")
                .addParams("access_token", RbtUserApp.ALL_TOKEN)
                .addParams("ruserId", RbtUserApp.USER_ID)
                .addParams("pass", oldPwd)
                .addParams("newPass", newPwd)
                .build()
                .execute(callback);
    }
}
