/*
 * Lets the user change the password: three fields are checked locally, then the old and new
 * passwords go to UserRequest.modPassword. On success the login screen is opened and the
 * activities tracked by ActivityManager are finished, so the user signs in again; a wrong old
 * password gets its own toast. The screen is opened through start, which passes the user id as the
 * "ruser_id" extra.
 */
package com.yk2020.rbtuser.main.activity.setting;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.yk2020.common.activity.ActivityManager;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.main.activity.LoginActivity;
import com.yk2020.rbtuser.main.activity.UserBaseActivity;
import com.yk2020.rbtuser.main.model.CommonRsltBean;
import com.yk2020.rbtuser.main.net.UserRequest;
import com.yk2020.rbtuser.main.net.callback.LoadingDialogCallback;
import com.yk2020.rbtuser.utils.CheckUtils;
import com.yk2020.rbtuser.utils.UIUtils;

/**
 * 修改密码界面
 */
public class ChangePassActivity extends UserBaseActivity {
    private EditText mOldPass;
    private EditText mNewPass;
    private EditText mSecondNewPass;
    private String mRuserId;

    @Override
    protected String getTitleText() {
        return "修改密码";
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_change_pass;
    }

    @Override
    protected int getFragmentContentId() {
        return 0;
    }

    @Override
    protected void iniView() {
        super.iniView();
        mOldPass = (EditText) findViewById(R.id.old_pass);
        mNewPass = (EditText) findViewById(R.id.new_pass);
        mSecondNewPass = (EditText) findViewById(R.id.second_new_pass);
    }

    @Override
    protected void iniData() {
        super.iniData();
        Intent intent = getIntent();
        // Reads the extra written by start; it is null if the screen was opened without it.
        mRuserId = intent.getStringExtra("ruser_id");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.carry_out:    //输入完成  确认点击
                // Checks run in order and stop at the first failure: an empty old password reports
                // the empty message even if the new one is also empty, and old "abc" with new
                // "abc" is rejected before CheckUtils.passwordIsGood ever sees the new password
                // and its repeat.
                if (mOldPass.getText().toString().equals("")) {
                    UIUtils.showToast("原密码不能为空!");
                    return;
                }
                if (mOldPass.getText().toString().equals(mNewPass.getText().toString())) {
                    UIUtils.showToast("您的新密码不能与原密码相同!");
                    return;
                }
                if (CheckUtils.passwordIsGood(mNewPass.getText().toString(), mSecondNewPass.getText().toString())) {
                    requestData();
                }
                break;
        }
    }

    private void requestData() {
        new UserRequest().modPassword(mOldPass.getText().toString(), mNewPass.getText().toString(), new LoadingDialogCallback() {
            @Override
            public void onSuccess(String result) {
                //修改成功  退出登录 回到登录页面
                startActivity(new Intent(ActivityManager.getInstance().currentActivity(), LoginActivity.class));
                // The login screen is started from the current activity first, and only then are
                // the tracked activities finished.
                ActivityManager.getInstance().finishAllActivity();

            }

            @Override
            public void onFailure(CommonRsltBean rsltBean) {
                // Only the server's exact wrong-login-password message is turned into the
                // old-password toast; any other failure falls back to LoadingDialogCallback's
                // default handling.
                if ("登录密码错误".equals(rsltBean.getMessage())) {
                    UIUtils.showToast("原密码错误");
                } else {
                    super.onFailure(rsltBean);
                }
            }
        });
    }

    /**
     * Uses ActivityManager's current activity as the context, so callers need not pass one.
     */
    public static void start(String ruserId) {
        ActivityManager.getInstance().currentActivity().startActivity(new Intent(ActivityManager.getInstance().currentActivity(),
                ChangePassActivity.class).putExtra("ruser_id", ruserId));
    }

}
