/*
 * Holds localized weekday names, indexed from Sunday at 0, and joins the names of the days set in
 * a boolean array into one label for timer displays. The three arrays are filled once when the
 * class loads, from the application instance. That instance must therefore exist by first use, and
 * later locale changes are not picked up. Each describe method walks the array in index order and
 * swaps in a fixed label when no day or all seven are set.
 */
package com.fenmedex.app.util;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.component.MyApplication;

public class WeekdayNames {

    public static final String[] WEEKDAYS = {
            MyApplication.getInstance().getString(R.string.label_sunday),
            MyApplication.getInstance().getString(R.string.label_monday),
            MyApplication.getInstance().getString(R.string.label_tuesday),
            MyApplication.getInstance().getString(R.string.label_wednesday),
            MyApplication.getInstance().getString(R.string.label_thursday),
            MyApplication.getInstance().getString(R.string.label_friday),
            MyApplication.getInstance().getString(R.string.label_saturday)
    };

    public static final String[] SHORT_WEEKDAYS = {
            MyApplication.getInstance().getString(R.string.label_sunday_short),
            MyApplication.getInstance().getString(R.string.label_monday_short),
            MyApplication.getInstance().getString(R.string.label_tuesday_short),
            MyApplication.getInstance().getString(R.string.label_wednesday_short),
            MyApplication.getInstance().getString(R.string.label_thursday_short),
            MyApplication.getInstance().getString(R.string.label_friday_short),
            MyApplication.getInstance().getString(R.string.label_saturday_short)
    };

    public static final String[] LONG_WEEKDAYS = {
            MyApplication.getInstance().getString(R.string.label_sunday_long),
            MyApplication.getInstance().getString(R.string.label_monday_long),
            MyApplication.getInstance().getString(R.string.label_tuesday_long),
            MyApplication.getInstance().getString(R.string.label_wednesday_long),
            MyApplication.getInstance().getString(R.string.label_thursday_long),
            MyApplication.getInstance().getString(R.string.label_friday_long),
            MyApplication.getInstance().getString(R.string.label_saturday_long)
    };

    /**
     * Index i of weekdays selects WEEKDAYS[i], so a longer array throws as soon as a day past
     * index 6 is set. Example: with only indexes 1 and 3 true, the result is the Monday and
     * Wednesday names, each followed by a space, and the trailing space is kept.
     */
    public static String describeWeekdays(boolean[] weekdays) {
        String result = "";
        int count = 0;
        for (int i = 0; i < weekdays.length; i++) {
            if (weekdays[i]) {
                count++;
                result += WEEKDAYS[i];
                result += " ";
            }
        }
        if (count == 0) {
            // No day set reads as a one-time timer, and exactly seven set reads as every day.
            result = MyApplication.getInstance().getString(R.string.label_timer_only_once);
        } else if (count == 7) {
            result = MyApplication.getInstance().getString(R.string.label_timer_every_day);
        }
        return result;
    }

    public static String describeWeekdaysCompact(boolean[] weekdays) {
        String result = "";
        int count = 0;
        for (int i = 0; i < weekdays.length; i++) {
            if (weekdays[i]) {
                count++;
                result += WEEKDAYS[i];
                result += " ";
            }
        }
        if (count == 0) {
            // With no day set, this variant returns a single space instead of the one-time label.
            // It also uses the full names from WEEKDAYS.
            result = " ";
        } else if (count == 7) {
            result = MyApplication.getInstance().getString(R.string.label_timer_every_day);
        }
        return result;
    }

    public static String describeWeekdaysShort(boolean[] weekdays) {
        String result = "";
        int count = 0;
        for (int i = 0; i < weekdays.length; i++) {
            if (weekdays[i]) {
                count++;
                // Same joining and fallbacks as describeWeekdays, but with the short names.
                result += SHORT_WEEKDAYS[i];
                result += " ";
            }
        }
        if (count == 0) {
            result = MyApplication.getInstance().getString(R.string.label_timer_only_once);
        } else if (count == 7) {
            result = MyApplication.getInstance().getString(R.string.label_timer_every_day);
        }
        return result;
    }
}
