/*
 * An Android service that holds one websocket connection to a call-signaling server, kept in
 * static fields, so other code can log in, place calls, query users and send commands through
 * static methods without binding. onCreate must run before any static method that uses clients.
 * Text from the server is parsed in onMessage and dispatched by its "type" field to the Callback
 * set through the binder's service and setEvents. A successful login turns on a repeating ping and
 * allows automatic reconnects. onClose and connectivity changes schedule a reconnect that connects
 * and logs in again with the stored credentials. Room ids for outgoing and incoming calls are
 * stored in roomList keyed by caller, where EtmRTS reads and clears them.
 */
package com.calvevo.etmrts.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.calvevo.etmrts.util.NetUtil;

import de.tavendo.autobahn.WebSocket.WebSocketConnectionObserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EtmrtsService extends Service {
    private static final String TAG = "EtmrtsService";
    /**
     * Created in onCreate; the static call, login and message methods dereference it, so the
     * service must exist first.
     */
    private static WebSocketClinets clients;
    private Callback events;
    private static String remoteNum;
    private static String localNum;
    /**
     * Kept in memory so that onReconnect can log in again.
     */
    private static String password;
    private static String roomID;
    /**
     * Maps caller id to room id. It is written by call, VoiceCall, sendCallSingal and incoming
     * call messages, and read and cleared by EtmRTS.init. A newer call by the same caller
     * overwrites the entry.
     */
    private static HashMap<String, String> roomList = new HashMap<String, String>();
    private static final SecureRandom ROOM_RANDOM = new SecureRandom();
    Handler handler = new Handler();
    NetBroadcastReceiver receiver;
    /**
     * True only after a successful login response; cleared by a failed login and by disconnect. It
     * gates both the ping loop and reconnect scheduling.
     */
    static boolean shouldReconnect = false;
    /**
     * Last known connectivity. Set in onCreate and changed only by NetBroadcastReceiver when the
     * state actually flips.
     */
    boolean isNetConnect = false;

    Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            onReconnect();
        }
    };
    /**
     * Both intervals are in milliseconds, so a reconnect or ping fires 10 seconds after it is
     * posted.
     */
    private int reconnectInterval = 10000;
    private  int pingInterval = 10000;

    /**
     * Reposts itself every pingInterval while shouldReconnect holds. It stops at the first tick
     * after the flag clears, or when removeCallbacks cancels it.
     */
    Runnable pingRunnable = new Runnable() {
        @Override
        public void run() {
            if(shouldReconnect){
                clients.sendPingMessage();
                handler.postDelayed(this, pingInterval);
            }
        }
    };



    public interface Callback {
        void onLoginin(boolean success);
        void onMessage(String message);
        void onQueryState(ArrayList<QueryState> data);
        void onCaller(String message);
        void onAnswerFree();
        void onAnswerBusy();
        void onAnswerOffline();
        void onAnswerDisabled();
        void onAnswerRefuse(String receiver);
        void onAnswerAccept(String receiver);
        void onCallerHangup(String sender);
        void onReconnet(WebSocketConnectionObserver.WebSocketCloseNotification code, String reason);
    }


    public static final class OnlineStatus {
        public static final String ONLINE = "online";
        public static final String OFFLINE = "offline";
        public static final String DISABLED = "disable";
    }



    public static final class CallStatus {
        public static final String FREE = "free";
        public static final String BUSY = "busy";
        public static final String OTHER = "other";
    }

    public static final class QueryState{
        public String userId;
        public String onlineStatus;
        public String callStatus;
    }


    public static String getLocalNum() {
        return localNum;
    }

    public static String getRemoteNum() {
        return remoteNum;
    }


    public static void setLocalNum(String localNum) {
        EtmrtsService.localNum = localNum;
    }


    public static void setRemoteNum(String remoteNum) {
        EtmrtsService.remoteNum = remoteNum;
    }

    public static String getRoomID() {
        return roomID;
    }

    public static HashMap<String, String> getRoomList() {
        return roomList;
    }

    public static void conncet() {
        clients.connectToServer();
    }

    /**
     * Clears shouldReconnect before closing, so the resulting onClose does not schedule a
     * reconnect.
     */
    public static void disconnect() {
        shouldReconnect = false;
        clients.disconnect();
    }

    /**
     * Stores the credentials before sending them, so onReconnect can repeat the login.
     */
    public static void login(String username, String pwd) {
        localNum = username;
        password = pwd;
        clients.login(localNum, password);
    }

    public static void queryState(String userId, List<String> queryUserIds) {
        clients.queryState(userId, queryUserIds);
    }

    /**
     * The room id is the caller, then the current time in ms, then a random number in 0..99999999
     * with no zero padding. For example, caller "a", times 5 and random 42 give "a542". It is
     * stored under the caller for EtmRTS.init.
     */
    public static void call(String answer, String caller) {
        long times = System.currentTimeMillis();
        String random = Integer.toString(ROOM_RANDOM.nextInt(100000000));//取随机数
        EtmrtsService.roomID = caller + String.valueOf(times) + random;
        Log.e(TAG, " call roomID:" + roomID + "  : " + roomList.size());
        roomList.put(caller, roomID);
        clients.Caller(roomID, answer, caller);
    }



    /**
     * Builds and stores the room id the same way as call, but sends it through the client's
     * VoiceCall request.
     */
    public static void VoiceCall(String answer, String caller) {
        long times = System.currentTimeMillis();
        String random = Integer.toString(ROOM_RANDOM.nextInt(100000000));//取随机数
        EtmrtsService.roomID = caller + String.valueOf(times) + random;
        Log.e(TAG, " VoiceCall roomID:" + roomID + "  : " + roomList.size());
        roomList.put(caller, roomID);
        clients.VoiceCall(roomID, answer, caller);
    }





    /**
     * Uses localNum as the caller and remembers answer as remoteNum, so the later accept, refuse
     * and hang-up senders address that peer.
     */
    public static void sendCallSingal(String answer) {
        EtmrtsService.remoteNum = answer;
        long times = System.currentTimeMillis();
        String random = Integer.toString(ROOM_RANDOM.nextInt(100000000));//取随机数
        EtmrtsService.roomID = localNum + String.valueOf(times) + random;
        Log.e(TAG, " call roomID:" + roomID + "  : " + roomList.size());
        roomList.put(localNum, roomID);
        clients.Caller(roomID, answer, localNum);


    }

    /**
     * Sends the accept text that the peer's onMessage maps to onAnswerAccept; remoteNum is kept
     * for the call.
     */
    public static void sendAcptSgl() {
        sendMessage(localNum, remoteNum, "对方已接听");
    }

    /**
     * Sends the refuse text that the peer maps to onAnswerRefuse, then forgets the peer.
     */
    public static void sendRefzSgl() {
        sendMessage(localNum, remoteNum, "对方已拒绝");
        remoteNum = null;
    }

    /**
     * This in-call hang-up text is not among the texts onMessage matches, so the receiver gets it
     * through onMessage(cmdcontent).
     */
    public static void sendCallFinishSgl() {
        sendMessage(localNum, remoteNum, "通话中挂断");
        remoteNum = null;
    }

    /**
     * Sends the text that the peer maps to onCallerHangup, then forgets the peer.
     */
    public static void sendHungUpSgl() {
        sendMessage(localNum, remoteNum, "主叫方主动拒绝");
        remoteNum = null;
    }

    public static void sendSosCallSgl() {

    }

    public static void sendMessage(String sender, String receiver, String msg) {
        clients.SendMsg(sender, receiver, msg);
    }

    /**
     * Run by reconnectRunnable: reopens the socket and logs in again with the credentials stored
     * by login.
     */
    public static void onReconnect() {

        conncet();

        login(localNum, password);

    }


    /**
     * Must be set before messages arrive, because onMessage calls events without a null check;
     * only onClose checks it.
     */
    public void setEvents(Callback events) {
        this.events = events;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new EtmrtsBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    /**
     * Connectivity is read before the receiver is registered, so the receiver's first broadcast is
     * compared against a real value.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        isNetConnect= NetUtil.isNetConnect(this);
        registerNetReceiver();
        clients = new WebSocketClinets(this);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }


    /**
     * Only cancels pending reconnect and ping tasks; the websocket itself is not closed here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterNetReceiver();
        handler.removeCallbacks(reconnectRunnable);
        handler.removeCallbacks(pingRunnable);

        Log.d(TAG, "destory");
    }

    /**
     * Malformed JSON is printed and the message dropped. A failed login clears localNum, and a
     * successful one starts the ping loop.
     */
    public void onMessage(String message) {
        Log.d(TAG, "onMessage msg=" + message);
        try {
            JSONObject json = new JSONObject(message);
            String type = json.getString("type");
            if ("logininfo".endsWith(type)) {
                boolean success = json.getBoolean("success");
               shouldReconnect = success;
                if(success){
                    handler.postDelayed(pingRunnable, pingInterval);
                }
                else {
                    localNum = null;
                }

                events.onLoginin(success);
            } else if ("cmdinfo".endsWith(type)) {
                String cmdcontent = json.getString("cmdcontent");


                // The three matched texts are the ones sent by sendRefzSgl, sendAcptSgl and
                // sendHungUpSgl; any other command text goes to onMessage.
                if ("对方已拒绝".equals(cmdcontent)) {
                    String receiver = json.getString("receiver");
                    events.onAnswerRefuse(receiver);
                } else if ("对方已接听".equals(cmdcontent)) {
                    String receiver = json.getString("receiver");
                    events.onAnswerAccept(receiver);
                } else if ("主叫方主动拒绝".equals(cmdcontent)) {
                    String sender = json.getString("sender");
                    events.onCallerHangup(sender);
                }

                else {
                    events.onMessage(cmdcontent);
                }
            } else if ("queryinfo".endsWith(type)) {
                // "data" is read as a string and parsed again as a JSON array of userid,
                // onlinestatus and callstatus entries.
                String content = json.getString("data");
                Log.e(TAG, "queryinfo  content=" + content);
                JSONArray array = new JSONArray(content);
                ArrayList<QueryState> list = new ArrayList<QueryState>();
                for (int i = 0; i < array.length(); i++) {
                    QueryState state = new QueryState();
                    JSONObject object = array.getJSONObject(i);
                    state.userId = object.getString("userid");
                    state.onlineStatus = object.getString("onlinestatus");
                    state.callStatus = object.getString("callstatus");
                    list.add(state);
                }
                events.onQueryState(list);
            } else if ("videocall".endsWith(type) || "voicecall".endsWith(type)) {
                // An incoming call replaces the current roomID and records the room under the
                // caller, so EtmRTS.init with that caller joins it.
                EtmrtsService.roomID = json.getString("room");
                String caller = json.getString("caller");
                Log.e(TAG, " videocalls roomID:" + roomID);
                roomList.put(caller, roomID);
                events.onCaller(message);
            } else if ("videocallresp".endsWith(type) || "voicecallresp".endsWith(type)) {
                String answer = json.getString("answer");
                String onlinestatus = json.getString("onlinestatus");
                String callstatus = json.getString("callstatus");

                // For an online peer, only busy and free produce callbacks; any other callstatus,
                // such as CallStatus.OTHER, is ignored, as is an unknown onlinestatus.
                if (OnlineStatus.ONLINE.equals(onlinestatus)) {
                    if (callstatus.equals(CallStatus.BUSY)) {
                        events.onAnswerBusy();
                    } else if (callstatus.equals(CallStatus.FREE)) {

                        events.onAnswerFree();
                    }
                } else if (OnlineStatus.OFFLINE.equals(onlinestatus)) {
                    events.onAnswerOffline();
                } else if (OnlineStatus.DISABLED.equals(onlinestatus)) {

                    events.onAnswerDisabled();
                }
            } else if ("serverinfo".endsWith(type)){

            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Pending ping and reconnect tasks are cancelled first, so at most one reconnect is ever
     * queued. Only cannot-connect and connection-lost closes reconnect, and only when the network
     * is up and a login succeeded; other close codes just notify.
     */
    public void onClose(WebSocketConnectionObserver.WebSocketCloseNotification code, String reason) {
        handler.removeCallbacks(reconnectRunnable);
        handler.removeCallbacks(pingRunnable);
        if (events != null) {
            events.onReconnet(code, reason);
        }
        if ((code == WebSocketConnectionObserver.WebSocketCloseNotification.CANNOT_CONNECT
                || code == WebSocketConnectionObserver.WebSocketCloseNotification.CONNECTION_LOST) ) {
            if(isNetConnect && shouldReconnect) {
                handler.postDelayed(reconnectRunnable, reconnectInterval);
            }
        }
    }


    /**
     * Registered dynamically for connectivity broadcasts and unregistered in onDestroy.
     */
    private void registerNetReceiver(){

        receiver = new NetBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver,filter);
    }

    private void unRegisterNetReceiver(){
        if(receiver != null){
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Acts only when connectivity really changes. Any change cancels the ping loop, which restarts
     * only after the next successful login response. Regaining the network while logged in
     * schedules a reconnect after reconnectInterval.
     */
    public class NetBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
               boolean connect = NetUtil.isNetConnect(EtmrtsService.this);
                if(isNetConnect != connect){
                    isNetConnect = connect;
                    Log.e(TAG,"NetBroadcastReceiver"+ isNetConnect);
                    handler.removeCallbacks(reconnectRunnable);
                    handler.removeCallbacks(pingRunnable);
                    if(isNetConnect && shouldReconnect) {
                        handler.postDelayed(reconnectRunnable, reconnectInterval);
                    }
                }
            }
        }
    }

    /**
     * Lets a bound client get the service instance, for example to call setEvents.
     */
    public class EtmrtsBinder extends Binder {
        public EtmrtsService getEtmrtsService() {
            return EtmrtsService.this;
        }

    }
}
