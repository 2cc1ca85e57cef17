/*
 * Lets the user change the certificate number of the user whose id arrives in the launching
 * Intent, and saves it with one POST to the user-update endpoint. start() stores the id under the
 * "ruser_id" extra, and iniView reads it back and turns the title bar's right view into a Save
 * button. On Save, onClick checks that the field is not empty and sends the text with the group
 * serial and access token. On success it shows a toast, posts a CallHungUpEvent on the default
 * EventBus and finishes, so the screen stays open until the server reports success.
 */
package com.yk2020.rbtuser.main.activity.personinfo;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.yk2020.common.activity.ActivityManager;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.main.RbtUserApp;
import com.yk2020.rbtuser.main.activity.UserBaseActivity;
import com.yk2020.rbtuser.main.constants.Constants;
import com.yk2020.rbtuser.main.event.CallHungUpEvent;
import com.yk2020.rbtuser.main.net.callback.LoadingDialogCallback;
import com.yk2020.rbtuser.utils.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;

public class PersonCardIdActivity extends UserBaseActivity  {
    public static String TAG = "PersonCardIdActivity";

    private TextView mMainRight;
    private EditText mEditCardId;

    /**
     * Id of the user being edited, taken from the "ruser_id" extra; it is null if the Intent
     * carried no such extra.
     */
    private String rUserId;

    @Override
    protected String getTitleText() {
        return "修改证件号码";
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_person_card_id;
    }

    @Override
    protected int getFragmentContentId() {
        return 0;
    }

    @Override
    protected void iniView() {
        super.iniView();
        // Read before the click listener is attached, so the id is already set when any Save click
        // reaches onClick.
        rUserId = getIntent().getStringExtra("ruser_id");
        mEditCardId = (EditText) findViewById(R.id.edit_person_name);
        mMainRight = (TextView) findViewById(R.id.main_right);
        mMainRight.setText("保存");
        mMainRight.setOnClickListener(this);
    }

    @Override
    protected void iniData() {
        super.iniData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_right:
                // Only an empty field is refused; the length is not trimmed, so text made only of
                // spaces is still sent.
                if (mEditCardId.getText() != null && mEditCardId.getText().length() > 0) {
                    OkHttpUtils
                            .post()
                            .url("https://api.robot.example" + Constants.USER_UPDATE_RUSER)
                            .addParams("ruserId", rUserId)
                            .addParams("groupSn", RbtUserApp.GROUPSN)
                            .addParams("access_token", RbtUserApp.ALL_TOKEN)
                            .addParams("certificateNumber", mEditCardId.getText().toString())
                            .build()
                            .execute(new LoadingDialogCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    UIUtils.showToast("修改成功");
                                    // Sends this event to subscribers of CallHungUpEvent on the
                                    // default bus before this screen closes.
                                    EventBus.getDefault().post(new CallHungUpEvent());
                                    PersonCardIdActivity.this.finish();
                                }
                            });
                } else {
                    UIUtils.showToast("号码不能为空！");
                }
                break;
        }
    }

    public static void start(String rUserId) {
        // Both the Intent's context and the startActivity call use the activity that
        // ActivityManager reports as current, so some activity must be in front when start() is
        // called.
        Intent intent = new Intent(ActivityManager.getInstance().currentActivity(),PersonCardIdActivity.class);
        intent.putExtra("ruser_id",rUserId);
        ActivityManager.getInstance().currentActivity().startActivity(intent);
    }
}
