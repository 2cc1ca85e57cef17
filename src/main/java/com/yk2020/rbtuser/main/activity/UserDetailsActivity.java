/*
 * Shows a person's profile screen for the mobile number passed in the "mobile" extra, in one form
 * for the signed-in user and another for other members. getTitleText() reads that extra into
 * userMobile and picks the title and envelope icon. iniData() then shows or hides the settings and
 * button rows and asks the server for the name and avatar. onClick sends each tap to another
 * screen, to a service intent, or to a phone call that waits on two runtime permissions. A
 * CallHungUpEvent re-runs iniData() to refresh the profile.
 */
package com.yk2020.rbtuser.main.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yk2020.common.activity.ActivityManager;
import com.yk2020.common.logger.Logger;
import com.yk2020.common.util.CommonUtil;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.jpush.MyJpushActivity;
import com.yk2020.rbtuser.main.RbtUserApp;
import com.yk2020.rbtuser.main.activity.personinfo.PersonInformationActivity;
import com.yk2020.rbtuser.main.activity.setting.MoblieSettingActivity;
import com.yk2020.rbtuser.main.event.CallHungUpEvent;
import com.yk2020.rbtuser.main.model.UserInfoBean;
import com.yk2020.rbtuser.main.net.UserRequest;
import com.yk2020.rbtuser.main.net.callback.LoadingDialogCallback;
import com.yk2020.rbtuser.main.service.VersionRbtUsrService;
import com.yk2020.rbtuser.main.view.RoundImageView;

public class UserDetailsActivity extends UserBaseActivity {

    private Button mTreat;
    private RoundImageView mHeadIcon;
    private TextView mMainRight;
    private Button mSetting;
    /**
     * Number of the profile on screen. It is set in getTitleText() and read by iniData() and
     * onClick, so getTitleText() has to run before either of them.
     */
    private String userMobile;
    /**
     * Shared by the envelope and settings tap cases, which both overwrite it before use.
     */
    private Intent intent;
    private TextView mUserName;
    private ImageView mIvEnvelopeIcon;
    private ViewGroup mButtons;
    private View mViewSetting;
    private TextView mHealth;

    @Override
    protected int getContentViewId() {
        return R.layout.main_me_frag;
    }

    @Override
    protected int getFragmentContentId() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected String getTitleText() {
        // Expects the "mobile" extra that start() below always supplies; getExtras() is
        // dereferenced without a check.
        Bundle extras = getIntent().getExtras();
        String title;
        userMobile = extras.getString("mobile");

        // Matching the signed-in number means this is the user's own profile. Only then is the
        // envelope icon (the push-message screen) shown.
        if (RbtUserApp.MY_MOBILE.equals(userMobile)) {
            title = "我的";
            mIvEnvelopeIcon.setVisibility(View.VISIBLE);

        } else {
            title = "详细资料";
            mIvEnvelopeIcon.setVisibility(View.GONE);
        }

        return title;
    }

    @Override
    protected void iniView() {
        // Bound first because getTitleText() changes this icon's visibility, so the field has to
        // be non-null by the time the title is asked for.
        mIvEnvelopeIcon = (ImageView) findViewById(R.id.iv_envelope_icon);
        mIvEnvelopeIcon.setOnClickListener(this);
        super.iniView();
        ImageButton mAudioCall = (ImageButton) findViewById(R.id.ib_audio_call);
        mAudioCall.setOnClickListener(this);
        mTreat = (Button) findViewById(R.id.tv_me_treat);
        mTreat.setOnClickListener(this);
        mMainRight = (TextView) findViewById(R.id.main_right);
        mMainRight.setOnClickListener(this);
        mSetting = (Button) findViewById(R.id.bt_setting);
        mSetting.setOnClickListener(this);
        mUserName = (TextView) findViewById(R.id.tv_username);
        mHeadIcon = (RoundImageView) findViewById(R.id.main_me_img);
        mHeadIcon.setOnClickListener(this);
        mButtons = (ViewGroup) findViewById(R.id.me_buttons);
        mButtons.setOnClickListener(this);
        mViewSetting = findViewById(R.id.rl_setting);
        mHealth = (TextView) findViewById(R.id.textView3);
        mHealth.setOnClickListener(this);
    }

    @Override
    protected void iniData() {
        super.iniData();
        // The settings row exists only on the user's own profile.
        if (!RbtUserApp.MY_MOBILE.equals(userMobile)) {
            mViewSetting.setVisibility(View.GONE);
        } else {
            mViewSetting.setVisibility(View.VISIBLE);
        }

        // An empty number stops here. The button row, message icon and profile request are all
        // skipped.
        if (userMobile.isEmpty() || TextUtils.equals(userMobile, "")) {
            return;
        }

        // The call/treat button row is shown only when viewing another member.
        if (!TextUtils.equals(userMobile, RbtUserApp.MY_MOBILE)) {
            mButtons.setVisibility(View.VISIBLE);
        }

        Drawable drawable = getResources().getDrawable(R.drawable.nav_message_icon);

        mMainRight.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        // Asynchronous. On success the JSON becomes a UserInfoBean, and its name and picture fill
        // the header, with con_user_profile as the placeholder image.
        new UserRequest().getUserByMobile(userMobile, new LoadingDialogCallback() {
            @Override
            public void onSuccess(String response) {
                UserInfoBean userInfoBean = new Gson().fromJson(response, UserInfoBean.class);
                mUserName.setText(userInfoBean.getName());
                ImageLoader.getInstance().displayImage(userInfoBean.getPic(), mHeadIcon, RbtUserApp.getInstance().getOptions(R.drawable.con_user_profile));
            }
        });

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_me_img:
                PersonInformationActivity.start(userMobile);
                break;
            case R.id.ib_leave_msg:
                // The text typed in the dialog is sent to VersionRbtUsrService as the message
                // extra, addressed to RbtUserApp.RBT_CLIENT_ID. Both buttons dismiss the dialog.
                CommonUtil.showLeaveMsgDialog(this, new CommonUtil.CustomDialogCallback() {
                    @Override
                    public void onPostiveBtnClicked(String orderDesc, AlertDialog dialog) {

                        Intent sendMsg = new Intent(UserDetailsActivity.this, VersionRbtUsrService.class);
                        // send message  给机器人
                        sendMsg.setAction("com.yk2020.send_msg_action");
                        sendMsg.putExtra("com.yk2020.answer_id", RbtUserApp.RBT_CLIENT_ID);
                        sendMsg.putExtra("com.yk2020.msg_id", orderDesc);
                        startService(sendMsg);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNagtiveBtnClicked(String orderDesc, AlertDialog dialog) {
                        dialog.dismiss();
                    }
                });
                break;
            // Asks the service to start an audio/video call to the robot client id; no permission
            // check is made here.
            case R.id.ib_video_call: {
                Intent intent = new Intent(this, VersionRbtUsrService.class);
                // 语音/视频 call 拨打视频 给机器人
                intent.setAction("com.yk2020.av_call_action");
                intent.putExtra("com.yk2020.answer_id", RbtUserApp.RBT_CLIENT_ID);
                startService(intent);
                break;
            }
            case R.id.ib_audio_call:
                // Two taps may be needed. If READ_PHONE_STATE is missing, the first tap only
                // requests it (code 2). A later tap checks CALL_PHONE and requests it (code 1) if
                // missing. Only when both are granted is tel:<userMobile> dialled directly with
                // ACTION_CALL.
                if (!isCheckPhoneStat()) {
                    int state = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
                    if (state != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + userMobile));
                        startActivity(intent);
                    }
                }
                break;
            case R.id.tv_me_treat:
                // This profile screen closes once the reservations screen opens.
                MyReservationActivity.start(userMobile);
                finish();
                break;
            case R.id.iv_envelope_icon:
                // 打开极光推送界面
                intent = new Intent();
                // Uses the activity tracked by ActivityManager as the intent's context rather than
                // this.
                intent.setClass(ActivityManager.getInstance().currentActivity(), MyJpushActivity.class);
                startActivity(intent);
                break;
            case R.id.me_buttons:
                Toast.makeText(this, userMobile, Toast.LENGTH_SHORT).show();
                break;
            case R.id.textView3:
                Intent intentHealth = new Intent();
                intentHealth.setClass(ActivityManager.getInstance().currentActivity(), HealthFileActivity.class);
                startActivity(intentHealth);
                break;
            case R.id.bt_setting:
                // 设置按钮
                intent = new Intent();
                intent.setClass(this, MoblieSettingActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Callers need no Context: the activity tracked by ActivityManager both builds and launches
     * the intent.
     */
    public static void start(String mobile) {
        Intent intent = new Intent(ActivityManager.getInstance().currentActivity(), UserDetailsActivity.class);
        intent.putExtra("mobile", mobile);
        ActivityManager.getInstance().currentActivity().startActivity(intent);
    }


    @Override
    protected boolean registerEventBus() {
        return true;
    }

    /**
     * Reloads visibility and profile data when a CallHungUpEvent is posted; SetAdminActivity posts
     * one after an admin transfer.
     */
    public void onEvent(CallHungUpEvent event) {
        Logger.i("ChangeAdminEvent", "Hey! It's a ChangeAdminEvent !");
        iniData();
    }

    /**
     * Request code for READ_PHONE_STATE. The CALL_PHONE request in onClick uses 1, so results can
     * be told apart.
     */
    private static final int REQ_PERMISSION_PHONE = 2;

    /**
     * Returns true when READ_PHONE_STATE is missing and has just been requested.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean isCheckPhoneStat() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQ_PERMISSION_PHONE);
        } else {
            return false;
        }
        // A true result tells onClick to stop and wait for the permission answer instead of going
        // on to the call check.
        return true;
    }

}
