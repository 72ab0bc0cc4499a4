/*
 * Converts a UTC time of day and its weekday set into the device's local time. The constructor
 * fixes the local hour and minute by adding the current zone offset to a calendar for today.
 * fromBitmask decodes a weekday bitmask and hands it to shiftDays. shiftDays rotates the days by
 * one when the offset pushes the time past midnight in either direction.
 */
package com.fenmedex.app.util;

import java.util.Calendar;
import java.util.TimeZone;

public class LocalWeekSchedule {

    private final Calendar localCalendar;
    private final int minute;
    private final int hour;

    public LocalWeekSchedule(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
        this.localCalendar = buildCalendar();
    }

    private Calendar buildCalendar() {
        Calendar calendar = Calendar.getInstance();
        int tzMinutes = getTimezoneOffsetMinutes();

        calendar.setTimeZone(TimeZone.getDefault());
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // Example: 20:00 at UTC+8 adds 480 minutes and rolls to 04:00 the next day, so getHour
        // then returns 4.
        calendar.add(Calendar.MINUTE, tzMinutes);

        return calendar;
    }

    private int getTimezoneOffsetMinutes() {
        TimeZone tz = TimeZone.getDefault();
        int tzMillis = tz.getOffset(System.currentTimeMillis());
        int tzMinutes = tzMillis / 60 / 1000;

        return tzMinutes;
    }

    private int getDayShift() {
        int tzMinutes = getTimezoneOffsetMinutes();

        // Uses the raw UTC input time, not the converted one, to detect day overflow.
        int localMinute = hour * 60 + minute;

        if (localMinute + tzMinutes >= 24 * 60) {
            return 1;
        } else if (localMinute + tzMinutes < 0) {
            return -1;
        } else {
            return 0;
        }
    }

    public int getHour() {
        return localCalendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        return localCalendar.get(Calendar.MINUTE);
    }

    /**
     * Expects seven entries. With shift 1 each day moves one index later, so index 6 wraps to 0;
     * with -1 each day moves one earlier. With no shift the caller's own array comes back.
     */
    public boolean[] shiftDays(boolean[] dayOfWeek) {
        boolean[] shifted = new boolean[7];

        if (getDayShift() != 0) {
            if (getDayShift() == 1) {
                for (int i = 0; i < dayOfWeek.length; i += 1) {
                    shifted[i] = dayOfWeek[wrapIndex(i - 1, dayOfWeek.length)];
                }
            } else {
                for (int i = 0; i < dayOfWeek.length; i += 1) {
                    shifted[i] = dayOfWeek[(i + 1) % dayOfWeek.length];
                }
            }
            return shifted;
        } else {
            return dayOfWeek;
        }
    }

    private int wrapIndex(int i, int max) {
        if (i >= 0) {
            return i % max;
        } else {
            // Java's remainder keeps the sign, so i=-1, max=7 gives -1 + 7 = 6.
            return i % max + max;
        }
    }

    public boolean[] fromBitmask(int bitmask) {
        boolean[] dayOfWeek = new boolean[7];

        for (int i = 0; i < dayOfWeek.length; i += 1) {
            // Bit i maps to index i and only bits 0 to 6 are read; bitmask 5 (binary 101) sets
            // indices 0 and 2.
            if ((bitmask & 1 << i) != 0) {
                dayOfWeek[i] = true;
            }
        }

        return shiftDays(dayOfWeek);
    }

}
