/*
 * Edits the sex field of the user named by the "ruser_id" extra, using a three-button radio group.
 * getSexNumber turns the checked button into "0", "1" or "2", or "3" when none of these is
 * checked. onClick treats "3" as no choice and shows a toast instead of sending. Otherwise the
 * code is POSTed as "sex" to the user-update endpoint. After a successful reply the activity shows
 * a toast, posts a CallHungUpEvent and finishes.
 */
package com.yk2020.rbtuser.main.activity.personinfo;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.yk2020.common.activity.ActivityManager;
import com.yk2020.common.logger.Logger;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.main.RbtUserApp;
import com.yk2020.rbtuser.main.activity.UserBaseActivity;
import com.yk2020.rbtuser.main.constants.Constants;
import com.yk2020.rbtuser.main.event.CallHungUpEvent;
import com.yk2020.rbtuser.main.net.callback.LoadingDialogCallback;
import com.yk2020.rbtuser.utils.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;

public class PersonSexActivity extends UserBaseActivity {
    public static String TAG = "PersonSexActivity";

    private TextView mMainRight;
    /**
     * The choice group in activity_person_sex; it must contain views with the ids rbt_0, rbt_1 and
     * rbt_2 for getSexNumber to return anything but "3".
     */
    private RadioGroup mRadioGroup;

    private String rUserId;

    @Override
    protected String getTitleText() {
        return "修改性别";
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_person_sex;
    }

    @Override
    protected int getFragmentContentId() {
        return 0;
    }

    @Override
    protected void iniView() {
        super.iniView();
        rUserId = getIntent().getStringExtra("ruser_id");
        mMainRight = (TextView) findViewById(R.id.main_right);
        mMainRight.setText("保存");
        mMainRight.setOnClickListener(this);
        // Looked up after the Save view is wired; the order does not matter, since onClick reads
        // the group only when a click arrives.
        mRadioGroup = (RadioGroup) findViewById(R.id.rg_sex);
        // Logs the id checked when the screen opens; -1 here means the layout starts with nothing
        // selected.
        Logger.d(TAG, mRadioGroup.getCheckedRadioButtonId() + "");
    }

    @Override
    protected void iniData() {
        super.iniData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_right:
                // "3" means no selection. For example, saving with no choice shows the toast and
                // sends no request.
                if (TextUtils.equals(getSexNumber(mRadioGroup.getCheckedRadioButtonId()), "3")) {
                    UIUtils.showToast("请选择一项！");
                } else {
                    Logger.d(TAG, getSexNumber(mRadioGroup.getCheckedRadioButtonId()));
                    OkHttpUtils
                            .post()
                            .url("https://api.robot.example" + Constants.USER_UPDATE_RUSER)
                            .addParams("ruserId", rUserId)
                            .addParams("access_token", RbtUserApp.ALL_TOKEN)
                            .addParams("sex", getSexNumber(mRadioGroup.getCheckedRadioButtonId()))
                            .addParams("groupSn", RbtUserApp.GROUPSN)
                            .build()
                            .execute(new LoadingDialogCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    UIUtils.showToast("修改成功");
                                    EventBus.getDefault().post(new CallHungUpEvent());
                                    // Closes only on success, so the user can pick again and retry
                                    // if the request fails.
                                    PersonSexActivity.this.finish();
                                }
                            });
                }
                break;
        }
    }

    public static void start(String rUserId) {
        // The new screen is started from ActivityManager's current activity, and the user id
        // travels as the "ruser_id" extra.
        Intent intent = new Intent(ActivityManager.getInstance().currentActivity(), PersonSexActivity.class);
        intent.putExtra("ruser_id", rUserId);
        ActivityManager.getInstance().currentActivity().startActivity(intent);
    }

    /**
     * A switch on the checked button id. Only rbt_0 to rbt_2 give real codes, and every other id
     * falls to "3". The marker must not equal any real code, or onClick would stop telling an
     * empty choice from a real one.
     */
    private String getSexNumber(int rid) {
        String num;
        switch (rid) {
            case R.id.rbt_0:
                num = "0";
                break;
            case R.id.rbt_1:
                num = "1";
                break;
            case R.id.rbt_2:
                num = "2";
                break;
            default:
                // nothing selected
                num = "3";
                break;
        }
        return num;
    }
}
