package com.fenmedex.app.util;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Turns a local time of day and a weekday set into their UTC equivalents.
 */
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

        int tzHours = getTimezoneOffsetHours();

        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // The fields are set in UTC, then the local offset is subtracted. Example: 08:00 at UTC+8
        // becomes 00:00 UTC.
        calendar.add(Calendar.HOUR_OF_DAY, -tzHours);

        return calendar;
    }

    private int getTimezoneOffsetHours() {
        TimeZone tz = TimeZone.getDefault();
        int tzMillis = tz.getOffset(System.currentTimeMillis());
        // Integer division drops partial hours, so a +5:30 zone counts as +5 and minutes are never
        // shifted.
        int tzHours = tzMillis / 60 / 60 / 1000;

        return tzHours;
    }

    private int getDayShift() {
        int tzHours = getTimezoneOffsetHours();

        int hour = getHour();

        // Compares the converted UTC hour plus the offset with the day bounds to decide whether
        // the weekday changed.
        if (hour + tzHours >= 24) {
            return 1;
        } else if (hour + tzHours < 0) {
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
        boolean[] target = new boolean[7];
        if (getDayShift() != 0) {
            if (getDayShift() == -1) {
                // -1 rotates the array right by one, so each day's flag moves to the following
                // index.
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
            // Bit i stands for array index i. Example: {true,false,true,...} gives 0b101 = 5.
            if (true == dayOfWeek[i]) {
                bitmask |= 1 << i;
            }
        }
        return bitmask;
    }

    private int wrapIndex(int i, int max) {
        // Java's % keeps the sign of the dividend, so a negative index needs max added. Example:
        // -1 with 7 gives 6.
        i = i >= 0 ? i % max : i % max + max;
        return i;
    }

}
