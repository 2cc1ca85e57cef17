/*
 * Full-screen outgoing call screen that loops a ringtone while waiting for the other side. It
 * closes when an AnswerEvent or RefuseCallEvent arrives, when the user taps refuse, or after 30
 * seconds without an answer; the last two also send a hang-up signal. The one-second Handler tick
 * and the EventBus registration both start in onCreate and are removed in onDestroy.
 */
package com.yk2020.rbtuser.main.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calvevo.etmrts.service.EtmrtsService;
import com.yk2020.common.activity.BaseActivity;
import com.yk2020.common.logger.Logger;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.main.event.RefuseCallEvent;
import com.yk2020.rbtuser.main.service.VersionRbtUsrService;
import com.yk2020.rbtuser.main.view.RoundImageView;

import de.greenrobot.event.EventBus;

public class UniDialogCallActivity extends BaseActivity {

    /**
     * Created by PlayMusic in onCreate; onDestroy stops and releases it.
     */
    private MediaPlayer music = null;

    @Override
    protected int getContentViewId() {
        return 0;
    }

    @Override
    protected int getFragmentContentId() {
        return 0;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_call);
        initView();

        PlayMusic(R.raw.phonering);
        // The first tick comes 1000 ms after creation, so recLen counts whole seconds since the
        // screen opened.
        handler.postDelayed(runnable, 1000);

        EventBus.getDefault().register(this);
    }
    int recLen = 0;
    Handler handler = new Handler();
    // 每秒计时一次，30秒无人接听则挂断
    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            // The next tick is scheduled before the timeout check, so ticks continue until
            // onDestroy removes the callback. Example: ticks come at 1 s, 2 s and so on, and the
            // 30th, about 30 s after opening, sends the hang-up, stops the ring and finishes.
            recLen++;
            handler.postDelayed(this, 1000);
            if (recLen == 30) {
                EtmrtsService.sendHungUpSgl();
                music.stop();
                UniDialogCallActivity.this.finish();
            }
            Logger.i("liujin","recLen:"+recLen);
        }
    };


    private void initView() {
        RoundImageView answerIcon = (RoundImageView) findViewById(R.id.answer_icon);
        TextView answerName = (TextView) findViewById(R.id.tv_answer_name);
        TextView answerState = (TextView) findViewById(R.id.tv_answer_state);
        ImageButton mRefuse = (ImageButton) findViewById(R.id.ib_refuse);
        // Refusing sends the same hang-up signal as the timeout but leaves stopping the ringtone
        // to onDestroy.
        mRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EtmrtsService.sendHungUpSgl();
                Logger.d("主叫方主动拒绝 " + VersionRbtUsrService.answerId);
                UniDialogCallActivity.this.finish();             //点击拒绝，发送消息，窗口直接关闭
            }
        });
    }

    private void PlayMusic(int phonering) {
        music = MediaPlayer.create(this, phonering);
        music.setLooping(true);
        music.start();
    }

    //对方接听
    public void onEvent(VersionRbtUsrService.AnswerEvent answerEvent) {
        // Only closes this screen; nothing here starts the video.
        Logger.i("liujin","对方接听后开启视频");

        this.finish();
    }

    //拒绝回拨
    public void onEvent(RefuseCallEvent e) {
        Logger.i("liujin","机器人端点击拒绝");
        this.finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        music.stop();
        music.release();
        // Without this, the self-rescheduling tick would keep running after the activity is gone.
        handler.removeCallbacks(runnable);
        EventBus.getDefault().unregister(this);
    }
}
