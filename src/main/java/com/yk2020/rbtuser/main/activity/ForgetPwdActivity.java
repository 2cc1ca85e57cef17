/*
 * Runs the first step of password recovery. The user enters a phone number, asks for an SMS code,
 * then submits the code to be checked. Tapping send first checks the number locally and then asks
 * the server whether it belongs to a registered user. Only a registered number leads to a code
 * request and a CountDownButtonHelper on the send button; otherwise a dialog offers registration.
 * Tapping next posts the number and code to the code-check endpoint, and a Code of "9000" opens
 * ForgetPwdCompleteActivity with both values as extras. findPhoneNum and checkFindCode hold the
 * values last read from the fields and are shared with the network callbacks.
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
import com.yk2020.rbtuser.main.model.VerificationCodeBean;
import com.yk2020.rbtuser.main.net.VerificationCodeRequest;
import com.yk2020.rbtuser.main.net.callback.LoadingDialogCallback;
import com.yk2020.rbtuser.utils.CountDownButtonHelper;
import com.yk2020.rbtuser.utils.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity {
    private EditText tel;
    private EditText checkCode;
    private Button sendMask;
    private Button next;
    private ImageButton back;
    /**
     * Last phone number read from the tel field; the asynchronous callbacks read this field when
     * they run, so a later tap can change it before a response arrives.
     */
    private String findPhoneNum;
    private String checkFindCode;

    @Override
    protected int getContentViewId() {
        // Zero because onCreate sets its own layout directly with setContentView.
        return 0;
    }

    @Override
    protected int getFragmentContentId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置全屏属性
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 去除ActionBar  设置在setContentView方法的上面
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must come after requestWindowFeature, because Android rejects window feature requests
        // once content has been added.
        setContentView(R.layout.activity_findpwd0);

        initView();

    }

    public void initView() {
        tel = (EditText) findViewById(R.id.find0_tel);
        checkCode = (EditText) findViewById(R.id.find0_check);
        sendMask = (Button) findViewById(R.id.find0_sendcheck);
        // The activity itself handles clicks for all three controls, and onClick dispatches on the
        // view id.
        sendMask.setOnClickListener(this);
        next = (Button) findViewById(R.id.find0_next);
        next.setOnClickListener(this);
        back = (ImageButton) findViewById(R.id.find0_back);
        back.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find0_sendcheck:
                //发送手机验证码
                findPhoneNum = tel.getText().toString();
                // Requires exactly 11 characters: a leading 1, one character from the bracketed
                // set, then nine digits. Only a match triggers the registration check; anything
                // else puts an error on the field and sends no request.
                if (Pattern.matches("^1[3|4|5|7|8][0-9]\\d{8}$", findPhoneNum)) {
                    checkRegistered();
                } else {
                    tel.setError("输入的手机号码无效，请重新输入");
                }
                break;
            case R.id.find0_next:
                findPhoneNum = tel.getText().toString();
                checkFindCode = checkCode.getText().toString();
                // Reads both fields fresh and posts them with no local check on the code, so the
                // server's reply alone decides whether the flow continues.
                checkPhoneCode();

                //判断验证码是否正确，正确则进入下一步，错误则弹吐司

                break;
            case R.id.find0_back:
                finish();
                break;
            default:
                break;

        }

    }

    /**
     * 请求验证验证码是否正确，正确则进行下一下，错误则弹出提示信息重新输入
     */

    private void checkPhoneCode() {
        Logger.i("TagA", "Phone" + findPhoneNum);
        // Posts Phone and PhoneCode to the code-check URL taken from Constants.
        OkHttpUtils
                .post()
                .url(Constants.CHECK_CODE_BASE_URL)
                .addParams("Phone", findPhoneNum)
                .addParams("PhoneCode", checkFindCode)
                .build()
                .execute(new LoadingDialogCallback() {
                    @Override
                    public void onSuccess(String response) {

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Logger.i("TagA", "onError:" + e.getMessage());
                        super.onError(call, e, id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Logger.i("TagA", "验证码正确" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Success is judged only by the JSON Code field equalling the string
                            // "9000". Any other value keeps the user here with a toast, and a body
                            // that is not JSON or lacks Code only reaches printStackTrace.
                            String result = jsonObject.getString("Code");
                            if (TextUtils.equals(result, "9000")) {
                                UIUtils.showToast("验证码正确");
                                //进入下一界面
                                nextResetPassWord();
                            } else {
                                UIUtils.showToast("验证码错误，请重新输入");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });


    }

    /**
     * 判断此手机是否已经被注册
     */

    private void checkRegistered() {
        // Asks the server whether findPhoneNum belongs to an existing user before any code is
        // sent.
        OkHttpUtils
                .post()
                .url("https://open.robot-user.example/user/isSystemUser")
                .addParams("mobile", findPhoneNum)
                .build()
                .execute(new LoadingDialogCallback() {
                    @Override
                    public void onSuccess(String response) {

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Logger.i("TagA", "onError:" + e.getMessage());
                        super.onError(call, e, id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Logger.i("TagA", "判断手机号是否被注册" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String result = jsonObject.getString("result");
                            // A result of "1" is treated as registered, so the code is requested
                            // and the countdown helper is started on the send button with 60 and
                            // 1. Any other value opens the register prompt.
                            if (TextUtils.equals(result, "1")) {
                                getVerificationCode();
                                CountDownButtonHelper helper = new CountDownButtonHelper(sendMask, "获取验证码", 60, 1);
                                helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
                                    @Override
                                    public void finish() {
                                    }
                                });
                                helper.start();
                            } else {
                                // Qualified with ForgetPwdActivity.this because the call sits
                                // inside the anonymous callback.
                                ForgetPwdActivity.this.checkPhoneNumDialog();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * 判断此手机是否已经被注册的 AlertDialog
     */

    private void checkPhoneNumDialog() {
        // Built with this activity as context, so the dialog appears over this screen. Choosing
        // 去注册 opens RegisterActivity and leaves this activity on the back stack; 取消 only
        // dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提醒");
        builder.setMessage("此手机还未被注册");
        builder.setPositiveButton("去注册", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(ForgetPwdActivity.this, RegisterActivity.class);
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

    private void getVerificationCode() {
        Logger.i("TagA", "mobile" + findPhoneNum);
        // Requests the SMS code through VerificationCodeRequest. The response is parsed in
        // onResponse below, which then picks onSuccess or onFailure itself.
        new VerificationCodeRequest().getVerificationCode(findPhoneNum, new LoadingDialogCallback() {
            @Override
            public void onSuccess(String response) {

                CountDownButtonHelper helper = new CountDownButtonHelper(sendMask, "获取验证码", 60, 1);
                helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
                    @Override
                    public void finish() {
                    }
                });
                helper.start();
                // Masks the middle of the number for the toast by turning each digit that has at
                // least three digits before it and three after it into *. So 13812345678 shows as
                // 138*****678.
                String checkMobile = findPhoneNum.replaceAll("(?<=\\d{3})\\d(?=\\d{3})", "*");
                UIUtils.showToast("已向"+checkMobile + "发送验证码，请及时查看");

            }

            // Not an override; it is called only from onResponse below when the Code is not
            // "9000".
            public void onFailure(VerificationCodeBean rsltBean) {
                UIUtils.showToast("发送失败请稍后再试");

            }

            @Override
            public void onResponse(String response, int id) {

                Logger.i(getClass().getName(), "注册时发送手机验证码" + response);
                Gson gson = new Gson();
                // Gson maps the body onto VerificationCodeBean; onSuccess then receives the bean's
                // Msg, which it does not use.
                VerificationCodeBean verificationCodeBean = gson.fromJson(response, VerificationCodeBean.class);
                if ("9000".equals(verificationCodeBean.getCode())) {
                    onSuccess(verificationCodeBean.getMsg());
                } else {
                    onFailure(verificationCodeBean);
                }


            }
        });
    }



    /**
     * 跳转重置密码界面，并传递手机号和验证码
     */

    public void nextResetPassWord() {
        // Re-reads both fields when navigating, so the extras carry whatever the fields hold when
        // the server reply arrives, which may differ from what was sent.
        findPhoneNum = tel.getText().toString();
        checkFindCode = checkCode.getText().toString();
        Intent intent = new Intent(this, ForgetPwdCompleteActivity.class);
        // The keys tel and mask must match the ones ForgetPwdCompleteActivity reads in its
        // onCreate.
        intent.putExtra("tel", findPhoneNum);
        intent.putExtra("mask", checkFindCode);
        startActivity(intent);
    }

}
