/*
 * Converts a device-local time of day and its weekday set into UTC so they can be packed into a
 * bitmask. The constructor sets the given hour and minute on a UTC calendar and subtracts the
 * current zone offset. getDayShift then adds the offset back to the converted time to see whether
 * the day moved. toBitmask rotates the weekday array through shiftDays before packing it into
 * bits.
 */
package com.fenmedex.app.util;

import java.util.Calendar;
import java.util.TimeZone;

public class UtcWeekSchedule {

    private Calendar localCalendar;
    private int hour;
    private int minute;

    public UtcWeekSchedule(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
        this.localCalendar = buildCalendar();
    }

    private Calendar buildCalendar() {
        Calendar calendar = Calendar.getInstance();

        int tzMinutes = getTimezoneOffsetMinutes();

        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // The fields are set in UTC, then the local offset is subtracted. Example: 08:00 at UTC+8
        // becomes 00:00 UTC, and 08:00 at UTC+5:30 becomes 02:30.
        calendar.add(Calendar.MINUTE, -tzMinutes);

        return calendar;
    }

    private int getTimezoneOffsetMinutes() {
        TimeZone tz = TimeZone.getDefault();
        int tzMillis = tz.getOffset(System.currentTimeMillis());
        // In minutes, so a +5:30 zone shifts by 5 hours 30.
        int tzMinutes = tzMillis / 60 / 1000;

        return tzMinutes;
    }

    private int getDayShift() {
        int tzMinutes = getTimezoneOffsetMinutes();

        int minuteOfDay = getMinuteOfDay();

        // Compares the converted UTC time plus the offset with the day bounds to decide whether
        // the weekday changed.
        if (minuteOfDay + tzMinutes >= 24 * 60) {
            return 1;
        } else if (minuteOfDay + tzMinutes < 0) {
            return -1;
        } else {
            return 0;
        }
    }

    public int getMinuteOfDay() {
        return getHour() * 60 + getMinute();
    }

    public int getHour() {
        return localCalendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        return localCalendar.get(Calendar.MINUTE);
    }

    /**
     * 本地时间转为UTC后跨天时, 将星期数组循环移动一位
     *
     * @param source 移动之前的星期数组
     */
    public boolean[] shiftDays(boolean[] source) {
        // With -1 each day moves one index later, so index 6 wraps to 0; with 1 each day moves one
        // earlier. Expects seven entries, and returns the caller's array itself when there is no
        // shift.
        boolean[] target = new boolean[7];
        if (getDayShift() != 0) {
            if (getDayShift() == -1) {
                for (int i = 0; i < source.length; i++) {
                    target[i] = source[wrapIndex(i - 1, source.length)];
                }
            } else {
                for (int i = 0; i < source.length; i++) {
                    target[i] = source[(i + 1) % source.length];
                }
            }
            return target;
        } else {
            return source;
        }
    }

    public int toBitmask(boolean[] dayOfWeek) {
        //先移动数组
        dayOfWeek = shiftDays(dayOfWeek);
        //再转为二进制, 第i位对应数组第i项
        int bitmask = 0;
        for (int i = 0; i < dayOfWeek.length; i++) {
            if (true == dayOfWeek[i]) {
                // Index i sets bit i, so days 0 and 2 alone give 5.
                bitmask |= 1 << i;
            }
        }
        return bitmask;
    }

    private int wrapIndex(int i, int max) {
        i = i >= 0 ? i % max : i % max + max;
        return i;
    }

}
