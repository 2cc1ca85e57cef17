/*
 * Second registration step: it takes the phone number and SMS code passed by RegisterActivity as
 * the TELNUM and MASK extras. It collects a password typed twice and posts the number, password
 * and code to the registration endpoint. compeletRegister must run before registerComplete because
 * it fills pwd_confirm, which becomes the pass parameter. A reply with success set and code 200
 * opens LoginActivity and closes this screen; any other reply shows the server's message.
 */
package com.yk2020.rbtuser.main.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.yk2020.rbtuser.main.model.RegisterBean;
import com.yk2020.rbtuser.main.net.callback.LoadingDialogCallback;
import com.yk2020.rbtuser.utils.CheckUtils;
import com.yk2020.rbtuser.utils.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

/**
 * 注册页面第二步:设置密码完成注册
 */
public class RegisterCompleteActivity extends BaseActivity {

    private EditText pwd1;
    private EditText pwd2;
    private String passwd1;
    private String telnum;
    private String mask;
    /**
     * Text of the second password box; this value, not passwd1, is the one sent to the server.
     */
    private String pwd_confirm;
    private Button finish;
    private ImageButton back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置屏幕全屏，隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register2);
        Intent intent = getIntent();
        // These keys must match the extras written by RegisterActivity.nextSetPassword.
        telnum = intent.getStringExtra("TELNUM");
        mask = intent.getStringExtra("MASK");
        initLay();
    }

    @Override
    protected int getContentViewId() {
        return 0;
    }

    @Override
    protected int getFragmentContentId() {
        return 0;
    }

    public void initLay() {
        pwd1 = (EditText) findViewById(R.id.reg2_pwd1);
        pwd2 = (EditText) findViewById(R.id.reg2_pwd2);
        finish = (Button) findViewById(R.id.reg_complete);
        finish.setOnClickListener(this);
        back = (ImageButton) findViewById(R.id.reg2_back);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reg2_back:
                finish();
                break;
            case R.id.reg_complete:

                compeletRegister();

                break;
        }
    }

    private void registerComplete() {
        Logger.i("TagA", "注册的mobile" + telnum);
        Logger.i("TagA", "注册的code" + mask);

        OkHttpUtils.post()
                .url("https://open.service.example/user/mobile/reg")
                .addParams("mobile", telnum)
                .addParams("pass", pwd_confirm)
                .addParams("code", mask)
                .addParams("clientId", "3")
                .build()
                .execute(new LoadingDialogCallback() {
                    @Override
                    public void onSuccess(String response) {

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Logger.i("TagA", "onError:" + e.getMessage());
                        // Logs the message first, then leaves the rest of the error handling to
                        // LoadingDialogCallback.
                        super.onError(call, e, id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Logger.i("TagA", "response" + response);

                        RegisterBean registerBean = new Gson().fromJson(response, RegisterBean.class);

                        // Both conditions are needed; a reply with success true but a code other
                        // than 200 still takes the else branch and shows getMessage.
                        if (registerBean.isSuccess() && registerBean.getCode() == 200) {
                            UIUtils.showToast("注册完成，请登录");
                            Intent intent = new Intent(RegisterCompleteActivity.this, LoginActivity.class);
                            startActivity(intent);
                            // Finishing removes this password form from the back stack, so going
                            // back from LoginActivity does not return to it.
                            RegisterCompleteActivity.this.finish();
                        } else {
                            UIUtils.showToast(registerBean.getMessage());
                        }
                    }
                });
    }

    public void compeletRegister() {
        passwd1 = pwd1.getText().toString();
        pwd_confirm = pwd2.getText().toString();
        //验证密码是否相同
        if (CheckUtils.passwordIsGood(passwd1, pwd_confirm)) {
            // Nothing is sent when CheckUtils.passwordIsGood rejects the pair, and this method
            // shows no message of its own in that case.
            registerComplete();
        }
    }
}
