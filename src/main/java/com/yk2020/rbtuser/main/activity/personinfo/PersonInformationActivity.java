/*
 * Shows a family member's profile, looked up by the mobile number passed in the intent, and opens
 * the matching edit screen when a row is tapped. iniView reads the mobile extra and wires every
 * row in ROWS to onClick; iniData fetches the user and fills the text views and avatar. The
 * fetched id, kept in rUserId, is what each edit screen receives, so taps before the first
 * successful load do nothing. A CallHungUpEvent from the event bus reruns iniData to refresh what
 * is shown.
 */
package com.yk2020.rbtuser.main.activity.personinfo;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yk2020.common.activity.ActivityManager;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.main.RbtUserApp;
import com.yk2020.rbtuser.main.activity.UserBaseActivity;
import com.yk2020.rbtuser.main.event.CallHungUpEvent;
import com.yk2020.rbtuser.main.model.UserInfoBean;
import com.yk2020.rbtuser.main.net.UserRequest;
import com.yk2020.rbtuser.main.net.callback.LoadingDialogCallback;
import com.yk2020.rbtuser.main.view.RoundImageView;
import com.yk2020.rbtuser.utils.EasyParamsUtils;
import com.yk2020.rbtuser.utils.GsonUtils;

/**
 * 个人资料：显示成员信息，点击各项进入修改页面
 */
public class PersonInformationActivity extends UserBaseActivity {
    /**
     * Indexed by the sex code: 0, 1 and 2 pick these labels in order.
     */
    private static final String[] SEX = {"保密", "男", "女"};
    /**
     * Each id here needs a matching case in onClick, or its tap does nothing.
     */
    private static final int[] ROWS = {R.id.person_name, R.id.person_sex, R.id.person_role, R.id.person_type,
            R.id.person_card_id, R.id.person_email, R.id.person_pass};
    private String mobile;
    /**
     * Null until the profile loads; onClick uses it as its guard.
     */
    private String rUserId;

    @Override
    protected String getTitleText() {
        return "个人资料";
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_person_information;
    }

    @Override
    protected int getFragmentContentId() {
        return 0;
    }

    @Override
    protected void iniView() {
        super.iniView();
        // iniData sends this value in the lookup; a missing extra leaves it null.
        mobile = getIntent().getStringExtra("mobile");
        for (int id : ROWS) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void iniData() {
        new UserRequest().getUserByMobile(mobile, new LoadingDialogCallback() {
            @Override
            public void onSuccess(String result) {
                UserInfoBean user = GsonUtils.getBean(result, UserInfoBean.class);
                // Turns the long id into a string, so 42 becomes "42"; once set, the rows respond
                // to taps.
                rUserId = String.valueOf(user.getId());
                setText(R.id.tv_person_name, user.getName());
                setText(R.id.tv_person_phone, user.getPhone());
                String sex = String.valueOf(user.getSex());
                // Only the single digits 0, 1 or 2 pick a label; any other value, including the
                // text "null" that String.valueOf gives for a null sex, shows as empty.
                setText(R.id.tv_person_sex, sex.matches("[012]") ? SEX[Integer.parseInt(sex)] : "");
                // A null role shows as empty instead of being passed to getRoleString.
                setText(R.id.tv_person_role, user.getRole() == null ? "" : EasyParamsUtils.getRoleString(user.getRole()));
                setText(R.id.tv_person_type, user.getCertificate());
                setText(R.id.tv_person_card_id, user.getCertificateNumber());
                setText(R.id.tv_person_email, user.getEmail());
                // getOptions receives the default profile drawable along with the avatar address.
                ImageLoader.getInstance().displayImage(user.getPic(), (RoundImageView) findViewById(R.id.iv_person_pic),
                        RbtUserApp.getInstance().getOptions(R.drawable.con_user_profile));
            }
        });
    }

    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    @Override
    public void onClick(View v) {
        // Ignores taps until a load has succeeded and set rUserId.
        if (rUserId == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.person_name:
                PersonNameActivity.start(rUserId);
                break;
            case R.id.person_sex:
                PersonSexActivity.start(rUserId);
                break;
            case R.id.person_role:
                PersonRoleActivity.start(rUserId);
                break;
            case R.id.person_type:
                PersonTypeActivity.start(rUserId);
                break;
            case R.id.person_card_id:
                PersonCardIdActivity.start(rUserId);
                break;
            case R.id.person_email:
                PersonEmailActivity.start(rUserId);
                break;
            case R.id.person_pass:
                PersonPassActivity.start(rUserId);
                break;
        }
    }

    /**
     * Starts from whatever activity ActivityManager reports as current, passing the mobile as the
     * "mobile" extra that iniView reads.
     */
    public static void start(String mobile) {
        Intent intent = new Intent(ActivityManager.getInstance().currentActivity(), PersonInformationActivity.class);
        intent.putExtra("mobile", mobile);
        ActivityManager.getInstance().currentActivity().startActivity(intent);
    }

    /**
     * Returns true to request event bus registration, which the onEvent handler below depends on.
     */
    @Override
    protected boolean registerEventBus() {
        return true;
    }

    /**
     * Reloads the whole profile whenever the shared change event arrives.
     */
    public void onEvent(CallHungUpEvent event) {
        iniData();
    }
}
