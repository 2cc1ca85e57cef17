/*
 * Shows the account security screen. The phone number comes from RbtUserApp, while the
 * emergency-call switch and the emergency contact email are fetched from the server by mobile
 * number. The switch and its tip are shown only when RbtUserApp.AUTHORITY is 0. Flipping the
 * switch sends the new state through FamilyRequest.setSos, and a failed request puts the switch
 * back without sending again. The password and email rows open their own screens with
 * RbtUserApp.USER_ID, and each CallHungUpEvent reloads the data.
 */
package com.yk2020.rbtuser.main.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.yk2020.common.activity.BaseActivity;
import com.yk2020.common.logger.Logger;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.main.RbtUserApp;
import com.yk2020.rbtuser.main.activity.personinfo.PersonEmailActivity;
import com.yk2020.rbtuser.main.event.CallHungUpEvent;
import com.yk2020.rbtuser.main.model.CommonRsltBean;
import com.yk2020.rbtuser.main.model.SosBean;
import com.yk2020.rbtuser.main.model.UserInfoBean;
import com.yk2020.rbtuser.main.net.FamilyRequest;
import com.yk2020.rbtuser.main.net.UserRequest;
import com.yk2020.rbtuser.main.net.callback.LoadingDialogCallback;
import com.yk2020.rbtuser.utils.GsonUtils;
import com.yk2020.rbtuser.utils.UIUtils;

import okhttp3.Call;

/**
 * 账户安全界面
 * 可以修改密码 打开 关闭呼叫
 * 设置紧急联系人
 */
public class AccountSafeActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private TextView mNumber;
    private TextView mEmail;
    private TextView mPwd;
    private Button mBack;
    private ToggleButton mToggleButton;
    private static String TAG = AccountSafeActivity.class.getSimpleName();
    private View mLayoutToggle;
    private View mTips;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safe);

        initView();
        // Any authority other than 0 hides the whole switch row and its tip, so only authority 0
        // can change the emergency-call state here.
        if (RbtUserApp.AUTHORITY != 0) {
            mLayoutToggle.setVisibility(View.GONE);
            mTips.setVisibility(View.GONE);
        } else {
            mLayoutToggle.setVisibility(View.VISIBLE);
            mTips.setVisibility(View.VISIBLE);
        }
        iniData();
        iniListener();
    }


    @Override
    protected int getContentViewId() {
        // Returns 0 because the layout is set directly with setContentView in onCreate.
        return 0;
    }

    @Override
    protected int getFragmentContentId() {
        return 0;
    }

    private void initView() {
        // 账号安全下的整个开关组件
        mLayoutToggle = findViewById(R.id.account_safe_toggle_layout);
        // 友情提示
        mTips = findViewById(R.id.account_safe_tips);
        // 返回
        mBack = (Button) findViewById(R.id.main_back);
        // 修改密码
        mPwd = (TextView) findViewById(R.id.account_safe_to_pwd);
        // 电话唤醒系统开关设置
        mToggleButton = (ToggleButton) findViewById(R.id.account_safe_call_switch);
        // 电话号码
        mNumber = (TextView) findViewById(R.id.account_safe_phone_number);
        // 紧急联系人邮箱
        mEmail = (TextView) findViewById(R.id.account_safe_email);
    }


    /**
     * 账号安全界面  电话号码取自RbtUserApp，开关状态和邮箱从服务器获取
     */
    private void iniData() {

        Logger.d("电话号码", RbtUserApp.TELNUM);
        // 电话号码
        mNumber.setText(RbtUserApp.TELNUM);

        // 邮箱和呼叫开关状态
        new UserRequest().getUserByMobile(RbtUserApp.MY_MOBILE, new LoadingDialogCallback(){

            @Override
            public void onSuccess(String result) {
                UserInfoBean userInfo = new Gson().fromJson(result,UserInfoBean.class);
                if (userInfo.getIsUgent() != null) {
                    // The server sends the flag as a string; it is parsed to an int and only 1
                    // counts as on, so "0" or any other number leaves the switch off.
                    mToggleButton.setChecked(isStatOn(Integer.parseInt(userInfo.getIsUgent())));
                }
                // The listener is attached only after the server value is applied, so showing the
                // loaded state does not send it straight back through setStatus.
                mToggleButton.setOnCheckedChangeListener(AccountSafeActivity.this);
                mEmail.setText(userInfo.getEmail());
            }
        });
    }


    private void iniListener() {
        mBack.setOnClickListener(this);
        mPwd.setOnClickListener(this);
        mEmail.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_back:// 返回键
                finish();
                break;

            case R.id.account_safe_to_pwd:// 跳转到修改密码界面
                ChangePassActivity.start(RbtUserApp.USER_ID);
                break;

            case R.id.account_safe_email: // 紧急联系人电子邮箱
                PersonEmailActivity.start(RbtUserApp.USER_ID);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Logger.d(TAG, String.valueOf(isChecked));

        // Authority 3 gets only a toast and no request; the switch is left where the user moved
        // it.
        if (RbtUserApp.AUTHORITY == 3) {
            //  如果是未加入家庭组(用户)，弹出 “你尚未加入任何家庭组！”的提示
            UIUtils.showToast("您尚未加入任何家庭组！");
            return;
        } else {
            // 设置紧急呼叫状态
            setStatus(isChecked);
        }

    }

    /**
     * Maps the switch state to the server flag: true gives 1, false gives 0.
     */
    private int statOf(boolean b) {
        int result = 0;
        if (b)
            result = 1;
        return result;
    }

    /**
     * Inverse of statOf, but only exactly 1 is on; 0, 2 or -1 all give false.
     */
    private boolean isStatOn(int i) {
        boolean b = false;
        if (i == 1)
            b = true;
        return b;
    }

    /**
     * ---用户设置紧急联系人状态---
     */
    private void setStatus(boolean b) {

        // The flag is sent as the string "1" or "0" together with the user id.
        new FamilyRequest().setSos(String.valueOf(statOf(b)),RbtUserApp.USER_ID, new LoadingDialogCallback() {
            @Override
            public void onSuccess(String result) {
                SosBean sosBean = GsonUtils.getBean(result, SosBean.class);
                // The server's confirmed value is cached in RbtUserApp.IS_UGENT and drives the
                // switch; since the listener is still attached, setChecked reaches setStatus again
                // only when that value differs from the switch's current state.
                RbtUserApp.IS_UGENT = sosBean.getIsUrgent();
                mToggleButton.setChecked(isStatOn(RbtUserApp.IS_UGENT));
                UIUtils.showToast("设置成功");
            }

            @Override
            public void onFailure(CommonRsltBean rsltBean) {
                Logger.d(TAG, String.valueOf(rsltBean.getMessage()));
                UIUtils.showToast("设置失败");
                // b is the requested state, so !b is the state before the tap: turning the switch
                // on and failing sets it back to off.
                restoreToggle(!b);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                restoreToggle(!b);
            }
        });
    }

    /**
     * 没有保存上，开关回到原来的状态（不再发请求）
     */
    private void restoreToggle(boolean checked) {
        // Detaching the listener while resetting keeps setChecked from firing onCheckedChanged and
        // sending another setSos request; it is reattached right after.
        mToggleButton.setOnCheckedChangeListener(null);
        mToggleButton.setChecked(checked);
        mToggleButton.setOnCheckedChangeListener(this);
    }

    @Override
    protected boolean registerEventBus() {
        return true;
    }

    public void onEvent(CallHungUpEvent refreshEvent) {
        // After a call hangs up, the number, email and switch state are loaded again.
        iniData();
    }

}
