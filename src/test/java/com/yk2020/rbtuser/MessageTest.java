/*
 * Robolectric tests for the message centre, the per-type notice lists, notice and appointment
 * details, the system update download, push handling through JpushReceiver and the red dot on the
 * main screen's me tab. Tests sign in, edit the messages array in server.data(), open screens
 * through open() or from the intents that earlier screens started, and use waitFor for rows and
 * text that load asynchronously. List rows are read through rows(), which unwraps the
 * HeaderViewListAdapter so the load-more footer is not counted. Pushes are simulated by calling
 * onReceive directly with a JSON extra. Download tests register a package under the downloads
 * provider's name and read queued requests from the ShadowDownloadManager.
 */
package com.yk2020.rbtuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yk2020.rbtuser.jpush.ActivityNoticeDetail;
import com.yk2020.rbtuser.jpush.ActivityNotifyList;
import com.yk2020.rbtuser.jpush.JpushReceiver;
import com.yk2020.rbtuser.jpush.MyJpushActivity;
import com.yk2020.rbtuser.jpush.view.JpushRefreshListView;
import com.yk2020.rbtuser.main.activity.AppointmentDetailActivity;
import com.yk2020.rbtuser.main.activity.MainActivity;
import com.yk2020.rbtuser.main.service.VersionRbtUsrService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

/** Message centre, category lists, details and update download, pushes, the me tab's unread dot. */
public class MessageTest extends AppTest {
    /**
     * DL is the package name of the downloads provider; a test disables it to reach the update
     * button's refusal.
     */
    private static final String ADMIN = "13800000001", PW = "123456", DL = "com.android.providers.downloads";

    /**
     * extras are key and value pairs in turn; an odd count throws ArrayIndexOutOfBoundsException
     * at the last key.
     */
    private static <T extends Activity> T open(Class<T> cls, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** The list screen of one type, once it shows n rows. */
    private static JpushRefreshListView list(ActivityNotifyList screen, int n) throws InterruptedException {
        JpushRefreshListView lv = screen.findViewById(R.id.lv_list_notice);
        // rows() is null until the list has an adapter, so the null check keeps the wait from
        // throwing before loading ends.
        assertTrue(waitFor(() -> rows(lv) != null && rows(lv).getCount() == n));
        return lv;
    }

    /**
     * Linear search of the server's messages by id; returns null if none matches, so callers that
     * chain addProperty must pass an existing id.
     */
    private JsonObject message(int id) {
        for (JsonElement e : server.data().getAsJsonArray("messages"))
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    /**
     * Appends an unread type-0 notice for ADMIN. title and date are placed inside single-quoted
     * JSON strings, so they must not contain a single quote; mobile is left unquoted and parses as
     * a number.
     */
    private void addNotice(int id, String title, String date) {
        synchronized (server) {
            server.data().getAsJsonArray("messages").add(JsonParser.parseString(String.format(
                    "{id:%d,mobile:%s,msgType:'0',title:'%s',content:'',sendDate:'%s',readStat:'0'}", id, ADMIN, title, date)));
        }
    }

    private static ListAdapter rows(JpushRefreshListView lv) { // the rows without the footer
        // Throws ClassCastException if the adapter is not a HeaderViewListAdapter, which is the
        // wrapper a ListView uses once it has a footer.
        return lv.getAdapter() == null ? null : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    private static View row(JpushRefreshListView lv, int pos) {
        // Asks the adapter for a new view of row pos with nothing to recycle; a click on it
        // reaches only listeners the adapter sets on that view, not the list's item click
        // listener.
        return rows(lv).getView(pos, null, lv);
    }

    private static String rowText(JpushRefreshListView lv, int pos) {
        return ((TextView) row(lv, pos).findViewById(R.id.tv_jpush_content)).getText().toString();
    }

    private static void push(String action, String extra) {
        // The JSON string goes into JPushInterface.EXTRA_EXTRA; extra may be null, and onReceive
        // is called directly on a new receiver.
        Intent i = new Intent(action);
        i.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        new JpushReceiver().onReceive(RuntimeEnvironment.getApplication(), i);
    }

    private static void installDownloads() {
        // Registers a package under the downloads provider's name so the app finds it installed.
        PackageInfo info = new PackageInfo();
        info.packageName = DL;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static ShadowDownloadManager downloads(Activity a) {
        // Shadow of the activity's DownloadManager, used to count and read enqueued requests.
        return shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void messageCentreShowsCategoriesOrNoMessage() throws Exception {
        signIn(ADMIN, PW);
        // Marking message 2 read means the system category must show no red dot while the notice
        // category still does.
        message(2).addProperty("readStat", "1");
        MyJpushActivity centre = Robolectric.buildActivity(MyJpushActivity.class).setup().get();
        // The notice block becoming visible marks that the centre has finished loading.
        assertTrue(waitFor(() -> centre.findViewById(R.id.ll_notice).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, centre.findViewById(R.id.no_message).getVisibility());
        assertEquals("社区义诊通知", text(centre, R.id.tv_jpush_content));
        assertEquals(View.VISIBLE, centre.findViewById(R.id.iv_red_round).getVisibility());
        assertEquals("新版本1.1.0发布", text(centre, R.id.tv_system_content));
        assertEquals(View.INVISIBLE, centre.findViewById(R.id.iv_red_round_system).getVisibility());
        assertEquals("您的专家门诊预约已成功", text(centre, R.id.tv_make_appoint_content));
        // The SOS entry opens the category list with msgType "2".
        click(centre, R.id.ll_sos_message);
        Intent list = nextStarted(centre);
        assertEquals(ActivityNotifyList.class.getName(), list.getComponent().getClassName());
        assertEquals("2", list.getStringExtra("msgType"));
        click(centre, R.id.main_back);
        assertTrue(centre.isFinishing());

        // Signing in again switches the centre to the second account's messages, and it has none.
        signIn("13800000003", PW); // a member with no messages
        MyJpushActivity empty = Robolectric.buildActivity(MyJpushActivity.class).setup().get();
        assertTrue(waitFor(() -> empty.findViewById(R.id.no_message).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, empty.findViewById(R.id.ll_notice).getVisibility());
    }

    @Test
    public void categoryListLoadsMoreAndOpensDetails() throws Exception {
        signIn(ADMIN, PW);
        // Adds 25 notices with ids 100 to 124, older than the existing notice, so type 0 now has
        // 26 rows.
        for (int i = 0; i < 25; i++) addNotice(100 + i, "旧通知" + i, String.format("2020-04-%02d 08:00:00", i + 1));
        ActivityNotifyList list = open(ActivityNotifyList.class, "msgType", "0");
        assertEquals("通知消息", text(list, R.id.main_title));
        // The first page shows 20 of the 26 rows.
        JpushRefreshListView lv = list(list, 20);
        assertEquals("社区义诊通知", rowText(lv, 0));
        // Selecting the last row, laying out and reporting an idle scroll acts as the user
        // reaching the bottom, which starts loading the next page.
        lv.setSelection(rows(lv).getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lays the list out
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The footer is the last item of the wrapping adapter; it is visible while loading and
        // gone afterwards.
        View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
        assertEquals(View.VISIBLE, footer.getVisibility());
        // After loading more the list holds 26 rows, 20 plus the remaining 6.
        assertTrue(waitFor(() -> rows(lv).getCount() == 26 && footer.getVisibility() == View.GONE));
        // Rows run newest first: the existing notice is row 0 and the oldest added notice, i = 0,
        // is row 25.
        assertEquals("旧通知0", rowText(lv, 25));

        row(lv, 0).performClick();
        Intent detail = nextStarted(list);
        assertEquals(ActivityNoticeDetail.class.getName(), detail.getComponent().getClassName());
        // The notice detail receives the message id as a string.
        assertEquals("1", detail.getStringExtra("id"));

        // A type-4 row opens AppointmentDetailActivity with the message's id, and that screen then
        // loads the order number.
        ActivityNotifyList appoints = open(ActivityNotifyList.class, "msgType", "4");
        row(list(appoints, 1), 0).performClick();
        Intent appoint = nextStarted(appoints);
        assertEquals(AppointmentDetailActivity.class.getName(), appoint.getComponent().getClassName());
        assertEquals("5", appoint.getStringExtra("id"));
        AppointmentDetailActivity order = Robolectric.buildActivity(AppointmentDetailActivity.class, appoint).setup().get();
        assertTrue(waitFor(() -> "2020051809150002".equals(text(order, R.id.appointment_num_tv))));
    }

    @Test
    public void newestUnreadSosCameraCallsRobot() throws Exception {
        signIn(ADMIN, PW);
        Application app = RuntimeEnvironment.getApplication();
        // Camera and audio permissions and overlay drawing are granted so the camera button can
        // start a call.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        // Services started earlier are handled here, so the next started service read below comes
        // from the camera click.
        runStartedServices();
        JpushRefreshListView lv = list(open(ActivityNotifyList.class, "msgType", "2"), 1);
        View camera = row(lv, 0).findViewById(R.id.iv_check);
        assertEquals(View.VISIBLE, camera.getVisibility());
        camera.performClick();
        // A one-element array lets the lambda store the intent it polls for.
        Intent[] call = new Intent[1];
        assertTrue(waitFor(() -> (call[0] = shadowOf(app).getNextStartedService()) != null));
        assertEquals(VersionRbtUsrService.class.getName(), call[0].getComponent().getClassName());
        assertEquals("com.yk2020.av_call_action", call[0].getAction());
        assertEquals("13900000001", call[0].getStringExtra("com.yk2020.answer_id"));

        // Once message 3 is read, a received push for it must hide the camera button on the newest
        // SOS row.
        message(3).addProperty("readStat", "1");
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{'msgType':'2','id':'3'}");
        assertTrue(waitFor(() -> row(lv, 0).findViewById(R.id.iv_check).getVisibility() == View.GONE));
    }

    @Test
    public void systemDetailShowsUpdateAndDownloads() throws Exception {
        signIn(ADMIN, PW);
        installDownloads();
        // Type 1 with id 2 is the system message that holds the version and its download address.
        ActivityNoticeDetail system = open(ActivityNoticeDetail.class, "msgType", "1", "id", "2"); // as a push opens it
        assertTrue(waitFor(() -> "系统消息详情".equals(text(system, R.id.main_title))));
        assertEquals("1.1.0", text(system, R.id.notify_system_title));
        assertEquals("新功能：\r\n视频通话更清晰；预约流程更简单。", text(system, R.id.notify_system_detail_detail));
        // The update button must enqueue exactly one DownloadManager request, titled RbtUser, for
        // the address in the message.
        click(system, R.id.notify_system_update);
        assertEquals(1, downloads(system).getRequestCount());
        DownloadManager.Request req = downloads(system).getRequest(0);
        assertEquals("RbtUser", shadowOf(req).getTitle().toString());
        assertEquals("http://www.example.com/rbtuser-1.1.0.apk", shadowOf(req).getUri().toString());
    }

    @Test
    public void updateFromListRefusesDisabledServiceAndBadUrl() throws Exception {
        signIn(ADMIN, PW);
        installDownloads();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // With the downloads package disabled, the update button refuses with a toast; enabling it
        // again lets the next check run.
        pm.setApplicationEnabledSetting(DL, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        synchronized (server) {
            // args holds the version and the address separated by #; here the address part is one
            // the app refuses.
            message(2).addProperty("args", "1.2.0#http://download.example/rbtuser.apk");
        }
        ActivityNotifyList list = open(ActivityNotifyList.class, "msgType", "1");
        row(list(list, 1), 0).performClick();
        ActivityNoticeDetail system = Robolectric.buildActivity(ActivityNoticeDetail.class, nextStarted(list)).setup().get();
        assertTrue(waitFor(() -> "1.2.0".equals(text(system, R.id.notify_system_title))));
        click(system, R.id.notify_system_update);
        assertEquals("下载服务不用,请您启用", ShadowToast.getTextOfLatestToast());
        pm.setApplicationEnabledSetting(DL, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        click(system, R.id.notify_system_update);
        assertEquals("更新地址错误！", ShadowToast.getTextOfLatestToast());
        // Neither refusal may enqueue a request.
        assertEquals(0, downloads(system).getRequestCount());
    }

    @Test
    public void receivedPushRefreshesTheList() throws Exception {
        signIn(ADMIN, PW);
        JpushRefreshListView lv = list(open(ActivityNotifyList.class, "msgType", "0"), 1);
        addNotice(50, "停水通知", "2020-05-21 10:00:00");
        // A received push of the list's type makes it reload; the new notice sorts to the top as
        // row 0.
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{'msgType':'0','id':'50'}");
        assertTrue(waitFor(() -> rows(lv).getCount() == 2 && "停水通知".equals(rowText(lv, 0))));
    }

    @Test
    public void openedPushRoutesByMsgType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // screens is indexed by msgType; index 3 is null and the loop never uses type 3.
        Class<?>[] screens = {ActivityNoticeDetail.class, ActivityNoticeDetail.class, ActivityNotifyList.class,
                null, AppointmentDetailActivity.class};
        for (int type : new int[]{2, 0, 1, 4}) {
            // Type 2 pushes carry no id; the others carry id type + 1, so type 0 sends "1" and
            // type 4 sends "5".
            String id = type == 2 ? null : String.valueOf(type + 1);
            push(JPushInterface.ACTION_NOTIFICATION_OPENED,
                    "{'msgType':'" + type + (id == null ? "'}" : "','id':'" + id + "'}"));
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[type].getName(), next.getComponent().getClassName());
            assertEquals(String.valueOf(type), next.getStringExtra("msgType"));
            assertEquals(id, next.getStringExtra("id"));
            // Each intent is started from the application context, which needs
            // FLAG_ACTIVITY_NEW_TASK.
            assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }

    @Test
    public void noticeDetailMarksReadAndBackRecountsUnreadDot() throws Exception {
        Intent mainIntent = signIn(ADMIN, PW);
        synchronized (server) {
            // Messages 2, 3 and 5 are marked read, leaving message 1 as the only unread one the
            // dot can depend on.
            for (int id : new int[]{2, 3, 5}) message(id).addProperty("readStat", "1");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        assertTrue(waitFor(() -> main.findViewById(R.id.iv_red_dot).getVisibility() == View.VISIBLE));
        ActivityNoticeDetail detail = open(ActivityNoticeDetail.class, "msgType", "0", "id", "1");
        // Opening the detail must mark message 1 read on the server.
        assertTrue(waitFor(() -> "社区义诊通知".equals(text(detail, R.id.notice_detail_title))));
        assertEquals("通知消息详情", text(detail, R.id.main_title));
        assertEquals("本周六上午九点社区卫生站举行免费义诊，欢迎参加。", text(detail, R.id.notice_detail_detail));
        synchronized (server) {
            assertEquals("1", message(1).get("readStat").getAsString());
        }
        // Going back must recount unread messages, and with none left the dot hides.
        click(detail, R.id.main_back);
        assertTrue(detail.isFinishing());
        assertTrue(waitFor(() -> main.findViewById(R.id.iv_red_dot).getVisibility() == View.GONE));
    }

    @Test
    public void centreBackSetsTheMeTabDotByWhatItCounted() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, signIn(ADMIN, PW)).setup().get();
        View dot = main.findViewById(R.id.iv_red_dot);
        assertTrue(waitFor(() -> dot.getVisibility() == View.VISIBLE));
        // Runs twice: first with every message read, then with message 5 unread again; each time
        // the dot must match the count when the centre closes.
        for (boolean unread : new boolean[]{false, true}) {
            synchronized (server) {
                for (int id : new int[]{1, 2, 3, 5}) message(id).addProperty("readStat", "1");
                if (unread) message(5).addProperty("readStat", "0");
            }
            click(main, R.id.iv_envelope_icon);
            MyJpushActivity centre = Robolectric.buildActivity(MyJpushActivity.class, nextStarted(main)).setup().get();
            // Waiting for the appointment block means the centre has counted before back is
            // pressed.
            assertTrue(waitFor(() -> centre.findViewById(R.id.ll_make_appoint).getVisibility() == View.VISIBLE));
            click(centre, R.id.main_back);
            assertEquals(unread ? View.VISIBLE : View.GONE, dot.getVisibility());
        }
    }

    @Test
    public void centreSkipsAnUntypedEntryAndBackCloses() throws Exception {
        signIn(ADMIN, PW);
        synchronized (server) { // sent first in the list, with no msgType
            server.data().getAsJsonArray("messages").add(JsonParser.parseString(
                    "{id:60,mobile:" + ADMIN + ",title:'欢迎使用',content:'',sendDate:'2020-05-01 08:00:00',readStat:'0'}"));
        }
        MyJpushActivity centre = Robolectric.buildActivity(MyJpushActivity.class).setup().get();
        assertTrue(waitFor(() -> centre.findViewById(R.id.ll_make_appoint).getVisibility() == View.VISIBLE));
        // The untyped entry is skipped, so the notice block still shows the title of the type-0
        // notice.
        assertEquals("社区义诊通知", text(centre, R.id.tv_jpush_content));
        click(centre, R.id.main_back);
        assertTrue(centre.isFinishing());
    }

    @Test
    public void versionWithoutAddressOpensFromListAndPushAndRefusesUpdate() throws Exception {
        signIn(ADMIN, PW);
        installDownloads();
        synchronized (server) {
            // args holds a version and no # address part.
            message(2).addProperty("args", "1.2.0");
        }
        ActivityNotifyList list = open(ActivityNotifyList.class, "msgType", "1");
        row(list(list, 1), 0).performClick();
        // The list still opens the detail with the version passed as an extra.
        assertEquals("1.2.0", nextStarted(list).getStringExtra("version"));
        ActivityNoticeDetail system = open(ActivityNoticeDetail.class, "msgType", "1", "id", "2"); // as a push opens it
        assertTrue(waitFor(() -> "1.2.0".equals(text(system, R.id.notify_system_title))));
        click(system, R.id.notify_system_update);
        // With no address, the update button refuses with the address error toast.
        assertEquals("更新地址错误！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushWithoutExtraOrKnownTypeOpensNothing() throws Exception {
        // A missing extra on either action, and the unknown type 5, must start no activity.
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, null);
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, null);
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{'msgType':'5','id':'7'}");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void detailRefusedOrClosedBeforeItsAnswerLeavesNoCrash() throws Exception {
        signIn(ADMIN, PW);
        open(ActivityNoticeDetail.class, "msgType", "0", "id", "99"); // a push for a message that is gone
        // The screen reports the missing message with a toast.
        assertTrue(waitFor(() -> "该消息不存在".equals(ShadowToast.getTextOfLatestToast())));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityNoticeDetail.class);
        ActivityController<ActivityNoticeDetail> detail;
        synchronized (server) { // the answer waits until the screen is gone
            detail = Robolectric.buildActivity(ActivityNoticeDetail.class, i.putExtra("msgType", "0").putExtra("id", "1")).setup();
            detail.pause().stop().destroy();
        }
        // The late answer must still fill the destroyed screen's title view without crashing.
        assertTrue(waitFor(() -> "社区义诊通知".equals(text(detail.get(), R.id.notice_detail_title))));
    }
}
