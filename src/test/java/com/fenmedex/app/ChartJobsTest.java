package com.fenmedex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.fenmedex.app.component.ErrorCode;
import com.fenmedex.stubs.CloudState;
import com.fenmedex.stubs.Stubs;
import com.github.mikephil.charting.charts.LineChart;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class ChartJobsTest extends AppTestBase {

    /**
     * Every chart test starts here, and the wait is needed because getData stays null until the
     * chart has been filled from the reply.
     */
    private LineChart openTab(String tab) {
        open("Living room", ActivityDeviceThermostatK5C4.class);
        host.menu("electricity");
        assertNotNull(host.waitForActivity(ActivityDeviceThermostatDataShow.class, 3000));
        host.click(tab);
        LineChart chart = (LineChart) host.find("chart");
        assertTrue(host.waitFor(() -> chart.getData() != null, 5000));
        return chart;
    }

    /** What the device's meter log holds for the period, as the server sums it. */
    private JSONObject period(Calendar at, boolean month, boolean day, boolean hour) throws Exception {
        // Each call logs in afresh with an empty session and the md5 of the password, so the check
        // needs nothing from the app's own login.
        JSONObject session = cloud.call("", "db_agent2", "user_login",
                new JSONObject().put("phone", "13800138000").put("passwd", CloudState.md5("secret1")));
        // In org.json, putting null removes the key, so a year query carries no month, day or
        // hour; the last test's replacement cloud tells year queries apart from all others by that
        // missing month.
        return cloud.call(session.getString("session"), "device_stats", "E_info_get", new JSONObject()
                .put("sn", "K5C4000001").put("year", at.get(Calendar.YEAR))
                .put("month", month ? at.get(Calendar.MONTH) + 1 : null)
                .put("day", day ? at.get(Calendar.DAY_OF_MONTH) : null)
                .put("hour", hour ? at.get(Calendar.HOUR_OF_DAY) : null));
    }

    private static double total(JSONObject reply) throws Exception {
        JSONArray y = reply.getJSONArray("y");
        double sum = 0;
        for (int i = 0; i < y.length(); i++) {
            sum += y.getInt(i);
        }
        // The y values are hundredths, summed as a double: readings of 1200 and 1250 give 2450 /
        // 100 = 24.5.
        return sum / 100;
    }

    @Test
    public void hourTabShowsLiveReadingsAndDrawsTheCurrentHour() throws Exception {
        cloud.setStatus("K5C4000001", "key_P", 1500);
        LineChart chart = openTab("Hour");
        JSONObject expected = period(Calendar.getInstance(), true, true, true);
        assertEquals(expected.getJSONArray("x").length(), chart.getData().getXVals().size());
        assertTrue(host.waitFor(() -> "1500".equals(((TextView) host.find("textViewInstance")).getText().toString()), 3000));
        // Briefly covered by a system prompt, the screen goes on reading.
        host.pauseAndResume();
        // The new reading is set only after the pause and resume, so it can appear only if the
        // screen kept reading once resumed.
        cloud.setStatus("K5C4000001", "key_P", 1800);
        assertTrue(host.waitFor(() -> "1800".equals(((TextView) host.find("textViewInstance")).getText().toString()), 8000));
        // The unit is removed and only the first five characters are kept, so 24.50 matches
        // however many further digits are printed.
        assertEquals("24.50", ((TextView) host.find("textViewTotal")).getText().toString().replace(" kWh", "").trim().substring(0, 5));
        assertTrue(((TextView) host.find("textViewVoltage")).getText().toString().contains("220"));
    }

    @Test
    public void dayChartDrawsTodayWithItsTotal() throws Exception {
        LineChart chart = openTab("Day");
        JSONObject expected = period(Calendar.getInstance(), true, true, false);
        assertEquals(expected.getJSONArray("y").length(), chart.getData().getDataSets().get(0).getYVals().size());
        assertEquals(String.format(Locale.getDefault(), "Used this day: %.2fKW·h", total(expected)),
                ((TextView) host.find("textShowDay")).getText().toString());

        host.click("buttonYesterday");
        Calendar yesterday = Calendar.getInstance();
        // Calendar.add moves across month and year ends, so this stays valid on the first day of a
        // month.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        String before = String.format(Locale.getDefault(), "Used this day: %.2fKW·h", total(period(yesterday, true, true, false)));
        TextView day = (TextView) host.find("textShowDay");
        // The assertion message carries the label's current text, and the wait needs both the
        // label and the 24-point chart for yesterday.
        assertTrue(day.getText().toString(), host.waitFor(() -> before.equals(day.getText().toString())
                && chart.getData().getXVals().size() == 24, 5000));
    }

    @Test
    public void monthChartDrawsThisMonthWithItsTotal() throws Exception {
        LineChart chart = openTab("Month");
        JSONObject expected = period(Calendar.getInstance(), true, false, false);
        assertEquals(expected.getJSONArray("x").length(), chart.getData().getXVals().size());
        assertEquals(String.format(Locale.getDefault(), "Used this month: %.2fKW·h", total(expected)),
                ((TextView) host.find("textShowMonth")).getText().toString());
    }

    @Test
    public void yearChartDrawsThisYearWithItsTotal() throws Exception {
        LineChart chart = openTab("Year");
        JSONObject expected = period(Calendar.getInstance(), false, false, false);
        assertEquals(expected.getJSONArray("x").length(), chart.getData().getXVals().size());
        assertEquals(String.format(Locale.getDefault(), "Used this year: %.2fKW·h", total(expected)),
                ((TextView) host.find("textShowYear")).getText().toString());
    }

    @Test
    public void repliesWithoutOrWithUnequalSeriesShowTheirMessages() throws Exception {
        // The replacement is installed before the app logs in, so every reply in this test passes
        // through it, and cloud is pointed at the same object for the helpers.
        Stubs.cloud().state = new CloudState(new File(Stubs.DIR, "cloud-data.json")) {
            @Override
            public synchronized JSONObject call(String session, String api, String cmd, JSONObject params) throws org.json.JSONException {
                JSONObject reply = super.call(session, api, cmd, params);
                // Month-tab queries carry a month, so their y series gets one extra entry and no
                // longer matches x; year queries have none and lose y completely.
                if (cmd.equals("E_info_get") && params.has("month")) {
                    reply.getJSONArray("y").put(1);
                } else if (cmd.equals("E_info_get")) {
                    reply.remove("y");
                }
                return reply;
            }
        };
        cloud = Stubs.cloud().state;
        open("Living room", ActivityDeviceThermostatK5C4.class);
        host.menu("electricity");
        host.waitForActivity(ActivityDeviceThermostatDataShow.class, 3000);
        host.click("Month");
        // The two broken replies must produce two different messages: series of unequal length
        // give the invalid-parameters text and a missing series gives the server-error text.
        assertTrue(host.waitForText(ErrorCode.ubus_invalid_parameters.getMessage(), 5000));
        host.click("Year");
        assertTrue(host.waitForText(ErrorCode.http_server_error.getMessage(), 5000));
    }
}
