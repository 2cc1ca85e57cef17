/*
 * Full-screen incoming video call dialog that shows the caller id from the CALLER_ID_KEY extra,
 * loops a ringtone and closes once the user answers or refuses. Answering posts an ETVideoEvent
 * and sends the accept signal through EtmrtsService, while refusing sends the refuse signal; both
 * stop the ringtone and finish. While it is open, the dialog is registered on EventBus and closes
 * itself on any event other than a JpushEvent.
 */
package com.yk2020.rbtuser.main.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calvevo.etmrts.service.EtmrtsService;
import com.yk2020.common.activity.BaseActivity;
import com.yk2020.common.logger.Logger;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.features.avcall.event.ETVideoEvent;
import com.yk2020.rbtuser.jpush.JpushReceiver;

import de.greenrobot.event.EventBus;

/**
 * Describe: JPUSH通知时打开的dialog页面。三个作用 1.拒绝视频通话,回复服务器呼叫方挂断 2.等待其他用户继续呼叫。 3.接受视频通话
 */
public class UniDialogActivity extends BaseActivity {

    /**
     * Intent extra key whose value is shown in mTVName as the caller id.
     */
    public static final String CALLER_ID_KEY = "callier_id_in_dialog_activity";
    public static final String CALL_BACK_ID = "call_back_id_in_diaolog_activity";
    private ImageButton mBtnRefuse;
    private ImageButton mBtnAcpt;
    private TextView mTVName;
    private MediaPlayer mediaPlayer;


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

        setContentView(R.layout.activity_free);

        mBtnRefuse = (ImageButton) findViewById(R.id.button_refuse);
        mBtnAcpt = (ImageButton) findViewById(R.id.button_accept);
        mTVName = (TextView) findViewById(R.id.contact_name_call);

        //获得跟用户通话的ID
        mTVName.setText(getIntent().getStringExtra(CALLER_ID_KEY));

        //铃声
        mediaPlayer = MediaPlayer.create(this, R.raw.phonering);
        //循环播放
        mediaPlayer.setLooping(true);
        // Looping means the ring continues until a button, an incoming event or onDestroy stops
        // it.
        mediaPlayer.start();

        //接听 推一个接听事件出去
        mBtnAcpt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Logger.i("liujin","点击接通================");
                // The answer event is posted before the accept signal and before finish, so
                // subscribers learn of it while this dialog is still open.
                EventBus.getDefault().post(new ETVideoEvent(true));
                EtmrtsService.sendAcptSgl();
                mediaPlayer.stop();
                finish();
            }
        });


        //拒绝
        mBtnRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EtmrtsService.sendRefzSgl();
                mediaPlayer.stop();
                finish();
            }
        });

        // Registered last, after the player exists, because onEvent stops it.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs however the dialog closes, and releases the player that the click handlers only
        // stop.
        mediaPlayer.stop();
        mediaPlayer.release();
        EventBus.getDefault().unregister(this);
    }

    /**
     * With EventBus, an onEvent(Object) subscriber receives every event posted while it is
     * registered, including the ETVideoEvent this dialog posts itself. Anything but a JpushEvent
     * dismisses the dialog, and the isPlaying check skips stopping a player that is already
     * stopped.
     */
    public void onEvent(Object event) {
        if (!(event instanceof JpushReceiver.JpushEvent)) {

            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            finish();
        }

    }

    public class LoadAnswerEvent {
    }
}
