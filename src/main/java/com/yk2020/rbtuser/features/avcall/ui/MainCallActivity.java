/*
 * Runs a full-screen audio or video call. It reads call settings from the launching intent, hands
 * the two renderers and those settings to EtmRTS, and overlays a CallFragment that receives the
 * same extras as its arguments. EtmRTS reports back through onConnect and onDisconnect. Connecting
 * sets iceConnected, which shrinks the local preview into a corner and lets taps on either video
 * toggle the control fragment. The call ends through the fragment's hang-up button, the back key,
 * an EtmRTS disconnect or EventBus events; each path finishes the activity, and onDestroy then
 * destroys the EtmRTS instance.
 */
package com.yk2020.rbtuser.features.avcall.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.TaskStackBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.calvevo.etmrts.service.EtmrtsService;
import com.calvevo.etmrts.view.PercentFrameLayout;
import com.yk2020.common.activity.BaseActivity;
import com.yk2020.common.logger.Logger;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.features.avcall.event.ETVideoEvent;
import com.yk2020.rbtuser.main.RbtUserApp;
import com.yk2020.rbtuser.main.service.VersionRbtUsrService;
import com.yk2020.rbtuser.main.view.EtmRTS;

import de.greenrobot.event.EventBus;

import org.webrtc.SurfaceViewRenderer;

/**
 * Activity for peer connection call setup, call waiting
 * and call view.
 */
@SuppressLint("NewApi")
public class MainCallActivity extends BaseActivity implements EtmRTS.CalvevoEvetns,
        CallFragment.CallEventsForFragment{

    /**
     * Media engine for the call, built in onCreate around both renderers with this activity as its
     * callback target; it is disconnected on hang-up and destroyed in onDestroy.
     */
    EtmRTS et;

    public static final String EXTRA_ROOMID = "ROOMID";
    /**
     * Separate from EXTRA_VIDEO_CALL: this flag sets isVideo, which drives the layout, the remote
     * renderer release and the audio-only background, while VIDEO_CALL goes to EtmRTS.init and to
     * the fragment.
     */
    public static final String EXTRA_VIDEO = "VEDIO";//是否是视频呼叫
    public static final String EXTRA_CALLER = "CALLER";//呼叫号码
    public static final String EXTRA_VIDEO_CALL = "VIDEO_CALL";
    public static final String EXTRA_VIDEO_WIDTH = "VIDEO_WIDTH";
    public static final String EXTRA_VIDEO_HEIGHT = "VIDEO_HEIGHT";
    public static final String EXTRA_VIDEO_FPS = "VIDEO_FPS";
    public static final String EXTRA_VIDEO_BITRATE = "VIDEO_BITRATE";
    public static final String EXTRA_VIDEOCODEC = "VIDEOCODEC";
    public static final String EXTRA_AUDIO_BITRATE = "AUDIO_BITRATE";
    public static final String EXTRA_AUDIOCODEC = "AUDIOCODEC";
    public static final String EXTRA_HWCODEC_ENABLED = "HWCODEC";
    public static final String EXTRA_CMDLINE = "CMDLINE";
    public static final String EXTRA_RUNTIME = "RUNTIME";
    public static final String EXTRA_OPENSLES_ENABLED = "OPENSLES";
    /**
     * These are x, y, width and height values for PercentFrameLayout.setPosition. While
     * connecting, the local preview fills the 100x100 area; once connected it shrinks to a 25x25
     * box at x 70, y 0 over the full-size remote view.
     */
    private static final int LOCAL_WIDTH_CONNECTING = 100;
    private static final int LOCAL_HEIGHT_CONNECTING = 100;
    private static final int LOCAL_WIDTH_CONNECTED = 25;
    private static final int LOCAL_HEIGHT_CONNECTED = 25;
    private static final int REMOTE_X = 0;
    private static final int REMOTE_Y = 0;
    private static final int REMOTE_WIDTH = 100;
    private static final int REMOTE_HEIGHT = 100;
    private static final int LOCAL_X_CONNECTING = 0;
    private static final int LOCAL_Y_CONNECTING = 0;
    private static final int LOCAL_X_CONNECTED = 70;
    private static final int LOCAL_Y_CONNECTED = 0;
    private SurfaceViewRenderer localRender;
    private SurfaceViewRenderer remoteRender;
    private PercentFrameLayout localRenderLayout;
    private PercentFrameLayout remoteRenderLayout;
    private boolean isVideo;
    /**
     * Set only by onConnect; it gates the compact preview layout and the fragment toggle.
     */
    private boolean iceConnected = false;
    CallFragment callFragment;

    @Override
    protected int getContentViewId() {
        return 0;
    }

    @Override
    protected int getFragmentContentId() {
        return 0;
    }

    @Override
    protected boolean registerEventBus() {
        return true;
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /*无标题、全屏、常亮属性*/
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // These flags keep the screen on and let the call appear over the lock screen and wake the
        // device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        /*装配主Activity视图R.layout/activity_video*/
        setContentView(R.layout.activity_video);
        localRender = (SurfaceViewRenderer) findViewById(R.id.local_video_view);
        // If the layout lacks this view, a detached renderer is created so that EtmRTS and the
        // calls below still get a non-null object; it is never added to the window.
        if (localRender == null) {
            localRender = new SurfaceViewRenderer(MainCallActivity.this);
            localRender.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        remoteRender = (SurfaceViewRenderer) findViewById(R.id.remote_video_view);
        if (remoteRender == null) {
            remoteRender = new SurfaceViewRenderer(MainCallActivity.this);
            remoteRender.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        localRenderLayout = (PercentFrameLayout) findViewById(R.id.local_video_layout);
        remoteRenderLayout = (PercentFrameLayout) findViewById(R.id.remote_video_layout);

        Intent intent = getIntent();
        // Missing extras fall back to video on, hardware codec on, OpenSL ES off, and zero for
        // sizes, frame rates and bitrates; the codec and caller strings may be null.
        boolean videoCall = intent.getBooleanExtra(EXTRA_VIDEO_CALL, true);
        int videowidth = intent.getIntExtra(EXTRA_VIDEO_WIDTH, 0);
        int videoHeight = intent.getIntExtra(EXTRA_VIDEO_HEIGHT, 0);
        int videofps = intent.getIntExtra(EXTRA_VIDEO_FPS, 0);
        int videobitrate = intent.getIntExtra(EXTRA_VIDEO_BITRATE, 0);
        String videoCodec = intent.getStringExtra(EXTRA_VIDEOCODEC);
        boolean hwCodec = intent.getBooleanExtra(EXTRA_HWCODEC_ENABLED, true);
        int audiobitrate = intent.getIntExtra(EXTRA_AUDIO_BITRATE, 0);
        String audioCodec = intent.getStringExtra(EXTRA_AUDIOCODEC);
        boolean opensles = intent.getBooleanExtra(EXTRA_OPENSLES_ENABLED, false);
        isVideo = intent.getBooleanExtra(EXTRA_VIDEO, true);
        String caller = intent.getStringExtra(EXTRA_CALLER);/*呼叫号码*/
        // Create media control module, use intent parameters effective
        et = new EtmRTS(localRender, remoteRender, this);

        // Draws the local surface above the remote one, because both are SurfaceViews sharing the
        // same area.
        localRender.setZOrderMediaOverlay(true);
        // iceConnected is still false here, so the preview starts at full size.
        updateVideoView();

        callFragment = new CallFragment();
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleCallControlFragmentVisibility();
            }
        };
        localRender.setOnClickListener(listener);
        remoteRender.setOnClickListener(listener);
        // The fragment reads ROOMID and VIDEO_CALL from these same extras in its onStart.
        callFragment.setArguments(intent.getExtras());
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        //Fragment submitted R.id.call_fragment_container
        ft.add(R.id.call_fragment_container, callFragment);
        ft.commit();

        Logger.d("主叫参数==>Caller", caller);
        // This runs after the fragment transaction is committed, but commits are applied
        // asynchronously, so the fragment may not be added yet when EtmRTS starts.
        et.init(this, videoCall, videowidth, videoHeight, videofps, videobitrate,
                videoCodec, hwCodec, audiobitrate, audioCodec, opensles, isVideo, caller);
        if (isVideo) {
            remoteRenderLayout.setVisibility(View.VISIBLE);
        } else {
            // Audio-only calls leave the remote layout untouched and show a fixed icon behind the
            // local renderer instead.
            Resources res = getApplicationContext().getResources();
            Drawable drawable = res.getDrawable(R.drawable.about_icon);
            localRender.setBackground(drawable);
        }
    }

    @Override
    public void onCreateSupportNavigateUpTaskStack(@NonNull TaskStackBuilder builder) {
        super.onCreateSupportNavigateUpTaskStack(builder);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    private void toggleCallControlFragmentVisibility() {
        // Taps are ignored before the connection is up or before the fragment is attached.
        if (!iceConnected || !callFragment.isAdded()) {
            return;
        }
        // Show/hide call control fragment
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (callFragment.isHidden()) {
            ft.show(callFragment);
        } else {
            ft.hide(callFragment);
        }
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
    }

    @Override
    public void onError(final String description) {
    }

    @Override
    public void onInitSuccess() {
    }

    @Override
    public void onConnect() {
        // Set before updateVideoView so that the posted layout pass sees the connected state.
        this.iceConnected = true;
        updateVideoView();
    }

    @Override
    public void onDisconnect() {
        // Renderers are nulled after release so that a later disconnectAndRelease skips them; the
        // remote renderer is released only for video calls.
        if (localRender != null) {
            localRender.release();
            localRender = null;
        }
        if (isVideo) {
            if (remoteRender != null) {
                remoteRender.release();
                remoteRender = null;
            }
        }
        finish();
    }

    private void updateVideoView() {
        // Posting to the UI thread lets EtmRTS callbacks call this from any thread. For a
        // connected video call, the remote view is placed at 0,0 with size 100x100 and the local
        // view at 70,0 with size 25x25. For an audio call, the local view is always at 0,0 with
        // size 100x100 and the remote layout is never touched.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isVideo) {
                    remoteRenderLayout.setPosition(REMOTE_X, REMOTE_Y, REMOTE_WIDTH, REMOTE_HEIGHT);
                    remoteRender.setMirror(false);
                    remoteRender.requestLayout();
                }

                if (isVideo) {
                    if (iceConnected) {
                        localRenderLayout.setPosition(
                                LOCAL_X_CONNECTED, LOCAL_Y_CONNECTED, LOCAL_WIDTH_CONNECTED, LOCAL_HEIGHT_CONNECTED);
                    } else {
                        localRenderLayout.setPosition(
                                LOCAL_X_CONNECTING, LOCAL_Y_CONNECTING, LOCAL_WIDTH_CONNECTING, LOCAL_HEIGHT_CONNECTING);
                    }
                } else {
                    localRenderLayout.setPosition(LOCAL_X_CONNECTING, LOCAL_Y_CONNECTING, LOCAL_WIDTH_CONNECTING, LOCAL_HEIGHT_CONNECTING);
                }
                // Only the local preview is mirrored; the remote stream is shown as received.
                localRender.setMirror(true);
                localRender.requestLayout();
            }
        });
    }

    @Override
    public void onCallHangUp() {
        disconnectAndRelease();
        finish();
    }

    private void disconnectAndRelease() {
        // Disconnects the engine first, then frees the renderers; destroying et is left to
        // onDestroy.
        if (et != null) {
            et.disconnect();
        }
        if (localRender != null) {
            localRender.release();
            localRender = null;
        }
        if (isVideo) {
            if (remoteRender != null) {
                remoteRender.release();
                remoteRender = null;
            }
        }

    }

    @Override
    protected void onDestroy() {
        if (et != null) {
            // On the hang-up and back-key paths, et.disconnect has already run by the time this
            // destroys the engine.
            et.destory();
        }
        super.onDestroy();
    }

    // Disconnect on BACK button.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key event is still passed to the superclass after finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            disconnectAndRelease();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCameraSwitch() {
        et.CameraSwitch();
    }

    @Override
    public void onCaptureFormatChange(int width, int height, int framerate) {
        et.CapterFormatChange(width, height, framerate);
    }

    @Override
    public void onClick(View v) {

    }

    // Helper functions.
    private void disconnectWithErrorMessage(final String errorMessage) {
        // The dialog is non-cancelable, so the user must press OK, which disconnects EtmRTS; the
        // activity itself is not finished here.
        new AlertDialog.Builder(this)
                .setTitle(getText(R.string.channel_error_title))
                .setMessage(errorMessage)
                .setCancelable(false)
                .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        et.disconnect();
                    }
                }).create().show();
    }

/**
 * Greenrobot EventBus by default also delivers events to handlers of their supertypes, so one
 * ETVideoEvent can reach both this method and onEvent(Object).
 */
public void onEvent(ETVideoEvent event) {
    finish();
}
    /**
     * Empty marker event, posted on EventBus just before a hang-up triggered by an EtEvent; it
     * carries no data.
     */
    public static class CallHangUpMusic {
    }

    public void onEvent(Object msgEvent) {
        if (msgEvent != null) {
            if (msgEvent instanceof VersionRbtUsrService.EtEvent) {
                Logger.e("MainCallActivity etEvent onCallHangup.");
                // Posted before onCallHangUp releases the media and finishes the activity.
                EventBus.getDefault().post(new CallHangUpMusic()); // 发送事件
                onCallHangUp();
            }  else if (msgEvent instanceof ETVideoEvent) {
                // Outcome by flags: local accept with answer accept hangs up; local accept without
                // answer accept sends the caller an answered notice and hangs up; no local accept
                // with answer accept sends a refused notice and keeps the call; neither flag set
                // hangs up.
                ETVideoEvent event = (ETVideoEvent) msgEvent;
                if (event.isLocalAccept()) {
                    if (event.isAnswerAccept()) {
                        onCallHangUp();
                    } else {
                        //给呼叫方发送:对方已接听

                        EtmrtsService.sendMessage(RbtUserApp.TELNUM, ETVideoEvent.callerTel, "对方已接听");
                        //取消视频通话
                        onCallHangUp();
                    }

                } else {
                    if (!event.isLocalAccept()) {
                        if (event.isAnswerAccept()) {
                            //给呼叫方发送取消:对方已拒绝
                            EtmrtsService.sendMessage(RbtUserApp.TELNUM, ETVideoEvent.callerTel, "对方已拒绝");

                        } else {
                            onCallHangUp();
                        }

                    }
                }
            }
        }
    }
}
