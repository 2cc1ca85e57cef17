package com.yk2020.rbtuser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.yk2020.rbtuser.main.RbtUserApp;
import com.yk2020.rbtuser.main.activity.LoginActivity;
import com.yk2020.rbtuser.main.activity.MainActivity;
import com.yk2020.rbtuser.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Base of the app's tests: the back-end stand-in on a loopback port with stubs/sample-data.json, the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(java.nio.file.Paths.get("stubs/sample-data.json"));
        System.setProperty("rbtuser.server", server.baseUrl());
        RbtUserApp.ALL_TOKEN = "";
        RbtUserApp.GROUPSN = "";
        RbtUserApp.USER_ID = null;
        RbtUserApp.RBT_CLIENT_ID = null;
        RbtUserApp.AUTHORITY = 3;
        RbtUserApp.VIP_MOBILE = null;
        RUNNING.clear();
        runStartedServices();
    }

    private static final java.util.Map<String, Service> RUNNING = new java.util.HashMap<>();

    /** Does for the services the app started what Android would: creates and starts them, and serves their binders. */
    protected static void runStartedServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Service service = RUNNING.get(intent.getComponent().getClassName()); // a running service is not made twice
            if (service == null) {
                service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Service.class), intent).create().get();
                RUNNING.put(intent.getComponent().getClassName(), service);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
            }
            service.onStartCommand(intent, 0, 1);
        }
    }

    @After
    public void stopServer() throws Exception {
        // answers still on their way are taken in this test, not failed into the next one's start
        waitFor(() -> com.zhy.http.okhttp.OkHttpUtils.getOkHttpClient().dispatcher().runningCalls().stream()
                .allMatch(c -> c.request().header("Upgrade") != null));   // open sockets aside
        shadowOf(Looper.getMainLooper()).idle();
        server.shutdown();
    }

    /** Runs the main looper until the condition holds (at most 10 s); false if it never did. */
    protected static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** Runs the main looper for a while, for answers that must not come. */
    protected static void pump(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The next activity the given one started, waiting for it. */
    protected static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Signs in through the login screen; returns the intent for the main screen. */
    protected Intent signIn(String phone, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_uname, phone);
        type(login, R.id.login_pwd, password);
        click(login, R.id.login_in);
        Intent next = nextStarted(login);
        if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("sign-in did not reach the main screen: " + next);
        }
        return next;
    }
}
