/*
 * Opens the health data screen the way the admin reaches it from the robot tab, then checks its
 * pager of reading lists and the detail screens. health() signs in, waits until the VIP's number
 * is known, and builds the screen from the intent carrying the VIP's phone and ruser id. tab(...)
 * switches the pager and finds the page's fragment by the tag FragmentPagerAdapter gives it, and
 * list(...) waits for that page's adapter. Rows are read from freshly inflated adapter views, and
 * position 0 is the refresh header, so readings start at 1.
 */
package com.yk2020.rbtuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.yk2020.rbtuser.aio.BloodDetailActivity;
import com.yk2020.rbtuser.aio.ECGDetailActivity;
import com.yk2020.rbtuser.aio.HealthNewFileActivity;
import com.yk2020.rbtuser.aio.OxygenDetailActivity;
import com.yk2020.rbtuser.aio.UriDetailActivity;
import com.yk2020.rbtuser.main.RbtUserApp;
import com.yk2020.rbtuser.main.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The health data screen from the robot tab's health button, and the reading details. */
public class HealthTest extends AppTest {
    /**
     * The toast a page shows when the server returns no readings for it.
     */
    private static final String NO_DATA = "没有数据信息...";

    /** Signs in as the admin, taps the robot tab's health button and opens the health screen it starts. */
    private HealthNewFileActivity health() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, signIn("13800000001", "123456")).setup().get();
        // The intent only carries the VIP once the robot tab has learned the VIP's number, so the
        // button is pressed after that.
        assertTrue(waitFor(() -> "13800000002".equals(RbtUserApp.VIP_MOBILE)));
        click(main, R.id.tv_health_Admin);
        Intent next = nextStarted(main);
        assertEquals(HealthNewFileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000002", next.getStringExtra("vipPhone"));
        assertEquals("2", next.getStringExtra("vipRuserId"));
        return Robolectric.buildActivity(HealthNewFileActivity.class, next).setup().get();
    }

    /** Switches the pager to the tab and returns its page's view. */
    private static View tab(HealthNewFileActivity act, int i) throws Exception {
        ((ViewPager) act.findViewById(R.id.health_pager)).setCurrentItem(i);
        // A one-element array lets the polling lambda hand the found view back out.
        View[] page = new View[1];
        assertTrue(waitFor(() -> {
            // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>". The
            // page is null until its fragment exists and has built its view.
            android.support.v4.app.Fragment f = act.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.health_pager + ":" + i);
            page[0] = f == null ? null : f.getView();
            return page[0] != null;
        }));
        return page[0];
    }

    /** The page's list once it has loaded. */
    private static ListView list(View page) throws Exception {
        ListView lv = page.findViewById(R.id.health_refresh);
        assertTrue(waitFor(() -> lv.getAdapter() != null));
        return lv;
    }

    /** The texts of a list row (1 = the first reading, 0 being the refresh header). */
    private static String row(ListView lv, int pos, int... ids) {
        // Inflates a new row instead of reading drawn children, so rows off screen can be read
        // too. Each text is followed by '|', giving for example "142|88|2020-05-19 08:00:00|".
        View v = lv.getAdapter().getView(pos, null, lv);
        StringBuilder b = new StringBuilder();
        for (int id : ids) b.append(((TextView) v.findViewById(id)).getText()).append('|');
        return b.toString();
    }

    @Test
    public void healthButtonShowsVipReadings() throws Exception {
        HealthNewFileActivity act = health();
        assertEquals("健康数据", text(act, R.id.main_title));
        assertEquals(6, ((ViewPager) act.findViewById(R.id.health_pager)).getAdapter().getCount());
        ListView blood = list(tab(act, 0));
        // The adapter counts two rows beyond the readings, one of them the header at 0, so three
        // blood readings give 5.
        assertEquals(3 + 2, blood.getAdapter().getCount());
        assertEquals("142|88|2020-05-19 08:00:00|", row(blood, 1, R.id.tv_systolic, R.id.tv_diastolic, R.id.tv_time));
        // Row 3 is the oldest of the three; the newest reading comes first.
        assertEquals("128|82|2020-05-17 07:58:00|", row(blood, 3, R.id.tv_systolic, R.id.tv_diastolic, R.id.tv_time));
        ListView oxygen = list(tab(act, 1));
        assertEquals("97|75|2020-05-19 08:02:00|", row(oxygen, 1, R.id.tv_oxygen, R.id.tv_pules, R.id.tv_oxygen_time));
        ListView ecg = list(tab(act, 2));
        assertEquals("74|52|41|158|2020-05-19 08:10:00|",
                row(ecg, 1, R.id.tv_pules, R.id.tv_p, R.id.tv_t, R.id.tv_pr, R.id.tv_ecg_time));
        ListView urine = list(tab(act, 3));
        assertEquals("Normal|-|-|-|2020-05-18 09:00:00|",
                row(urine, 1, R.id.tv_uro, R.id.tv_bld, R.id.tv_bil, R.id.tv_ket, R.id.tv_uri_time));
        assertFalse(ShadowToast.showedToast(NO_DATA));
    }

    @Test
    public void noReadingsToastsThenPullToRefreshLoadsNew() throws Exception {
        // Replaces the urine readings with an empty array before the screen loads them, so that
        // page gets nothing.
        server.data().add("urine", new JsonArray());
        HealthNewFileActivity act = health();
        // Taken without list(...), since the empty page's state is read as is.
        ListView urine = tab(act, 3).findViewById(R.id.health_refresh);
        assertTrue(waitFor(() -> ShadowToast.showedToast(NO_DATA)));
        assertEquals(0, urine.getCount());
        JsonObject r = new JsonObject();
        r.addProperty("ruserId", 2);
        r.addProperty("createDateStr", "2020-05-20 09:00:00");
        for (String k : new String[]{"uro", "bld", "bil", "ket"}) r.addProperty(k, "+");
        // One new reading for the VIP's ruserId, added after the empty load; only a refresh can
        // bring it in.
        server.data().getAsJsonArray("urine").add(r);
        // A drag of 2000 px down from the top of the list is far enough to trigger its
        // pull-to-refresh.
        urine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        urine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 2000, 0));
        urine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 2000, 0));
        // Subtracting the two extra rows leaves just the one new reading.
        assertEquals(1, list(urine).getAdapter().getCount() - 2);
        assertEquals("+|+|+|+|2020-05-20 09:00:00|",
                row(urine, 1, R.id.tv_uro, R.id.tv_bld, R.id.tv_bil, R.id.tv_ket, R.id.tv_uri_time));
    }

    /** Taps the reading at pos in the tab's list and opens the detail screen it starts. */
    private static <T extends Activity> T tap(HealthNewFileActivity act, int tab, int pos, Class<T> cls) throws Exception {
        ListView lv = list(tab(act, tab));
        // The item's position also serves as its id.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        Intent next = nextStarted(act);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private static String texts(Activity a, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) b.append(text(a, id)).append('|');
        return b.toString();
    }

    @Test
    public void tappedReadingsOpenTheirDetails() throws Exception {
        HealthNewFileActivity act = health();
        // Position 2 is the second reading in each list, since 0 is the header.
        BloodDetailActivity blood = tap(act, 0, 2, BloodDetailActivity.class);
        assertEquals("血压数据详情|2020-05-18 08:05:00|136|85|102|72|AIO-0001|暂无|", texts(blood, R.id.main_title,
                R.id.tv_measure_value, R.id.tv_systolic_value, R.id.tv_diastolic_value, R.id.tv_meanPressure_value,
                R.id.tv_pulseRate_value, R.id.tv_model_value, R.id.tv_band_value));
        OxygenDetailActivity oxygen = tap(act, 1, 2, OxygenDetailActivity.class);
        assertEquals("血氧数据详情|2020-05-18 08:07:00|血氧饱和度|96|73|AIO-0001|", texts(oxygen, R.id.main_title,
                R.id.tv_measure_value, R.id.tv_systolic, R.id.tv_systolic_value, R.id.tv_pulseRate_value, R.id.tv_model_value));
        // The oxygen details reuse the blood layout, with the first value row relabelled and the
        // second one hidden.
        assertEquals(View.GONE, oxygen.findViewById(R.id.tv_diastolic_value).getVisibility());
        ECGDetailActivity ecg = tap(act, 2, 2, ECGDetailActivity.class);
        assertEquals("心电数据详情|2020-05-17 08:12:00|心率|70|50|40|90|160|390|1.18|0.84|", texts(ecg, R.id.main_title,
                R.id.tv_measure_value, R.id.tv_v2_name, R.id.tv_v2_value, R.id.tv_v3_value, R.id.tv_v4_value,
                R.id.tv_v5_value, R.id.tv_v6_value, R.id.tv_v7_value, R.id.tv_v8_value, R.id.tv_v9_value));
        // The urine list has a single reading, at position 1.
        UriDetailActivity uri = tap(act, 3, 1, UriDetailActivity.class);
        assertEquals("尿常规数据详情|2020-05-18 09:00:00|Normal|-|6.0|1.015|AIO-0001|", texts(uri, R.id.main_title,
                R.id.tv_measure_value, R.id.tv_v2_value, R.id.tv_v3_value, R.id.tv_v8_value, R.id.tv_11_value,
                R.id.tv_model_value));
    }
}
