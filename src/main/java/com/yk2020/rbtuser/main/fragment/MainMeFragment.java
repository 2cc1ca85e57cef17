/*
 * Builds the "我的" tab: it sets the title and which views show, loads the signed-in user's name and
 * avatar, and sends taps on its five button ids to the profile, messages, reservations, health
 * file and settings screens. Event bus messages reload the user after a CallHungUpEvent and show
 * or hide the unread red dot.
 */
package com.yk2020.rbtuser.main.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.jpush.MyJpushActivity;
import com.yk2020.rbtuser.main.RbtUserApp;
import com.yk2020.rbtuser.main.activity.HealthFileActivity;
import com.yk2020.rbtuser.main.activity.MainActivity;
import com.yk2020.rbtuser.main.activity.MyReservationActivity;
import com.yk2020.rbtuser.main.activity.personinfo.PersonInformationActivity;
import com.yk2020.rbtuser.main.activity.setting.MoblieSettingActivity;
import com.yk2020.rbtuser.main.event.CallHungUpEvent;
import com.yk2020.rbtuser.main.model.UserInfoBean;
import com.yk2020.rbtuser.main.net.UserRequest;
import com.yk2020.rbtuser.main.net.callback.LoadingDialogCallback;
import com.yk2020.rbtuser.main.view.RoundImageView;

/**
 * 主页面--我的
 */
public class MainMeFragment extends BaseMainFragment {

    @Override
    protected int getContentViewId() {
        return R.layout.main_me_frag;
    }

    @Override
    protected int[] getBtnIds() {
        // Each id here should have a matching case in onClick below, or its tap does nothing.
        return new int[]{R.id.main_me_img, R.id.iv_envelope_icon, R.id.tv_me_treat, R.id.textView3, R.id.bt_setting};
    }

    @Override
    protected void onFinishInit() {
        // Hides the back button and the me_buttons group, shows the envelope and settings rows,
        // then loads the user.
        View view = getView();
        ((TextView) view.findViewById(R.id.main_title)).setText("我的");
        view.findViewById(R.id.main_back).setVisibility(View.GONE);
        view.findViewById(R.id.me_buttons).setVisibility(View.GONE);
        view.findViewById(R.id.iv_envelope_icon).setVisibility(View.VISIBLE);
        view.findViewById(R.id.rl_setting).setVisibility(View.VISIBLE);
        iniData();
    }

    private void iniData() {
        // Uses the signed-in mobile kept in RbtUserApp, not an intent extra.
        new UserRequest().getUserByMobile(RbtUserApp.MY_MOBILE, new LoadingDialogCallback() {
            @Override
            public void onSuccess(String response) {
                // The reply can arrive after the view is destroyed; returning here avoids looking
                // up views that no longer exist.
                if (getView() == null) {
                    return;
                }
                // Parsed with a new Gson; only the name and pic are used on this screen.
                UserInfoBean userInfoBean = new Gson().fromJson(response, UserInfoBean.class);
                ((TextView) getView().findViewById(R.id.tv_username)).setText(userInfoBean.getName());
                ImageLoader.getInstance().displayImage(userInfoBean.getPic(), (RoundImageView) getView().findViewById(R.id.main_me_img),
                        RbtUserApp.getInstance().getOptions(R.drawable.con_user_profile));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_me_img:
                // Opens the profile screen for the signed-in user's own mobile.
                PersonInformationActivity.start(RbtUserApp.MY_MOBILE);
                break;
            case R.id.iv_envelope_icon:
                startActivity(new Intent(getActivity(), MyJpushActivity.class));
                break;
            case R.id.tv_me_treat:
                MyReservationActivity.start(RbtUserApp.MY_MOBILE);
                break;
            case R.id.textView3:
                startActivity(new Intent(getActivity(), HealthFileActivity.class));
                break;
            case R.id.bt_setting:
                startActivity(new Intent(getActivity(), MoblieSettingActivity.class));
                break;
        }
    }

    @Override
    protected boolean registerEventBus() {
        return true;
    }

    /**
     * Refreshes the name and avatar whenever the shared change event arrives.
     */
    public void onEvent(CallHungUpEvent event) {
        iniData();
    }

    //未读消息红点
    public void onEvent(MainActivity.RedVisibleEvent event) {
        // Each red-dot handler checks getView first, since events can arrive while the view is
        // gone.
        if (getView() != null) {
            getView().findViewById(R.id.iv_red_dot).setVisibility(View.VISIBLE);
        }
    }

    public void onEvent(MainActivity.RedInVisibleEvent event) {
        if (getView() != null) {
            getView().findViewById(R.id.iv_red_dot).setVisibility(View.GONE);
        }
    }

    public void onEvent(MyJpushActivity.NoticeEvent event) {
        if (getView() != null) {
            // Follows the event's isVisible flag, so this one event type can both show and hide
            // the dot.
            getView().findViewById(R.id.iv_red_dot).setVisibility(event.isVisible ? View.VISIBLE : View.GONE);
        }
    }
}
