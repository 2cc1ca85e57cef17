/*
 * Robolectric tests of the reservation screens against the test server's data. They cover listing
 * by tab, cancel and delete from the lists and from the details screen, details opened from a
 * push, cancels the server refuses, and the make-order wizard. Helpers open activities through
 * controllers that the After hook tears down, read rows through the list's wrapped adapter, and
 * read or change server orders under a lock on the server. Each check waits on the main looper,
 * because server answers arrive asynchronously.
 */
package com.yk2020.rbtuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yk2020.common.activity.ActivityManager;
import com.yk2020.rbtuser.main.activity.AppointmentDetailActivity;
import com.yk2020.rbtuser.main.activity.MakeOrderActivity;
import com.yk2020.rbtuser.main.activity.MyReservationActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** My reservations by tab, cancel and delete, the details screen, making a reservation. */
public class AppointmentTest extends AppTest {
    /**
     * Accounts in the sample data used with signIn; the reservations shown are always the VIP's.
     */
    private static final String ADMIN = "13800000001", VIP = "13800000002";
    /**
     * Order numbers from the sample data, in the order tab 0 lists them; tests find rows by these
     * numbers because rows() inflates fresh views on every call.
     */
    private static final String PENDING = "2020052010300001", BOOKED = "2020051809150002",
            WORKING = "2020051516200003", CANCELLED = "2020050808000004";
    /**
     * Controllers of every activity opened through open, torn down after each test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** So the list fragments leave EventBus. */
    @After
    public void closeScreens() {
        // pause, stop and destroy run in lifecycle order for each screen.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    private <T extends Activity> T open(Intent intent, Class<T> cls) {
        // Fails early if the intent targets a different activity than expected.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Opens the wizard as the robot tab's button does. */
    private MakeOrderActivity make() {
        return open(new Intent(RuntimeEnvironment.getApplication(), MakeOrderActivity.class), MakeOrderActivity.class);
    }

    /** As the robot tab and the member pages open it. */
    private MyReservationActivity reservations(String mobile) throws Exception {
        // The top activity is read before start runs, so nextStarted looks for the new intent
        // among that activity's started intents.
        Activity top = ActivityManager.getInstance().currentActivity();
        MyReservationActivity.start(mobile);
        return open(nextStarted(top), MyReservationActivity.class);
    }

    private static ListView list(MyReservationActivity a, int tab) {
        // The pager's fragments are found by the android:switcher:<pager id>:<index> tag that
        // FragmentPagerAdapter gives them.
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab)
                .getView().findViewById(R.id.mobile_refreshlv);
    }

    private static List<View> rows(MyReservationActivity a, int tab) {
        ListView lv = list(a, tab);
        List<View> out = new ArrayList<>();
        // A list without an adapter has not loaded yet and counts as no rows.
        if (lv.getAdapter() == null) return out;
        // The list's adapter wraps the real one with header rows; reading the wrapped adapter
        // keeps positions aligned with the data, and getView inflates each row.
        android.widget.ListAdapter ad = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < ad.getCount(); i++) out.add(ad.getView(i, null, lv));
        return out;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Status, then visibility of cancel and delete (0 shown, 4 invisible, 8 gone). */
    private static String state(View r) {
        return text(r, R.id.tv_order_status) + " " + r.findViewById(R.id.bt_cancel).getVisibility() + " "
                + r.findViewById(R.id.bt_make_appointment_delete).getVisibility();
    }

    /** The same for the details screen, and whether delete is on. */
    private static String state(Activity d) {
        // For example, a pending order with cancel shown and delete visible but disabled reads 待处理
        // 0 0 off.
        View delete = d.findViewById(R.id.bt_delete);
        return text(d, R.id.appointment_stat_tv) + " " + d.findViewById(R.id.appoint_cancel).getVisibility() + " "
                + delete.getVisibility() + (delete.isEnabled() ? " on" : " off");
    }

    private static String numbers(MyReservationActivity a, int tab) {
        // An empty tab gives the empty string, which later tests use as the check for an empty
        // tab.
        return rows(a, tab).stream().map(r -> text(r, R.id.tv_reservation_num)).collect(Collectors.joining(","));
    }

    private static View row(MyReservationActivity a, int tab, String orderSn) {
        // Throws NoSuchElementException if the order is not on that tab, which fails the test.
        return rows(a, tab).stream().filter(r -> orderSn.equals(text(r, R.id.tv_reservation_num))).findFirst().get();
    }

    /** Pulls the list down and lets go. */
    private static void pull(ListView lv) {
        // Down, a 2000 px move and up go straight to the list's onTouchEvent, skipping dispatch
        // through the parent.
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 2000, 0));
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 2000, 0));
    }

    /** Checks the confirm dialog's message and presses 确定. */
    private static void confirm(String message) {
        // Takes the most recent AlertDialog, so it must be called right after the click that shows
        // the dialog.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static boolean toast(String text) throws Exception {
        return waitFor(() -> ShadowToast.showedToast(text));
    }

    private JsonObject order(String orderSn) {
        // Takes the same lock the tests hold when they change server data.
        synchronized (server) {
            for (JsonElement e : server.data().getAsJsonArray("orders"))
                if (orderSn.equals(e.getAsJsonObject().get("orderSn").getAsString())) return e.getAsJsonObject();
            // null means the order is gone from the server data, which the delete tests assert.
            return null;
        }
    }

    private static void pick(ListView lv, int position) {
        // Drives the list's item click listener as a tap would, using the position as the id.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    @Test
    public void reservationsListedByTab() throws Exception {
        signIn(ADMIN, "123456");
        MyReservationActivity a = reservations(VIP);
        // Tab 0 lists all four orders, and tab 1 lists only the pending one.
        assertTrue(waitFor(() -> numbers(a, 0).equals(PENDING + "," + BOOKED + "," + WORKING + "," + CANCELLED)));
        View first = rows(a, 0).get(0);
        assertEquals("上门体检 2020-05-20 10:30:00 王大山 血压偏高，想做一次全面体检", text(first, R.id.tv_vip_service_name)
                + " " + text(first, R.id.tv_time) + " " + text(first, R.id.tv_real_name) + " " + text(first, R.id.tv_order_remarks));
        // A pending row shows cancel (0), and its delete button is gone (8).
        assertEquals("待处理 0 8", state(first));
        assertTrue(waitFor(() -> numbers(a, 1).equals(PENDING)));
        ArrayList<View> tab = new ArrayList<>();
        // Selecting the 待就诊 tab is what allows tabs 2 and 3 to be read below.
        a.findViewById(R.id.indicator).findViewsWithText(tab, "待就诊", View.FIND_VIEWS_WITH_TEXT);
        tab.get(0).performClick();
        assertTrue(waitFor(() -> numbers(a, 2).equals(WORKING) && numbers(a, 3).equals(BOOKED)));

        // Changing the server data updates nothing on screen by itself; the pulls below refetch
        // tabs 1 and 3, which must then come back empty.
        synchronized (server) {
            order(PENDING).addProperty("orderStat", 3);
            order(BOOKED).addProperty("visiteStat", 3);
        }
        pull(list(a, 1));
        pull(list(a, 3));
        assertTrue(waitFor(() -> numbers(a, 1).isEmpty() && numbers(a, 3).isEmpty()));

        click(a, R.id.ib_icon_add);
        assertEquals(MakeOrderActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void cancelThenDeleteFromTheLists() throws Exception {
        signIn(ADMIN, "123456");
        MyReservationActivity a = reservations(VIP);
        assertTrue(waitFor(() -> numbers(a, 1).equals(PENDING)));
        // Cancelling from tab 1 sets orderStat to 4 on the server and removes the row from tab 1
        // without a pull.
        row(a, 1, PENDING).findViewById(R.id.bt_cancel).performClick();
        confirm("确认要取消吗?");
        assertTrue(toast("取消成功"));
        assertTrue(waitFor(() -> numbers(a, 1).isEmpty()));
        assertEquals(4, order(PENDING).get("orderStat").getAsInt());

        // Tab 0 shows the cancellation only after a refresh: cancel gone, delete shown.
        pull(list(a, 0));
        assertTrue(waitFor(() -> state(row(a, 0, PENDING)).equals("已取消 8 0")));
        row(a, 0, PENDING).findViewById(R.id.bt_make_appointment_delete).performClick();
        confirm("确认要删除吗？");
        assertTrue(toast("数据已删除"));
        assertTrue(waitFor(() -> numbers(a, 0).equals(BOOKED + "," + WORKING + "," + CANCELLED)));
        // Deleting removes the order from the server data entirely.
        assertNull(order(PENDING));
    }

    @Test
    public void detailsFromAListRowAndFromAPush() throws Exception {
        signIn(ADMIN, "123456");
        MyReservationActivity a = reservations(VIP);
        assertTrue(waitFor(() -> !rows(a, 0).isEmpty()));
        row(a, 0, PENDING).findViewById(R.id.bt_yuyue_detail).performClick();
        AppointmentDetailActivity d = open(nextStarted(a), AppointmentDetailActivity.class);
        // On details, a pending order shows cancel and a delete that is visible but disabled;
        // after the cancel, cancel turns invisible (4) and delete becomes enabled, while the
        // status text stays 待处理.
        assertEquals("待处理 0 0 off", state(d));
        assertEquals("2020-05-25", text(d, R.id.appointment_want_time_tv));
        click(d, R.id.appoint_cancel);
        confirm("确认要取消吗?");
        assertTrue(toast("取消成功"));
        assertEquals("待处理 4 0 on", state(d));
        click(d, R.id.bt_delete);
        confirm("确认要删除吗？");
        // Deleting from details finishes that screen, and the list behind it drops the row without
        // a pull.
        assertTrue(waitFor(d::isFinishing));
        assertNull(order(PENDING));
        assertTrue(waitFor(() -> numbers(a, 0).equals(BOOKED + "," + WORKING + "," + CANCELLED)));

        // as a push of msgType 4 opens it: by message id, no orderSn
        synchronized (server) {
            order(BOOKED).addProperty("visiteStat", 3);
        }
        // Opened from a push, with msgType 4 and message id 5 only, the screen fetches its order
        // through the message; the later null check on BOOKED shows which order message 5 points
        // to.
        AppointmentDetailActivity p = open(new Intent(RuntimeEnvironment.getApplication(),
                AppointmentDetailActivity.class).putExtra("msgType", "4").putExtra("id", "5"),
                AppointmentDetailActivity.class);
        // The status comes from a server answer and is awaited; the result line reflects the
        // visiteStat set above.
        assertTrue(waitFor(() -> "预约成功".equals(text(p, R.id.appointment_stat_tv))));
        assertEquals("已完成 陈医生", text(p, R.id.appointment_result_stat_tv) + " " + text(p, R.id.appointment_result_doctor_tv));
        click(p, R.id.bt_delete);
        confirm("确认要删除吗？");
        assertTrue(waitFor(p::isFinishing));
        assertNull(order(BOOKED));
    }

    /** Presses a cancel button, confirms, and returns the toast that follows. */
    private static String cancelAnswer(View button) throws Exception {
        // Counting toasts before the click lets the wait see a new toast even if its text repeats
        // an earlier one.
        int shown = ShadowToast.shownToastCount();
        button.performClick();
        confirm("确认要取消吗?");
        assertTrue(waitFor(() -> ShadowToast.shownToastCount() > shown));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aCancelTheServerRefusesIsNotShownAsDone() throws Exception {
        signIn(ADMIN, "123456");
        MyReservationActivity a = reservations(VIP);
        assertTrue(waitFor(() -> numbers(a, 1).equals(PENDING) && !rows(a, 0).isEmpty()));
        synchronized (server) {
            order(PENDING).addProperty("orderStat", 4); // cancelled meanwhile on another phone
        }
        // The refused cancel is tried from tab 1, from tab 0 and from details, and each time shows
        // the server's refusal.
        assertEquals("该预约无法取消", cancelAnswer(row(a, 1, PENDING).findViewById(R.id.bt_cancel)));
        assertEquals("该预约无法取消", cancelAnswer(row(a, 0, PENDING).findViewById(R.id.bt_cancel)));
        row(a, 0, PENDING).findViewById(R.id.bt_yuyue_detail).performClick();
        AppointmentDetailActivity d = open(nextStarted(a), AppointmentDetailActivity.class);
        assertEquals("该预约无法取消", cancelAnswer(d.findViewById(R.id.appoint_cancel)));
        // After the refusal, details keep their pending state: cancel still shown, delete still
        // off.
        assertEquals("待处理 0 0 off", state(d));
    }

    @Test
    public void aPushForADeletedOrderSaysSoAndCancelWaitsForAnOrder() throws Exception {
        signIn(ADMIN, "123456");
        synchronized (server) {
            // With BOOKED removed, message 5 points at an order that no longer exists.
            server.data().getAsJsonArray("orders").remove(order(BOOKED));
        }
        AppointmentDetailActivity p = open(new Intent(RuntimeEnvironment.getApplication(),
                AppointmentDetailActivity.class).putExtra("msgType", "4").putExtra("id", "5"),
                AppointmentDetailActivity.class);
        assertTrue(toast("该预约不存在"));
        click(p, R.id.appoint_cancel);
        // No confirm dialog appears while the screen holds no order to cancel.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Walks the wizard: a service, a patient, a day of this month; returns the date picked. */
    private String choose(MakeOrderActivity m, int service, int patient) throws Exception {
        ListView vip = m.findViewById(R.id.make_order_view_vip), user = m.findViewById(R.id.make_order_view_user);
        // The sample data gives 3 services and 2 patients; the next button is disabled before any
        // choice and must be enabled once the date is set.
        assertTrue(waitFor(() -> vip.getAdapter().getCount() == 3 && user.getAdapter().getCount() == 2));
        assertFalse(m.findViewById(R.id.main_right).isEnabled());
        pick(vip, service);
        pick(user, patient);
        click(m, R.id.bt_expectedtime);
        // The date dialog is a framework DialogFragment, so it is looked up in getFragmentManager
        // rather than the support manager.
        waitFor(() -> m.getFragmentManager().findFragmentByTag("DateDialogFragment") != null);
        GridView days = m.getFragmentManager().findFragmentByTag("DateDialogFragment").getView()
                .findViewById(R.id.gv_calendar_days);
        int cell = 0;
        while (!"15".equals(days.getAdapter().getItem(cell))) cell++;
        days.performItemClick(days.getAdapter().getView(cell, null, days), cell, cell);
        String date = text(m, R.id.tv_expectedtime);
        assertTrue(date, date.matches("\\d{4}-\\d{2}-15"));
        assertTrue(m.findViewById(R.id.main_right).isEnabled());
        click(m, R.id.main_right);
        return date;
    }

    @Test
    public void makeAReservation() throws Exception {
        signIn(VIP, "123456");
        MyReservationActivity a = reservations(VIP);
        click(a, R.id.ib_icon_add);
        MakeOrderActivity m = open(nextStarted(a), MakeOrderActivity.class);
        String date = choose(m, 1, 0);
        // The confirm dialog is the most recent Dialog, and its three fields echo the chosen
        // service, patient and date.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("专家门诊预约 王大山 " + date, text(dialog, R.id.tv_hos_name_confirm) + " "
                + text(dialog, R.id.tv_patient_name_confirm) + " " + text(dialog, R.id.tv_dep_name_confirm));
        dialog.findViewById(R.id.bt_confirm_order).performClick();
        assertTrue(toast("预约成功"));
        // Checked without waiting, so the wizard must be finishing by the time the success toast
        // has shown.
        assertTrue(m.isFinishing());

        pull(list(a, 0));
        pull(list(a, 1));
        // After refreshing, tab 0 holds five orders (the four plus the new one) and tab 1 holds
        // two, with the new one first.
        assertTrue(waitFor(() -> rows(a, 0).size() == 5 && rows(a, 1).size() == 2));
        View made = rows(a, 1).get(0);
        assertEquals("专家门诊预约 王大山", text(made, R.id.tv_vip_service_name) + " " + text(made, R.id.tv_real_name));
        // The server stored the picked date as the new order's visiteDate.
        assertEquals(date, order(text(made, R.id.tv_reservation_num)).get("visiteDate").getAsString());
    }

    @Test
    public void adminOrdersForTheVipAndMissingChoices() throws Exception {
        signIn(ADMIN, "123456");
        synchronized (server) {
            // Removing these names is what turns the picks below into missing choices: the wizard
            // first asks for a patient, then for a service.
            server.data().getAsJsonArray("services").get(2).getAsJsonObject().remove("name");
            server.data().getAsJsonArray("users").get(2).getAsJsonObject().remove("name");
        }
        MakeOrderActivity m = make();
        choose(m, 0, 1);
        assertEquals("请选择就诊人", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Switches back to the service list before picking the nameless service.
        click(m, R.id.make_order_tab_vip);
        assertEquals(View.VISIBLE, m.findViewById(R.id.make_order_view_vip).getVisibility());
        pick(m.findViewById(R.id.make_order_view_vip), 2);
        click(m, R.id.main_right);
        assertEquals("请选择VIP服务", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        synchronized (server) {
            // With the group's vip link removed, a new wizard finds no VIP user, shows the toast
            // and leaves the service list empty.
            server.data().getAsJsonArray("groups").get(0).getAsJsonObject().remove("vip");
        }
        MakeOrderActivity none = make();
        assertTrue(toast("您尚未关联VIP用户,或者VIP用户不存在"));
        assertEquals(0, ((ListView) none.findViewById(R.id.make_order_view_vip)).getAdapter().getCount());
    }

    @Test
    public void buttonsFollowTheOrderStateAndAnUnknownNumberHasNoList() throws Exception {
        signIn(ADMIN, "123456");
        MyReservationActivity a = reservations(VIP);
        assertTrue(waitFor(() -> rows(a, 0).size() == 4));
        View cancelled = row(a, 0, CANCELLED);
        // A booked order shows neither button, a working one has cancel invisible and no delete,
        // and a cancelled one shows delete only.
        assertEquals("待就诊 8 8|处理中 4 8|已取消 8 0",
                state(row(a, 0, BOOKED)) + "|" + state(row(a, 0, WORKING)) + "|" + state(cancelled));
        cancelled.findViewById(R.id.bt_yuyue_detail).performClick();
        // Details for a cancelled order show cancel invisible and delete enabled.
        assertEquals("已取消 4 0 on", state(open(nextStarted(a), AppointmentDetailActivity.class)));

        // A number with no reservations lists nothing, and the screen shows the no-reservation
        // toast.
        reservations("13800000009");
        assertTrue(toast("没有预约信息..."));
    }
}
