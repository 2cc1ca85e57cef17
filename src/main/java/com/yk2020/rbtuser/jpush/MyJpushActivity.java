package com.yk2020.rbtuser.jpush;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yk2020.common.logger.Logger;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.jpush.model.JpushGetPushBean;
import com.yk2020.rbtuser.main.RbtUserApp;
import com.yk2020.rbtuser.main.activity.UserBaseActivity;
import com.yk2020.rbtuser.main.constants.Constants;
import com.yk2020.rbtuser.main.net.callback.LoadingDialogCallback;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MyJpushActivity extends UserBaseActivity implements View.OnClickListener {
    private TextView mTvNoMessage;
    private Intent intent;
    private ImageView mNoticeRedDot;
    private ImageView mSystemRedDot;
    private ImageView mSosRedDot;
    private ImageView mAppointRedDot;
    private TextView mNoticeTime;
    private TextView mContentNotice;
    private TextView mSystemTime;
    private TextView mContentSystemNotice;
    private TextView mSosTime;
    private TextView mContentSosNotice;
    private TextView mAppointNotice;
    private TextView mContentAppointNotice;
    private TextView mAppointTime;
    int recLen = 0;
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        //定义一个任务runnable
        @Override
        public void run() {//run里的代码都会被循环执行，直到removeCallbacks被调用。
            recLen++;
            handler.postDelayed(this, 1000);
            if (recLen == 30) {
            }
        }
    };
    @Override
    protected String getTitleText() {
        return "消息";
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_jpush_main;
    }

    @Override
    protected int getFragmentContentId() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    private TextView mTextNotice;
    private LinearLayout mLLNotice;

    /**
     * 初始化视图
     */
    protected void iniView() {
        super.iniView();
        //没有消息时显示
        mTvNoMessage = (TextView) findViewById(R.id.no_message);
        //设置标题栏名称
        TextView tvNTitle = (TextView) findViewById(R.id.main_title);
        tvNTitle.setText("消息");
        //通知消息
        LinearLayout mNotice = findViewById(R.id.ll_notice);
        mNotice.setOnClickListener(this);
        //系统消息
        LinearLayout mSystemNotice = findViewById(R.id.ll_system_notice);
        mSystemNotice.setOnClickListener(this);
        //SOS消息
        LinearLayout mSosNotice = findViewById(R.id.ll_sos_message);
        mSosNotice.setOnClickListener(this);
        //预约消息
        LinearLayout mMakeAppoint = findViewById(R.id.ll_make_appoint);
        mMakeAppoint.setOnClickListener(this);
        //返回按钮
        TextView mBack = findViewById(R.id.main_back);
        mBack.setOnClickListener(this);
        mLLNotice = findViewById(R.id.ll_notice);
        mTextNotice = findViewById(R.id.tv_title_tag);
        mContentNotice = findViewById(R.id.tv_jpush_content);
        mNoticeTime = findViewById(R.id.tv_jpush_time);
        mNoticeRedDot = findViewById(R.id.iv_red_round);

        mLLSystemNotice = findViewById(R.id.ll_system_notice);
        mTextSystemNotice = findViewById(R.id.tv_system_tag);
        mContentSystemNotice = findViewById(R.id.tv_system_content);
        mSystemTime = findViewById(R.id.tv_system_time);
        mSystemRedDot = findViewById(R.id.iv_red_round_system);

        mSosNotic = findViewById(R.id.ll_sos_message);
        mTextSosNotice = findViewById(R.id.tv_sos_tag);
        mContentSosNotice = findViewById(R.id.tv_sos_content);
        mSosTime = findViewById(R.id.tv_sos_time);
        mSosRedDot = findViewById(R.id.iv_red_round_sos);

        mLLMakeAppoint = findViewById(R.id.ll_make_appoint);
        mAppointNotice = findViewById(R.id.tv_make_appoint_tag);
        mContentAppointNotice = findViewById(R.id.tv_make_appoint_content);
        mAppointTime = findViewById(R.id.tv_make_appoint_time);
        mAppointRedDot = findViewById(R.id.iv_red_round_make_appoint);
    }

    private LinearLayout mLLSystemNotice;
    private TextView mTextSystemNotice;
    private TextView mTextSosNotice;
    private LinearLayout mSosNotic;
    private LinearLayout mLLMakeAppoint;

    /**
     * 设置界面渲染数据
     */
    protected void iniData() {
        super.iniData();
        Logger.i("liujin", "access_token" + RbtUserApp.ALL_TOKEN);
        Logger.i("liujin", "mobile" + RbtUserApp.MY_MOBILE);
        OkHttpUtils.post().url("https://open.service.example" + Constants.PUSH_GETPUSHLIST)
                .addParams("access_token", RbtUserApp.ALL_TOKEN)
                .addParams("mobile", RbtUserApp.MY_MOBILE)
                .addParams("setType", "1")
                .build()
                .execute(new LoadingDialogCallback() {

                    @Override
                    public void onSuccess(String result) {
                        Logger.i("liujin===================", "消息类型列表数据：" + result);
                        jpushGetPushBeen = new Gson().fromJson(result,
                                new TypeToken<List<JpushGetPushBean>>() {
                                }.getType());
                        if (jpushGetPushBeen.size() > 0) {
                            mTvNoMessage.setVisibility(View.GONE);
                            setPushBeanList(jpushGetPushBeen);
                            Logger.i("TagA", "result1:" + jpushGetPushBeen.get(0).getId());
                        } else {
                            mTvNoMessage.setVisibility(View.VISIBLE);
                        }
                    }
                });

    }

    private List<JpushGetPushBean> jpushGetPushBeen;

    private void setPushBeanList(List<JpushGetPushBean> jpushGetPushBeen) {
        for (int i = 0; i < jpushGetPushBeen.size(); i++) {
            if (jpushGetPushBeen.get(i).getMsgType() == null) continue;
            switch (jpushGetPushBeen.get(i).getMsgType()) {
                case "0":
                    mLLNotice.setVisibility(View.VISIBLE);
                    Logger.i("liujin", "title" + jpushGetPushBeen.get(i).getTitle());
                    mTextNotice.setText("通知消息");
                    mContentNotice.setText(jpushGetPushBeen.get(i).getTitle());
                    Logger.i("liujin--------------", "title" + jpushGetPushBeen.get(i).getTitle());
                    mNoticeTime.setText(jpushGetPushBeen.get(i).getSendDate());
                    if (jpushGetPushBeen.get(i).getReadNum() > 0) {
                        mNoticeRedDot.setVisibility(View.VISIBLE);
                    } else {
                        mNoticeRedDot.setVisibility(View.INVISIBLE);
                    }
                    break;
                case "1":
                    mLLSystemNotice.setVisibility(View.VISIBLE);
                    mTextSystemNotice.setText("系统消息");
                    mContentSystemNotice.setText(jpushGetPushBeen.get(i).getTitle());
                    mSystemTime.setText(jpushGetPushBeen.get(i).getSendDate());
                    if (jpushGetPushBeen.get(i).getReadNum() > 0) {
                        mSystemRedDot.setVisibility(View.VISIBLE);
                    } else {
                        mSystemRedDot.setVisibility(View.INVISIBLE);
                    }
                    break;
                case "2":
                    mSosNotic.setVisibility(View.VISIBLE);
                    mTextSosNotice.setText("SOS消息");
                    mContentSosNotice.setText(jpushGetPushBeen.get(i).getTitle());
                    Logger.i("liujin", "sos" + jpushGetPushBeen.get(i).getTitle());
                    mSosTime.setText(jpushGetPushBeen.get(i).getSendDate());
                    if (jpushGetPushBeen.get(i).getReadNum() > 0) {
                        mSosRedDot.setVisibility(View.VISIBLE);
                    } else {
                        mSosRedDot.setVisibility(View.INVISIBLE);
                    }
                    break;
                case "3":
                    break;
                case "4":
                    mLLMakeAppoint.setVisibility(View.VISIBLE);
                    mAppointNotice.setText("预约服务消息");
                    mContentAppointNotice.setText(jpushGetPushBeen.get(i).getTitle());
                    mAppointTime.setText(jpushGetPushBeen.get(i).getSendDate());
                    if (jpushGetPushBeen.get(i).getReadNum() > 0) {
                        mAppointRedDot.setVisibility(View.VISIBLE);
                    } else {
                        mAppointRedDot.setVisibility(View.INVISIBLE);
                    }
                    break;
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_back:
                //通知数量
                if (jpushGetPushBeen != null) {
                    for (int i = 0; i < jpushGetPushBeen.size(); i++) {
                        if (jpushGetPushBeen.get(i).getMsgType() == null) {
                            continue;
                        } else {
                            NoticeEvent noticeEvent = new NoticeEvent();
                            Logger.i("liujin", "setPushBeanList" + jpushGetPushBeen.get(i).getReadNum());
                            if (jpushGetPushBeen.get(i).getReadNum() > 0) {
                                totalNum = jpushGetPushBeen.get(i).getReadNum() + totalNum;
                            }
                            Logger.i("liujin", "totalNum" + totalNum);
                            if (totalNum > 0) {
                                noticeEvent.isVisible = true;
                                EventBus.getDefault().post(noticeEvent);
                            } else {
                                noticeEvent.isVisible = false;
                                EventBus.getDefault().post(noticeEvent);
                            }
                        }
                    }
                }
                finish();
                break;
            case R.id.ll_notice:
                showTypeList("0");

                break;
            case R.id.ll_system_notice:
                showTypeList("1");
                break;
            case R.id.ll_sos_message:
                showTypeList("2");
                break;
            case R.id.ll_make_appoint:
                showTypeList("4");
                break;
        }
    }

    int totalNum = 0;

    public void onEvent(ActivityNotifyList.BackReshData data) {
        Logger.i("liujin", "第一级类型消息数据");
        iniData();
    }

    public void onEvent(JpushReceiver.JpushEvent data) {
        Logger.i("liujin", "消息主页面类型数据刷新==========");
        iniData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        iniData();
    }

    private void showTypeList(String msgType) {
        Intent intent = new Intent();
        intent.setClass(this, ActivityNotifyList.class);
        intent.putExtra("msgType", msgType);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 通知消息红点是否显示的事件
     */
    public static class NoticeEvent {
        public boolean isVisible;
    }


}
