/*
 * Lets the user choose a certificate type for the user in the "ruser_id" extra and saves it as the
 * "certificate" field of a POST to the user-update endpoint. getCertificateType turns the checked
 * radio button into the type's name in Chinese, or "4" when no listed button is checked. onClick
 * shows a toast for "4" and sends any other value, along with the group serial and access token.
 * On success the activity shows a toast, posts a CallHungUpEvent and finishes.
 */
package com.yk2020.rbtuser.main.activity.personinfo;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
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

public class PersonTypeActivity extends UserBaseActivity {
    public static String TAG = "PersonTypeActivity";

    private TextView mMainRight;
    /**
     * The four type choices; the lookup reuses the rg_sex id inside this screen's own layout.
     */
    private RadioGroup mRadioGroup;

    private String rUserId;

    @Override
    protected String getTitleText() {
        return "修改证件类型";
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_person_type;
    }

    @Override
    protected int getFragmentContentId() {
        return 0;
    }

    @Override
    protected void iniView() {
        super.iniView();
        rUserId = getIntent().getStringExtra("ruser_id");
        mRadioGroup = (RadioGroup) findViewById(R.id.rg_sex);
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

                // "4" is never one of the real type names, so a match here means only that no
                // button was chosen.
                if (TextUtils.equals(getCertificateType(mRadioGroup.getCheckedRadioButtonId()), "4")) {
                    UIUtils.showToast("请选择一项！");
                } else {
                    OkHttpUtils
                            .post()
                            .url("https://api.robot.example" + Constants.USER_UPDATE_RUSER)
                            .addParams("ruserId", rUserId)
                            .addParams("groupSn", RbtUserApp.GROUPSN)
                            .addParams("access_token", RbtUserApp.ALL_TOKEN)
                            .addParams("certificate", getCertificateType(mRadioGroup.getCheckedRadioButtonId()))
                            .build()
                            .execute(new LoadingDialogCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    UIUtils.showToast("修改成功");
                                    EventBus.getDefault().post(new CallHungUpEvent());
                                    // The activity closes only inside onSuccess, so a failed
                                    // request leaves the user's choice on screen.
                                    PersonTypeActivity.this.finish();
                                }
                            });
                }

                break;
        }
    }

    /**
     * Maps rbt_0 to rbt_3 to four type names and every other id, including RadioGroup's -1 for no
     * selection, to "4". Changing a name here changes the value the server stores, because the
     * string itself is sent.
     */
    private String getCertificateType(int rid) {
        String typeStr;
        switch (rid) {
            case R.id.rbt_0:
                typeStr = "身份证";
                break;
            case R.id.rbt_1:
                typeStr = "军官证";
                break;
            case R.id.rbt_2:
                typeStr = "护照";
                break;
            case R.id.rbt_3:
                typeStr = "其他证件";
                break;
            default:
                // nothing selected
                typeStr = "4";
                break;
        }
        return typeStr;
    }

    public static void start(String rUserId) {
        Intent intent = new Intent(ActivityManager.getInstance().currentActivity(), PersonTypeActivity.class);
        // The user id is passed on as the "ruser_id" extra, which iniView reads when the screen
        // opens.
        intent.putExtra("ruser_id", rUserId);
        ActivityManager.getInstance().currentActivity().startActivity(intent);
    }
}
