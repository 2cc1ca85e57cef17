/*
 * Launches the splash with no saved account and checks that it starts LoginActivity and finishes.
 * It then builds the login screen from that intent and finds the sign-in button visible and the
 * username field empty.
 */
package com.yk2020.rbtuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.yk2020.rbtuser.main.activity.LoginActivity;
import com.yk2020.rbtuser.main.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The app starts on the splash screen and, with no saved account, goes on to the login screen. */
public class StartTest extends AppTest {
    @Test
    public void startWithoutAccountLandsOnLogin() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStarted(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(waitFor(splash::isFinishing));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_in).getVisibility());
        // An empty username shows that nothing was prefilled from saved preferences.
        assertEquals("", text(login, R.id.login_uname));
    }
}
