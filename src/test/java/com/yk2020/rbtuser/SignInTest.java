/*
 * Checks sign-in end to end: the splash's auto-login from saved preferences, manual login through
 * the signIn helper, the main screen's three tab fragments, and refused logins. Success is
 * confirmed by assertSignedIn, which reads RbtUserApp's static fields and asks the server which
 * phone owns the stored token.
 */
package com.yk2020.rbtuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.yk2020.rbtuser.main.RbtUserApp;
import com.yk2020.rbtuser.main.activity.LoginActivity;
import com.yk2020.rbtuser.main.activity.MainActivity;
import com.yk2020.rbtuser.main.activity.SplashActivity;
import com.yk2020.rbtuser.main.fragment.MainContactFragment;
import com.yk2020.rbtuser.main.fragment.MainMeFragment;
import com.yk2020.rbtuser.main.fragment.MainRobotFragment;
import com.yk2020.rbtuser.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Splash auto-login, sign in, the main screen's tabs, and the refusals of sign-in. */
public class SignInTest extends AppTest {

    /**
     * Compares the server's owner of RbtUserApp.ALL_TOKEN with the phone, then the user id. The
     * group and robot ids are the same for both accounts checked here, 13800000001 and
     * 13800000003.
     */
    private void assertSignedIn(String phone, String userId) {
        assertEquals(phone, server.userOfToken(RbtUserApp.ALL_TOKEN));
        assertEquals(userId, RbtUserApp.USER_ID);
        assertEquals("FG20200001", RbtUserApp.GROUPSN);
        assertEquals("13900000001", RbtUserApp.RBT_CLIENT_ID);
    }

    @Test
    public void splashSignsInWithSavedAccount() throws Exception {
        SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "account_number", "13800000001");
        SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "account_password", "123456");
        // TIME is static and shared across tests, so its old value is kept and put back once the
        // next screen has started.
        long wait = SplashActivity.TIME;
        SplashActivity.TIME = 0; // the splash's wait ends before the five calls of the auto-login
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStarted(splash);
        SplashActivity.TIME = wait;
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertSignedIn("13800000001", "1");
        assertEquals(0, RbtUserApp.AUTHORITY);
    }

    /**
     * After a login the account is saved, so a new LoginActivity opens with the phone and password
     * already filled in.
     */
    @Test
    public void loginReachesMainAndSavesAccount() throws Exception {
        signIn("13800000003", "123456");
        assertSignedIn("13800000003", "3");
        assertEquals("13800000003", RbtUserApp.MY_MOBILE);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800000003", text(again, R.id.login_uname));
        assertEquals("123456", text(again, R.id.login_pwd));
    }

    @Test
    public void mainTabsSwitchFragments() throws Exception {
        // signIn returns the intent MainActivity was started with; it is reused here under a
        // controller that can recreate the activity.
        Intent intent = signIn("13800000001", "123456");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = controller.get();
        Fragment robot = fragment(main, MainRobotFragment.class), contacts = fragment(main, MainContactFragment.class),
                me = fragment(main, MainMeFragment.class);
        // All three fragments exist from the start, with the robot tab shown and the other two
        // hidden.
        assertTrue(robot.isVisible() && contacts.isHidden() && me.isHidden());
        click(main, R.id.main_cont);
        assertTrue(waitFor(() -> contacts.isVisible() && robot.isHidden() && me.isHidden()));
        click(main, R.id.main_me);
        assertTrue(waitFor(() -> me.isVisible() && contacts.isHidden()));
        click(main, R.id.main_robot);
        assertTrue(waitFor(() -> robot.isVisible() && me.isHidden()));
        // The me tab is left selected so the recreate can show the selection is restored rather
        // than reset to the robot tab.
        click(main, R.id.main_me);
        MainActivity again = controller.recreate().get(); // e.g. turned: the restored tabs, none added on top
        assertEquals(3, again.getSupportFragmentManager().getFragments().size());
        // Recreation yields new fragment objects, so they are looked up again instead of reusing
        // the references from the destroyed activity.
        Fragment robot2 = fragment(again, MainRobotFragment.class), me2 = fragment(again, MainMeFragment.class);
        assertTrue(waitFor(() -> me2.isVisible() && robot2.isHidden()));
        click(again, R.id.main_robot);
        assertTrue(waitFor(() -> robot2.isVisible() && me2.isHidden()));
    }

    /**
     * Returns the first fragment of the given class in the activity's fragment manager, and fails
     * the test if there is none.
     */
    private static Fragment fragment(MainActivity main, Class<?> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Empty fields are refused at once, so that toast is read without waiting. The wrong password
     * needs the server's reply and is waited for. pump(300) then lets pending work run before
     * checking that nothing opened and ALL_TOKEN stayed empty.
     */
    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_in);
        assertEquals("用户名密码不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_uname, "13800000001");
        type(login, R.id.login_pwd, "654321");
        click(login, R.id.login_in);
        assertTrue(waitFor(() -> "登录密码错误".equals(ShadowToast.getTextOfLatestToast())));
        pump(300);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals("", RbtUserApp.ALL_TOKEN);
    }

    /**
     * User 4's family group has no bound robot. Sign-in still sets user id 4, a toast says so, and
     * RBT_CLIENT_ID stays null.
     */
    @Test
    public void userWithoutRobotIsTold() throws Exception {
        signIn("13800000004", "123456");
        assertEquals("您所在的家庭组无人绑定机器人", ShadowToast.getTextOfLatestToast());
        assertNull(RbtUserApp.RBT_CLIENT_ID);
        assertEquals("4", RbtUserApp.USER_ID);
    }
}
