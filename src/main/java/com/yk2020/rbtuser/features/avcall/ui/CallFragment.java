/*
 * Shows the in-call control panel: a contact label, a mm:ss call timer and buttons that send text
 * commands to the remote side through EtmrtsService or hang up the call. The host activity must
 * implement CallEventsForFragment, which receives the hang-up request. The timer Runnable reposts
 * itself on the shared Handler every second, from onCreateView until onDestroy removes it. The
 * label is filled from the fragment arguments in onStart, after onCreateView has bound the views.
 */
package com.yk2020.rbtuser.features.avcall.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvevo.etmrts.service.EtmrtsService;
import com.yk2020.common.logger.Logger;
import com.yk2020.rbtuser.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Fragment for videoCall control.
 */
@SuppressLint("NewApi")
public class CallFragment extends Fragment implements View.OnClickListener{
    private TextView contactView;
    private View controlView;
    private CallEventsForFragment callEvents;
    int count;
    int recLen=0;
    TextView countUpText;
    /**
     * Created with the fragment, so it posts to the looper of the constructing thread; the timer's
     * runs and its removal both go through this one instance.
     */
    Handler handler = new Handler();

    /**
     * Each run adds one second and shows the total as mm:ss; the UTC zone keeps the local offset
     * from shifting the shown value. Hours are not shown, so 3661 seconds reads 01:01.
     */
    Runnable countUpRun = new Runnable(){
        SimpleDateFormat dateFormater = new SimpleDateFormat("mm:ss");
        {
            dateFormater.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        Date date = new Date(count * 1000);

        public void run(){
            count++;
            date.setTime(count * 1000);
            countUpText.setText(dateFormater.format(date));
            // Reposting from inside run keeps the ticks going until the callback is removed.
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Call control interface for container activity.
     */
    public interface CallEventsForFragment {

        void onCallHangUp();

        void onCameraSwitch();

        void onCaptureFormatChange(int width, int height, int framerate);
    }

    private boolean videoCallEnabled = true;

    @SuppressLint({"InlinedApi", "NewApi"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        controlView = inflater.inflate(R.layout.et_fragment_call, container, false);
        // Posted with a one second delay, so the first tick runs after countUpText is assigned
        // below.
        handler.postDelayed(countUpRun, 1000);
        // Create UI controls.
        contactView = (TextView) controlView.findViewById(R.id.contact_name_call);
        countUpText = (TextView) controlView.findViewById(R.id.countdown_text);
        controlView.findViewById(R.id.button_light).setOnClickListener(this);

        controlView.findViewById(R.id.upcontrol).setOnClickListener(this);
        controlView.findViewById(R.id.downcontrol).setOnClickListener(this);
        controlView.findViewById(R.id.button_call_disconnect).setOnClickListener(this);
        controlView.findViewById(R.id.buttons_call_container).setOnClickListener(this);
        controlView.findViewById(R.id.bt_back).setOnClickListener(this);

        return controlView;
    }

    private MediaPlayer music = null;

    private void PlayMusic(int phonering) {
        music = MediaPlayer.create(getActivity(), phonering);
        music.setLooping(true);
        music.start();
    }

    /*fragment初始化*/
    @Override
    public void onStart() {
        super.onStart();

        // The arguments are the host activity's intent extras, so these keys match its EXTRA_
        // constants; without arguments the label keeps its layout text.
        Bundle args = getArguments();
        if (args != null) {
            String contactName = args.getString("ROOMID");
            contactView.setText(contactName);

            videoCallEnabled = args.getBoolean("VIDEO_CALL", true);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement CallEventsForFragment.
        callEvents = (CallEventsForFragment) activity;

    }

    @Override
    public void onClick(View v) {
        // Views registered above but not listed here, such as the buttons container, do nothing
        // when tapped.
        switch (v.getId()) {
            case R.id.upcontrol:
                sendCtrlCmd("head_up");//云台上
                break;
            case R.id.downcontrol:
                sendCtrlCmd("head_down");//云台下
                break;
            case R.id.button_light:
               sendCtrlCmd("light");//拉灯
                break;
            case R.id.button_call_disconnect:
                // The call end is signalled through the service before the host tears down its
                // media and finishes.
                EtmrtsService.sendCallFinishSgl();
                callEvents.onCallHangUp();
                break;
            case R.id.bt_back:
                sendCtrlCmd("back");//返回
                break;
        }
    }
    private void sendCtrlCmd(String command){
        /*Send a control command to the remote side*/
        Logger.d("gaomh command ",command);
        EtmrtsService.sendMessage(EtmrtsService.getLocalNum(),EtmrtsService.getRemoteNum(),command);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, the self-reposting timer would keep running after the fragment is gone.
        handler.removeCallbacks(countUpRun);
    }
}
