/*
 * Performs a two-step login. It first posts the username and password to the authorize endpoint to
 * get an authorization code, then posts that code with the client id to the token endpoint.
 * getTokenByAuthorize chains the two steps, so the caller's callback sees only the token response.
 * The authorize response is consumed internally by a LoadingDialogCallback. Both steps send
 * RbtUserApp.CLIENT_ID_MY as client_id.
 */
package com.yk2020.rbtuser.main.net;

import com.google.gson.Gson;
import com.yk2020.rbtuser.main.RbtUserApp;
import com.yk2020.rbtuser.main.model.AuthorizeCodeBean;
import com.yk2020.rbtuser.main.net.callback.LoadingDialogCallback;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

public class TokenCodeRequest {

    /**
     * @param auth_callback
     * @用途 先获取authorizecode，再换取token
     */
    public void getTokenByAuthorize(String accountName, String pwd, Callback
            auth_callback) {

        // Only onSuccess is overridden. If the first step fails, the failure goes to whatever
        // LoadingDialogCallback does by default, and auth_callback is never invoked.
        getAuthorizeCode(accountName, pwd, new LoadingDialogCallback() {
            @Override
            public void onSuccess(String response) {

                AuthorizeCodeBean authorizationCodeBean =
                        new Gson().fromJson(response, AuthorizeCodeBean.class);
                // If the JSON has no authorization_code key, this value is null and is still
                // passed on as the code for the second request.
                String authorization_code = authorizationCodeBean.getAuthorization_code();
                getTokenCode(authorization_code, auth_callback);
            }
        });
    }

    /**
     * @param auth_callback
     * @用途 使用authorizecode换取token
     */
    public void getTokenCode(String authorization_code, Callback auth_callback) {

        // Follows the OAuth 2.0 authorization-code exchange: grant_type authorization_code, the
        // code from getAuthorizeCode, and the same client_id that obtained it.
        OkHttpUtils
                .post()
                .url("https://open.robot-platform.example/accessMobileToken")
                .addParams("grant_type", "authorization_code")
                .addParams("code", authorization_code)
                .addParams("client_id", RbtUserApp.CLIENT_ID_MY)
                .addParams("client_secret", "YOUR_CLIENT_SECRET")
                .addParams("redirect_uri", "url")
                .build()
                .execute(auth_callback);
    }

    /**
     * @param auth_callback
     * @获取authorizecode
     */
    public void getAuthorizeCode(String user_name, String user_psw, Callback
            auth_callback) {

        // sp is fixed to mobile, and response_type code asks for an authorization code. The
        // username and password go into the POST form body exactly as given.
        OkHttpUtils
                .post()
                .url("https://open.robot-platform.example/authorize")
                .addParams("response_type", "code")
                .addParams("client_id", RbtUserApp.CLIENT_ID_MY)
                .addParams("sp", "mobile")
                .addParams("username", user_name)
                .addParams("password", user_psw)
                .build()
                .execute(auth_callback);
    }
}
