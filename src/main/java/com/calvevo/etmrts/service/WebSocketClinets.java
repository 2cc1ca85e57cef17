/*
 * Wraps one Autobahn WebSocket connection to a fixed secure endpoint and turns application
 * requests (login, state queries, video and voice calls, command messages) into JSON text frames.
 * connectToServer creates the connection and registers the observer. The observer records whether
 * the socket is open and passes incoming text and close events to the EtmrtsService given at
 * construction. Each send method builds a JSONObject with a "type" field, serialises it and hands
 * it to sendMessage. Sends are meant to follow connectToServer; after a close the socket reference
 * is cleared, so sends do nothing until the next connect.
 */
package com.calvevo.etmrts.service;

import de.tavendo.autobahn.WebSocket;
import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;

import java.net.URI;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketClinets {
    private final static String TAG = "WebSocketClinets";

    /**
     * Set true by onOpen and false by onClose; connectToServer creates a new connection only while
     * it is false.
     */
    boolean mIsConnected;
    String mDesName;

    /**
     * Null until connectToServer runs and again after onClose; every send and disconnect checks it
     * for null first.
     */
    private WebSocket webSocket = null;
    private EtmrtsService service;
    /**
     * Socket library callback: text frames and close notifications go to service, while raw and
     * binary frames are ignored.
     */
    WebSocket.WebSocketConnectionObserver observer = new WebSocket.WebSocketConnectionObserver() {
        @Override
        public void onOpen() {
            mIsConnected = true;
        }

        @Override
        public void onClose(WebSocketCloseNotification code, String reason) {
            mIsConnected = false;
            // Clearing the reference turns later sends and disconnect into no-ops and lets
            // connectToServer build a fresh connection.
            webSocket = null;
            service.onClose(code,reason);
        }

        @Override
        public void onTextMessage(String payload) {
            service.onMessage(payload);
        }

        @Override
        public void onRawTextMessage(byte[] payload) {

        }

        @Override
        public void onBinaryMessage(byte[] payload) {

        }
    };

    public WebSocketClinets(EtmrtsService ser){
        service = ser;
        mIsConnected = false;
        mDesName = "";
    }

    /**
     * Returns false only if connect throws WebSocketException; true means the attempt was started
     * or the socket was already open, with the open itself reported later through onOpen.
     */
    public boolean connectToServer(){
        if (!mIsConnected){
            webSocket = new WebSocketConnection();
            try {
                URI uri = URI.create("wss://video-server.example:8283");
                webSocket.connect(uri, observer);
            } catch (WebSocketException e){
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    public boolean Login(String strName,String strPwd){
        return true;
    }

    /**
     * Does nothing if no connection was created or onClose has already cleared it.
     */
    public void disconnect(){
        if (webSocket != null){
            webSocket.disconnect();
        }
    }

    /**
     * Sends a text message over the socket; the first argument is not used.
     *
     * @param type  unused
     * @param msg	消息内容
     */
    private void sendMessage(String type, String msg){
        if (webSocket != null){
            webSocket.sendTextMessage(msg);
        }
    }

    public void sendPingMessage(){
        if (webSocket != null){
            webSocket.sendPingMessage();
        }
    }

    /**
     * The password is sent in the "token" field next to "userid"; JSON errors are only printed, so
     * the caller gets no failure signal.
     */
    public void login(String username, String pwd){
        try {
            JSONObject object = new JSONObject();
            object.put("type","login");
            object.put("token",pwd);
            object.put("userid",username);
            sendMessage("msg",object.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The list becomes a JSON array under "data", e.g. user "a" with names [b, c] gives type
     * "query", userid "a", data ["b","c"].
     */
    public void queryState(String userName,List<String> name){
        try {
            JSONObject object = new JSONObject();
            JSONArray array = new JSONArray(name);
            object.put("type","query");
            object.put("userid",userName);
            object.put("data",array);
            sendMessage("msg",object.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same fields as VoiceCall (caller, answer, room) and differs only in the type
     * "videocall".
     */
    public void Caller(String roomID, String answer, String  caller){
        try {
            JSONObject object = new JSONObject();
            object.put("type","videocall");
            object.put("caller",caller);
            object.put("answer",answer);
            object.put("room",roomID);
            sendMessage("msg",object.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void VoiceCall(String roomID, String answer, String  caller){
        try {
            JSONObject object = new JSONObject();
            object.put("type","voicecall");
            object.put("caller",caller);
            object.put("answer",answer);
            object.put("room",roomID);
            sendMessage("msg",object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends a "cmdinfo" message whose sender, receiver and cmdcontent come straight from the
     * arguments.
     */
    public void  SendMsg(String sendName, String desName, String msg){
        try {
            JSONObject object = new JSONObject();
            object.put("type","cmdinfo");
            object.put("sender",sendName);
            object.put("receiver",desName);
            object.put("cmdcontent",msg);
            sendMessage("msg",object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
