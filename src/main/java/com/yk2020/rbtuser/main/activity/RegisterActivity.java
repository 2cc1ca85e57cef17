/*
 * First registration step: the user enters a phone number, asks for an SMS code, then submits the
 * number and code for checking. Tapping send validates the number locally and asks the server
 * whether it is already registered. The reply either shows a dialog offering login or requests a
 * code; a successful code request starts the button helper and toasts a masked number. Tapping
 * next posts the number and code, and only a reply whose Code is 9000 leads to nextSetPassword,
 * which passes both values to RegisterCompleteActivity. registerMobile and phoneCode are the state
 * shared between the click handler and the request methods.
 */
package com.yk2020.rbtuser.main.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.yk2020.common.activity.BaseActivity;
import com.yk2020.common.logger.Logger;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.main.constants.Constants;
import com.yk2020.rbtuser.main.model.CommonRsltBean;
import com.yk2020.rbtuser.main.model.VerificationCodeBean;
import com.yk2020.rbtuser.main.net.callback.LoadingDialogCallback;
import com.yk2020.rbtuser.utils.CountDownButtonHelper;
import com.yk2020.rbtuser.utils.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面第一步:
 */
public class RegisterActivity extends BaseActivity {
    /**
     * Refilled from the phone box on each send or next click, then read by the request methods
     * when they build their parameters.
     */
    private String registerMobile;
    private EditText tel;
    private Button sendMask;
    private EditText checkCode;
    private Button next;
    private String phoneCode;
    private ImageButton back;

    /**
     * Written by nextSetPassword; being static, they outlive this activity instance.
     */
    public static String TELNUM;
    public static String MASK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置屏幕全屏，隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must come before setContentView, since Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register);
        initView();
    }

    @Override
    protected int getContentViewId() {
        return 0;
    }

    @Override
    protected int getFragmentContentId() {
        return 0;
    }


    public void initView() {
        tel = (EditText) findViewById(R.id.reg_tel);
        checkCode = (EditText) findViewById(R.id.reg_check);
        sendMask = (Button) findViewById(R.id.reg_send_check);
        sendMask.setOnClickListener(this);
        next = (Button) findViewById(R.id.reg_next);
        next.setOnClickListener(this);
        back = (ImageButton) findViewById(R.id.reg_back);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reg_back://返回登录页面
                finish();
                break;
            case R.id.reg_send_check: //获取手机号码

                registerMobile = tel.getText().toString();
                // Accepts exactly 11 digits: a leading 1, one listed second character, any digit,
                // then eight more digits. For example, 13812345678 passes, while 12812345678 or a
                // 10-digit number only sets an error on the field and sends nothing.
                if (Pattern.matches("^1[3|4|5|7|8][0-9]\\d{8}$", registerMobile)) {
                    checkRegistered();
                } else {
                    tel.setError("输入的手机号码无效，请重新输入");
                }

                break;
            case R.id.reg_next: //点击进入下一步
                //验证手机号和验证码是否正确
                registerMobile = tel.getText().toString();
                phoneCode = checkCode.getText().toString();
                // Both boxes are read again here, so a code typed after the send step is the one
                // checked.
                checkPhoneCode();
                break;
        }
    }

    /**
     * 验证某个手机号是否已经被注册
     */
    private void checkRegistered() {
        // onResponse is not overridden, so LoadingDialogCallback decides from the reply whether
        // onSuccess or onFailure runs.
        OkHttpUtils.post()
                .url("https://open.service.example/user/isSystemUser")
                .addParams("mobile", registerMobile)
                .build()
                .execute(new LoadingDialogCallback() {
                    //成功表示此手机号已经被注册
                    @Override
                    public void onSuccess(String response) {
                        checkPhoneNumDialog();
                    }

                    //失败表示此手机号未被注册，可以获取验证码
                    @Override
                    public void onFailure(CommonRsltBean rsltBean) {
                        getVerificationCode();
                    }
                });
    }

    /**
     * 手机号已注册的弹出框
     */
    private void checkPhoneNumDialog() {
        // Shown when the number already belongs to an account; the positive button leads to login
        // and the negative button only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提醒");
        builder.setMessage("此手机号已经被注册");
        builder.setPositiveButton("去登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // This activity is not finished, so it stays on the back stack beneath
                // LoginActivity.
                Intent intent = new Intent();
                intent.setClass(RegisterActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 获取验证码
     */
    private void getVerificationCode() {
        Logger.i("TagA", "mobile" + registerMobile);
        // Clientid 3 and type 0 are sent as fixed values; the reply is parsed in onResponse below
        // instead of by the base callback.
        OkHttpUtils.post()
                .url(Constants.GET_CODE_BASE_URL)
                .addParams("Clientid", "3")
                .addParams("type", "0")
                .addParams("mobile", registerMobile)
                .build()
                .execute(new LoadingDialogCallback() {
                    @Override
                    public void onSuccess(String response) {
                        //显示倒计时
                        CountDownButtonHelper buttonHelper = new CountDownButtonHelper(sendMask, "获取验证码", 60, 1);
                        // The finish hook is empty, so nothing beyond the helper's own behaviour
                        // happens when it ends.
                        buttonHelper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {

                            @Override
                            public void finish() {
                            }
                        });
                        buttonHelper.start();
                        //显示向手机号码发送验证码
                        String checkMobile = registerMobile.replaceAll("(?<=\\d{3})\\d(?=\\d{3})", "*");
                        UIUtils.showToast("已向" + checkMobile + "发送验证码，请及时查看");
                    }

                    // Not an override; it runs only through the call in onResponse below.
                    public void onFailure(VerificationCodeBean rsltBean) {
                        //显示发送失败
                        UIUtils.showToast("发送失败请稍后再试");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Logger.i(getClass().getName(), "注册时发送手机验证码" + response);
                        VerificationCodeBean verificationCodeBean = new Gson().fromJson(response, VerificationCodeBean.class);
                        // Compares the code as a string; any other value, including a null code,
                        // goes to onFailure.
                        if ("9000".equals(verificationCodeBean.getCode())) {
                            onSuccess(verificationCodeBean.getMsg());
                        } else {
                            onFailure(verificationCodeBean);
                        }
                    }
                });
    }

    //验证手机号码和发送的验证码是否正确
    private void checkPhoneCode() {

        Logger.i("TagA", "Phone" + registerMobile);
        Logger.i("TagA", "PhoneCode" + phoneCode);

        // The parameter names here are Phone and PhoneCode, unlike the mobile key used by the
        // other requests.
        OkHttpUtils.post()
                .url(Constants.CHECK_CODE_BASE_URL)
                .addParams("Phone", registerMobile)
                .addParams("PhoneCode", phoneCode)
                .build()
                .execute(new LoadingDialogCallback() {
                    @Override
                    public void onSuccess(String response) {

                    }

                    @Override
                    public void onResponse(String response, int id) {

                        Logger.i("TagA", "验证码是否正确" + response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws JSONException when Code is absent, and the catch
                            // only prints the trace, so the user sees no toast in that case.
                            String result = jsonObject.getString("Code");
                            if (TextUtils.equals(result, "9000")) {
                                UIUtils.showToast("验证码正确");
                                nextSetPassword();
                            } else {
                                UIUtils.showToast("验证码错误，请重新输入");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //验证完之后发送数据跳转
    public void nextSetPassword() {
        // Both boxes are read again when the reply arrives, so any edits made while the check was
        // in flight are what get passed on.
        TELNUM = tel.getText().toString();
        MASK = checkCode.getText().toString();
        Intent intent = new Intent();
        intent.putExtra("TELNUM", TELNUM);
        intent.putExtra("MASK", MASK);
        intent.setClass(RegisterActivity.this, RegisterCompleteActivity.class);
        startActivity(intent);
    }
}
