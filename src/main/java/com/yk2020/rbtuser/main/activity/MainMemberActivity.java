/*
 * Shows one member's profile, found by the phone number passed in the intent extra "memberPhone",
 * and offers actions on that member: call, leave a message, video call, reservations, personal
 * details and health file. iniData reads the number, asks the server for the user by mobile and
 * fills the avatar, name and phone views from the JSON reply. onClick sends each tap to a service
 * intent, a permission check, or another screen. A phone call needs READ_PHONE_STATE and then
 * CALL_PHONE, and onRequestPermissionsResult finishes the call once CALL_PHONE is granted. A
 * CallHungUpEvent reloads the profile by running iniData again.
 */
package com.yk2020.rbtuser.main.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yk2020.common.logger.Logger;
import com.yk2020.common.util.CommonUtil;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.main.RbtUserApp;
import com.yk2020.rbtuser.main.activity.personinfo.PersonInformationActivity;
import com.yk2020.rbtuser.main.event.CallHungUpEvent;
import com.yk2020.rbtuser.main.model.UserInfoBean;
import com.yk2020.rbtuser.main.net.UserRequest;
import com.yk2020.rbtuser.main.net.callback.LoadingDialogCallback;
import com.yk2020.rbtuser.main.service.VersionRbtUsrService;
import com.yk2020.rbtuser.main.view.RoundImageView;

/**
 * Clicks from every registered view come to the single onClick below, which tells them apart by
 * view id.
 */
public class MainMemberActivity extends UserBaseActivity {
    private RoundImageView mHeadIcon;
    private TextView mUserName;
    private TextView mUserNum;
    private Button mTreat;
    private TextView mHealth;
    private TextView mMainRight;

    /**
     * Set only in iniData from the launching intent; the call, reservation and personal-info
     * actions all reuse it, so it stays null if the extra was missing.
     */
    private String memberPhone;

    @Override
    protected String getTitleText() {
        return "详细资料";
    }

    @Override
    protected int getContentViewId() {
        return R.layout.main_member_frag;
    }

    @Override
    protected int getFragmentContentId() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android keeps one click listener per view, so setting the activity again on views that
        // iniView also registers changes nothing.
        findViewById(R.id.main_member_img).setOnClickListener(this);
        findViewById(R.id.tv_me_treat).setOnClickListener(this);
        findViewById(R.id.tv_health).setOnClickListener(this);
    }

    @Override
    protected void iniView() {
        super.iniView();

        ImageButton mPhoneCall = (ImageButton) findViewById(R.id.ib_audio_call);
        mPhoneCall.setOnClickListener(this);
        mTreat = (Button) findViewById(R.id.tv_me_treat);
        mTreat.setOnClickListener(this);
        mMainRight = (TextView) findViewById(R.id.main_right);
        mMainRight.setOnClickListener(this);
        mHealth = (TextView) findViewById(R.id.tv_health);
        mTreat.setOnClickListener(this);
        mUserName = (TextView) findViewById(R.id.tv_username);
        mUserNum = (TextView) findViewById(R.id.tv_num);
        mHeadIcon = (RoundImageView) findViewById(R.id.main_member_img);
    }


    @Override
    protected void iniData() {
        super.iniData();
        Intent intent = getIntent();
        // No null or empty check is made, so a missing extra goes straight into the server request
        // and the later actions.
        memberPhone = intent.getStringExtra("memberPhone");
        Logger.i("TagMemberTel_MainMemberAcitivity页面", memberPhone);

        mMainRight.setCompoundDrawables(getResources().getDrawable(R.drawable.nav_message_icon), null, null, null);
        // The views are only updated inside onSuccess; until the reply arrives they keep whatever
        // the layout shows.
        new UserRequest().getUserByMobile(memberPhone, new LoadingDialogCallback() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                UserInfoBean userInfoBean = gson.fromJson(result, UserInfoBean.class);
                // With an empty picture URL the image view is left as it was, so on a reload
                // triggered by onEvent the earlier avatar stays.
                if (!TextUtils.isEmpty(userInfoBean.getPic()))
                    ImageLoader.getInstance().displayImage(userInfoBean.getPic(), mHeadIcon);
                mUserName.setText(userInfoBean.getName());
                mUserNum.setText(userInfoBean.getPhone());
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ib_leave_msg:
                CommonUtil.showLeaveMsgDialog(this, new CommonUtil.CustomDialogCallback() {
                    @Override
                    public void onPostiveBtnClicked(String content, AlertDialog dialog) {
                        // The typed text travels in the "msg_id" extra and the target is always
                        // RbtUserApp.RBT_CLIENT_ID, not the member shown on this screen.
                        Intent intent = new Intent(MainMemberActivity.this, VersionRbtUsrService.class);
                        intent.setAction("com.yk2020.send_msg_action");
                        intent.putExtra("com.yk2020.answer_id", RbtUserApp.RBT_CLIENT_ID);
                        intent.putExtra("com.yk2020.msg_id", content);
                        startService(intent);
                        dialog.dismiss();
                    }
                    @Override
                    public void onNagtiveBtnClicked(String content, AlertDialog dialog) {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.ib_video_call:
                Intent intent1 = new Intent(this, VersionRbtUsrService.class);
                intent1.setAction("com.yk2020.av_call_action");
                intent1.putExtra("com.yk2020.answer_id", RbtUserApp.RBT_CLIENT_ID);
                startService(intent1);
                break;
            case R.id.ib_audio_call:
                Logger.i("memberPhone=============" + memberPhone);
                // isCheckPhoneStat returns true when it has just asked for READ_PHONE_STATE, so
                // that tap ends there; for example, on a first tap with nothing granted only
                // READ_PHONE_STATE is requested, and a second tap after granting it moves on to
                // the CALL_PHONE check.
                if (!isCheckPhoneStat()) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        // Request code 1 makes onRequestPermissionsResult place the call once the
                        // user grants CALL_PHONE.
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
                    } else          //如果已经允许了，就直接拨打电话
                    {
                        callPhone(memberPhone);
                    }
                }
                break;
            case R.id.tv_me_treat:
                MyReservationActivity.start(memberPhone);
                break;
            case R.id.main_member_img:
                PersonInformationActivity.start(memberPhone);
                break;
            case R.id.tv_health:
                Intent intent = new Intent();
                intent.setClass(this, HealthFileActivity.class);
                startActivity(intent);
            default:
                break;
        }

    }

    /**
     * Returning true opts this screen into event delivery, which onEvent depends on.
     */
    @Override
    protected boolean registerEventBus() {
        return true;
    }
    /**
     * After a call ends the profile is fetched again, which also sets memberPhone again from the
     * same intent.
     */
    public void onEvent(CallHungUpEvent callHungUpEvent) {
        Logger.i("ChangeAdminEvent", "Hey! It's a ChangeAdminEvent !");
        iniData();
    }

    /**
     * Returns true when READ_PHONE_STATE is not yet granted, after firing a request with code 2,
     * and false when it is already granted; the name reads the other way round.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean isCheckPhoneStat() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 2);
            return true;
        }
        return false;
    }

    /**
     * ACTION_CALL dials straight away without showing the dialer, which is why CALL_PHONE must be
     * granted first; the number is appended unescaped after "tel:".
     */
    private void callPhone(String phoneNum) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1 leads to a call, so a READ_PHONE_STATE grant (code 2) needs another
        // tap on the call button.
        switch (requestCode) {
            case 1: {
                // grantResults can be empty when the permission prompt is cancelled, hence the
                // length check before reading index 0.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone(memberPhone);
                }
            }
            default: {
            }
        }
    }
}
