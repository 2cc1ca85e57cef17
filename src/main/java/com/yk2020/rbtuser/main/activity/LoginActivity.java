/*
 * Runs the login screen: it prefills the account number and password from SharedPreferences and,
 * on a login click with a network and both fields filled, starts a chain of three requests. The
 * token response is stored, then the user is looked up by mobile, then the family group's robot
 * account is fetched; each step saves its result in static fields of RbtUserApp. When the robot
 * step reaches onAfter, MainActivity opens and this screen finishes. In parallel, the username is
 * registered as a JPush alias through mHandler, with a 60-second retry on timeout. Focus changes
 * recolor each field's label and underline.
 */
package com.yk2020.rbtuser.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.calvevo.etmrts.service.EtmrtsService;
import com.google.gson.Gson;
import com.yk2020.common.activity.ActivityManager;
import com.yk2020.common.activity.BaseActivity;
import com.yk2020.common.logger.Logger;
import com.yk2020.common.util.NetworkUtil;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.jpush.ExampleUtil;
import com.yk2020.rbtuser.main.RbtUserApp;
import com.yk2020.rbtuser.main.model.AccountBean;
import com.yk2020.rbtuser.main.model.CommonRsltBean;
import com.yk2020.rbtuser.main.model.TokenCodeBean;
import com.yk2020.rbtuser.main.model.UserInfoBean;
import com.yk2020.rbtuser.main.net.FamilyRequest;
import com.yk2020.rbtuser.main.net.TokenCodeRequest;
import com.yk2020.rbtuser.main.net.UserRequest;
import com.yk2020.rbtuser.main.net.callback.LoadingDialogCallback;
import com.yk2020.rbtuser.utils.SharedPreferencesUtils;
import com.yk2020.rbtuser.utils.UIUtils;

import java.util.Set;

/**
 * Description:登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnFocusChangeListener {
    private static final int REQUEST_READ_CONTACTS = 0;
    private EditText uname;
    private TextView unameText;
    private View unameLine;
    private EditText pwd;
    private TextView pwdText;
    private View pwdLine;
    private String username;
    private String password;
    private TextView login;
    private TextView register;
    private TextView forgetPwd;
    private EtmrtsService services;
    /**
     * Reused for both navigation targets in onClick; it only holds the most recently built Intent.
     */
    private Intent intent;
    /**
     * Tag for the push-alias log lines from mHandler and mAliasCallback.
     */
    protected static final String TAG = "SplashActivity";

    /**
     * Message codes for mHandler; only MSG_SET_ALIAS is sent in this class, and MSG_SET_TAGS only
     * produces a log line.
     */
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_login;
    }

    @Override
    protected int getFragmentContentId() {
        return 0;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏显示
        initView();

    }

    /**
     * 初始化视图控件
     */
    public void initView() {
        uname = (EditText) findViewById(R.id.login_uname);
        unameText = (TextView) findViewById(R.id.login_uname_text);
        unameLine = findViewById(R.id.login_uname_line);
        pwd = (EditText) findViewById(R.id.login_pwd);
        pwdText = (TextView) findViewById(R.id.login_pwd_text);
        pwdLine = findViewById(R.id.login_pwd_line);
        // Both fields share this activity as focus listener; onFocusChange tells them apart by
        // view id.
        uname.setOnFocusChangeListener(this);
        pwd.setOnFocusChangeListener(this);

        //读取SharedPreferences中保存的拥护密码信息
        uname.setText((String) SharedPreferencesUtils.get(getApplicationContext(), "account_number", ""));
        pwd.setText((String) SharedPreferencesUtils.get(getApplicationContext(), "account_password", ""));

        login = (TextView) findViewById(R.id.login_in);
        // setOnClickListener(this) compiles because BaseActivity is a click listener; all three
        // buttons are routed through onClick by view id.
        login.setOnClickListener(this);
        register = (TextView) findViewById(R.id.login_reg);
        register.setOnClickListener(this);
        forgetPwd = (TextView) findViewById(R.id.login_forget);
        forgetPwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_in:
                checkUser();//登录
                break;
            case R.id.login_reg:
                intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);//去注册页面
                break;
            case R.id.login_forget:
                intent = new Intent(this, ForgetPwdActivity.class);
                startActivity(intent);//去忘记密码页面
                break;
        }

    }

    /**
     * 校验用户名密码是否可以
     */
    public void checkUser() {


        // Offline, only a toast is shown and no field or static value is touched.
        if (NetworkUtil.isNetworkConnected(this)) {
            username = uname.getText().toString();
            password = pwd.getText().toString();
            // TELNUM and PSD are stored before the empty check, so they hold the field contents
            // even when login is refused; MainActivity.loginEt later reads these two values.
            RbtUserApp.TELNUM = username;
            RbtUserApp.PSD = password;
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                UIUtils.showToast("用户名密码不能为空");

            } else {
                // The token chain and the alias registration start together and do not wait for
                // each other; the alias is set even if the token request fails.
                getToken(username, password);
                setAlias(username);
                Logger.i("lj","别名"+username);
            }
        } else {
            UIUtils.showToast(this, "网络未连接,请检查您的网络!");
        }
    }

    /**
     * First step of the chain; getRuserId runs only from onSuccess, so a failed token request ends
     * the chain here.
     */
    private void getToken(final String username, final String password) {
        new TokenCodeRequest().getTokenByAuthorize(username, password, new LoadingDialogCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.i("TagA", "onResponse:ACCESS_TOKEN received");
                TokenCodeBean tokenCodeBean = new Gson().fromJson(response, TokenCodeBean.class);
                //保存token 手机号 密码
                RbtUserApp.ALL_TOKEN = tokenCodeBean.getAccess_token();
                RbtUserApp.MY_MOBILE = username;
                RbtUserApp.PSD = password;

                // These saved values are what initView prefills on the next visit; the token goes
                // under its own key.
                SharedPreferencesUtils.put(getApplicationContext(), "account_number", username);
                SharedPreferencesUtils.put(getApplicationContext(), "account_password", password);
                SharedPreferencesUtils.put(RbtUserApp.getContext(), "account_token", RbtUserApp.ALL_TOKEN);
                getRuserId(username);
            }
        });
    }

    /**
     * Second step: resolves the mobile number to a user record and passes its id on to getRobotId.
     */
    private void getRuserId(String username) {
        new UserRequest().getUserByMobile(username, new LoadingDialogCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.i("TagA", "onResponse:USER_GETUSERBYMOBIME" + response);
                UserInfoBean userInfoBean = new Gson().fromJson(response, UserInfoBean.class);
                // Concatenating with "" turns the id into a string, so an id of 42 becomes "42".
                String ruserId = userInfoBean.getId() + "";
                Logger.i("TagA", "ruserId:" + ruserId);
                RbtUserApp.AUTHORITY = userInfoBean.getAuthority();
                // IS_UGENT is overwritten only when the server sends the field, otherwise it keeps
                // its earlier value; a non-numeric value makes parseInt throw
                // NumberFormatException.
                if (userInfoBean.getIsUgent() != null){
                    RbtUserApp.IS_UGENT = Integer.parseInt(userInfoBean.getIsUgent());
                }

                RbtUserApp.USER_ID = ruserId;
                RbtUserApp.GROUPSN = userInfoBean.getFamilyGroupMark();
                getRobotId(ruserId);
            }

        });
    }

    /**
     * Third step: fetches the robot account of the family group for this user id.
     */
    private void getRobotId(String id) {

        new FamilyRequest().getRobotAccount(id, new LoadingDialogCallback() {
            @Override
            public void onSuccess(String response) {
                AccountBean accountBean = new Gson().fromJson(response, AccountBean.class);
                Logger.i("MainActivity", "onResponse:getRobotId：" + response);
                String account = accountBean.getAccount();
                Logger.i("MainActivity", "account:" + account);
                RbtUserApp.RBT_CLIENT_ID = account;
                Logger.d("获取机器人client_id 成功 : rbt_client_id -> " + RbtUserApp.RBT_CLIENT_ID);
            }

            @Override
            public void onFailure(CommonRsltBean rsltBean) {
                // Cleared so a failed lookup cannot leave an account from an earlier login in
                // place.
                RbtUserApp.RBT_CLIENT_ID = null;
                Logger.d("获取机器人client_id 失败 : rbt_client_id -> " + RbtUserApp.RBT_CLIENT_ID);
                // Only this exact server message gets its own toast; any other failure goes to
                // LoadingDialogCallback's default handling.
                if ("该用户不存在".equals(rsltBean.getMessage())){
                    UIUtils.showToast("您所在的家庭组无人绑定机器人");
                }else {
                    super.onFailure(rsltBean);
                }
            }

            @Override
            public void onAfter(int id) {
                // Navigation sits in onAfter rather than onSuccess, so the move to MainActivity is
                // not tied to the success branch; finish removes this screen so Back does not
                // return to it.
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
                super.onAfter(id);
            }
        });

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus turns the label and underline main_green; losing focus turns them back to grayB7.
        switch (v.getId()) {
            case R.id.login_uname:
                if (hasFocus) {
                    Logger.d("uname得焦");
                    unameText.setTextColor(getResources().getColor(R.color.main_green));
                    unameLine.setBackgroundResource(R.color.main_green);
                } else {
                    Logger.d("uname失焦");
                    unameText.setTextColor(getResources().getColor(R.color.grayB7));
                    unameLine.setBackgroundResource(R.color.grayB7);
                }
                break;
            case R.id.login_pwd:
                if (hasFocus) {
                    Logger.d("pwd得焦");
                    pwdText.setTextColor(getResources().getColor(R.color.main_green));
                    pwdLine.setBackgroundResource(R.color.main_green);
                } else {
                    Logger.d("pwd失焦");
                    pwdText.setTextColor(getResources().getColor(R.color.grayB7));
                    pwdLine.setBackgroundResource(R.color.grayB7);
                }
                break;
        }
    }

    /**
     * Carries alias requests to JPush, both the first attempt from setAlias and the delayed retry
     * from mAliasCallback.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d(TAG, "Set alias in handler.");
                    // Tags are passed as null, so only the alias is set; results arrive in
                    // mAliasCallback.
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
                case MSG_SET_TAGS:
                    Log.d(TAG, "Set tags in handler.");
                    break;

                default:
                    Log.i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    };

    /**
     * Handles JPush's result code: 0 is success, 6002 is a timeout, and any other code is only
     * logged as an error without retry.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    if (ExampleUtil.isConnected(getApplicationContext())) {
                        // Re-queues the same alias after 1000 * 60 = 60000 ms; each further
                        // timeout schedules another retry, as long as the device is connected.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    } else {
                        Log.i(TAG, "No network");
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }

        };
    };
    /**
     * An empty alias, or one rejected by ExampleUtil.isValidTagAndAlias, shows a toast and sends
     * nothing; checkUser only calls this with a non-empty username.
     */
    private void setAlias(String alias) {

        if (TextUtils.isEmpty(alias)) {
            UIUtils.showToast("=========");
            return;
        }
        if (!ExampleUtil.isValidTagAndAlias(alias)) {
            UIUtils.showToast("++++++++++++++");
            return;
        }

       mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));

    }
    /**
     * Opens the login screen from whatever ActivityManager reports as the current activity; that
     * activity must exist at call time.
     */
    public static void start() {

        Intent intent = new Intent(ActivityManager.getInstance().currentActivity(), LoginActivity.class);

        ActivityManager.getInstance().currentActivity().startActivity(intent);
    }

}
