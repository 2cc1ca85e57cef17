/*
 * Shows the full-screen splash layout, tries a silent login with the saved account, and then opens
 * either LoginActivity or MainActivity. A 2-second timer on the thread pool runs alongside a chain
 * of network requests: account check, authorization code, access token, user lookup and
 * robot-account lookup. The shared counter waits holds the screen while any of these is pending,
 * and startNextScreen is the one place that lowers it and navigates. Each successful step stores
 * its results in static fields of RbtUserApp and in SharedPreferences. A passed account check also
 * registers the phone number as the JPush alias through mHandler.
 */
package com.yk2020.rbtuser.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.yk2020.common.activity.ActivityManager;
import com.yk2020.common.activity.BaseActivity;
import com.yk2020.common.http.ThreadPoolManager;
import com.yk2020.common.logger.Logger;
import com.yk2020.common.util.NetworkUtil;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.jpush.ExampleUtil;
import com.yk2020.rbtuser.main.RbtUserApp;
import com.yk2020.rbtuser.main.model.AccountBean;
import com.yk2020.rbtuser.main.model.AuthorizeCodeBean;
import com.yk2020.rbtuser.main.model.CommonRsltBean;
import com.yk2020.rbtuser.main.model.TokenCodeBean;
import com.yk2020.rbtuser.main.model.UserInfoBean;
import com.yk2020.rbtuser.main.net.FamilyRequest;
import com.yk2020.rbtuser.main.net.StreamServerRequest;
import com.yk2020.rbtuser.main.net.TokenCodeRequest;
import com.yk2020.rbtuser.main.net.UserRequest;
import com.yk2020.rbtuser.main.net.callback.CustomCallback;
import com.yk2020.rbtuser.utils.GsonUtils;
import com.yk2020.rbtuser.utils.SharedPreferencesUtils;
import com.yk2020.rbtuser.utils.UIUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Set;

import okhttp3.Call;

/**
 * Description: 欢迎页
 */
public class SplashActivity extends BaseActivity {

    /**
     * Delay in milliseconds before loadRunnable releases its share of waits; the splash stays at
     * least this long even when no login request runs.
     */
    public static long TIME = 2000;
    /**
     * Runs on a thread-pool thread so the sleep does not block the UI; startNextScreen is posted
     * back to the UI thread because it changes waits and starts an activity.
     */
    Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(TIME);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startNextScreen();
                    }
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Target of the final navigation: set to LoginActivity in onCreate and switched to
     * MainActivity only when the robot-account step finishes, so a login chain that stops earlier
     * leaves the user on the login screen.
     */
    Intent intent;
    /**
     * Starts at 1 for the timer; login adds 1 for the account check, each LoginCallback adds 1
     * when constructed, and each finishing task takes 1 off in startNextScreen. Example offline:
     * 1, the timer ends, 0, and LoginActivity opens after 2 s. Online with a rejected account: 2,
     * and whichever of the timer and the check ends second brings it to 0.
     */
    int waits = 1; // 跳转前要等的：计时，和进行中的自动登录请求
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;
    /**
     * Read from SharedPreferences in login; they are empty strings when nothing was saved, and are
     * still sent to checkAccount in that case.
     */
    String username;
    String password;


    @Override
    protected int getContentViewId() {
        return R.layout.activity_splash;
    }

    @Override
    protected int getFragmentContentId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Default destination; getRobotId's onAfter may later retarget this same Intent.
        intent = new Intent(this, LoginActivity.class);
        //启动时登录已有的账号
        login();

        //线程池做异步任务
        ThreadPoolManager.getInstance().addAsyncTask(loadRunnable);

        //jpush功能相关初始化
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
    }

    /**
     * Each pending task calls this once as it ends, and the count is pre-decremented, so
     * navigation happens on the call that brings waits to 0; later calls find waits below 1 or the
     * activity finishing and do nothing.
     */
    private void startNextScreen() {
        if (--waits > 0 || isFinishing()) return; // 计时和自动登录都结束才跳转；按返回退出后不再跳转
        startActivity(intent);
        finish();
    }

    /**
     * Without a network no request is made, so waits stays at 1 and only the timer leads on to
     * LoginActivity.
     */
    private void login() {
        if (NetworkUtil.isNetworkConnected(this)) {

            //拿到本地的账号，密码，登录token获取。
            username = (String) SharedPreferencesUtils.get(getApplicationContext(), "account_number", "");
            password = (String) SharedPreferencesUtils.get(getApplicationContext(), "account_password", "");


            // Raised before the request is sent so that a timer ending first cannot navigate; the
            // matching decrement is in this callback's onAfter.
            waits++;
            new StreamServerRequest().checkAccount(username, password, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    if (call != null)
                        call.cancel();
                    if (e.getMessage() != null) Logger.e(e.getMessage());
                }

                @Override
                public void onResponse(String response, int id) {
                    Gson gson = new Gson();
                    try {
                        //解析成功，返回是否成功的结果
                        Logger.d("验证视频用户和密码---> " + response);
                        CommonRsltBean rsltBean = gson.fromJson(response, CommonRsltBean.class);
                        if (rsltBean != null) {
                            // The code is compared as the string "200". Only then does the token
                            // chain start: getToken constructs its first LoginCallback here, which
                            // raises waits before this callback's onAfter lowers it, so the splash
                            // keeps waiting for the chain.
                            if ("200".equals(rsltBean.getCode())) {//判断成功和errorCode对应的失败信息返回给前端

                                Logger.d("splash : telnum -> " + username);
                                SplashActivity.this.getToken(username, password);
                                // The alias is set as soon as the account check passes, whether or
                                // not the token chain later succeeds.
                                setAlias(username);

                            } else {
                                Logger.d(rsltBean.getCode() + rsltBean.getMessage());
                            }
                        } else {
                            UIUtils.showToast("获取结果异常...");
                        }
                    } catch (Exception e) {
                        // Malformed JSON shows a toast, and any other exception is only logged;
                        // onAfter still releases this request's count either way.
                        if (e instanceof JsonSyntaxException) {
                            UIUtils.showToast("获取结果异常...");
                            Logger.d("jason解析异常...");
                        }
                        Logger.e(e.getMessage());
                    }
                }

                @Override
                public void onAfter(int id) {
                    startNextScreen();
                }
            });

        } else {
            Logger.d("网络连接异常,请检查网络!");
            UIUtils.showToast("网络异常，请检查您的网络！");
        }
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * 获取授权码，再用授权码换取accessToken
     */
    private void getToken(final String username, final String password) {

        // Two requests in sequence: the authorization code from the first is exchanged for the
        // access token in the second. A failure at either step only logs, and its onAfter releases
        // the count, which ends the chain there.
        new TokenCodeRequest().getAuthorizeCode(username, password, new LoginCallback() {
            @Override
            public void onSuccess(String result) {
                AuthorizeCodeBean authorizationCodeBean = GsonUtils.getBean(result, AuthorizeCodeBean.class);
                String authorization_code = authorizationCodeBean.getAuthorization_code();

                new TokenCodeRequest().getTokenCode(authorization_code, new LoginCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Logger.i("TagA", "onResponse:ACCESS_TOKEN====" + response);
                        TokenCodeBean tokenCodeBean = GsonUtils.getBean(response, TokenCodeBean.class);
                        RbtUserApp.ALL_TOKEN = tokenCodeBean.getAccess_token();//获取到所有的accessToken，之后所有操作都要带这一串东西

                        RbtUserApp.TELNUM = username;
                        RbtUserApp.MY_MOBILE = username;
                        RbtUserApp.PSD = password;
                        // The credentials are written back under the same keys login reads, and
                        // the token is saved next to them.
                        SharedPreferencesUtils.put(getApplicationContext(), "account_number", username);
                        SharedPreferencesUtils.put(getApplicationContext(), "account_password", password);
                        SharedPreferencesUtils.put(RbtUserApp.getContext(), "account_token", RbtUserApp.ALL_TOKEN);//记录下来


                        getRuserId(username);
                    }


                    @Override
                    public void onFailure(CommonRsltBean rsltBean) {
                        Logger.d(getClass().getName(), rsltBean.getMessage());

                    }
                });


            }

            @Override
            public void onFailure(CommonRsltBean rsltBean) {
                Logger.d(getClass().getName(), rsltBean.getMessage());

            }
        });
    }


    /**
     * 获取ruserID
     */
    private void getRuserId(final String username) {
        // Looks up the user by phone number and stores the id, authority, urgency flag and family
        // group mark in RbtUserApp; the numeric id becomes a string through "" + before it is
        // passed to getRobotId.
        new UserRequest().getUserByMobile(username, new LoginCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.i("TagA", "onResponse:USER_GETUSERBYMOBIME" + response);
                UserInfoBean userInfoBean = GsonUtils.getBean(response, UserInfoBean.class);
                String ruserId = "" + userInfoBean.getId();
                Logger.i("TagA", "ruserId:" + ruserId);
                RbtUserApp.AUTHORITY = userInfoBean.getAuthority();
                // IS_UGENT keeps its previous value when the server omits the field.
                if (userInfoBean.getIsUgent() != null) {
                    RbtUserApp.IS_UGENT = Integer.parseInt(userInfoBean.getIsUgent());
                }

                RbtUserApp.USER_ID = ruserId;
                RbtUserApp.GROUPSN = userInfoBean.getFamilyGroupMark();
                getRobotId(ruserId);


            }

            @Override
            public void onFailure(CommonRsltBean rsltBean) {
                Logger.d(getClass().getName(), rsltBean.getMessage());

            }
        });
    }


    /**
     * 在操作当前用户的RbtClientId之前，得先确保当前用户获取过用户数据，得到用户的家庭信息。（拿到用户的家庭组id）
     */
    private void getRobotId(String ruserId) {
        // Last step of the chain. Its onAfter, not onSuccess, retargets intent, so MainActivity is
        // chosen once this request finishes, whether it succeeded or failed.
        new FamilyRequest().getRobotAccount(ruserId, new LoginCallback() {
            @Override
            public void onSuccess(String response) {
                AccountBean accountBean = GsonUtils.getBean(response, AccountBean.class);
                Logger.i("MainActivity", "onResponse:getRobotId：" + response);
                String account = accountBean.getAccount();
                Logger.i("MainActivity", "account:" + account);
                RbtUserApp.RBT_CLIENT_ID = account; //设置当前账号账号绑定的机器人id
                Logger.d("获取机器人client_id 成功 : rbt_client_id -> " + RbtUserApp.RBT_CLIENT_ID);
            }

            @Override
            public void onFailure(CommonRsltBean rsltBean) {

                // Cleared so that a value from an earlier login does not survive a failed lookup.
                // A failure message equal to the user-not-found text is reported to the user as a
                // family group with no bound robot.
                RbtUserApp.RBT_CLIENT_ID = null;
                Logger.d("获取机器人client_id 失败 : rbt_client_id -> " + RbtUserApp.RBT_CLIENT_ID);

                if ("该用户不存在".equals(rsltBean.getMessage())) {
                    UIUtils.showToast("您所在的家庭组无人绑定机器人");
                } else {
                    Logger.d(getClass().getName(), rsltBean.getMessage());
                }
            }

            @Override
            public void onAfter(int id) {
                // Must come before super.onAfter, because that call may be the one that brings
                // waits to 0 and starts the activity with this Intent.
                intent.setClass(SplashActivity.this, MainActivity.class);
                super.onAfter(id);
            }
        });
    }


    /**
     * 自动登录的一步：请求进行中不跳转，结束后再看能否跳转
     */
    private abstract class LoginCallback extends CustomCallback {
        /**
         * Counting in the constructor makes each step count from the moment its callback object
         * exists, before the request is sent.
         */
        LoginCallback() {
            waits++;
        }

        /**
         * Each step releases exactly the one count its constructor added, after the base onAfter
         * has run.
         */
        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            startNextScreen();
        }
    }


    //设置jpush极光推送的alias属性，即服务器端需要推给才登录账号的手机端
    private void setAlias(String alias) {
        // Empty or invalid aliases are rejected with a toast; a valid one is handed to mHandler,
        // which makes the JPush call.
        if (TextUtils.isEmpty(alias)) {
            UIUtils.showToast("=========");
            return;
        }


        if (!ExampleUtil.isValidTagAndAlias(alias)) {
            UIUtils.showToast("++++++++++++++");
            return;
        }


        //调用JPush API设置Alias
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }

    /**
     * Handles the result of setAliasAndTags. Code 0 only logs success. Code 6002, logged as a
     * timeout, re-posts MSG_SET_ALIAS after 1000 * 60 = 60000 ms when ExampleUtil reports a
     * connection. Every other code is logged as an error and not retried.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(getClass().getName(), logs);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(getClass().getName(), logs);
                    if (ExampleUtil.isConnected(getApplicationContext())) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    } else {
                        Log.i(getClass().getName(), "No network");
                    }
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(getClass().getName(), logs);
            }
        }

    };
    /**
     * The only caller of JPushInterface.setAliasAndTags, used both for the first attempt and for
     * timed retries; tags are passed as null, and MSG_SET_TAGS only logs.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d(getClass().getName(), "Set alias in handler.");
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
                case MSG_SET_TAGS:
                    Log.d(getClass().getName(), "Set tags in handler.");
                    break;
                default:
                    Log.i(getClass().getName(), "Unhandled msg - " + msg.what);
            }
        }
    };


    /**
     * The back key is always consumed. The splash finishes when it is the only activity
     * ActivityManager counts, or when no fragment is on the back stack; otherwise the press does
     * nothing. After finishing, isFinishing is true, so pending tasks no longer navigate.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (ActivityManager.getInstance().getActivityCount() == 1) {
                finish();
            } else {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    finish();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
