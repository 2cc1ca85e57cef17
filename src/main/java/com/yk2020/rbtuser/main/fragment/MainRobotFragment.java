/*
 * Shows the robot home screen: robot battery and volume, plus buttons for a video call, an
 * appointment, the health file, ordering and robot management. onCreateView binds the views and
 * starts two requests: one for battery and volume, one for the robot and VIP details. iniData runs
 * whenever the fragment is shown again or a CallHungUpEvent arrives. It resolves the user and then
 * the robot account into RbtUserApp globals, and showView reads those globals to toggle the manage
 * button and the empty label. Battery and volume also change live through a broadcast receiver
 * that is registered once and removed in onDestroyView.
 */
package com.yk2020.rbtuser.main.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calvevo.etmrts.service.EtmrtsService;
import com.google.gson.Gson;
import com.yk2020.common.logger.Logger;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.aio.HealthNewFileActivity;
import com.yk2020.rbtuser.aio.bean.MyVipMessageResponse;
import com.yk2020.rbtuser.jpush.model.JPushPowerAndVolumBean;
import com.yk2020.rbtuser.main.RbtUserApp;
import com.yk2020.rbtuser.main.activity.HealthFileActivity;
import com.yk2020.rbtuser.main.activity.MakeOrderActivity;
import com.yk2020.rbtuser.main.activity.MyReservationActivity;
import com.yk2020.rbtuser.main.activity.management.ManagerMengActivity;
import com.yk2020.rbtuser.main.constants.Constants;
import com.yk2020.rbtuser.main.event.CallHungUpEvent;
import com.yk2020.rbtuser.main.model.AccountBean;
import com.yk2020.rbtuser.main.model.BatteryAndVolumBean;
import com.yk2020.rbtuser.main.model.CommonRsltBean;
import com.yk2020.rbtuser.main.model.UserInfoBean;
import com.yk2020.rbtuser.main.model.VIPBean;
import com.yk2020.rbtuser.main.net.FamilyRequest;
import com.yk2020.rbtuser.main.net.UserRequest;
import com.yk2020.rbtuser.main.net.callback.CustomCallback;
import com.yk2020.rbtuser.main.net.callback.LoadingDialogCallback;
import com.yk2020.rbtuser.utils.PermissionUtils;
import com.yk2020.rbtuser.utils.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 机器人视频的frag
 */
public class MainRobotFragment extends BaseMainFragment implements View.OnClickListener {
    private View view;
    private Button mManageMM;
    /**
     * Set from the response in getImageByMobile and passed as extras when the health file screen
     * is opened; null until that response arrives.
     */
    private String vipPhone;
    private String vipRuserId;
    /**
     * Also filled by getImageByMobile and only read for logging there.
     */
    private String ruserId;
    private String robotName;
    private String robotPhone;
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            switch (requestCode) {
                default:
                    return;
            }
        }
    };

    @Override
    protected int getContentViewId() {
        return 0;
    }

    @Override
    protected int[] getBtnIds() {
        return new int[0];
    }

    @Override
    protected void onFinishInit() {

    }

    /**
     * Fragments switched with show/hide skip onCreateView, so becoming visible again is where user
     * and robot data are fetched again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            Logger.d(getClass().getName(), "Don't hidden");
            iniData();
        } else {
            Logger.d(getClass().getName(), "Hidden");
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * Order matters: initView must bind mManageMM and mEmpty before showView reads them. The view
     * is inflated without a parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.main_robot_frag, null);
        initView();
        showView();
        loadBatteryAndVolumeData();
        registerMessageReceiver();
        getImageByMobile();
        return view;
    }

    /**
     * Static, so any code can update these labels; onDestroyView clears them only when they still
     * belong to this instance's view.
     */
    public static TextView mBatterLevel;
    public static TextView mRongLiang;

    /**
     * 加载电池电量和音量
     */
    private void loadBatteryAndVolumeData() {
        // Logs only whether the token is set, not its value.
        Logger.i("lj", "access_token" + (TextUtils.isEmpty(RbtUserApp.ALL_TOKEN) ? " empty" : " set"));
        Logger.i("lj", "mobile" + RbtUserApp.MY_MOBILE);
        // POSTs the token and mobile to the push endpoint; both error paths write "未知" (unknown)
        // to the two labels when they are bound.
        OkHttpUtils
                .post()
                .url("https://open.robot.example" + Constants.PUSH_PUSHPHONE)
                .addParams("access_token", RbtUserApp.ALL_TOKEN)
                .addParams("mobile", RbtUserApp.MY_MOBILE)
                .build()
                .execute(new CustomCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (mRongLiang != null && mBatterLevel != null) {
                            mBatterLevel.setText("未知");
                            mRongLiang.setText("未知");
                        }
                    }


                    @Override
                    public void onSuccess(String result) {
                        // Each label is filled on its own. For example, power 80 with no volume
                        // shows "80%" and "未知"; only when both are null are both labels unknown.
                        BatteryAndVolumBean mBatteryAndVolumBean = new Gson().fromJson(result, BatteryAndVolumBean.class);
                        // Any exception thrown while filling the labels, such as a label already
                        // cleared by onDestroyView, is caught and printed here instead of
                        // propagating.
                        try {
                            if (mBatteryAndVolumBean.getPower() == null&&mBatteryAndVolumBean.getVolume() == null) {
                                mBatterLevel.setText("未知");
                                mRongLiang.setText("未知");

                            } else {
                                mBatterLevel.setText(mBatteryAndVolumBean.getPower() == null ? "未知" : mBatteryAndVolumBean.getPower() + "%");
                                mRongLiang.setText(mBatteryAndVolumBean.getVolume() == null ? "未知" : mBatteryAndVolumBean.getVolume());
                                // Only registers if no receiver exists yet, because of the null
                                // guard in registerMessageReceiver.
                                registerMessageReceiver();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(CommonRsltBean rsltBean) {
                        if (mRongLiang != null && mBatterLevel != null) {
                            mBatterLevel.setText("未知");
                            mRongLiang.setText("未知");
                        }
                    }
                });
    }

    /**
     * First step of a two-request chain. It writes AUTHORITY, IS_UGENT, USER_ID and GROUPSN to
     * RbtUserApp, then looks up the robot with the user id.
     */
    private void iniData() {
        new UserRequest().getUserByMobile(RbtUserApp.MY_MOBILE, new LoadingDialogCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.i("TagA", "onResponse:USER_GETUSERBYMOBIME" + response);
                UserInfoBean userInfoBean = new Gson().fromJson(response, UserInfoBean.class);
                // The id is converted with string concatenation, so a numeric id such as 42
                // becomes "42".
                String ruserId = userInfoBean.getId() + "";
                Logger.i("TagA", "ruserId:" + ruserId);
                RbtUserApp.AUTHORITY = userInfoBean.getAuthority();
                if (userInfoBean.getIsUgent() != null) {
                    // isUgent arrives as a string and must hold a decimal integer, or parseInt
                    // throws NumberFormatException.
                    RbtUserApp.IS_UGENT = Integer.parseInt(userInfoBean.getIsUgent());
                }
                RbtUserApp.USER_ID = ruserId;
                RbtUserApp.GROUPSN = userInfoBean.getFamilyGroupMark();
                getRobotId(ruserId);
            }
        });
    }

    /**
     * Stores the robot account as RBT_CLIENT_ID, the target used by callCamera, and redraws
     * through showView in onAfter.
     */
    private void getRobotId(String id) {
        final CustomCallback<String> callback = new LoadingDialogCallback<String>() {
            @Override
            public void onSuccess(String response) {
                AccountBean accountBean = new Gson().fromJson(response, AccountBean.class);
                Logger.i("MainActivity", "onResponse:getRobotId：" + response);
                String account = accountBean.getAccount();
                Logger.i("MainActivity", "account:" + account);
                RbtUserApp.RBT_CLIENT_ID = account;
                Logger.d("获取机器人client_id 成功 : rbt_client_id -> " + RbtUserApp.RBT_CLIENT_ID);
            }

            @Override
            public void onAfter(int id) {
                // Redraws with the current globals so the manage button and empty label match the
                // newly fetched client id.
                showView();
                super.onAfter(id);
            }

            @Override
            public void onFailure(CommonRsltBean rsltBean) {
                // Cleared so showView treats the family group as having no robot.
                RbtUserApp.RBT_CLIENT_ID = null;
                // The server message for a missing user gets its own toast ("no one in your family
                // group has bound a robot"); any other failure goes to the default handler.
                if ("该用户不存在".equals(rsltBean.getMessage())) {
                    UIUtils.showToast("您所在的家庭组无人绑定机器人");
                } else {
                    super.onFailure(rsltBean);
                }
            }
        };
        new FamilyRequest().getRobotAccount(id, callback);
    }

    public static final String MESSAGE_RECEIVED_ACTION = "com.yk2020.rbtuser.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    private MessageReceiver mMessageReceiver;


    /**
     * Idempotent: the field doubles as a registered flag, so the calls from onCreateView and the
     * battery success path register at most one receiver. It uses the activity's context, and
     * onDestroyView must unregister from that same activity.
     */
    public void registerMessageReceiver() {
        if (mMessageReceiver != null) {
            return; // 已注册，onDestroyView 时注销
        }
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority only affects ordering among receivers of ordered broadcasts.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(NOTIFICATION_RECEIVED_ACTION);
        // 注册广播
        getActivity().registerReceiver(mMessageReceiver, filter);
    }

    public static final String NOTIFICATION_RECEIVED_ACTION = "com.yk2020.rbtuser.ACTION_NOTIFICATION_RECEIVED";

    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the notification action in the filter is handled. Its extras string is treated
            // as JSON text carrying power and volume.
            if (NOTIFICATION_RECEIVED_ACTION.equals(intent.getAction())) {
                String extras = intent.getStringExtra(KEY_EXTRAS);
                //接受到的自定义消息
                setCustomMsg("" + extras);
            }
        }
    }

    /**
     * Only updates while both labels are bound, that is after initView and before onDestroyView
     * clears them. A power of 65 is shown as "65%", and volume is shown as given.
     */
    private void setCustomMsg(String msg) {
        if ((mBatterLevel != null) && (mRongLiang != null)) {
            Logger.i("liujin", "msg=" + msg);
            JPushPowerAndVolumBean mJPushPowerAndVolumBean = new Gson().fromJson(msg, JPushPowerAndVolumBean.class);
            Logger.i("lj", "Power" + mJPushPowerAndVolumBean.getPower());
            Logger.i("lj", "volume" + mJPushPowerAndVolumBean.getVolume());
            mBatterLevel.setText(mJPushPowerAndVolumBean.getPower() + "%");
            mRongLiang.setText(mJPushPowerAndVolumBean.getVolume());
        }

    }


    private TextView mEmpty;

    /**
     * Binds the widgets, disables the message button and routes the other buttons to onClick.
     */
    private void initView() {
        Logger.d("视频通话按钮", "Start");
        mEmpty = (TextView) view.findViewById(R.id.power_null);
        mBatterLevel = (TextView) view.findViewById(R.id.tv_mobile_battery);
        mRongLiang = (TextView) view.findViewById(R.id.tv_mobile_rongliang);
        view.findViewById(R.id.main_robot_msgBtn).setEnabled(false);
        view.findViewById(R.id.main_robot_videoBtn).setOnClickListener(this);
        view.findViewById(R.id.main_robot_appoint).setOnClickListener(this);

        TextView mHealthAdmin = (TextView) view.findViewById(R.id.tv_health_Admin);  //健康档案
        mHealthAdmin.setOnClickListener(this);


        mManageMM = (Button) view.findViewById(R.id.main_robot_manage);
        mManageMM.setOnClickListener(this);
        view.findViewById(R.id.main_make_order).setOnClickListener(this);

        showView();
    }

    /**
     * The manage button is visible only when AUTHORITY is 0 and a robot client id is known. For
     * example, AUTHORITY 0 with client id "abc" shows it, and AUTHORITY 1 hides it. The empty
     * label depends on the client id alone.
     */
    private void showView() {
        Logger.d("MainActivity", "showView");
        Logger.d("MainActivity", "Client_ID:" + RbtUserApp.RBT_CLIENT_ID);
        if (RbtUserApp.AUTHORITY == 0 && RbtUserApp.RBT_CLIENT_ID != null) {
            mManageMM.setVisibility(View.VISIBLE);
        } else {
            mManageMM.setVisibility(View.GONE);
        }

        if (RbtUserApp.RBT_CLIENT_ID == null) {
            mEmpty.setVisibility(View.VISIBLE);
        } else {
            mEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.main_robot_manage:
                startActivity(new Intent().setClass(getContext(), ManagerMengActivity.class));
                break;
            case R.id.main_robot_videoBtn:
                clickRobotVideo();
                break;
            case R.id.main_make_order:
                startActivity(new Intent().setClass(getContext(), MakeOrderActivity.class));
                break;
            case R.id.main_robot_appoint:
                // Fetches the VIP for the current user id before opening reservations.
                new FamilyRequest().getVIP(RbtUserApp.USER_ID, new LoadingDialogCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        Logger.d(TAG, response);
                        VIPBean vipBean = new Gson().fromJson(response, VIPBean.class);
                        // Allowed when the VIP's mobile is this user's own mobile or when
                        // AUTHORITY is 0. Anyone else gets a toast saying they are neither
                        // administrator nor VIP.
                        if (TextUtils.equals(vipBean.getMobile(), RbtUserApp.MY_MOBILE) || RbtUserApp.AUTHORITY == 0) {
                            MyReservationActivity.start(vipBean.getMobile());
                        } else {
                            UIUtils.showToast("您不是管理员或者不是VIP用户");
                        }
                    }

                    @Override
                    public void onFailure(CommonRsltBean rsltBean) {
                        // A missing-user message means no VIP is linked; other failures fall back
                        // to the default handling.
                        if ("该用户不存在".equals(rsltBean.getMessage())) {
                            UIUtils.showToast("您尚未关联VIP用户,或者VIP用户不存在");
                        } else {
                           super.onFailure(rsltBean);
                        }
                    }
                });
                break;
            case R.id.tv_health_Admin:
                // Sends the VIP phone and id captured by getImageByMobile; both extras are null if
                // that request has not succeeded.
                startActivity(new Intent().setClass(getContext(), HealthNewFileActivity.class)
                        .putExtra("vipPhone", vipPhone).putExtra("vipRuserId", vipRuserId));
                break;
        }
    }

    /**
     * Checks one permission per click: camera first, then microphone. So a user missing both
     * grants must tap twice before the overlay check is reached.
     */
    private void clickRobotVideo() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtils.requestPermission(getActivity(), PermissionUtils.CODE_CAMERA, mPermissionGrant);
        } else if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtils.requestPermission(getActivity(), PermissionUtils.CODE_RECORD_AUDIO, mPermissionGrant);
        } else {

            // Greater than LOLLIPOP_MR1 means API 23 and up, where drawing over other apps needs a
            // runtime grant checked with Settings.canDrawOverlays. Without it the user is sent to
            // this package's overlay settings and no call starts.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (!Settings.canDrawOverlays(getActivity())) {
                    Toast.makeText(getActivity(), "请允许悬浮窗在应用上层显示", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getActivity().getPackageName()));
                    getActivity().startActivity(intent);
                } else {
                    callCamera();
                }
            } else {
                callCamera();
            }
        }
    }

    /**
     * Sends the call signal to the robot account resolved by getRobotId, which reads the
     * RbtUserApp global at the moment of the click.
     */
    private void callCamera() {
        Logger.d("TEST", RbtUserApp.TELNUM + " " + RbtUserApp.RBT_CLIENT_ID);

        EtmrtsService.sendCallSingal(RbtUserApp.RBT_CLIENT_ID);
    }

    /**
     * Returns true, opting this fragment into event-bus registration so onEvent can receive
     * CallHungUpEvent.
     */
    @Override
    protected boolean registerEventBus() {
        return true;
    }

    /**
     * After a call ends, the user and robot data are reloaded through the same chain used when the
     * fragment is shown.
     */
    public void onEvent(CallHungUpEvent event) {
        Logger.i(getClass().getName(), "Hey! It's a RefreshEvent !");
        iniData();
    }


    /**
     * Static flag readable from outside: true between onResume and onPause of this fragment.
     */
    public static boolean isForeground = false;

    @Override
    public void onResume() {
        isForeground = true;
        super.onResume();
    }

    @Override
    public void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Unregisters first so a later registerMessageReceiver creates a fresh receiver.
     */
    @Override
    public void onDestroyView() {
        if (mMessageReceiver != null) {
            getActivity().unregisterReceiver(mMessageReceiver);
            mMessageReceiver = null;
        }
        // The identity check keeps this instance from clearing labels that another instance has
        // since bound to its own view.
        if (mBatterLevel == view.findViewById(R.id.tv_mobile_battery)) { // 静态引用不再留住已销毁的界面
            mBatterLevel = null;
            mRongLiang = null;
        }
        super.onDestroyView();
    }




    /**
     * Opens this app's details page in system settings, where the user can grant permissions; the
     * result returns with request code 123.
     */
    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        // 设置完成后返回到原来的界面
        startActivityForResult(intent, 123);
    }


    AlertDialog dialog;

    /**
     * The dialog is built once and reused on later calls. It cannot be dismissed by back or an
     * outside tap, so the user must choose "open now" or cancel.
     */
    private void showDialogTipUserGoToAppSetting() {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(getActivity())
                    .setTitle("相机或录音权限不可用")
                    .setMessage("请在-权限管理-中，允许远程健康使用相机和录音权限来进行视频通话")
                    .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 跳转到应用设置界面
                            goToAppSetting();
                        }
                    }).setNegativeButton("取消", null).setCancelable(false).create();
        }

        dialog.show();

    }


    /**
     * GETs the robot record for this mobile. A code of "401" shows a toast asking the user to log
     * in again, and request errors are ignored.
     */
    private void getImageByMobile() {
        Logger.i("liujin", "机器人手机号:" + RbtUserApp.MY_MOBILE);
        OkHttpUtils
                .get()
                .url("https://open.robot.example" + Constants.USER_GETROBOTBYMOBILE)
                .addParams("access_token", RbtUserApp.ALL_TOKEN)
                .addParams("mobile", RbtUserApp.MY_MOBILE)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i("liujin", "VIP数据==========" + response);
                        Gson gson = new Gson();
                        MyVipMessageResponse mVipMessageResponse = gson.fromJson(response, MyVipMessageResponse.class);
                        if (TextUtils.equals(mVipMessageResponse.getCode(), "401")) {
                            Toast.makeText(getActivity(), "网络链接出了点儿问题，请重新登录试一下", Toast.LENGTH_SHORT).show();
                        } else {
                            // A missing result leaves the earlier values unchanged. Otherwise the
                            // robot id, name and phone and the VIP mobile and id are stored, and
                            // the VIP mobile is also published to RbtUserApp.VIP_MOBILE.
                            if (mVipMessageResponse.getResult() != null) {
                                ruserId = mVipMessageResponse.getResult().getId();
                                robotName = mVipMessageResponse.getResult().getRobotName();
                                robotPhone = mVipMessageResponse.getResult().getPhone();
                                vipPhone = mVipMessageResponse.getResult().getVipMobile();
                                vipRuserId = mVipMessageResponse.getResult().getVipId();
                                RbtUserApp.VIP_MOBILE = vipPhone;
                                Logger.i("liujin", "id:" + ruserId + "===============" + robotName + "================" + robotPhone);
                                Logger.i("liujin", "vipPhone:" + vipPhone + "===============" + vipRuserId + "================" + vipRuserId);
                            }
                        }
                    }
                });
    }




}
