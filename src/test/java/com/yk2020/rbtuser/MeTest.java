/*
 * Robolectric tests that sign an account in, open the main screen and follow its me tab into
 * member pages, profile editors, settings, account safety, help and the agreement page. They check
 * what each screen shows and which activity or service it starts. Most tests begin with main(),
 * which waits until RbtUserApp.RBT_CLIENT_ID is set. Clicks are paired with started() or open(),
 * which check the next started intent against the expected class. Server data is read under
 * synchronized (server), and one editor test holds that lock so answers to a save arrive only
 * after the editor is destroyed.
 */
package com.yk2020.rbtuser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.*;

import com.yk2020.rbtuser.jpush.MyJpushActivity;
import com.yk2020.rbtuser.main.RbtUserApp;
import com.yk2020.rbtuser.main.activity.*;
import com.yk2020.rbtuser.main.activity.personinfo.*;
import com.yk2020.rbtuser.main.activity.setting.*;
import com.yk2020.rbtuser.main.fragment.MainMeFragment;
import com.yk2020.rbtuser.main.service.VersionRbtUsrService;
import com.yk2020.rbtuser.stub.SignalServer;
import com.yk2020.rbtuser.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.function.Consumer;

/** The me tab, member pages, profile editors, settings, account safety, help and the service agreement. */
public class MeTest extends AppTest {
    /**
     * Phone numbers of the fixture accounts. ADMIN is the account whose SOS switch is shown,
     * MEMBER and VIP are other members, and ROBOT is the id a video call is expected to be
     * answered by.
     */
    private static final String ADMIN = "13800000001", VIP = "13800000002", MEMBER = "13800000003", ROBOT = "13900000001";

    /** Signs in and opens the main screen; waits for the robot's account. */
    private MainActivity main(String phone) throws Exception {
        // setup() takes the activity through create, start and resume, so the main screen is live
        // before the wait begins.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, signIn(phone, "123456")).setup().get();
        // The assert fails the test if the robot's client id stays null for the whole wait, so no
        // test goes on to calls or member data without it.
        assertTrue(waitFor(() -> RbtUserApp.RBT_CLIENT_ID != null));
        return main;
    }

    /**
     * Checks that the next activity started from `from` targets cls and returns that intent, so
     * callers can read its extras.
     */
    private static Intent started(Activity from, Class<?> cls) throws Exception {
        Intent next = nextStarted(from);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    private static <T extends Activity> T open(Activity from, Class<T> cls) throws Exception {
        // Building cls from the intent `from` just started gives the new screen the same extras a
        // real launch would.
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    private static String text(View v, int id) {
        // Throws ClassCastException if the view is not a TextView and NullPointerException if the
        // id is absent.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Reads every pending started-service intent and keeps only the last, so the most recent start
     * is the one checked; if none was started, last is null and the next line throws.
     */
    private static Intent serviceStart() {
        Intent i, last = null;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) last = i;
        assertEquals(VersionRbtUsrService.class.getName(), last.getComponent().getClassName());
        return last;
    }

    @Test
    public void meTabShowsOwnNameAndAvatarAndOpensItsEntries() throws Exception {
        MainActivity main = main(ADMIN);
        // The me tab is the MainMeFragment among the main screen's fragments; get() throws if it
        // is not attached.
        View me = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainMeFragment).findFirst().get().getView();
        assertTrue(waitFor(() -> "王建国".equals(text(me, R.id.tv_username))));
        // Checks which drawable resource the avatar image was created from.
        assertEquals(R.drawable.con_user_profile,
                shadowOf(((ImageView) me.findViewById(R.id.main_me_img)).getDrawable()).getCreatedFromResId());
        // Each click is followed at once by started(), so every entry is matched to the screen it
        // launches.
        me.findViewById(R.id.iv_envelope_icon).performClick();
        started(main, MyJpushActivity.class);
        me.findViewById(R.id.tv_me_treat).performClick();
        // The reservation and profile entries pass the signed-in phone as the mobile extra.
        assertEquals(ADMIN, started(main, MyReservationActivity.class).getStringExtra("mobile"));
        me.findViewById(R.id.textView3).performClick();
        started(main, HealthFileActivity.class);
        me.findViewById(R.id.main_me_img).performClick();
        assertEquals(ADMIN, started(main, PersonInformationActivity.class).getStringExtra("mobile"));
        me.findViewById(R.id.bt_setting).performClick();
        started(main, MoblieSettingActivity.class);
    }

    @Test
    public void memberPagesShowTheMemberAndReachTheRobot() throws Exception {
        MainActivity main = main(ADMIN);
        // The static start launches the details screen for MEMBER; open then builds it from that
        // intent.
        UserDetailsActivity.start(MEMBER);
        UserDetailsActivity details = open(main, UserDetailsActivity.class);
        assertEquals("详细资料", text(details, R.id.main_title));
        assertTrue(waitFor(() -> "李秀英".equals(text(details, R.id.tv_username))));
        click(details, R.id.ib_video_call);
        // The video call is a start of VersionRbtUsrService rather than an activity.
        Intent call = serviceStart();
        // Action and answer id are joined in one string so a failure shows both; the answer id is
        // ROBOT, not the member's own number.
        assertEquals("com.yk2020.av_call_action|" + ROBOT, call.getAction() + "|" + call.getStringExtra("com.yk2020.answer_id"));
        click(details, R.id.tv_me_treat);
        assertEquals(MEMBER, started(details, MyReservationActivity.class).getStringExtra("mobile"));

        // The member page is built directly with the memberPhone extra instead of through a click.
        MainMemberActivity member = Robolectric.buildActivity(MainMemberActivity.class,
                new Intent(main, MainMemberActivity.class).putExtra("memberPhone", VIP)).setup().get();
        assertTrue(waitFor(() -> "王大山".equals(text(member, R.id.tv_username))));
        assertEquals(VIP, text(member, R.id.tv_num));
        // Both phone permissions are granted first, so the audio button is expected to dial
        // straight away with ACTION_CALL to the member's number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE);
        click(member, R.id.ib_audio_call);
        Intent dial = nextStarted(member);
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:" + VIP, dial.getDataString());
        click(member, R.id.tv_health);
        started(member, HealthFileActivity.class);
    }

    /** Opens an editor from its profile row, fills it, saves; the profile then shows the new value. */
    private static void edit(PersonInformationActivity info, int row, Class<? extends Activity> cls,
                             Consumer<Activity> fill, int shown, String value) throws Exception {
        click(info, row);
        Activity editor = open(info, cls);
        // Every editor must receive ruser_id "1" from the profile screen.
        assertEquals("1", editor.getIntent().getStringExtra("ruser_id"));
        fill.accept(editor);
        // The password editor saves with carry_out; every other editor saves with main_right.
        click(editor, cls == PersonPassActivity.class ? R.id.carry_out : R.id.main_right);
        // The editor finishing, together with the success toast, shows the save went through.
        assertTrue(waitFor(editor::isFinishing));
        assertTrue(ShadowToast.showedToast("修改成功"));
        // A shown id of 0 skips the profile check, as for the password, which the profile does not
        // display; the class name labels a failed wait.
        if (shown != 0) assertTrue(cls.getSimpleName(), waitFor(() -> value.equals(text(info, shown))));
    }

    private static Consumer<Activity> typing(int id, String text) {
        // Returns a filler that types text into field id of whichever editor it receives.
        return a -> type(a, id, text);
    }

    private static Consumer<Activity> check(int id) {
        // Each choice editor is driven through the same rg_sex radio group, so only the button id
        // passed in varies.
        return a -> ((RadioGroup) a.findViewById(R.id.rg_sex)).check(id);
    }

    @Test
    public void profileEditorsSaveEachFieldAndTheProfileShowsIt() throws Exception {
        MainActivity main = main(ADMIN);
        // The static start plus open reproduces launching the profile for ADMIN from the main
        // screen.
        PersonInformationActivity.start(ADMIN);
        PersonInformationActivity info = open(main, PersonInformationActivity.class);
        assertTrue(waitFor(() -> "王建国".equals(text(info, R.id.tv_person_name))));
        assertEquals("男", text(info, R.id.tv_person_sex));
        assertEquals("儿子", text(info, R.id.tv_person_role));
        // The edits run one after another on the same profile screen, so each later check also
        // shows that earlier values are still displayed.
        edit(info, R.id.person_name, PersonNameActivity.class, typing(R.id.edit_person_name, "王建军"),
                R.id.tv_person_name, "王建军");
        edit(info, R.id.person_email, PersonEmailActivity.class, typing(R.id.edit_person_email, "w@example.com"),
                R.id.tv_person_email, "w@example.com");
        edit(info, R.id.person_card_id, PersonCardIdActivity.class, typing(R.id.edit_person_name, "G1234567"),
                R.id.tv_person_card_id, "G1234567");
        // rbt_2 is used for all three choice editors; the text expected afterwards differs per
        // editor.
        edit(info, R.id.person_type, PersonTypeActivity.class, check(R.id.rbt_2), R.id.tv_person_type, "护照");
        edit(info, R.id.person_sex, PersonSexActivity.class, check(R.id.rbt_2), R.id.tv_person_sex, "女");
        edit(info, R.id.person_role, PersonRoleActivity.class, check(R.id.rbt_2), R.id.tv_person_role, "爸爸");
        // The same value goes into both new-password fields so the confirmation matches.
        edit(info, R.id.person_pass, PersonPassActivity.class,
                typing(R.id.new_pass, "654321").andThen(typing(R.id.second_new_pass, "654321")), 0, null);
        // The profile shows nothing for the password, so the server check is what proves it was
        // stored.
        assertTrue(server.checkPassword(ADMIN, "654321"));
        // The me tab on the main screen must also show the new name after the saves.
        assertEquals("王建军", text(main.findViewById(R.id.main_content), R.id.tv_username));
    }

    @Test
    public void savedEditorDestroyedBeforeTheRefreshesAnswerLeavesNoCrash() throws Exception {
        MainActivity main = main(ADMIN);
        View me = main.findViewById(R.id.main_content);
        PersonInformationActivity.start(ADMIN);
        PersonInformationActivity info = open(main, PersonInformationActivity.class);
        assertTrue(waitFor(() -> "王建国".equals(text(info, R.id.tv_person_name))));
        click(info, R.id.person_name);
        ActivityController<PersonNameActivity> editor =
                Robolectric.buildActivity(PersonNameActivity.class, started(info, PersonNameActivity.class)).setup();
        type(editor.get(), R.id.edit_person_name, "王建军");
        click(editor.get(), R.id.main_right);
        // Polls for at most 10000 ms, that is ten seconds.
        long end = System.currentTimeMillis() + 10000;
        boolean closed = false;
        while (!closed && System.currentTimeMillis() < end) {
            synchronized (server) { // the refreshes that the save sets off wait until the editor is gone
                shadowOf(Looper.getMainLooper()).idle();
                // The assignment inside the if both records and tests whether the editor is
                // finishing; it is then destroyed before the lock is released.
                if (closed = editor.get().isFinishing()) editor.pause().stop().destroy();
            }
            // Sleeping outside the lock lets other threads that synchronize on server run between
            // polls.
            Thread.sleep(20);
        }
        assertTrue(closed);
        // Both the profile screen and the me tab must still show the new name after the editor is
        // gone.
        assertTrue(waitFor(() -> "王建军".equals(text(info, R.id.tv_person_name)) && "王建军".equals(text(me, R.id.tv_username))));
    }

    @Test
    public void editorsRefuseAnEmptyFieldOrNoChoice() throws Exception {
        MainActivity main = main(ADMIN);
        // toasts[i] is the refusal expected from editors[i]; the three choice editors share one
        // message.
        String[] toasts = {"姓名不能为空！", "电子邮箱不能为空！", "号码不能为空！", "请选择一项！", "请选择一项！", "请选择一项！"};
        Class<?>[] editors = {PersonNameActivity.class, PersonEmailActivity.class, PersonCardIdActivity.class,
                PersonTypeActivity.class, PersonSexActivity.class, PersonRoleActivity.class};
        for (int i = 0; i < editors.length; i++) {
            // Each editor is built straight from an intent with ruser_id "1" and saved without any
            // input.
            Activity editor = Robolectric.buildActivity(editors[i].asSubclass(Activity.class),
                    new Intent(main, editors[i]).putExtra("ruser_id", "1")).setup().get();
            click(editor, R.id.main_right);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            // A refused save must leave the editor open.
            assertFalse(editor.isFinishing());
        }
    }

    @Test
    public void settingsOpenTheirPagesAndLogOutToTheLoginScreen() throws Exception {
        MainActivity main = main(ADMIN);
        SignalServer signal = server.signal;
        // The admin must be online on the signal server first, so the later offline check proves
        // logout took it offline.
        assertTrue(waitFor(() -> signal.isOnline(ADMIN)));
        MoblieSettingActivity settings = Robolectric.buildActivity(MoblieSettingActivity.class).setup().get();
        click(settings, R.id.tv_safe);
        started(settings, AccountSafeActivity.class);

        click(settings, R.id.bt_exit);
        // The exit button asks for confirmation in an AlertDialog, and the positive button carries
        // out the logout.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(settings, LoginActivity.class);
        // Logout must finish both settings and the main screen, clear ALL_TOKEN and clear the
        // saved account_number.
        assertTrue(settings.isFinishing() && main.isFinishing());
        assertNull(RbtUserApp.ALL_TOKEN);
        assertEquals("", SharedPreferencesUtils.get(settings, "account_number", ""));
        assertTrue(waitFor(() -> !signal.isOnline(ADMIN)));

        // With no saved account, the splash screen is expected to go to login.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        started(splash, LoginActivity.class);
        pump(300);
        // After pump(300) the splash must have started nothing further, so it launches login once.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void accountSafetySetsSosAndChangesThePassword() throws Exception {
        MainActivity main = main(ADMIN);
        AccountSafeActivity safe = Robolectric.buildActivity(AccountSafeActivity.class).setup().get();
        assertEquals(ADMIN, text(safe, R.id.account_safe_phone_number));
        assertTrue(waitFor(() -> "wangjg@example.com".equals(text(safe, R.id.account_safe_email))));
        ToggleButton sos = safe.findViewById(R.id.account_safe_call_switch);
        // For the admin the SOS switch is shown and on at start.
        assertTrue(sos.isShown() && sos.isChecked());
        // Turning it off must show the success toast, uncheck the switch and store sos 0 in the
        // first group on the server.
        sos.performClick();
        assertTrue(waitFor(() -> ShadowToast.showedToast("设置成功")));
        assertFalse(sos.isChecked());
        synchronized (server) {
            assertEquals(0, server.data().getAsJsonArray("groups").get(0).getAsJsonObject().get("sos").getAsInt());
        }
        click(safe, R.id.account_safe_email);
        // The email row opens the email editor with ruser_id "1".
        assertEquals("1", started(safe, PersonEmailActivity.class).getStringExtra("ruser_id"));
        click(safe, R.id.account_safe_to_pwd);
        ChangePassActivity change = open(safe, ChangePassActivity.class);
        // Saving empty, then with the old password as the new one, then with a wrong old password
        // checks each refusal before the real change.
        click(change, R.id.carry_out);
        assertEquals("原密码不能为空!", ShadowToast.getTextOfLatestToast());
        change(change, "123456", "123456");
        assertEquals("您的新密码不能与原密码相同!", ShadowToast.getTextOfLatestToast());
        change(change, "111111", "654321");
        assertTrue(waitFor(() -> ShadowToast.showedToast("原密码错误")));
        // A wrong old password must leave the stored password as it was.
        assertTrue(server.checkPassword(ADMIN, "123456"));
        change(change, "123456", "654321");
        // A successful change sends the user to login and closes both the main screen and the
        // change screen.
        started(change, LoginActivity.class);
        assertTrue(main.isFinishing() && change.isFinishing());
        // Signing in with the new password shows the change took effect on the server.
        signIn(ADMIN, "654321");
    }

    /**
     * Types the old password, the new one twice (new and confirmation), then saves with carry_out.
     */
    private static void change(Activity a, String old, String pw) {
        type(a, R.id.old_pass, old);
        type(a, R.id.new_pass, pw);
        type(a, R.id.second_new_pass, pw);
        click(a, R.id.carry_out);
    }

    @Test
    public void sosSwitchIsOnlyForTheAdmin() throws Exception {
        main(MEMBER);
        AccountSafeActivity safe = Robolectric.buildActivity(AccountSafeActivity.class).setup().get();
        // For a member the whole toggle layout is GONE, while the email still loads.
        assertEquals(View.GONE, safe.findViewById(R.id.account_safe_toggle_layout).getVisibility());
        assertTrue(waitFor(() -> "lixy@example.com".equals(text(safe, R.id.account_safe_email))));
    }

    @Test
    public void helpIsSentAndAboutLeadsToTheAgreementPage() throws Exception {
        main(ADMIN);
        MoblieSettingActivity settings = Robolectric.buildActivity(MoblieSettingActivity.class).setup().get();
        click(settings, R.id.tv_help);
        HelpActivity help = open(settings, HelpActivity.class);
        // The help screen submits with main_right, shows the toast and closes.
        click(help, R.id.main_right);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(help.isFinishing());
        click(settings, R.id.tv_about);
        AboutActivity about = open(settings, AboutActivity.class);
        // The about screen shows the app label taken from the package manager and a version line.
        assertEquals(about.getApplicationInfo().loadLabel(about.getPackageManager()).toString(), text(about, R.id.tv_app_name));
        assertTrue(text(about, R.id.tv_version).startsWith("版本号："));
        click(about, R.id.tv_agreement);
        ServiceAgreementActivity agreement = open(about, ServiceAgreementActivity.class);
        WebView web = agreement.findViewById(R.id.setting_web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        // The agreement page loads a URL ending in /term-mobile/.
        assertTrue(url.endsWith("/term-mobile/"));
        // A loading dialog shows until onPageFinished is called on the page's WebViewClient.
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertFalse(loading.isShowing());
        // A dynamic proxy provides the WebResourceRequest: getUrl returns the page URL and every
        // other method returns true, which suits its boolean methods.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(url) : true);
        // A host-lookup error must hide the WebView and show the error page.
        shadowOf(web).getWebViewClient().onReceivedError(web, request, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        assertEquals(View.VISIBLE, agreement.findViewById(R.id.error_page).getVisibility());
        assertEquals(View.GONE, web.getVisibility());
    }
}
