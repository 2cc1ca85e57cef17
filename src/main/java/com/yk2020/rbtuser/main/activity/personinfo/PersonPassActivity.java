/*
 * Sets a new password for the user passed in the "ruser_id" extra. The password is entered twice,
 * and CheckUtils.passwordIsGood must accept the pair before anything is sent. iniView binds the
 * two fields and iniData reads the id. A click on the carry_out view calls requestData, which
 * POSTs the first field's text as "password" to the user-update endpoint. On success the activity
 * shows a toast, posts a CallHungUpEvent and finishes.
 */
package com.yk2020.rbtuser.main.activity.personinfo;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.yk2020.common.activity.ActivityManager;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.main.RbtUserApp;
import com.yk2020.rbtuser.main.activity.UserBaseActivity;
import com.yk2020.rbtuser.main.constants.Constants;
import com.yk2020.rbtuser.main.event.CallHungUpEvent;
import com.yk2020.rbtuser.main.net.callback.LoadingDialogCallback;
import com.yk2020.rbtuser.utils.CheckUtils;
import com.yk2020.rbtuser.utils.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;

public class PersonPassActivity extends UserBaseActivity {
    /**
     * The two entry fields: the new password and its repeat. Both go to the check, but only the
     * first is sent.
     */
    private EditText mNewPass, mSecondNewPass;

    private String rUserId;

    @Override
    protected String getTitleText() {
        return "修改密码";
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_person_pass;
    }

    @Override
    protected int getFragmentContentId() {
        return 0;
    }

    @Override
    protected void iniView() {
        super.iniView();
        mNewPass = (EditText) findViewById(R.id.new_pass);
        mSecondNewPass = (EditText) findViewById(R.id.second_new_pass);
    }

    @Override
    protected void iniData() {
        super.iniData();
        // Unlike the sibling screens, the id is read here in iniData rather than in iniView.
        rUserId = getIntent().getStringExtra("ruser_id");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.carry_out:
                // Sending depends entirely on passwordIsGood returning true for the two texts;
                // when it returns false, nothing is sent from here.
                if (CheckUtils.passwordIsGood(mNewPass.getText().toString(), mSecondNewPass.getText().toString())) {
                    requestData();
                }
                break;
        }
    }

    /**
     * Builds and runs the update request; its only caller is onClick, after the check passes.
     */
    private void requestData() {
        OkHttpUtils
                .post()
                .url("https://api.robot.example" + Constants.USER_UPDATE_RUSER)
                .addParams("ruserId", rUserId)
                .addParams("groupSn", RbtUserApp.GROUPSN)
                .addParams("access_token", RbtUserApp.ALL_TOKEN)
                .addParams("password", mNewPass.getText().toString())
                .build()
                .execute(new LoadingDialogCallback() {
                    @Override
                    public void onSuccess(String result) {
                        UIUtils.showToast("修改成功");
                        // Subscribers to CallHungUpEvent on the default bus are told of the
                        // change.
                        EventBus.getDefault().post(new CallHungUpEvent());
                        PersonPassActivity.this.finish();
                    }
                });
    }

    public static void start(String ruserId) {
        // Builds the Intent and adds the id in one chain; the current activity from
        // ActivityManager serves as both the context and the launcher.
        ActivityManager.getInstance().currentActivity().startActivity(
                new Intent(ActivityManager.getInstance().currentActivity(), PersonPassActivity.class)
                        .putExtra("ruser_id", ruserId));
    }
}
