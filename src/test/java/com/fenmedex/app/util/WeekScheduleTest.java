/*
 * Checks that UtcWeekSchedule turns a local timer time and weekday flags into a UTC minute of day
 * and a weekday bitmask, and that LocalWeekSchedule turns them back, using the JVM default zone
 * that each test sets. In the mask, bit i is day i of the Sunday-first array. When the UTC time
 * falls on the day before, every bit moves down one and Sunday wraps to Saturday. TimerValue
 * packing of minute, mask and enable flag is checked too.
 */
package com.fenmedex.app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Local timer times to the device's UTC form and back, at UTC+8 and UTC+5:30 (no daylight saving). */
public class WeekScheduleTest {

    /**
     * setDefault is JVM-wide, so the previous zone is kept here and put back after each test.
     */
    private TimeZone saved;

    @Before
    public void setUp() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(saved);
    }

    // Sunday first: Sun Mon Tue Wed Thu Fri Sat
    private static final boolean[] MON_WED = {false, true, false, true, false, false, false};

    @Test
    public void sameDayTimeKeepsItsDays() {
        UtcWeekSchedule utc = new UtcWeekSchedule(9, 30);
        // 09:30 less 8 hours is 01:30 UTC, minute 90, on the same day, so Mon (bit 1) and Wed (bit
        // 3) stay 0b1010.
        assertEquals(1, utc.getHour());
        assertEquals(90, utc.getMinuteOfDay());
        assertEquals(0b1010, utc.toBitmask(MON_WED));

        LocalWeekSchedule local = new LocalWeekSchedule(1, 30);
        assertEquals(9, local.getHour());
        assertEquals(30, local.getMinute());
        assertArrayEquals(MON_WED, local.fromBitmask(0b1010));
    }

    @Test
    public void earlyMorningFallsOnThePreviousUtcDayAndComesBack() {
        // Mon and Wed 02:15 at UTC+8 are Sun and Tue 18:15 UTC.
        UtcWeekSchedule utc = new UtcWeekSchedule(2, 15);
        // 18:15 is minute 1095; Sun is bit 0 and Tue bit 2, so the mask is 0b101, each day one bit
        // lower than 0b1010.
        assertEquals(18 * 60 + 15, utc.getMinuteOfDay());
        assertEquals(0b101, utc.toBitmask(MON_WED));

        LocalWeekSchedule local = new LocalWeekSchedule(18, 15);
        assertEquals(2, local.getHour());
        assertArrayEquals(MON_WED, local.fromBitmask(0b101));
    }

    @Test
    public void sundayMorningWrapsToSaturdayAcrossTheWeek() {
        boolean[] sunday = {true, false, false, false, false, false, false};
        // Sun 04:00 at UTC+8 is Sat 20:00 UTC: bit 6.
        assertEquals(0b1000000, new UtcWeekSchedule(4, 0).toBitmask(sunday));
        assertArrayEquals(sunday, new LocalWeekSchedule(20, 0).fromBitmask(0b1000000));
    }

    @Test
    public void halfHourZoneShiftsTheMinutesAndTheDay() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // Mon and Wed 05:15 at UTC+5:30 are Sun and Tue 23:45 UTC.
        UtcWeekSchedule utc = new UtcWeekSchedule(5, 15);
        // The 30-minute part of the offset moves the minutes as well as the hour: 05:15 less 5:30
        // goes 15 minutes below midnight.
        assertEquals(23 * 60 + 45, utc.getMinuteOfDay());
        assertEquals(0b101, utc.toBitmask(MON_WED));

        LocalWeekSchedule local = new LocalWeekSchedule(23, 45);
        assertEquals(5, local.getHour());
        assertEquals(15, local.getMinute());
        assertArrayEquals(MON_WED, local.fromBitmask(0b101));
    }

    @Test
    public void timerValuePacksMinuteWeekAndEnable() {
        TimerValue timer = new TimerValue(0);
        timer.setMinutesOfDay(18 * 60 + 15);
        timer.setWeekMask(0b101);
        timer.setEnabled(true);
        // Minute 1095 sits from bit 16, the week mask from bit 8 and the enabled flag in bit 0:
        // 71761920 + 1280 + 1 = 71763201.
        assertEquals((1095 << 16) | (5 << 8) | 1, timer.getValue());

        TimerValue read = new TimerValue(timer.getValue());
        // 1095 / 60 is 18 with remainder 15.
        assertEquals(18, read.getHour());
        assertEquals(15, read.getMinute());
        assertEquals(0b101, read.getWeekMask());
        assertTrue(read.isEnabled());
    }
}
