/*
 * Tests the app-use statistics library through its AppUseInfo singleton: install and update times,
 * open, use-day and install-day counts, ad counts and values, and the high-value callbacks. Every
 * test builds the library through start(), which drops the old instance and wires one dynamic
 * proxy as both use and ad callback, so each callback call is logged in events. start() can run
 * again inside a test to act as a new process reading the same SharedPreferences. store() writes
 * straight into the library's preference file, so a test can fake an earlier day.
 */
package com.renrafen.lib.appuser;

import static com.renrafen.announce.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.renrafen.announce.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppUseInfoTest {
    /**
     * Taken from the library's own constant so the timestamps planted below use the same day
     * length it uses; HOUR is one 24th of it.
     */
    private static final long DAY = AppUseInfoDB.ONE_DAY_MILLIS;
    private static final long HOUR = DAY / 24;

    /**
     * The proxy appends here in call order, and tests compare it with exact lists, so both the
     * order and the number of callback calls matter.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * The package manager's live record for this app, so setting its fields before start() changes
     * what init() reads.
     */
    private PackageInfo packageInfo;
    /**
     * Read before start(), so a time the library picks for itself is at least this value.
     */
    private long now;

    @Before
    public void setUp() throws Exception {
        // Clears HighLtv's static sSharedPreferences so no value from an earlier test carries into
        // this one.
        TestSupport.setStatic(Class.forName("com.renrafen.lib.appuser.AppUseInfoImpl$HighLtv"), "sSharedPreferences", null);
        packageInfo = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        now = System.currentTimeMillis();
    }

    /** Starts the library as its caller does, in a new process: a new instance on the same storage. */
    private AppUseInfo start() throws Exception {
        // Without clearing sInstance, getInstance() would hand back the old object and its
        // in-memory state, and a restart would not test what was stored.
        TestSupport.setStatic(AppUseInfo.class, "sInstance", null);
        // One handler serves every method of both callback interfaces and logs the method name
        // with its second and third arguments; the expected lists read these as old and new
        // values.
        Object recorder = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AppUseInfo.UseCallback.class, AppUseInfo.AdCallBack.class},
                (proxy, method, args) -> events.add(method.getName() + " " + args[1] + ">" + args[2]));
        AppUseInfo info = AppUseInfo.getInstance()
                .setUseCallback((AppUseInfo.UseCallback) recorder).setAdCallback((AppUseInfo.AdCallBack) recorder);
        // init() reads the package info and storage, so packageInfo fields must be set before
        // start().
        info.init(app());
        return info;
    }

    private static void store(String key, long value) {
        // commit() writes synchronously, so the value is in place before the library's next call
        // reads it.
        app().getSharedPreferences("__toollib_appuse", Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }

    @Test
    public void installAndUpdateFactsComeFromThePackageManagerAndOpensAreCounted() throws Exception {
        packageInfo.firstInstallTime = 1000L;
        packageInfo.lastUpdateTime = 5000L;
        AppUseInfo info = start();

        assertEquals(1000L, info.getInstallTime());
        assertEquals(5000L, info.getUpdateTime());
        // Expected true here, where the update time 5000 is later than the install time 1000.
        assertTrue(info.hasUpdate(app()));
        info.addOpenCount();
        // The count comes from a new instance, so it must have been stored, not just kept in
        // memory.
        assertEquals(1, start().getOpenCount());
    }

    @Test
    public void withoutPackageManagerTimesTheInstallTimeIsNowAndKeptAndTheVersionIsStored() throws Exception {
        packageInfo.firstInstallTime = 0;
        packageInfo.lastUpdateTime = 0;
        packageInfo.versionCode = 7;
        AppUseInfo info = start();

        assertTrue(info.getInstallTime() >= now);
        assertFalse(info.hasUpdate(app()));
        // This reads -1 here and 7 after getUpdateTime(), so that call records the current
        // versionCode; swapping the two lines changes what each one expects.
        assertEquals(-1, info.getUpdateVersion());
        assertTrue(info.getUpdateTime() >= now);
        assertEquals(7, info.getUpdateVersion());
        // A second start must keep the install time chosen the first time rather than take a new
        // now.
        assertEquals(info.getInstallTime(), start().getInstallTime());
    }

    @Test
    public void withoutPackageManagerTimesAnOlderFirstOpenRecordIsTheInstallTime() throws Exception {
        packageInfo.firstInstallTime = 0;
        // A first-open time kept in a different preference file is expected to beat now as the
        // install time.
        app().getSharedPreferences("mul_world", Context.MODE_PRIVATE).edit().putLong("first_open_time", 12345L).commit();

        assertEquals(12345L, start().getInstallTime());
    }

    @Test
    public void useDaysCountOncePerDayGrowTheRunAndRestartItAfterAGap() throws Exception {
        packageInfo.firstInstallTime = now - 10 * DAY - HOUR;
        AppUseInfo info = start();

        // The second call on the same day must count nothing; the expected list has no events for
        // it.
        info.addUseDay();
        info.addUseDay();
        long firstRunStart = info.getNowMaxContinuousUseDayStartTime();
        // Moving the last-use mark back one day makes the next call a following day, so the run
        // grows to 2 and the history best follows it.
        store("statistical_day_use_change_time", now - DAY);
        info.addUseDay();
        assertEquals(2, info.getHistoryMaxContinuousUseDayCount());
        // A mark three days back leaves a gap, so the next call restarts the current run at 1
        // (event 2>1). The history best stays 2 with its old start time and fires no event.
        store("statistical_day_use_change_time", now - 3 * DAY);
        info.addUseDay();

        assertEquals(3, info.getUseDayCount());
        assertEquals(1, info.getNowMaxContinuousUseDayCount());
        assertTrue(info.getNowMaxContinuousUseDayStartTime() > firstRunStart);
        assertEquals(2, info.getHistoryMaxContinuousUseDayCount());
        assertEquals(firstRunStart, info.getHistoryMaxContinuousUseDayStartTime());
        assertEquals(List.of("onUseDayCountChange 0>1", "onNowMaxContinuousUseDayCountChange 0>1",
                "onHistoryMaxContinuousUseDayCountChange 0>1", "onUseDayCountChange 1>2",
                "onNowMaxContinuousUseDayCountChange 1>2", "onHistoryMaxContinuousUseDayCountChange 1>2",
                "onUseDayCountChange 2>3", "onNowMaxContinuousUseDayCountChange 2>1"), events);
    }

    @Test
    public void theClockChangeAndTheDayTimerReportANewInstallDay() throws Exception {
        packageInfo.firstInstallTime = now - 5 * DAY - HOUR;
        AppUseInfo info = start();
        // Installed 5 days and 1 hour ago gives 6, so the install day counts as day 1.
        assertEquals(6, info.getInstallDayCount());

        // A stale stored 5 makes the recount after the clock-change broadcast report 5>6.
        store("statistical_day_install", 5);
        app().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        // Runs the main looper so the broadcast receiver actually handles the intent.
        shadowOf(Looper.getMainLooper()).idle();
        // Planting 4 and moving the looper forward a day lets the day timer run a second recount,
        // which reports 4>6.
        store("statistical_day_install", 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));

        assertEquals(List.of("onInstallDayCountChange 5>6", "onInstallDayCountChange 4>6"), events);
    }

    @Test
    public void adCountsAndValuesAddUpAndTellTheAdCallback() throws Exception {
        AppUseInfo info = start();

        // The call without a value adds to the show count only; the call with 3 adds to the count,
        // the show value and the total. The click with 5 then brings the total to 3 + 5 = 8.
        info.addAdShowCount();
        info.addAdShowCount(3);
        info.addAdClickCount(5);

        assertEquals(2, info.getAdShowCount());
        assertEquals(1, info.getAdClickCount());
        assertEquals(8.0, info.getAdAllLtv(), 0);
        assertEquals(List.of("onAdShowCountChange 0>1", "onAdShowCountChange 1>2", "onAdShowLtvChange 0>3",
                "onAdAllLtvChange 0>3", "onAdClickCountChange 0>1", "onAdClickLtvChange 0>5",
                "onAdAllLtvChange 3>8"), events);
    }

    @Test
    public void aHighValueCallbackFiresOnceAtItsTargetsAndNeverAfterARestart() throws Exception {
        packageInfo.firstInstallTime = now - HOUR;
        List<Long> fired = new ArrayList<>();
        // Records only the show count passed to the callback, so each firing leaves one number.
        AppUseInfo.AdHighLtvCallBack callback = (day, targetDay, shows, targetShows, clicks, targetClicks) -> fired.add(shows);
        AppUseInfo info = start();
        info.addHighLtvCallback(2, 2, 1, callback);

        // Show, click, show reaches thresholds 2, 2 and 1 at the second show, which fires with
        // shows = 2; the third show must not fire again.
        info.addAdShowCount();
        info.addAdClickCount();
        info.addAdShowCount();
        info.addAdShowCount();
        assertEquals(List.of(2L), fired);

        // The new instance registers the same thresholds and a click follows, but nothing fires,
        // so the earlier firing must have been stored.
        AppUseInfo restarted = start();
        restarted.addHighLtvCallback(2, 2, 1, callback);
        restarted.addAdClickCount();
        assertEquals(List.of(2L), fired);
    }

    @Test
    public void aHighValueCallbackMayAddAnotherThreshold() throws Exception {
        packageInfo.firstInstallTime = now - HOUR;
        List<Long> fired = new ArrayList<>();
        AppUseInfo info = start();
        // The outer callback registers a second threshold while it is being called. Only the inner
        // one writes to fired, and it fires on the second show with shows = 2.
        info.addHighLtvCallback(2, 1, 0, (day, targetDay, shows, targetShows, clicks, targetClicks) ->
                info.addHighLtvCallback(2, 2, 0, (d, td, s, ts, c, tc) -> fired.add(s)));

        info.addAdShowCount();
        info.addAdShowCount();
        assertEquals(List.of(2L), fired);
    }
}
