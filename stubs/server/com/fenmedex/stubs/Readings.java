/*
 * The energy meter log of the cloud stand-in's devices (see CloudState): every device has a
 * reading for each past hour, in hundredths of a kWh, the same on every ask (worked out from the
 * sn and the hour). E_info_get sums them for exactly the period asked: the keys present pick the
 * granularity (year: months, year+month: days, +day: hours, +hour: five-minute parts). Periods
 * still running stop at the current hour.
 */
package com.fenmedex.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Random;

public class Readings {

    /** The reading of one hour, 0 to 0.29 kWh. */
    static int hourReading(String sn, long hourStartMillis) {
        long hour = hourStartMillis / 3600000L;
        return new Random((sn + ":" + hour).hashCode()).nextInt(30);
    }

    /** The sum of the hours from start (inclusive) to end (exclusive), both hour starts, up to now. */
    static int sum(String sn, Calendar start, Calendar end) {
        long now = System.currentTimeMillis();
        int total = 0;
        Calendar hour = (Calendar) start.clone();
        while (hour.before(end) && hour.getTimeInMillis() <= now) {
            total += hourReading(sn, hour.getTimeInMillis());
            hour.add(Calendar.HOUR_OF_DAY, 1);
        }
        return total;
    }

    public JSONObject answer(String sn, JSONObject params) throws JSONException {
        Calendar start = Calendar.getInstance();
        start.clear();
        start.set(params.getInt("year"), params.has("month") ? params.getInt("month") - 1 : 0,
                params.has("day") ? params.getInt("day") : 1, params.has("hour") ? params.getInt("hour") : 0, 0, 0);
        int field;
        int parts;
        if (params.has("hour")) {
            field = Calendar.MINUTE;
            parts = 12;
        } else if (params.has("day")) {
            field = Calendar.HOUR_OF_DAY;
            parts = 24;
        } else if (params.has("month")) {
            field = Calendar.DAY_OF_MONTH;
            parts = start.getActualMaximum(Calendar.DAY_OF_MONTH);
        } else {
            field = Calendar.MONTH;
            parts = 12;
        }
        JSONArray x = new JSONArray();
        JSONArray y = new JSONArray();
        long now = System.currentTimeMillis();
        for (int i = 0; i < parts; i++) {
            Calendar from = (Calendar) start.clone();
            if (field == Calendar.MINUTE) {
                from.add(Calendar.MINUTE, 5 * i);
            } else {
                from.add(field, i);
            }
            if (from.getTimeInMillis() > now) {
                break;
            }
            int label = field == Calendar.MINUTE ? 5 * i : field == Calendar.HOUR_OF_DAY ? i : i + 1;
            x.put(label);
            if (field == Calendar.MINUTE) {
                // An hour's reading is spread evenly over its twelve parts.
                int reading = hourReading(sn, start.getTimeInMillis());
                y.put(reading / 12 + (i < reading % 12 ? 1 : 0));
            } else {
                Calendar to = (Calendar) from.clone();
                to.add(field, 1);
                y.put(sum(sn, from, to));
            }
        }
        return new JSONObject().put("x", x).put("y", y);
    }
}
