/*
 * Checks the common library's helpers against a bare Activity. BaseTask runs its request or shows
 * an alert depending on the active network, and the info and custom dialogs call the listeners
 * given to them. load starts the next screen with slide transitions and finishes the current one.
 * Logger, DateUtils, PrefUtil and DBHelper are checked by reading back what they wrote. network
 * sets the ConnectivityManager's active network, and runTask starts a task and returns the latest
 * alert's message.
 */
package com.yk2020.rbtuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.yk2020.common.R;
import com.yk2020.common.handler.BaseHandler;
import com.yk2020.common.http.BaseTask;
import com.yk2020.common.logger.Logger;
import com.yk2020.common.util.CommonUtil;
import com.yk2020.common.util.DateUtils;
import com.yk2020.common.util.PrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

/** The common library's network-state task, dialogs, screen switch, log file, dates, contact table and saved token. */
public class CommonLibraryTest extends AppTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * type is a ConnectivityManager TYPE_ constant; null clears the active network.
     */
    private void network(Integer type) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Starts a task as the library does and returns the message of the dialog it leads to (null: none). */
    private String runTask(boolean[] requested) throws Exception {
        new BaseTask(activity, new BaseHandler(activity)) {
            @Override
            public void handleRequest(BaseHandler baseHandler) {
                // The request only records that it ran.
                requested[0] = true;
            }
        }.makeRequest();
        // The wait ends at whichever comes first, the request or an alert. Its result is not
        // asserted, so a task that does neither returns null after the pump.
        waitFor(() -> requested[0] || ShadowAlertDialog.getLatestAlertDialog() != null);
        // The extra pump lets a dialog that shows just after the wait ends be found before it is
        // read.
        pump(100);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    @Test
    public void taskRunsOnWifiElseTellsTheUser() throws Exception {
        boolean[] requested = {false};
        network(ConnectivityManager.TYPE_WIFI);
        // On Wi-Fi the request runs and no alert is shown.
        assertNull(runTask(requested));
        assertTrue(requested[0]);

        requested[0] = false;
        network(ConnectivityManager.TYPE_MOBILE);
        assertEquals(activity.getString(R.string.please_turn_wifi_on), runTask(requested));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(d).getTitle().toString());
        assertEquals("确定", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Dismissing and resetting ShadowAlertDialog means the next runTask can only see an alert
        // shown after this point.
        d.dismiss();
        ShadowAlertDialog.reset();

        network(null);
        assertEquals(activity.getString(R.string.network_unavailable), runTask(requested));
        // With no network at all the request is not made.
        assertFalse(requested[0]);
    }

    @Test
    public void infoDialogsCallTheirListeners() {
        StringBuilder clicks = new StringBuilder();
        CommonUtil.showInfoDialog(activity, "已保存", "完成", "好的", (dialog, which) -> clicks.append("ok;"));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("完成", shadowOf(d).getTitle().toString());
        assertEquals("好的", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The click queues the listener on the main looper; idle runs it.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        CommonUtil.showInfoDialog(activity, "删除吗？", "提示", "删除", (dialog, which) -> clicks.append("yes;"),
                "取消", (dialog, which) -> clicks.append("no;"));
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除吗？", shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first dialog's positive button and the second dialog's negative button were
        // clicked, in that order.
        assertEquals("ok;no;", clicks.toString());

        ProgressDialog p = CommonUtil.createProgressDialog(activity, "上传", "请稍候", ProgressDialog.STYLE_HORIZONTAL);
        p.show();
        assertEquals("请稍候", shadowOf(p).getMessage().toString());
    }

    @Test
    public void orderConfirmWithoutDescHandsTypedTextToCallbacks() {
        StringBuilder got = new StringBuilder();
        // Argument order matters: the name shows in tv_hos_name_confirm, the third argument in
        // tv_patient_name_confirm and the date in tv_dep_name_confirm.
        CommonUtil.showCstmInfoDialog(activity, "上门护理", "张三", "2020-05-20", new CommonUtil.CustomDialogCallback() {
            @Override
            public void onNagtiveBtnClicked(String orderDesc, AlertDialog alertDialog) {
                got.append("cancel:").append(orderDesc).append(';');
                alertDialog.dismiss();
            }

            @Override
            public void onPostiveBtnClicked(String orderDesc, AlertDialog alertDialog) {
                got.append("ok:").append(orderDesc).append(';');
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View v = dialog.getWindow().getDecorView();
        assertEquals("上门护理", ((TextView) v.findViewById(R.id.tv_hos_name_confirm)).getText().toString());
        assertEquals("2020-05-20", ((TextView) v.findViewById(R.id.tv_dep_name_confirm)).getText().toString());
        assertEquals("张三", ((TextView) v.findViewById(R.id.tv_patient_name_confirm)).getText().toString());
        ((TextView) v.findViewById(R.id.et_order_desc_confirm)).setText("腿脚不便");
        v.findViewById(R.id.bt_confirm_order).performClick();
        // Both buttons pass the same typed text. Only the cancel callback dismisses, so the dialog
        // stays open until the second click.
        v.findViewById(R.id.bt_cancle_order).performClick();
        assertEquals("ok:腿脚不便;cancel:腿脚不便;", got.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadSwitchesScreensWithSlides() {
        // The boolean picks the transition: true slides the new screen in from the right, and
        // false uses nochange_in with slide_from_left_out.
        CommonUtil.load(activity, Activity.class, true);
        assertEquals(Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.anim.slid_from_right_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.nochange_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
        assertTrue(activity.isFinishing());

        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // The key and value become an extra on the next intent.
        CommonUtil.load(other, Activity.class, "mobile", "13800000003", false);
        Intent next = shadowOf(other).getNextStartedActivity();
        assertEquals("13800000003", next.getSerializableExtra("mobile"));
        assertEquals(R.anim.nochange_in, shadowOf(other).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.slide_from_left_out, shadowOf(other).getPendingTransitionExitAnimationResourceId());
        assertTrue(other.isFinishing());
    }

    @Test
    public void logFileCollectsSavedEvents() throws Exception {
        Logger.saveLog(activity, "login;");
        Logger.saveLog(activity, "logout;");
        File log = Logger.getLogFile(activity);
        assertEquals("userEvent.log", log.getName());
        // saveLog appends, so two calls leave both entries in order.
        assertEquals("login;logout;", new String(Files.readAllBytes(log.toPath()), "UTF-8"));
        Logger.removeLogFile();
        assertFalse(log.exists());
    }

    @Test
    public void datesFollowTheClock() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ShadowSystem.currentTimeMillis());   // the app's clock under Robolectric
        assertEquals(c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日",
                DateUtils.getNowDate(DateUtils.DateFormatType.TEXT));
        assertEquals((c.get(Calendar.MONTH) + 1) + "月", DateUtils.getMonth());
        assertTrue(DateUtils.getNowTime().matches("\\d{1,2}:\\d{1,2}:\\d{1,2}"));
        android.provider.Settings.System.putString(activity.getContentResolver(),
                android.provider.Settings.System.TIME_12_24, "24");
        assertEquals(DateUtils.HourMode.MODE_24, DateUtils.getHourModeOfDevice(activity));
    }

    @Test
    public void loginTokenIsSaved() {
        PrefUtil.getInstance(activity).saveLoginToken("tok-1");
        // The token is stored under sessionId in the preference_tag file.
        assertEquals("tok-1", activity.getSharedPreferences("preference_tag", Context.MODE_PRIVATE)
                .getString("sessionId", null));
    }

    @Test
    public void contactTableIsCreated() {
        android.database.Cursor columns = new com.yk2020.common.util.DBHelper(activity, "contacts.db")
                .getWritableDatabase().rawQuery("PRAGMA table_info(contact)", null);
        assertEquals(14, columns.getCount());
        columns.close();
    }
}
