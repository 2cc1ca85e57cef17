/*
 * Background service that binds to EtmrtsService, registers itself as its callback, and turns
 * signalling events into screens, toasts and EventBus posts. A start intent with AV_CALL_ACTION
 * passes the given number to sendCallSingal. A start intent with SEND_MSG_ACTION sends a message
 * from the local number. An incoming call opens UniDialogActivity and keeps the caller in callerId
 * and callerVideo until an ETVideoEvent for a local accept arrives, which then opens
 * MainCallActivity. An accepted outgoing call opens the same call screen with the local number as
 * its room.
 */
package com.yk2020.rbtuser.main.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.calvevo.etmrts.service.EtmrtsService;
import com.yk2020.common.logger.Logger;
import com.yk2020.rbtuser.features.avcall.event.ETVideoEvent;
import com.yk2020.rbtuser.features.avcall.ui.MainCallActivity;
import com.yk2020.rbtuser.main.activity.UniDialogActivity;
import com.yk2020.rbtuser.main.activity.UniDialogCallActivity;
import com.yk2020.rbtuser.main.event.RefuseCallEvent;

import de.greenrobot.event.EventBus;
import de.tavendo.autobahn.WebSocket.WebSocketConnectionObserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 视频通话信令的监听者：绑定 EtmrtsService 并接收其回调，打开呼叫、来电、通话页面；
 * 处理成员页/SOS 列表发来的呼叫（com.yk2020.av_call_action）和留言（com.yk2020.send_msg_action）。
 */
public class VersionRbtUsrService extends Service implements EtmrtsService.Callback {
    /**
     * Actions and extras read by onStartCommand: EXTRA_ANSWER_ID carries the other party's number
     * for both actions, and EXTRA_MSG_ID carries the message text.
     */
    public static final String AV_CALL_ACTION = "com.yk2020.av_call_action";
    public static final String SEND_MSG_ACTION = "com.yk2020.send_msg_action";
    public static final String EXTRA_ANSWER_ID = "com.yk2020.answer_id";
    public static final String EXTRA_MSG_ID = "com.yk2020.msg_id";

    /**
     * Public and static, so it can be read without a service instance; it is set on each
     * AV_CALL_ACTION and never reset in this class.
     */
    public static String answerId;

    /**
     * Set by onCaller and cleared once the call screen opens or the caller hangs up, so an accept
     * event with no pending caller does nothing.
     */
    private String callerId;   // 来电号码
    /**
     * True only when the call's type field is exactly videocall; any other type opens the call as
     * voice.
     */
    private boolean callerVideo = true;   // 来电是视频还是语音
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** 对方在通话中挂断 */
    public static class EtEvent {
    }

    /** 对方已接听 */
    public static class AnswerEvent {
    }

    /** 收到机器人消息，刷新消息列表 */
    public static class SosRefresh {
    }

    /**
     * Once bound, registers this service as EtmrtsService's callback; a binder of any other type
     * is ignored, and then no callbacks arrive.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof EtmrtsService.EtmrtsBinder) {
                ((EtmrtsService.EtmrtsBinder) service).getEtmrtsService().setEvents(VersionRbtUsrService.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; it only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // BIND_AUTO_CREATE creates EtmrtsService if needed; callbacks start only after
        // onServiceConnected has run.
        bindService(new Intent(this, EtmrtsService.class), connection, Context.BIND_AUTO_CREATE);
        // Lets onEvent(ETVideoEvent) receive accept events; onDestroy unregisters before
        // unbinding.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, or an unknown action does nothing but still
        // returns START_STICKY.
        if (intent != null && AV_CALL_ACTION.equals(intent.getAction())) {
            answerId = intent.getStringExtra(EXTRA_ANSWER_ID);
            Logger.d("呼叫 " + answerId);
            EtmrtsService.sendCallSingal(answerId);
        } else if (intent != null && SEND_MSG_ACTION.equals(intent.getAction())) {
            String receiver = intent.getStringExtra(EXTRA_ANSWER_ID);
            String msg = intent.getStringExtra(EXTRA_MSG_ID);
            // The sender is the local number from EtmrtsService; the toast is shown right after
            // the call returns, whatever its outcome.
            EtmrtsService.sendMessage(EtmrtsService.getLocalNum(), receiver, msg);
            toast("留言已发送");
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unbindService(connection);
    }

    // 本端接听来电后进入通话
    public void onEvent(ETVideoEvent event) {
        // A call opens only if a caller is pending, and clearing callerId afterwards keeps a
        // repeated accept event from opening a second call screen.
        if (event.isLocalAccept() && callerId != null) {
            startCall(callerId, callerVideo, callerId);
            callerId = null;
        }
    }

    /**
     * Starting from a service needs FLAG_ACTIVITY_NEW_TASK. remote becomes the room id, so for an
     * incoming call both the caller and the room are the caller's number.
     */
    private void startCall(String caller, boolean isVideo, String remote) {
        Intent intent = new Intent(this, MainCallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(MainCallActivity.EXTRA_CALLER, caller);
        intent.putExtra(MainCallActivity.EXTRA_VIDEO, isVideo);
        intent.putExtra(MainCallActivity.EXTRA_ROOMID, remote);
        startActivity(intent);
    }

    // 信令回调可能不在主线程
    private void toast(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(VersionRbtUsrService.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ---------------- EtmrtsService.Callback ----------------
    @Override
    public void onLoginin(boolean success) {
        Logger.d("Etmrts login " + success);
    }

    @Override
    public void onMessage(String message) {
        Logger.d("Etmrts message " + message);
        // Only this exact text counts as a hang-up during the call; every other message posts
        // SosRefresh.
        if ("通话中挂断".equals(message)) {
            EventBus.getDefault().post(new EtEvent());
        } else {
            EventBus.getDefault().post(new SosRefresh());
        }
    }

    @Override
    public void onQueryState(ArrayList<EtmrtsService.QueryState> data) {
        Logger.d("Etmrts query " + data.size());
    }

    @Override
    public void onCaller(String message) {
        // Expects JSON with caller and type fields; if either is missing, the exception is printed
        // and no dialog opens.
        try {
            JSONObject json = new JSONObject(message);
            callerId = json.getString("caller");
            callerVideo = "videocall".equals(json.getString("type"));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // 回复接听/拒绝时的对方号码
        EtmrtsService.setRemoteNum(callerId);
        ETVideoEvent.callerTel = callerId;
        // Opens the incoming-call dialog with the caller's number; the call screen itself opens
        // later, from onEvent.
        Intent intent = new Intent(this, UniDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(UniDialogActivity.CALLER_ID_KEY, callerId);
        startActivity(intent);
    }

    @Override
    public void onAnswerFree() {
        Intent intent = new Intent(this, UniDialogCallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onAnswerBusy() {
        toast("对方忙，请稍后再拨");
    }

    @Override
    public void onAnswerOffline() {
        toast("对方不在线");
    }

    @Override
    public void onAnswerDisabled() {
        toast("对方无法接听");
    }

    @Override
    public void onAnswerRefuse(String receiver) {
        toast("对方已拒绝");
        // Screens subscribed on EventBus learn of the refusal through RefuseCallEvent.
        EventBus.getDefault().post(new RefuseCallEvent());
    }

    @Override
    public void onAnswerAccept(String receiver) {
        // AnswerEvent is posted before the call screen opens, and an outgoing call always opens
        // with isVideo true.
        EventBus.getDefault().post(new AnswerEvent());
        // 主叫方的房间记在本机号码下
        startCall(EtmrtsService.getLocalNum(), true, EtmrtsService.getRemoteNum());
    }

    @Override
    public void onCallerHangup(String sender) {
        toast("对方已挂断");
        // Clearing callerId means a later accept event for this call opens nothing.
        callerId = null;
        EventBus.getDefault().post(new EtEvent());
    }

    @Override
    public void onReconnet(WebSocketConnectionObserver.WebSocketCloseNotification code, String reason) {
        Logger.d("Etmrts closed " + code + " " + reason);
    }
}
