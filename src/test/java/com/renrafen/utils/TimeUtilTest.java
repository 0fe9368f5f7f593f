/*
 * Tests TimeUtil's unit conversions, duration formats, date formats and day comparisons. at()
 * builds local times in January 2030, so the expected strings do not depend on the time zone.
 */
package com.renrafen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {

    /**
     * Builds a local time with seconds and milliseconds set to zero, so formatted values are
     * exact.
     */
    private static long at(int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2030, Calendar.JANUARY, day, hour, minute, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void conversionsAndFormats() {
        // 129,600,000 ms is 36 hours, or 1.5 days; 5,400,000 ms is 90 minutes, or 1.5 hours.
        assertEquals(1.5f, TimeUtil.milliseconds2Day(129_600_000L), 0);
        assertEquals(1.0f, TimeUtil.milliseconds2Week(604_800_000L), 0);
        assertEquals(1.5f, TimeUtil.milliseconds2Hour(5_400_000L), 0);
        assertEquals(1.5f, TimeUtil.milliseconds2Minutes(90_000L), 0);

        // Under an hour the format is mm:ss, otherwise HH:mm:ss. 360,000 s is 100 hours and is
        // capped at 99:59:59, as is a value too large for an int.
        assertEquals("00:00", TimeUtil.convertSecondsToTime(0));
        assertEquals("01:15", TimeUtil.convertSecondsToTime(75));
        assertEquals("01:02:05", TimeUtil.convertSecondsToTime(3725));
        assertEquals("99:59:59", TimeUtil.convertSecondsToTime(360_000));
        assertEquals("99:59:59", TimeUtil.convertSecondsToTime(3_000_000_000L));

        long time = at(2, 13, 5);
        assertEquals("2030-01-02", TimeUtil.getDateStr("yyyy-MM-dd", time));
        assertEquals("01-02 13:05:00", TimeUtil.getSimpleDateStr(time));
        assertEquals("13:05", TimeUtil.getDateFormatStr(time, "HH:mm"));
        // An empty pattern gives an empty string.
        assertEquals("", TimeUtil.convertSecondsToFormat(time, ""));
    }

    @Test
    public void dayComparisons() {
        // Fixes "now" at 2 January 13:05, so isToday and isYesterday are measured against that
        // day.
        SystemClock.setCurrentTimeMillis(at(2, 13, 5));

        assertTrue(TimeUtil.isTheSameDay(at(2, 0, 1), at(2, 23, 59)));
        // One minute apart across midnight still counts as different days.
        assertFalse(TimeUtil.isTheSameDay(at(1, 23, 59), at(2, 0, 0)));
        assertTrue(TimeUtil.isToday(at(2, 0, 1)));
        assertTrue(TimeUtil.isYesterday(at(1, 23, 59)));
        assertFalse(TimeUtil.isYesterday(at(2, 0, 1)));
    }
}
