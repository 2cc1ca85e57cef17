package com.yk2020.rbtuser;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yk2020.rbtuser.main.activity.SplashActivity;
import com.yk2020.rbtuser.stub.BackendServer;
import com.yk2020.rbtuser.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

/**
 * The README's start: the back-end stand-in with stubs/sample-data.json, the app pointed at it, SplashActivity
 * launched and followed to the screen it lands on, which is printed. -Daccount=PHONE -Dpassword=PASS saves an
 * account first, as a former sign-in would have, for the splash's auto-login. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(Paths.get("stubs/sample-data.json"));
        System.setProperty("rbtuser.server", server.baseUrl());
        System.out.println("back-end stand-in at " + server.baseUrl());
        AppTest.runStartedServices();
        if (System.getProperty("account") != null) {
            SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "account_number", System.getProperty("account"));
            SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "account_password", System.getProperty("password", ""));
        }
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next;
        while ((next = AppTest.nextStarted(screen)) != null) {
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            AppTest.pump(1500);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "  ");
        server.shutdown();
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
