// Stand-in for the app's call-signalling and room servers (servers that can't be had here), beside BackendServer.
package com.yk2020.rbtuser.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.internal.ws.RealWebSocket;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the call servers: the call-control socket (path "/": login, query, videocall/voicecall answered with
 * videocallresp, cmdinfo relayed to its receiver) and the room server (path "/ws": join two peers, relay offer,
 * answer, candidates and bye). Calls the BackendServer's checkPassword for logins.
 */
public class SignalServer {
    private static final String[] CALL_ENDS = {"对方已拒绝", "主叫方主动拒绝", "通话中挂断"};

    private final Map<String, WebSocket> online = new HashMap<>();
    private final Map<String, String> inCall = new HashMap<>();   // user -> the other side of a call being set up or held
    private final Map<String, Room> rooms = new HashMap<>();

    private static class Room {
        final List<WebSocket> peers = new ArrayList<>();
        JsonArray stored = new JsonArray();   // messages sent while alone, handed to the next joiner
    }

    public MockResponse upgrade(RecordedRequest request, BackendServer server) {
        String path = request.getPath() == null ? "/" : request.getPath();
        return new MockResponse().withWebSocketUpgrade(path.startsWith("/ws") ? new RoomPeer() : new CallPeer(server));
    }

    /** Drops a logged-in user's call-control socket abruptly, as a lost connection; false if not online. */
    public synchronized boolean drop(String userid) {
        WebSocket ws = online.remove(userid);
        if (ws == null) return false;
        try {   // the server side has no call to cancel: close the socket under it, with no close frame
            Field f = ws.getClass().getDeclaredField("streams");
            f.setAccessible(true);
            ((RealWebSocket.Streams) f.get(ws)).sink.close();
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    public synchronized boolean isOnline(String userid) {
        return online.containsKey(userid);
    }

    /** Peers in a room now. */
    public synchronized int peers(String roomId) {
        Room r = rooms.get(roomId);
        return r == null ? 0 : r.peers.size();
    }

    private static JsonObject msg(String type) {
        JsonObject j = new JsonObject();
        j.addProperty("type", type);
        return j;
    }

    private static String str(JsonObject j, String k) {
        JsonElement e = j.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private void endCall(String user) {
        String other = inCall.remove(user);
        if (other != null && user.equals(inCall.get(other))) inCall.remove(other);
    }

    private class CallPeer extends WebSocketListener {
        private final BackendServer server;
        private String userid;

        CallPeer(BackendServer server) {
            this.server = server;
        }

        @Override
        public void onMessage(WebSocket ws, String text) {
            JsonObject j = JsonParser.parseString(text).getAsJsonObject();
            String type = str(j, "type");
            if ("login".equals(type)) {
                boolean ok = server.checkPassword(str(j, "userid"), str(j, "token"));
                synchronized (SignalServer.this) {
                    if (ok) {
                        userid = str(j, "userid");
                        WebSocket old = online.put(userid, ws);
                        if (old != null && old != ws) old.close(1000, "logged in elsewhere");
                    }
                }
                JsonObject r = msg("logininfo");
                r.addProperty("success", ok);
                ws.send(r.toString());
                return;
            }
            synchronized (SignalServer.this) {
                if (userid == null || online.get(userid) != ws) return;   // not logged in
                if ("query".equals(type)) {
                    JsonArray data = new JsonArray();
                    for (JsonElement id : j.getAsJsonArray("data")) {
                        JsonObject s = new JsonObject();
                        s.addProperty("userid", id.getAsString());
                        s.addProperty("onlinestatus", online.containsKey(id.getAsString()) ? "online" : "offline");
                        s.addProperty("callstatus", inCall.containsKey(id.getAsString()) ? "busy" : "free");
                        data.add(s);
                    }
                    JsonObject r = msg("queryinfo");
                    r.add("data", data);
                    ws.send(r.toString());
                } else if ("videocall".equals(type) || "voicecall".equals(type)) {
                    String answer = str(j, "answer");
                    WebSocket callee = answer == null ? null : online.get(answer);
                    JsonObject r = msg(type + "resp");
                    r.addProperty("answer", answer);
                    r.addProperty("onlinestatus", callee == null ? "offline" : "online");
                    r.addProperty("callstatus", callee == null ? "other"
                            : inCall.containsKey(answer) || inCall.containsKey(userid) ? "busy" : "free");
                    if ("free".equals(str(r, "callstatus"))) {
                        j.addProperty("caller", userid);
                        inCall.put(userid, answer);
                        inCall.put(answer, userid);
                        callee.send(j.toString());
                    }
                    ws.send(r.toString());
                } else if ("cmdinfo".equals(type)) {
                    String receiver = str(j, "receiver");
                    String content = str(j, "cmdcontent");
                    for (String end : CALL_ENDS) if (end.equals(content)) endCall(userid);
                    WebSocket to = receiver == null ? null : online.get(receiver);
                    if (to != null) to.send(j.toString());
                }
            }
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(1000, null);
            gone(ws);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, okhttp3.Response response) {
            gone(ws);
        }

        private void gone(WebSocket ws) {
            synchronized (SignalServer.this) {
                if (userid != null && online.get(userid) == ws) {
                    online.remove(userid);
                    endCall(userid);
                }
            }
        }
    }

    private class RoomPeer extends WebSocketListener {
        private Room room;

        @Override
        public void onMessage(WebSocket ws, String text) {
            JsonObject j = JsonParser.parseString(text).getAsJsonObject();
            String cmd = str(j, "cmd");
            synchronized (SignalServer.this) {
                if ("join".equals(cmd) && room == null) {
                    Room r = rooms.computeIfAbsent(String.valueOf(str(j, "roomid")), k -> new Room());
                    JsonObject reply = new JsonObject();
                    if (r.peers.size() >= 2) {
                        reply.addProperty("cmd", "error");
                        reply.addProperty("error", "room full");
                        ws.send(reply.toString());
                        return;
                    }
                    room = r;
                    r.peers.add(ws);
                    reply.addProperty("cmd", "joined");
                    reply.addProperty("initiator", r.peers.size() == 1);
                    JsonArray ice = new JsonArray();
                    JsonObject stun = new JsonObject();
                    stun.addProperty("urls", "stun:127.0.0.1:3478");
                    ice.add(stun);
                    reply.add("iceservers", ice);
                    reply.add("messages", r.stored);
                    r.stored = new JsonArray();
                    ws.send(reply.toString());
                } else if ("send".equals(cmd) && room != null) {
                    relay(ws, j.getAsJsonObject("msg"));
                }
            }
        }

        /** To the other peer of the room, or kept for the next joiner. */
        private void relay(WebSocket from, JsonObject m) {
            for (WebSocket p : room.peers) {
                if (p != from) {
                    JsonObject out = new JsonObject();
                    out.addProperty("cmd", "message");
                    out.add("msg", m);
                    p.send(out.toString());
                    return;
                }
            }
            room.stored.add(m);
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(1000, null);
            leave(ws);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, okhttp3.Response response) {
            leave(ws);
        }

        private void leave(WebSocket ws) {
            synchronized (SignalServer.this) {
                if (room == null || !room.peers.remove(ws)) return;
                if (room.peers.isEmpty()) {
                    rooms.values().remove(room);
                } else {
                    relay(ws, msg("bye"));
                }
            }
        }
    }
}
