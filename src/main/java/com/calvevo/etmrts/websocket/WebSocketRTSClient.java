/*
 * Implements the room signaling contract as JSON commands over a WebSocket. connectToRoom picks a
 * random client id and opens the socket; onOpen sends join, and the joined reply carries the
 * initiator flag, ICE servers and any offer and candidates already waiting, which become
 * SignalingParameters. Outgoing SDP, candidates and bye are wrapped in a send command and dropped
 * unless the room is CONNECTED. Apart from connectToRoom storing its parameters, the work of every
 * socket callback and public operation runs on the shared executor, so roomState, ws and clientId
 * change on one thread. disconnectFromRoom also stops that executor.
 */
package com.calvevo.etmrts.websocket;

import android.util.Log;

import com.calvevo.etmrts.manager.EtmRTSClient;
import com.calvevo.etmrts.util.LooperExecutor;

import de.tavendo.autobahn.WebSocket;
import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import java.net.URI;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * 通过 WebSocket 连接房间服务器（roomUrl 的 ws 形式加 /ws）：
 * 发 join 进入房间，先进入者为 initiator；offer/answer/candidate/bye 经服务器转给房间里的另一端。
 * 所有回调都在 executor 线程上执行。
 */
public class WebSocketRTSClient implements EtmRTSClient {
    private static final String TAG = "WebSocketRTSClient";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * NEW until the joined reply, CONNECTED after it, CLOSED after bye or disconnect, ERROR after
     * any reported error; in CLOSED or ERROR incoming room messages are ignored.
     */
    private enum ConnectionState {NEW, CONNECTED, CLOSED, ERROR}

    private final LooperExecutor executor;
    private final SignalingEvents events;
    private WebSocket ws;
    private ConnectionState roomState;
    private RoomConnectionParameters connectionParameters;
    private String clientId;
    /**
     * Taken from the joined reply; it decides which incoming SDP type is accepted.
     */
    private boolean initiator;

    public WebSocketRTSClient(SignalingEvents events, LooperExecutor executor) {
        this.events = events;
        this.executor = executor;
        roomState = ConnectionState.NEW;
    }

    private final WebSocket.WebSocketConnectionObserver observer = new WebSocket.WebSocketConnectionObserver() {
        @Override
        public void onOpen() {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    JSONObject json = new JSONObject();
                    jsonPut(json, "cmd", "join");
                    // connectionParameters was stored by connectToRoom before the connect task was
                    // posted, so it is set by the time the socket opens.
                    jsonPut(json, "roomid", connectionParameters.roomId);
                    jsonPut(json, "clientid", clientId);
                    ws.sendTextMessage(json.toString());
                }
            });
        }

        @Override
        public void onClose(final WebSocketCloseNotification code, final String reason) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "WebSocket closed: " + code + " " + reason);
                    ws = null;
                    // A close before the joined reply counts as a failed connection, and a close
                    // after joining is a normal channel close; in CLOSED or ERROR the close is
                    // only logged.
                    if (roomState == ConnectionState.NEW) {
                        reportError("房间连接失败: " + code + " " + reason);
                    } else if (roomState == ConnectionState.CONNECTED) {
                        roomState = ConnectionState.CLOSED;
                        events.onChannelClose();
                    }
                }
            });
        }

        @Override
        public void onTextMessage(final String payload) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    onRoomMessage(payload);
                }
            });
        }

        @Override
        public void onRawTextMessage(byte[] payload) {
        }

        @Override
        public void onBinaryMessage(byte[] payload) {
        }
    };

    @Override
    public void connectToRoom(RoomConnectionParameters connectionParameters) {
        this.connectionParameters = connectionParameters;
        // Starts the executor if needed. disconnectFromRoom stops it, and a stopped LooperExecutor
        // cannot start again, so each executor serves one connect and disconnect cycle.
        executor.requestStart();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                roomState = ConnectionState.NEW;
                // The id is a decimal string of a value from 0 to 99999999 with no padding; for
                // example, 4271 gives "4271".
                clientId = Integer.toString(RANDOM.nextInt(100000000));
                String url = WebSocketRTSClient.this.connectionParameters.roomUrl.replaceFirst("^http", "ws") + "/ws";
                Log.d(TAG, "Connect to room " + WebSocketRTSClient.this.connectionParameters.roomId + " at " + url);
                ws = new WebSocketConnection();
                try {
                    ws.connect(URI.create(url), observer);
                } catch (WebSocketException e) {
                    // A failed connect attempt moves straight to ERROR, so any close callback that
                    // follows raises no second event.
                    reportError("WebSocket connection error: " + e.getMessage());
                }
            }
        });
    }

    @Override
    public void disconnectFromRoom() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // bye is sent only while joined, since send would drop it otherwise. The state
                // then turns CLOSED, so the socket's later close callback raises no event.
                if (roomState == ConnectionState.CONNECTED) {
                    JSONObject json = new JSONObject();
                    jsonPut(json, "type", "bye");
                    send(json);
                }
                roomState = ConnectionState.CLOSED;
                if (ws != null) {
                    ws.disconnect();
                    ws = null;
                }
                // The quit is posted after this task, so any callback that arrives later is
                // dropped by execute with a warning.
                executor.requestStop();
            }
        });
    }

    @Override
    public void sendOfferSdp(final SessionDescription sdp) {
        sendSdp(sdp);
    }

    @Override
    public void sendAnswerSdp(final SessionDescription sdp) {
        sendSdp(sdp);
    }

    private void sendSdp(final SessionDescription sdp) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                // canonicalForm gives "offer" or "answer", the same strings onRoomMessage matches
                // on the receiving side.
                jsonPut(json, "type", sdp.type.canonicalForm());
                jsonPut(json, "sdp", sdp.description);
                send(json);
            }
        });
    }

    @Override
    public void sendLocalIceCandidate(final IceCandidate candidate) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                jsonPut(json, "type", "candidate");
                // label carries sdpMLineIndex and id carries sdpMid; toIceCandidate reads them
                // back under the same keys.
                jsonPut(json, "label", candidate.sdpMLineIndex);
                jsonPut(json, "id", candidate.sdpMid);
                jsonPut(json, "candidate", candidate.sdp);
                send(json);
            }
        });
    }

    // 经服务器转发给房间里的另一端
    private void send(JSONObject msg) {
        // Messages sent before joined or after a close or error are logged and dropped, not
        // queued.
        if (roomState != ConnectionState.CONNECTED || ws == null) {
            Log.w(TAG, "Room not connected, drop: " + msg);
            return;
        }
        JSONObject json = new JSONObject();
        jsonPut(json, "cmd", "send");
        // The server relays only the inner msg object to the other client in the room.
        jsonPut(json, "msg", msg);
        ws.sendTextMessage(json.toString());
    }

    private void onRoomMessage(String payload) {
        Log.d(TAG, "Room message: " + payload);
        // Messages after bye, disconnect or an error are ignored.
        if (roomState == ConnectionState.CLOSED || roomState == ConnectionState.ERROR) {
            return;
        }
        try {
            JSONObject json = new JSONObject(payload);
            String cmd = json.getString("cmd");
            if ("joined".equals(cmd)) {
                // A missing initiator field fails the whole joined reply through the JSONException
                // path below.
                initiator = json.getBoolean("initiator");
                List<PeerConnection.IceServer> iceServers = new ArrayList<PeerConnection.IceServer>();
                JSONArray servers = json.optJSONArray("iceservers");
                // The null check in the loop condition covers an absent iceservers array; username
                // and credential fall back to optString's default.
                for (int i = 0; servers != null && i < servers.length(); i++) {
                    JSONObject server = servers.getJSONObject(i);
                    iceServers.add(new PeerConnection.IceServer(server.getString("urls"),
                            server.optString("username"), server.optString("credential")));
                }
                SessionDescription offerSdp = null;
                List<IceCandidate> iceCandidates = null;
                JSONArray messages = json.optJSONArray("messages");
                // These are messages the server stored before this client joined. The last offer
                // wins, candidates are kept in order, and other types are skipped; both results
                // stay null when nothing matches.
                for (int i = 0; messages != null && i < messages.length(); i++) {
                    JSONObject msg = messages.getJSONObject(i);
                    String type = msg.getString("type");
                    if ("offer".equals(type)) {
                        offerSdp = new SessionDescription(SessionDescription.Type.OFFER, msg.getString("sdp"));
                    } else if ("candidate".equals(type)) {
                        if (iceCandidates == null) {
                            iceCandidates = new ArrayList<IceCandidate>();
                        }
                        iceCandidates.add(toIceCandidate(msg));
                    }
                }
                // The state becomes CONNECTED before the callback, so sends made from inside it
                // run inline on this thread and are not dropped.
                roomState = ConnectionState.CONNECTED;
                events.onConnectedToRoom(new SignalingParameters(iceServers, initiator, clientId, offerSdp, iceCandidates));
            } else if ("message".equals(cmd)) {
                JSONObject msg = json.getJSONObject("msg");
                String type = msg.getString("type");
                if ("candidate".equals(type)) {
                    events.onRemoteIceCandidate(toIceCandidate(msg));
                } else if ("answer".equals(type) || "offer".equals(type)) {
                    // An initiator accepts only answers and an answerer only offers. For example,
                    // initiator true with "answer" gives true == true and is delivered, while
                    // initiator false with "answer" is an error.
                    if (initiator == "answer".equals(type)) {
                        events.onRemoteDescription(new SessionDescription(
                                SessionDescription.Type.fromCanonicalForm(type), msg.getString("sdp")));
                    } else {
                        reportError("Received " + type + " as " + (initiator ? "initiator" : "answerer"));
                    }
                } else if ("bye".equals(type)) {
                    // A bye from the other side closes the channel without closing the socket;
                    // later messages are ignored.
                    roomState = ConnectionState.CLOSED;
                    events.onChannelClose();
                }
            } else if ("error".equals(cmd)) {
                reportError(json.optString("error"));
            }
        } catch (JSONException e) {
            // Any missing or mistyped field in a room message ends signaling with an error.
            reportError("Room message JSON parsing error: " + e.toString());
        }
    }

    private static IceCandidate toIceCandidate(JSONObject msg) throws JSONException {
        return new IceCandidate(msg.getString("id"), msg.getInt("label"), msg.getString("candidate"));
    }

    private void reportError(final String errorMessage) {
        Log.e(TAG, errorMessage);
        // Only the first error is delivered; afterwards onRoomMessage ignores input and onClose
        // raises nothing.
        if (roomState != ConnectionState.ERROR) {
            roomState = ConnectionState.ERROR;
            events.onChannelError(errorMessage);
        }
    }

    private static void jsonPut(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // Wraps the checked exception so call sites need no try blocks.
            throw new RuntimeException(e);
        }
    }
}
