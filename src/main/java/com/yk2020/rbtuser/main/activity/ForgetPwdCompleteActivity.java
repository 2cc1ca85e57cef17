/*
 * Runs the final step of password recovery. It takes the phone number and code passed as the tel
 * and mask extras, reads a new password twice and posts them to the reset endpoint. The request is
 * sent only after CheckUtils.passwordIsGood accepts both entries. On success the user is sent to
 * LoginActivity and this screen closes.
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

import com.yk2020.common.activity.BaseActivity;
import com.yk2020.common.logger.Logger;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.main.net.callback.LoadingDialogCallback;
import com.yk2020.rbtuser.utils.CheckUtils;
import com.yk2020.rbtuser.utils.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;

public class ForgetPwdCompleteActivity extends BaseActivity {

    private String telnum;
    /**
     * SMS code from the previous step, sent unchanged as the code parameter of the reset request.
     */
    private String mask;
    private EditText findNewPass;
    private EditText findConfirmPass;
    private Button finish;
    private ImageButton back;
    private String mNewPass;
    private String mConfirmPass;

    @Override
    protected int getContentViewId() {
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
        setContentView(R.layout.activity_findpwd);
        //接收某界面传递的值
        Intent intent = getIntent();
        // These keys must match the ones set in ForgetPwdActivity.nextResetPassWord.
        telnum = intent.getStringExtra("tel");
        mask = intent.getStringExtra("mask");

        initView();
    }

    public void initView() {
        findNewPass = (EditText) findViewById(R.id.find_new_password);
        findConfirmPass = (EditText) findViewById(R.id.find_complete_password);

        finish = (Button) findViewById(R.id.find_complete);
        finish.setOnClickListener(this);
        back = (ImageButton) findViewById(R.id.find_back);
        back.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_complete:
                completeFind();
                break;
            case R.id.find_back:
                // Calls the Activity method finish(). The Button field of the same name does not
                // clash, because Java keeps field and method names apart.
                finish();
                break;
            default:
                break;
        }

    }

    public void completeFind() {
        // Both entries are kept in fields because findPassWordComplete reads mConfirmPass when it
        // builds the request.
        mNewPass = findNewPass.getText().toString();
        mConfirmPass = findConfirmPass.getText().toString();

        // When the check fails, nothing is sent from here.
        if (CheckUtils.passwordIsGood(mNewPass, mConfirmPass)) {
            //------------------- 验证通过 -------------------//
            findPassWordComplete();

        }
    }
    /**
     * 重置密码
     * */
    private void findPassWordComplete(){
        Logger.i("TagA","注册的mobile"+telnum);
        // Sends the confirmed password as pass together with the mobile and code from the extras,
        // plus a fixed clientId of 3.
        OkHttpUtils
                .post()
                .url("https://open.robot-user.example/user/resetPass")
                .addParams("mobile",telnum)
                .addParams("pass",mConfirmPass)
                .addParams("code",mask)
                .addParams("clientId","3")
                .build()
                .execute(new LoadingDialogCallback() {
                    // Only onSuccess is overridden, so how success is handled depends on when
                    // LoadingDialogCallback calls it.
                    @Override
                    public void onSuccess(String response) {
                        UIUtils.showToast("重置密码完成，请登录");
                        Intent intent=new Intent(ForgetPwdCompleteActivity.this,LoginActivity.class);
                        startActivity(intent);
                        // Closing this screen means pressing back on the login page does not
                        // return to the reset form.
                        finish();
                    }
                });
    }
}
