/*
 * Hosts the main screen: three tab fragments share R.id.main_content, and the bottom RadioGroup
 * switches them by hiding the visible one and showing the chosen one. On creation it repeats the
 * user and robot-account lookups for the mobile number that LoginActivity stored in RbtUserApp.
 * When the robot lookup reaches onAfter, it connects to and logs in to EtmrtsService. It also sums
 * the unread counts from the push message list and posts RedVisibleEvent or RedInVisibleEvent
 * through EventBus. It repeats that check whenever a DetailBackReshData event arrives.
 */
package com.yk2020.rbtuser.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.calvevo.etmrts.service.EtmrtsService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yk2020.common.activity.BaseActivity;
import com.yk2020.common.fragment.BaseFragment;
import com.yk2020.common.logger.Logger;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.jpush.ActivityNoticeDetail;
import com.yk2020.rbtuser.jpush.model.JpushGetPushBean;
import com.yk2020.rbtuser.main.RbtUserApp;
import com.yk2020.rbtuser.main.constants.Constants;
import com.yk2020.rbtuser.main.fragment.MainContactFragment;
import com.yk2020.rbtuser.main.fragment.MainMeFragment;
import com.yk2020.rbtuser.main.fragment.MainRobotFragment;
import com.yk2020.rbtuser.main.model.AccountBean;
import com.yk2020.rbtuser.main.model.CommonRsltBean;
import com.yk2020.rbtuser.main.model.UserInfoBean;
import com.yk2020.rbtuser.main.net.FamilyRequest;
import com.yk2020.rbtuser.main.net.UserRequest;
import com.yk2020.rbtuser.main.net.callback.LoadingDialogCallback;
import com.yk2020.rbtuser.utils.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Description:主页面
 */

public class MainActivity extends BaseActivity {
    private RadioGroup choose_tab;
    private MainRobotFragment mainRobotFragment;
    private MainContactFragment mainContactFragment;
    private MainMeFragment mainMeFragment;
    /**
     * Holds the currently visible tab; every tab switch hides this fragment before showing the
     * next.
     */
    BaseFragment showFragment;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    protected int getFragmentContentId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps onEvent active for the activity's
        // whole lifetime.
        EventBus.getDefault().register(this);
        initView();
        //登录成功后 在主页面请求 RUserId
        getRuserId(RbtUserApp.MY_MOBILE);
        checkJpushNewMsg();
    }

    /**
     * Same lookup as in LoginActivity: fills AUTHORITY, IS_UGENT (only when present), USER_ID and
     * GROUPSN, then chains to getRobotId.
     */
    private void getRuserId(String username) {
        new UserRequest().getUserByMobile(username, new LoadingDialogCallback() {
            @Override
            public void onSuccess(String response) {
                //USER_GETUSERBYMOBIME
                Logger.i("TagA", "onResponse:USER_GETUSERBYMOBIME" + response);
                UserInfoBean userInfoBean = new Gson().fromJson(response, UserInfoBean.class);
                String ruserId = userInfoBean.getId() + "";
                Logger.i("TagA=====", "ruserId:" + ruserId);
                RbtUserApp.AUTHORITY = userInfoBean.getAuthority();
                if (userInfoBean.getIsUgent() != null){
                    RbtUserApp.IS_UGENT = Integer.parseInt(userInfoBean.getIsUgent());
                }
                RbtUserApp.USER_ID = ruserId;
                RbtUserApp.GROUPSN = userInfoBean.getFamilyGroupMark();
                getRobotId(ruserId);
            }

        });
    }


    /**
     * On failure RBT_CLIENT_ID is cleared; the message "该用户不存在" gets its own toast, and any other
     * failure falls through to the default handling.
     */
    private void getRobotId(String id) {

        new FamilyRequest().getRobotAccount(id, new LoadingDialogCallback() {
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
            public void onFailure(CommonRsltBean rsltBean) {
                RbtUserApp.RBT_CLIENT_ID = null;
                Logger.d("获取机器人client_id 失败 : rbt_client_id -> " + RbtUserApp.RBT_CLIENT_ID);
                if ("该用户不存在".equals(rsltBean.getMessage())){
                    UIUtils.showToast("您所在的家庭组无人绑定机器人");
                }else {
                    super.onFailure(rsltBean);
                }
            }

            @Override
            public void onAfter(int id) {
                // Placed in onAfter, so the EtmrtsService login waits until the robot lookup has
                // finished.
                loginEt();
                super.onAfter(id);
            }
        });

    }

    /**
     * The de.greenrobot EventBus finds this handler by its name onEvent and its parameter type, so
     * renaming it would stop the refresh.
     */
    public void onEvent(ActivityNoticeDetail.DetailBackReshData detailBackReshData) {
        //在删除广播 详情界面 返回后过来的刷新事件
        Logger.i("liujin", "第三层点击返回按钮刷新");
        checkJpushNewMsg();

    }

    //检查极光推送的消息
    private void checkJpushNewMsg() {

        // The endpoint path comes from Constants.PUSH_GETPUSHLIST; the request sends the stored
        // token and mobile with setType "1".
        String allUrl = "https://open.example" + Constants.PUSH_GETPUSHLIST;
        OkHttpUtils
                .post()
                .url(allUrl)
                .addParams("access_token", RbtUserApp.ALL_TOKEN)
                .addParams("mobile", RbtUserApp.MY_MOBILE)
                .addParams("setType", "1")
                .build()
                .execute(new LoadingDialogCallback() {
                    @Override
                    public void onSuccess(String result) {
                        Logger.i("liujin===================", "消息类型列表数据" + result);
                        // Only positive readNum values are added: counts 2, 0 and 3 give 5, which
                        // posts RedVisibleEvent, while all zeros post RedInVisibleEvent.
                        int hasNewMsg = 0;
                        Gson gson = new Gson();
                        List<JpushGetPushBean> pushList = gson.fromJson(result, new TypeToken<List<JpushGetPushBean>>() {
                        }.getType());
                        for (int i = 0; i < pushList.size(); i++) {
                            if (pushList.get(i).getReadNum() > 0) {

                                hasNewMsg += pushList.get(i).getReadNum();
                            }
                        }

                        Logger.i("liujin===============", "hasNewMsg" + hasNewMsg);
                        if (hasNewMsg > 0) {

                            EventBus.getDefault().post(new RedVisibleEvent());
                        } else {
                            EventBus.getDefault().post(new RedInVisibleEvent());
                        }

                    }
                });
    }


    //登录艾特服务
    private void loginEt() {
        Logger.d("艾特登录: telnum -> " + RbtUserApp.TELNUM);
        // The connection is opened before login is called, using the TELNUM and PSD values that
        // LoginActivity.checkUser stored.
        EtmrtsService.conncet();
        EtmrtsService.login(RbtUserApp.TELNUM, RbtUserApp.PSD);
    }

    public void initView() {
        //现在显示的是机器人界面；重建时（如旋转）用恢复回来的三页，选中的页随底部菜单的恢复显示
        mainRobotFragment = (MainRobotFragment) getSupportFragmentManager().findFragmentByTag("robot");
        mainContactFragment = (MainContactFragment) getSupportFragmentManager().findFragmentByTag("contact");
        mainMeFragment = (MainMeFragment) getSupportFragmentManager().findFragmentByTag("me");
        // Only the robot tag is checked: when it is missing, all three fragments are created and
        // added, with contact and me hidden so only robot shows.
        if (mainRobotFragment == null) {
            mainRobotFragment = new MainRobotFragment();
            mainContactFragment = new MainContactFragment();
            mainMeFragment = new MainMeFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.main_content, mainRobotFragment, "robot").
                    add(R.id.main_content, mainContactFragment, "contact").hide(mainContactFragment).
                    add(R.id.main_content, mainMeFragment, "me").hide(mainMeFragment).commit();
        }
        showFragment = mainRobotFragment;
        choose_tab = (RadioGroup) findViewById(R.id.tab_menu);

        //对底部菜单添加选中监听，切换显示的Fragment
        choose_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.main_robot:
                        getSupportFragmentManager().beginTransaction()
                                .hide(showFragment)
                                .show(showFragment = mainRobotFragment)
                                .commit();
                        break;
                    case R.id.main_cont:
                        getSupportFragmentManager().beginTransaction()
                                .hide(showFragment)
                                .show(showFragment = mainContactFragment)
                                .commit();
                        break;
                    case R.id.main_me:
                        getSupportFragmentManager().beginTransaction()
                                .hide(showFragment)
                                .show(showFragment = mainMeFragment)
                                .commit();
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * These two events carry no data; their type alone tells subscribers whether to show the
     * unread marker.
     */
    public static class RedVisibleEvent {
    }

    public static class RedInVisibleEvent {
    }
}
