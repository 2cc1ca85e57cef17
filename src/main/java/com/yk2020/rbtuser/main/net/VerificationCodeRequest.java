/*
 * Requests an SMS verification code by posting the mobile number to the URL held in
 * Constants.GET_CODE_BASE_URL. It sends fixed Clientid and type parameters, and unlike most
 * requests here it sends no access token.
 */
package com.yk2020.rbtuser.main.net;

import com.yk2020.common.logger.Logger;
import com.yk2020.rbtuser.main.constants.Constants;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

public class VerificationCodeRequest {

    /**
     * @param callback
     * @用途 获取短信验证码
     */
    public void getVerificationCode(String mobile, Callback callback) {
        Logger.i("TagA", "mobile" + mobile);

        // Clientid and type are constant strings, so every call differs only in the mobile value.
        OkHttpUtils
                .post()
                .url(Constants.GET_CODE_BASE_URL)
                .addParams("Clientid", "3")
                .addParams("type", "0")
                .addParams("mobile", mobile)
                .build()
                .execute(callback);
    }

}
