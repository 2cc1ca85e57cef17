/*
 * Drives the register and password-reset screens under Robolectric, with the server object
 * inherited from AppTest as the back end. Each flow's first screen goes through sendAndCheckCode,
 * which returns the intent for the second screen. The test builds that screen from the intent,
 * sets the password and follows it to the login screen. The refusal tests check each rejection by
 * its toast, field error or dialog text, and by no next activity being started.
 */
package com.yk2020.rbtuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.yk2020.rbtuser.main.activity.ForgetPwdActivity;
import com.yk2020.rbtuser.main.activity.ForgetPwdCompleteActivity;
import com.yk2020.rbtuser.main.activity.LoginActivity;
import com.yk2020.rbtuser.main.activity.RegisterActivity;
import com.yk2020.rbtuser.main.activity.RegisterCompleteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Register and reset a forgotten password, with the refusals of both. */
public class RegisterTest extends AppTest {

    /**
     * Asks waitFor whether the latest toast comes to read exactly text. Only the latest toast is
     * compared, so an earlier toast with the same text also matches at once.
     */
    private static boolean toasted(String text) throws InterruptedException {
        return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Waits for any alert dialog to exist and returns the latest one's message. A dialog left over
     * from an earlier step in the same test would also satisfy the wait.
     */
    private static String dialogMessage() throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Asks for a code on a first step screen and types the one the "SMS" carried; returns the next screen's intent. */
    private Intent sendAndCheckCode(Activity step, String phone, int tel, int send, int code, int next)
            throws InterruptedException {
        type(step, tel, phone);
        click(step, send);
        // The toast masks the number as the first three digits, five asterisks, then everything
        // from index 8, so 13700000009 reads 137*****009; this assumes an 11-digit number.
        assertTrue(toasted("已向" + phone.substring(0, 3) + "*****" + phone.substring(8) + "发送验证码，请及时查看"));
        Button button = step.findViewById(send);
        // Checked without waiting: right after the request, the send button is already disabled
        // and shows the 60-second countdown.
        assertFalse(button.isEnabled());
        assertEquals("获取验证码(60秒)", button.getText().toString());
        // server.lastSmsCode gives the code recorded for this number, so the test types back
        // exactly what was sent.
        type(step, code, server.lastSmsCode(phone));
        click(step, next);
        assertTrue(toasted("验证码正确"));
        return nextStarted(step);
    }

    @Test
    public void registerThenSignIn() throws Exception {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Intent next = sendAndCheckCode(reg, "13700000009", R.id.reg_tel, R.id.reg_send_check, R.id.reg_check, R.id.reg_next);
        assertEquals(RegisterCompleteActivity.class.getName(), next.getComponent().getClassName());
        RegisterCompleteActivity done = Robolectric.buildActivity(RegisterCompleteActivity.class, next).setup().get();
        type(done, R.id.reg2_pwd1, "abc123");
        type(done, R.id.reg2_pwd2, "abc123");
        click(done, R.id.reg_complete);
        assertTrue(toasted("注册完成，请登录"));
        assertEquals(LoginActivity.class.getName(), nextStarted(done).getComponent().getClassName());
        signIn("13700000009", "abc123");
    }

    @Test
    public void registerRefusals() throws Exception {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Ten digits only, so the number is refused with an error on the field itself rather than
        // with a toast or dialog.
        type(reg, R.id.reg_tel, "1380000000");
        click(reg, R.id.reg_send_check);
        assertEquals("输入的手机号码无效，请重新输入", ((EditText) reg.findViewById(R.id.reg_tel)).getError().toString());

        // 13800000002 is already registered, so the refusal comes as a dialog and no code is
        // recorded for that number.
        type(reg, R.id.reg_tel, "13800000002");
        click(reg, R.id.reg_send_check);
        assertEquals("此手机号已经被注册", dialogMessage());
        assertNull(server.lastSmsCode("13800000002"));

        type(reg, R.id.reg_tel, "13700000008");
        click(reg, R.id.reg_send_check);
        assertTrue(waitFor(() -> !reg.findViewById(R.id.reg_send_check).isEnabled()));   // code sent, countdown on
        // Picks a code that cannot match: if the sent code is 000000 it types 000001, otherwise
        // 000000.
        type(reg, R.id.reg_check, "000000".equals(server.lastSmsCode("13700000008")) ? "000001" : "000000");
        click(reg, R.id.reg_next);
        assertTrue(toasted("验证码错误，请重新输入"));
        assertNull(shadowOf(reg).getNextStartedActivity());

        // the second step, opened as the first one opens it, refuses two different passwords
        Intent intent = new Intent(reg, RegisterCompleteActivity.class)
                .putExtra("TELNUM", "13700000008").putExtra("MASK", server.lastSmsCode("13700000008"));
        RegisterCompleteActivity done = Robolectric.buildActivity(RegisterCompleteActivity.class, intent).setup().get();
        type(done, R.id.reg2_pwd1, "abc123");
        type(done, R.id.reg2_pwd2, "abc124");
        click(done, R.id.reg_complete);
        // This is read without waitFor, so the mismatch toast must already exist when the click
        // returns. pump(300) then lets queued work run before checking that the password was not
        // stored.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        pump(300);
        assertFalse(server.checkPassword("13700000008", "abc123"));
        assertNull(shadowOf(done).getNextStartedActivity());
    }

    /**
     * After a reset, a fresh login screen refuses the old password 123456 and opens nothing; only
     * the new password signs in.
     */
    @Test
    public void resetPasswordThenSignIn() throws Exception {
        ForgetPwdActivity find = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        Intent next = sendAndCheckCode(find, "13800000003", R.id.find0_tel, R.id.find0_sendcheck, R.id.find0_check,
                R.id.find0_next);
        assertEquals(ForgetPwdCompleteActivity.class.getName(), next.getComponent().getClassName());
        ForgetPwdCompleteActivity done = Robolectric.buildActivity(ForgetPwdCompleteActivity.class, next).setup().get();
        type(done, R.id.find_new_password, "newpw1");
        type(done, R.id.find_complete_password, "newpw1");
        click(done, R.id.find_complete);
        assertTrue(toasted("重置密码完成，请登录"));
        assertEquals(LoginActivity.class.getName(), nextStarted(done).getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_uname, "13800000003");
        type(login, R.id.login_pwd, "123456");
        click(login, R.id.login_in);
        assertTrue(toasted("登录密码错误"));
        assertNull(shadowOf(login).getNextStartedActivity());
        signIn("13800000003", "newpw1");
    }

    /**
     * An unknown number gets a dialog and no recorded code, and the send button stays enabled
     * because no countdown began.
     */
    @Test
    public void resetRefusesUnknownNumber() throws Exception {
        ForgetPwdActivity find = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        type(find, R.id.find0_tel, "13700000007");
        click(find, R.id.find0_sendcheck);
        assertEquals("此手机还未被注册", dialogMessage());
        assertNull(server.lastSmsCode("13700000007"));
        assertTrue(find.findViewById(R.id.find0_sendcheck).isEnabled());
    }
}
