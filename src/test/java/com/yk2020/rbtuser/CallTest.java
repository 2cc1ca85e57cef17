/*
 * Drives the app's call flows end to end under Robolectric: each test signs in as ME, then makes a
 * Robot that logs in to the signalling server over its own OkHttp WebSocket and plays the other
 * side by sending JSON and awaiting what the app relays. started takes the screens the app
 * launches from the application's started-activity queue, and screen builds them and records every
 * controller, so tearDownCalls can pause, stop and destroy them. robot likewise records each Robot
 * so its sockets get closed. Tests wait for the app to join a room before the robot joins and
 * answers the app's offer. Timers are advanced in whole virtual seconds by seconds.
 */
package com.yk2020.rbtuser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calvevo.etmrts.service.EtmrtsService;
import com.yk2020.rbtuser.features.avcall.ui.MainCallActivity;
import com.yk2020.rbtuser.main.activity.MainActivity;
import com.yk2020.rbtuser.main.activity.MainMemberActivity;
import com.yk2020.rbtuser.main.activity.UniDialogActivity;
import com.yk2020.rbtuser.main.activity.UniDialogCallActivity;
import com.yk2020.rbtuser.stub.SignalServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.*;

import okhttp3.*;

/** Video calls with the robot over the call-signalling and room stand-ins, the robot played by {@link Robot}. */
public class CallTest extends AppTest {
    /**
     * ME is the signed-in user's id and ROBOT the robot's. signedIn also waits until the app holds
     * ROBOT as its robot client id.
     */
    private static final String ME = "13800000001", ROBOT = "13900000001";
    /**
     * Every controller built by screen, torn down in order after each test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Every Robot made by robot; tearDownCalls closes their signalling and room sockets.
     */
    private final List<Robot> robots = new ArrayList<>();
    private SignalServer signal;

    @Before
    public void setUpCalls() {
        signal = server.signal;
        // Every data source the app sets on a MediaPlayer is given media info with a 600000 ms
        // duration, so ShadowMediaPlayer accepts it.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // Camera and microphone are granted up front, so the app's permission checks for them
        // pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDownCalls() throws Exception {
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
        // Code 1000 is the WebSocket normal-closure status. room is null for a robot that never
        // joined.
        for (Robot r : robots) { r.call.close(1000, null); if (r.room != null) r.room.close(1000, null); }
        EtmrtsService.disconnect();
        // A short pump gives the close frames and the disconnect time to settle before the next
        // test.
        pump(200);
    }

    @Test
    public void videoCallToRobotConnectsTakesCommandsAndHangsUp() throws Exception {
        Robot robot = robot(ROBOT);
        Activity main = signedIn();
        click(main, R.id.main_robot_videoBtn);
        // The videocall request carries the room name the app chose; the test needs it to count
        // peers and to join.
        String room = robot.await("type", "videocall").getString("room");
        UniDialogCallActivity ringing = open(UniDialogCallActivity.class);
        // The robot accepts by relaying a cmdinfo with this content to ME. The app then starts
        // MainCallActivity and closes its ringing dialog.
        robot.say(ME, "对方已接听");
        Intent call = started(MainCallActivity.class);
        assertTrue(waitFor(ringing::isFinishing));
        MainCallActivity screen = screen(MainCallActivity.class, call);
        assertEquals(ROBOT, text(screen, R.id.contact_name_call));
        assertTrue(waitFor(() -> signal.peers(room) == 1));   // the app joined and offers
        robot.join(room);
        assertConnected(screen);
        // Each control button is clicked once, and the loop below expects one command per click,
        // each with ME as sender.
        for (int id : new int[]{R.id.upcontrol, R.id.downcontrol, R.id.button_light, R.id.bt_back}) click(screen, id);
        for (String cmd : new String[]{"head_up", "head_down", "light", "back"}) {
            assertEquals(ME, robot.await("cmdcontent", cmd).getString("sender"));
        }
        // Hanging up must deliver both a cmdinfo with the hang-up content and a room bye to the
        // robot, and the screen must finish.
        click(screen, R.id.button_call_disconnect);
        robot.await("cmdcontent", "通话中挂断");
        robot.await("type", "bye");
        assertTrue(waitFor(screen::isFinishing));
    }

    @Test
    public void robotRefusesIsBusyOrOffline() throws Exception {
        Robot robot = robot(ROBOT);
        Activity main = signedIn();
        click(main, R.id.main_robot_videoBtn);
        UniDialogCallActivity ringing = open(UniDialogCallActivity.class);
        // First case: the robot declines, and the app shows the relayed content as a toast.
        robot.say(ME, "对方已拒绝");
        assertTrue(waitFor(ringing::isFinishing));
        assertEquals("对方已拒绝", ShadowToast.getTextOfLatestToast());

        Robot member = robot("13800000003");   // the robot is in a call with another member
        // A second member calls the robot directly. The robot's await confirms that request
        // arrived before the app calls, so the app gets the busy toast.
        member.send("type", "videocall", "caller", "13800000003", "answer", ROBOT, "room", "r1");
        robot.await("caller", "13800000003");
        click(main, R.id.main_robot_videoBtn);
        assertTrue(waitFor(() -> "对方忙，请稍后再拨".equals(ShadowToast.getTextOfLatestToast())));

        // Third case: closing the robot's signalling socket takes it offline on the server.
        robot.call.close(1000, null);
        assertTrue(waitFor(() -> !signal.isOnline(ROBOT)));
        click(main, R.id.main_robot_videoBtn);
        assertTrue(waitFor(() -> "对方不在线".equals(ShadowToast.getTextOfLatestToast())));
        // After the offline toast no screen may have been started. The pump leaves time for one to
        // appear.
        pump(300);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void ringingIsCancelledOrTimesOutAfter30Seconds() throws Exception {
        Robot robot = robot(ROBOT);
        Activity main = signedIn();
        click(main, R.id.main_robot_videoBtn);
        UniDialogCallActivity ringing = open(UniDialogCallActivity.class);
        // Refusing from the caller's own ringing dialog sends the caller-refused content to the
        // robot, with ME as sender.
        click(ringing, R.id.ib_refuse);
        assertEquals(ME, robot.await("cmdcontent", "主叫方主动拒绝").getString("sender"));
        assertTrue(ringing.isFinishing());

        click(main, R.id.main_robot_videoBtn);
        UniDialogCallActivity again = open(UniDialogCallActivity.class);
        // At 29 virtual seconds the dialog is still ringing. The 30th second closes it and sends
        // the same caller-refused command as a manual refusal.
        seconds(29);
        assertFalse(again.isFinishing());
        seconds(1);
        assertTrue(again.isFinishing());
        robot.await("cmdcontent", "主叫方主动拒绝");
    }

    @Test
    public void robotCallsAppRefuseThenAccept() throws Exception {
        Robot robot = robot(ROBOT);
        signedIn();
        // The robot calls ME with a room name of its own, so the app shows the incoming-call
        // dialog.
        robot.send("type", "videocall", "caller", ROBOT, "answer", ME, "room", "rbt-1");
        UniDialogActivity ringing = open(UniDialogActivity.class);
        assertEquals(ROBOT, text(ringing, R.id.contact_name_call));
        click(ringing, R.id.button_refuse);
        // The refusal is addressed back to the robot as receiver.
        assertEquals(ROBOT, robot.await("cmdcontent", "对方已拒绝").getString("receiver"));
        assertTrue(ringing.isFinishing());

        robot.send("type", "videocall", "caller", ROBOT, "answer", ME, "room", "rbt-2");
        click(open(UniDialogActivity.class), R.id.button_accept);
        robot.await("cmdcontent", "对方已接听");
        Intent call = started(MainCallActivity.class);
        // The service maps the caller named in the call intent to the room the robot chose, rbt-2.
        assertEquals("rbt-2", EtmrtsService.getRoomList().get(call.getStringExtra(MainCallActivity.EXTRA_CALLER)));
        MainCallActivity screen = screen(MainCallActivity.class, call);
        assertTrue(waitFor(() -> signal.peers("rbt-2") == 1));
        robot.join("rbt-2");
        assertConnected(screen);
        // The robot hanging up mid-call finishes the app's call screen, and the app then leaves
        // the room with a bye.
        robot.say(ME, "通话中挂断");
        assertTrue(waitFor(screen::isFinishing));
        robot.await("type", "bye");
    }

    @Test
    public void callScreenDestroyedMidCallEndsTheCall() throws Exception {
        Robot robot = robot(ROBOT);
        signedIn();
        robot.send("type", "videocall", "caller", ROBOT, "answer", ME, "room", "rbt-3");
        click(open(UniDialogActivity.class), R.id.button_accept);
        MainCallActivity screen = open(MainCallActivity.class);
        assertTrue(waitFor(() -> signal.peers("rbt-3") == 1));
        robot.join("rbt-3");
        assertConnected(screen);
        // The controller is taken out of screens first, so tearDownCalls won't destroy it a second
        // time. The expected bye shows that destroying the screen alone ends the call.
        screens.remove(screens.size() - 1).pause().stop().destroy();   // e.g. the system reclaims it in the background
        robot.await("type", "bye");
    }

    @Test
    public void leftMessageReachesRobot() throws Exception {
        Robot robot = robot(ROBOT);
        signedIn();
        // The member screen is built with the member's phone as its memberPhone extra.
        MainMemberActivity member = screen(MainMemberActivity.class, new Intent().putExtra("memberPhone", "13800000003"));
        click(member, R.id.ib_leave_msg);
        // The leave-message dialog is the latest dialog shown. Its text field and confirm button
        // are reached through the window's decor view.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((TextView) dialog.findViewById(R.id.et_order_desc_confirm)).setText("记得按时吃药");
        dialog.findViewById(R.id.bt_confirm_order).performClick();
        runStartedServices();
        JSONObject msg = robot.await("cmdcontent", "记得按时吃药");
        // Sender and receiver are joined into one string, so a single assertion checks both:
        // 13800000001>13900000001.
        assertEquals(ME + ">" + ROBOT, msg.getString("sender") + ">" + msg.getString("receiver"));
    }

    @Test
    public void signallingReconnectsAfterItsDelayAndLogsIn() throws Exception {
        signedIn();
        // the app has taken the login answer (only a logged-in client reconnects)
        assertTrue(waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("\"logininfo\""))));
        // The server drops ME's connection, and the client logs the loss as CONNECTION_LOST.
        assertTrue(signal.drop(ME));
        assertTrue(waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("Etmrts closed CONNECTION_LOST"))));
        // The reconnect delay falls between 9 and 11 virtual seconds: at 9 ME is still offline,
        // and after 2 more it logs in again.
        seconds(9);
        assertFalse(signal.isOnline(ME));
        seconds(2);
        assertTrue(waitFor(() -> signal.isOnline(ME)));
        // A robot created only now shows that relays reach the reconnected client.
        Robot robot = robot(ROBOT);
        robot.say(ME, "对方已拒绝");   // the relay reaches the app again
        assertTrue(waitFor(() -> "对方已拒绝".equals(ShadowToast.getTextOfLatestToast())));
    }

    // ---- helpers

    /** Connected: the local view moves to the corner (25% wide at x=70%). */
    private static void assertConnected(MainCallActivity screen) throws InterruptedException {
        View local = screen.findViewById(R.id.local_video_view), box = screen.findViewById(R.id.local_video_layout);
        // The box is laid out at a fixed 1000x1000, so positions are in known pixels: 25% wide at
        // 70% puts the view at left 700 and right 950.
        int exactly1000 = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        assertTrue("local view not moved to the corner", waitFor(() -> {
            // Measure and layout run on every poll, so the bounds reflect whatever layout params
            // the app has set by then.
            box.measure(exactly1000, exactly1000);
            box.layout(0, 0, 1000, 1000);
            return local.getLeft() >= 700 && local.getRight() <= 950;
        }));
    }

    /** Robolectric's clock on by whole seconds, with real time between them for the socket's pongs. */
    private static void seconds(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            // idleFor runs the main-looper tasks that fall due within this virtual second.
            // pump(30) then allows real time before the next step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            pump(30);
        }
    }

    /** Signed in as the admin, on the main screen, logged in to the call signalling. */
    private Activity signedIn() throws Exception {
        Activity main = screen(MainActivity.class, signIn(ME, "123456"));
        // Both conditions must hold: the server sees ME online, and the app's RBT_CLIENT_ID equals
        // ROBOT.
        assertTrue(waitFor(() -> signal.isOnline(ME) && ROBOT.equals(com.yk2020.rbtuser.main.RbtUserApp.RBT_CLIENT_ID)));
        return main;
    }

    private <T extends Activity> T screen(Class<T> c, Intent intent) {
        // setup runs create, start and resume. The controller is kept in screens for teardown.
        ActivityController<T> ctl = Robolectric.buildActivity(c, intent).setup();
        screens.add(ctl);
        return ctl.get();
    }

    /** Waits for the app to start the given screen, and opens it with the app's intent. */
    private <T extends Activity> T open(Class<T> c) throws InterruptedException {
        return screen(c, started(c));
    }

    private static Intent started(Class<?> c) throws InterruptedException {
        Intent[] found = new Intent[1];
        assertTrue("not started: " + c.getSimpleName(), waitFor(() -> {
            Intent i;
            // Drains the started-activity queue until the wanted class appears. Intents for other
            // screens popped before it are discarded, so a later call to started won't see them.
            while (found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (c.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        }));
        return found[0];
    }

    private Robot robot(String id) throws Exception {
        // Each Robot opens its own signalling connection and sends its login as it is constructed.
        Robot r = new Robot(server.baseUrl(), id);
        robots.add(r);
        // The login answer must report success before the robot is used.
        assertTrue(r.await("type", "logininfo").getBoolean("success"));
        return r;
    }

    /** The robot's side: logs in to the call signalling, answers cmdinfo, joins the room and answers the offer. */
    static class Robot extends WebSocketListener {
        /**
         * Messages from both sockets land here. The list is synchronized because OkHttp delivers
         * messages on its own threads while await reads and removes them on the test thread.
         */
        final List<JSONObject> in = Collections.synchronizedList(new ArrayList<>());
        final OkHttpClient http = new OkHttpClient();
        final String base, id;
        /**
         * call is the signalling socket; room is set only by join.
         */
        final WebSocket call;
        WebSocket room;

        Robot(String base, String id) throws JSONException {
            this.base = base;
            this.id = id;
            // Both sockets use this listener, so room and signalling messages go into the same
            // list.
            call = http.newWebSocket(new Request.Builder().url(base + "/").build(), this);
            send("type", "login", "userid", id, "token", "123456");
        }

        @Override
        public void onMessage(WebSocket ws, String text) {
            // Text that is not JSON throws on OkHttp's reader thread rather than being added.
            try { in.add(new JSONObject(text)); } catch (JSONException e) { throw new RuntimeException(e); }
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            // Answers the server's close with a normal close to complete the closing handshake.
            ws.close(1000, null);
        }

        void send(String... kv) throws JSONException {
            call.send(json(kv).toString());
        }

        /**
         * Sends content to another user as a cmdinfo with this robot as sender. The app reacts to
         * accept, refuse and hang-up contents sent this way.
         */
        void say(String to, String content) throws JSONException {
            send("type", "cmdinfo", "sender", id, "receiver", to, "cmdcontent", content);
        }

        /** Joins the room (the app offered first) and answers with its SDP and a candidate. */
        void join(String roomId) throws Exception {
            // /ws is the room endpoint, separate from the signalling root.
            room = http.newWebSocket(new Request.Builder().url(base + "/ws").build(), this);
            room.send(json("cmd", "join", "roomid", roomId, "clientid", id).toString());
            JSONObject offer = null;
            // The joined reply lists messages already stored for the room. If the app's offer is
            // not among them, it is awaited as a live message.
            JSONArray stored = await("cmd", "joined").getJSONArray("messages");
            for (int i = 0; i < stored.length(); i++) if ("offer".equals(stored.getJSONObject(i).getString("type"))) offer = stored.getJSONObject(i);
            if (offer == null) offer = await("type", "offer").getJSONObject("msg");
            // The answer sends the offer's own SDP back.
            roomSend(json("type", "answer", "sdp", offer.getString("sdp")));
            // Adds one host candidate on the audio line, label 0.
            roomSend(new JSONObject().put("type", "candidate").put("label", 0).put("id", "audio")
                    .put("candidate", "candidate:1 1 udp 2122260223 127.0.0.1 50000 typ host"));
        }

        private void roomSend(JSONObject msg) throws JSONException {
            // Room messages are wrapped in a send command. await matches replies on their inner
            // msg.
            room.send(new JSONObject().put("cmd", "send").put("msg", msg).toString());
        }

        /** The first message received (and not yet taken) whose key, or its room message's key, has this value. */
        JSONObject await(String key, String value) throws InterruptedException {
            JSONObject[] found = new JSONObject[1];
            // The match is removed from in, so each message satisfies only one await. Two awaits
            // for the same value need two messages.
            assertTrue(id + " got no " + key + "=" + value, waitFor(() -> {
                synchronized (in) {
                    for (JSONObject j : in) {
                        JSONObject m = j.optJSONObject("msg");
                        // Matches the key at the top level or inside msg, so room traffic whose
                        // payload sits under msg is found by its type.
                        if (value.equals(j.optString(key)) || m != null && value.equals(m.optString(key))) {
                            in.remove(found[0] = j);
                            return true;
                        }
                    }
                }
                return false;
            }));
            return found[0];
        }

        private static JSONObject json(String... kv) throws JSONException {
            JSONObject j = new JSONObject();
            // Arguments alternate key and value, so an even count is needed.
            for (int i = 0; i < kv.length; i += 2) j.put(kv[i], kv[i + 1]);
            return j;
        }
    }
}
