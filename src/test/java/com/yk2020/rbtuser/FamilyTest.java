/*
 * Drives the app's main screen and its family, doctor, management and health pages under
 * Robolectric against the test server, whose JSON data the tests edit under the server's lock
 * before or while screens load. Most tests start with main(phone), which builds MainActivity and
 * waits for the robot tab's battery answer, then reach a contact list through contacts(...) and
 * read its rows through at and row. Pages the app starts are followed with started and open,
 * dialogs and toasts are confirmed or awaited through Robolectric's shadows, and effects are read
 * back from the first group in the server data.
 */
package com.yk2020.rbtuser;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yk2020.rbtuser.features.phonebook.DoctorDetailsActivity;
import com.yk2020.rbtuser.features.phonebook.FamilyMemberNumActivity;
import com.yk2020.rbtuser.features.phonebook.MobileAddFamilyMember;
import com.yk2020.rbtuser.features.phonebook.MobileAddFamilyMemberInfoActivity;
import com.yk2020.rbtuser.main.RbtUserApp;
import com.yk2020.rbtuser.main.activity.HealthFileActivity;
import com.yk2020.rbtuser.main.activity.MainActivity;
import com.yk2020.rbtuser.main.activity.MainMemberActivity;
import com.yk2020.rbtuser.main.activity.UserDetailsActivity;
import com.yk2020.rbtuser.main.activity.management.ManagerMengActivity;
import com.yk2020.rbtuser.main.activity.management.SetAdminActivity;
import com.yk2020.rbtuser.main.fragment.MainRobotFragment;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Robot tab, family, doctors, members added/deleted, management, admin, health pages. */
public class FamilyTest extends AppTest {
    /**
     * The screen built by the last call to main(phone); contacts, tap and loaded all act on it, so
     * main must run first in every test that uses them.
     */
    private MainActivity main;

    /** Signs in; the main screen once the robot tab got the battery answer. */
    private void main(String phone) throws Exception {
        // Every test account here signs in with the same password.
        Intent intent = signIn(phone, "123456");
        synchronized (server) { // holds the answers back while the battery text is cleared
            main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            ((TextView) main.findViewById(R.id.tv_mobile_battery)).setText("");
        }
        // The text can only be non-empty again once the server's answer has set it, because it was
        // emptied before the server could reply.
        assertTrue(waitFor(() -> !text(main, R.id.tv_mobile_battery).isEmpty()));
    }

    /**
     * Fails on the page's class right here, before anything is built from a wrong intent.
     */
    private static Intent started(Activity from, Class<?> cls) throws Exception {
        Intent next = nextStarted(from);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Builds the page from the intent that started it, so its extras reach it as they would on a
     * device.
     */
    private static <T extends Activity> T open(Activity from, Class<T> cls) throws Exception {
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    /**
     * Clicks the contacts tab and waits until the list holds exactly n rows; too many or too few
     * makes waitFor return false and the assertion fail.
     */
    private ViewGroup contacts(int listId, int n) throws Exception {
        click(main, R.id.main_cont);
        ViewGroup list = main.findViewById(listId);
        assertTrue(waitFor(() -> list.getChildCount() == n));
        return list;
    }

    /** A finger's tap on the window, on the left part of where the view lies. */
    private void tap(View view) {
        // The touch goes through the window's decor view, so the hierarchy's own hit testing picks
        // the view. It lands 20 px in from its left edge, halfway down: a row at (0, 300) with
        // height 100 is tapped at (20, 350).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            main.getWindow().getDecorView().dispatchTouchEvent(
                    MotionEvent.obtain(0, 0, action, at[0] + 20, at[1] + view.getHeight() / 2, 0));
    }

    private static int vis(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static View at(ViewGroup list, int row, int id) {
        return list.getChildAt(row).findViewById(id);
    }

    private static String row(ViewGroup list, int row, int id) {
        return ((TextView) at(list, row, id)).getText().toString();
    }

    /** No loading dialog is up (one taken down before its adding ran stays listed, removing, never added). */
    private boolean loaded() {
        // Looked up on the platform fragment manager, under the tag the loading dialog is added
        // with.
        android.app.Fragment dialog = main.getFragmentManager().findFragmentByTag("loadingDialog");
        return dialog == null || dialog.isRemoving();
    }

    /**
     * Only the latest toast is compared, so a toast shown after the expected one hides it.
     */
    private static boolean toast(String text) throws Exception {
        return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Confirms the dialog; its message. */
    private static String confirm() throws Exception {
        // Waits for the dialog, presses its positive button, then reads the message from the same
        // latest dialog.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * The first group in the server data; every use here runs under the server's lock, because the
     * app's requests read the same data on other threads.
     */
    private JsonObject group() {
        return server.data().getAsJsonArray("groups").get(0).getAsJsonObject();
    }

    private boolean inGroup(int ruserId) {
        synchronized (server) {
            // Matches the serialized JSON text. The trailing comma keeps id 3 from matching 30:
            // {"ruserId":4,"role":"5"} contains "ruserId":4, followed by a comma. It also means
            // ruserId must not be the member's last field.
            return group().getAsJsonArray("members").toString().contains("\"ruserId\":" + ruserId + ",");
        }
    }

    @Test
    public void robotTabShowsBatteryVolumeAndPush() throws Exception {
        // The admin's account, whose robot reports 85 for power and 60 for volume.
        main("13800000001");
        assertEquals("85%", text(main, R.id.tv_mobile_battery));
        assertEquals("60", text(main, R.id.tv_mobile_rongliang));
        assertEquals(VISIBLE, vis(main, R.id.main_robot_manage));
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.broadcastReceiver instanceof MainRobotFragment.MessageReceiver).count()); // one, unregistered with the view

        // A push of message type 5 carries new power and volume. The tab shows the battery with a
        // percent sign and the volume as it comes.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"msgType\":\"5\",\"power\":\"40\",\"volume\":\"20\"}"));
        assertTrue(waitFor(() -> text(main, R.id.tv_mobile_battery).equals("40%")));
        assertEquals("20", text(main, R.id.tv_mobile_rongliang));
    }

    @Test
    public void memberSeesNoManageAddOrDeleteOutsiderNoRobot() throws Exception {
        synchronized (server) {
            // Without power and volume the tab falls back to 未知 for both.
            group().getAsJsonObject("robot").remove("power");
            group().getAsJsonObject("robot").remove("volume");
        }
        // A plain member: the robot is shown, but the manage button is not.
        main("13800000003");
        assertEquals("未知", text(main, R.id.tv_mobile_battery));
        assertEquals("未知", text(main, R.id.tv_mobile_rongliang));
        assertEquals(GONE, vis(main, R.id.main_robot_manage));
        assertEquals(GONE, vis(main, R.id.power_null));
        ViewGroup list = contacts(R.id.contact_family_list_view, 3);
        assertEquals(GONE, vis(main, R.id.button_add));
        for (int i = 0; i < 3; i++) assertEquals(GONE, at(list, i, R.id.main_contact_list_del).getVisibility());
        // A second sign-in replaces the main field; this user's empty robot state shows
        // power_null.
        main("13800000004"); // in no group
        assertEquals(VISIBLE, vis(main, R.id.power_null));
        assertEquals(GONE, vis(main, R.id.main_robot_manage));
    }

    @Test
    public void familyListOpensDetailsDialsAndRefreshes() throws Exception {
        main("13800000001");
        ViewGroup list = contacts(R.id.contact_family_list_view, 3);
        assertEquals("王建国", row(list, 0, R.id.main_cont_name));
        assertEquals("儿子", row(list, 0, R.id.main_cont_relation));
        assertEquals("(管理员)", row(list, 0, R.id.main_cont_admin));

        ViewGroup doctors = main.findViewById(R.id.contact_doctor_list_view);
        assertTrue(waitFor(() -> doctors.getChildCount() == 2)); // loaded too, under the family tab
        // The row is touched through the window rather than clicked, so the list's own touch
        // handling opens the details.
        tap(list.getChildAt(0)); // where the first family row is seen
        assertEquals("13800000001", started(main, UserDetailsActivity.class).getStringExtra("mobile"));
        // item_left on the member's row opens the member page with the phone as an extra, not the
        // user details page.
        at(list, 2, R.id.item_left).performClick();
        assertEquals("13800000003", started(main, MainMemberActivity.class).getStringExtra("memberPhone"));

        // Granted before the tap, so the dial button starts a call intent straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE);
        at(list, 1, R.id.main_contact_list_tel).performClick();
        Intent next = nextStarted(main);
        assertEquals(Intent.ACTION_CALL, next.getAction());
        assertEquals(Uri.parse("tel:13800000002"), next.getData());

        synchronized (server) {
            // A member with ruserId 4, whose name 赵明 comes from the server's user data, appears
            // only after a refresh.
            group().getAsJsonArray("members").add(JsonParser.parseString("{\"ruserId\":4,\"role\":\"5\"}"));
        }
        // Reads SwipeRefreshLayout's private listener by reflection. Calling its onRefresh reloads
        // the list without a touch gesture.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener"); // stands for the pull
        f.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener pull = (SwipeRefreshLayout.OnRefreshListener) f.get(main.findViewById(R.id.contact_refresh));
        pull.onRefresh();
        assertTrue(waitFor(() -> list.getChildCount() == 4));
        assertEquals("赵明", row(list, 3, R.id.main_cont_name));

        synchronized (server) { // the family group is gone: no members come back
            // JsonObject.add replaces the existing members array under the same key, so the group
            // now has no members.
            group().add("members", new JsonArray());
        }
        pull.onRefresh();
        assertTrue(waitFor(() -> list.getChildCount() == 0));
    }

    @Test
    public void doctorRowOpensItsDetails() throws Exception {
        main("13800000001");
        contacts(R.id.contact_family_list_view, 3);
        // the page has loaded: a family answer that came after the switch would show the family list over the doctors
        assertTrue(waitFor(this::loaded));
        // Switches to the doctors tab; contacts then clicks the contacts tab again and waits on
        // the doctor list.
        click(main, R.id.tab_doctor);
        ViewGroup list = contacts(R.id.contact_doctor_list_view, 2);
        assertEquals("刘医生", row(list, 1, R.id.main_cont_name));
        // The second doctor's row; its details page fetches the doctor and fills in name, title
        // and introduction.
        tap(list.getChildAt(1));
        DoctorDetailsActivity details = open(main, DoctorDetailsActivity.class);
        assertTrue(waitFor(() -> text(details, R.id.tv_doctor_name).equals("刘医生")));
        assertEquals("全科医师", text(details, R.id.tv_doctor_title));
        assertEquals("老年常见病、慢性病管理", text(details, R.id.tv_title_introduction));
    }

    @Test
    public void recycledDoctorRowDropsTheEarlierPhoto() throws Exception {
        synchronized (server) { // many doctors; only the first has a photo
            server.data().getAsJsonArray("doctors").get(0).getAsJsonObject().addProperty("pic", "drawable://" + R.drawable.about_icon);
            // Nine doctors, ids 3 to 11, are added both to the doctors list and to the group's
            // doctor ids. With the two already there, that makes the 11 the adapter waits for.
            for (int id = 3; id < 12; id++) {
                server.data().getAsJsonArray("doctors").add(JsonParser.parseString("{\"id\":" + id + ",\"name\":\"医生" + id + "\"}"));
                group().getAsJsonArray("doctors").add(id);
            }
        }
        main("13800000001");
        contacts(R.id.contact_family_list_view, 3);
        assertTrue(waitFor(this::loaded));
        click(main, R.id.tab_doctor);
        ListView list = main.findViewById(R.id.contact_doctor_list_view);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11 && list.getChildCount() > 0));
        View first = list.getChildAt(0);
        ImageView img = first.findViewById(R.id.iv_icon_contact);
        // Drawables loaded from one resource share a constant state, so a different state means
        // the row no longer shows the placeholder.
        Drawable.ConstantState none = main.getResources().getDrawable(R.drawable.con_user_profile).getConstantState();
        assertTrue(waitFor(() -> img.getDrawable().getConstantState() != none)); // the photo has come
        Drawable photo = img.getDrawable();
        // Scrolling by two row heights moves the top row's view off screen, and the list reuses it
        // for a row further down.
        list.scrollListBy(2 * first.getHeight()); // the top row's view goes on to a doctor further down
        // The same view is still a child of the list but shows another doctor than 陈医生, so it is a
        // reused row.
        assertTrue(first.getParent() == list && !row(list, list.indexOfChild(first), R.id.main_cont_name).equals("陈医生"));
        // The reused row must have replaced the first doctor's photo rather than kept it.
        assertTrue(img.getDrawable() != photo);
    }

    @Test
    public void adminSwipesAndDeletesMemberNotVip() throws Exception {
        main("13800000001");
        // The VIP's number arrives with the robot tab's data; it decides which row may not be
        // deleted.
        assertTrue(waitFor(() -> "13800000002".equals(RbtUserApp.VIP_MOBILE)));
        ViewGroup list = contacts(R.id.contact_family_list_view, 3);
        for (int i = 0; i < 2; i++) assertEquals(GONE, at(list, i, R.id.main_contact_list_del).getVisibility()); // admin, VIP
        View row = list.getChildAt(2);
        // Halfway down the third row and 10 px in from the right edge. The drag runs 200 px to the
        // left, which opens the row's delete button.
        int y = row.getTop() + row.getHeight() / 2, x = list.getWidth() - 10;
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, x}, {MotionEvent.ACTION_MOVE, x - 200}, {MotionEvent.ACTION_UP, x - 200}})
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], y, 0));
        View delete = row.findViewById(R.id.main_contact_list_del);
        // The row has scrolled sideways, and its delete button is now visible.
        assertTrue(row.getScrollX() > 0 && delete.getVisibility() == VISIBLE);

        delete.performClick();
        assertEquals("删除该成员，同时删除与该成员相关的信息显示和记录", confirm());
        // The toast comes after the server's answer, so membership is checked after it.
        assertTrue(toast("删除成功"));
        assertFalse(inGroup(3));
        // The list reloads without the deleted member.
        assertTrue(waitFor(() -> list.getChildCount() == 2));
    }

    @Test
    public void registeredNumberAddedFromManagementInvalidRefused() throws Exception {
        main("13800000001");
        AdapterView<?> family = main.findViewById(R.id.contact_family_list_view); // loads with the main screen
        assertTrue(waitFor(() -> family.getAdapter() != null && family.getAdapter().getCount() == 3));
        ManagerMengActivity mm = Robolectric.buildActivity(ManagerMengActivity.class).setup().get();
        AdapterView<?> grid = mm.findViewById(R.id.gv_manger_all);
        grid.getAdapter().getView(0, null, grid).performClick(); // the "添加" tile
        MobileAddFamilyMember add = open(mm, MobileAddFamilyMember.class);
        // Ten digits beginning with 2 fail the number check, and the error is set on the field
        // rather than shown as a toast.
        type(add, R.id.et_tel, "2380000000");
        click(add, R.id.tv_next);
        assertEquals("输入的手机号码无效，请重新输入", ((TextView) add.findViewById(R.id.et_tel)).getError().toString());

        // An already registered number is added at once, without the member form.
        type(add, R.id.et_tel, "13800000004");
        click(add, R.id.tv_next);
        assertTrue(toast("已将13800000004手机号码用户添加为家庭成员"));
        assertTrue(inGroup(4) && add.isFinishing());
        // The main screen's family list shows the new member once the contacts tab is clicked
        // again.
        contacts(R.id.contact_family_list_view, 4);
    }

    @Test
    public void unregisteredNumberThroughTheMemberForm() throws Exception {
        main("13800000001");
        ViewGroup list = contacts(R.id.contact_family_list_view, 3);
        click(main, R.id.button_add);
        MobileAddFamilyMember add = open(main, MobileAddFamilyMember.class);
        type(add, R.id.et_tel, "13800000009");
        click(add, R.id.tv_next);
        // An unregistered number asks for confirmation and then opens the member form.
        assertEquals("13800000009手机号码未注册，请点击“继续”完成添加。", confirm());
        MobileAddFamilyMemberInfoActivity form = open(add, MobileAddFamilyMemberInfoActivity.class);

        // row, result code (name 0, relation and certificate both 2), extra, value
        Object[][] picks = {{R.id.row_name, 0, "setName", "王小红"}, {R.id.row_relation, 2, "setRelation", "女儿"},
                {R.id.row_certificate, 2, "setCertificate", "护照"}, {R.id.row_password, 6, "setPassWord", "abc12345"}};
        // Each row starts a picker; its intent is taken and answered with the result code and
        // extra the form expects, and no picker is built.
        for (Object[] p : picks) {
            click(form, (Integer) p[0]);
            // Feeds the picker's answer back as onActivityResult would receive it, so the form's
            // handling of each code is exercised.
            shadowOf(form).receiveResult(nextStarted(form), (Integer) p[1], new Intent().putExtra((String) p[2], (String) p[3]));
        }
        assertEquals("护照", text(form, R.id.tv_member_certificate));
        click(form, R.id.row_num);
        Intent numPage = nextStarted(form);
        // The number page is built for real, so its cancel button decides what comes back.
        FamilyMemberNumActivity num = Robolectric.buildActivity(FamilyMemberNumActivity.class, numPage).setup().get();
        type(num, R.id.et_num, "13800000008");
        click(num, R.id.tv_cancel); // the edit is dropped
        // Whatever the number page set as its result is handed back to the form; a cancel must
        // leave the entered number unchanged.
        shadowOf(form).receiveResult(numPage, shadowOf(num).getResultCode(), shadowOf(num).getResultIntent());
        assertEquals("13800000009", text(form, R.id.tv_member_num));
        // Saving registers the number with the chosen password and adds it to the family.
        click(form, R.id.tv_save);
        assertTrue(toast("已将13800000009手机号码用户添加为家庭成员"));
        assertTrue(server.checkPassword("13800000009", "abc12345"));
        assertTrue(waitFor(() -> list.getChildCount() == 4));
        assertEquals("王小红", row(list, 3, R.id.main_cont_name));
        assertEquals("女儿", row(list, 3, R.id.main_cont_relation));
    }

    @Test
    public void managementShowsMembersAndTransfersAdmin() throws Exception {
        main("13800000001");
        ManagerMengActivity mm = Robolectric.buildActivity(ManagerMengActivity.class).setup().get();
        AdapterView<?> grid = mm.findViewById(R.id.gv_manger_all);
        // Four tiles: the add tile plus the three members. The robot's name 小康 arrives with the
        // same answer.
        assertTrue(waitFor(() -> grid.getAdapter().getCount() == 4 && text(mm, R.id.mm_name).equals("小康")));
        // getView(3, null, ...) inflates the fourth tile fresh, so it works whether or not the
        // grid has drawn it.
        View member = grid.getAdapter().getView(3, null, grid);
        assertEquals("添加", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_title_name)).getText());
        assertEquals("李秀英", ((TextView) member.findViewById(R.id.tv_title_name)).getText());
        assertEquals("王建国", text(mm, R.id.mm_admin));
        // A member tile opens that member's user details with their phone.
        member.performClick();
        assertEquals("13800000003", started(mm, UserDetailsActivity.class).getStringExtra("mobile"));
        click(mm, R.id.set_admin);
        SetAdminActivity set = open(mm, SetAdminActivity.class);
        ViewGroup list = set.findViewById(R.id.family_group_list);
        assertTrue(waitFor(() -> list.getChildCount() == 3));
        // Row 0 is the current admin, marked by its status view.
        assertTrue(at(list, 0, R.id.admin_status).isShown());
        at(list, 0, R.id.item_left).performClick();
        assertTrue(toast("你已经是管理员了"));
        // The third row is 李秀英; transferring to her makes ruserId 3 the admin.
        at(list, 2, R.id.item_left).performClick();
        assertEquals("确定要将管理员转移给 李秀英 吗？", confirm());
        assertTrue(toast("管理员转移成功"));
        synchronized (server) {
            assertEquals("3", group().get("admin").getAsString());
        }
        // After a transfer, both the admin page and the management page close.
        assertTrue(set.isFinishing() && mm.isFinishing());
    }

    @Test
    public void adminTransfersWhileItsRowIsOffScreen() throws Exception {
        // Only signs in; the admin page is built without the main screen.
        signIn("13800000001", "123456");
        synchronized (server) { // a large family, the admin listed last
            JsonArray members = group().getAsJsonArray("members");
            for (int id = 10; id < 20; id++) {
                server.data().getAsJsonArray("users").add(JsonParser.parseString(
                        "{\"id\":" + id + ",\"phone\":\"138000000" + id + "\",\"name\":\"成员" + id + "\"}"));
                members.add(JsonParser.parseString("{\"ruserId\":" + id + ",\"role\":\"8\"}"));
            }
            // remove(0) takes out the first member, the admin, and add puts it back at the end.
            // That leaves 13 members with the admin's row last.
            members.add(members.remove(0));
        }
        SetAdminActivity set = Robolectric.buildActivity(SetAdminActivity.class).setup().get();
        RecyclerView list = set.findViewById(R.id.family_group_list);
        // All 13 are in the adapter, but only the rows that fit on screen are child views.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 13 && list.getChildCount() > 0));
        assertTrue(list.getChildCount() < 13); // the admin's row is not drawn
        // Row 0 is now the former second member, 王大山, with ruserId 2. The transfer has to find the
        // current admin without that admin's row being drawn.
        at(list, 0, R.id.item_left).performClick();
        assertEquals("确定要将管理员转移给 王大山 吗？", confirm());
        assertTrue(toast("管理员转移成功"));
        synchronized (server) {
            assertEquals("2", group().get("admin").getAsString());
        }
    }

    @Test
    public void healthPagesLoadAndShowErrorPage() throws Exception {
        // Set directly, without the sign-in and server round trip.
        RbtUserApp.MY_MOBILE = "13800000001"; // signed in
        HealthFileActivity health = Robolectric.buildActivity(HealthFileActivity.class).setup().get();
        WebView web = health.findViewById(R.id.web_view);
        String page = "https://wx.health-records.example/weixin/index.php?m=Member&c=User&a=";
        // The first tab loads the records page with the phone as member_mobile. The second tab
        // loads another action on the same page, with the phone as member_id.
        assertEquals(page + "dangan_yitiji&member_mobile=13800000001", shadowOf(web).getLastLoadedUrl());
        click(health, R.id.rb_watch);
        assertEquals(page + "dangan_expert&member_id=13800000001", shadowOf(web).getLastLoadedUrl());

        Object request = java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(), // the page's own
                new Class<?>[]{WebResourceRequest.class}, (o, m, args) -> m.getName().equals("getUrl") ? Uri.parse(page) : true);
        shadowOf(web).getWebViewClient().onReceivedError(web, (WebResourceRequest) request, new WebResourceError() {
            public int getErrorCode() { return android.webkit.WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        // A failed lookup of the page hides the web view and shows the error page in its place.
        assertEquals(VISIBLE, vis(health, R.id.error_page));
        assertEquals(GONE, web.getVisibility());
    }
}
