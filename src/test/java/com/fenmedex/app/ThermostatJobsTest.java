/*
 * Drives each kind of thermostat screen and checks what reaches the device status, polled through
 * status(sn), and what the screen shows after cloud.setStatus changes a key. Each test opens one
 * device by its listed name and the screen class expected for it. setTimerThroughCommonTimer is
 * the shared way through the timer list and detail screens, called once the timer list is opening.
 * assertSundayTwentyThreeThirtyUtc checks the packed value that path leads to.
 */
package com.fenmedex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenmedex.app.component.ErrorCode;
import com.fenmedex.app.util.TimerValue;
import com.fenmedex.Nuandong.R;

import org.json.JSONArray;
import org.junit.Test;

public class ThermostatJobsTest extends AppTestBase {

    @Test
    public void k5c4PowerTemperatureFanAndMode() throws Exception {
        open("Living room", ActivityDeviceThermostatK5C4.class);
        host.click("buttonPower");
        // The device starts off, so the first power tap must clear k_close.
        assertTrue(host.waitFor(() -> !status("K5C4000001").getBoolean("k_close"), 3000));
        host.click("buttonTemperatureUp");
        // One up tap must leave temp_set at 25.
        assertTrue(host.waitFor(() -> status("K5C4000001").getInt("temp_set") == 25, 3000));
        host.click("buttonFan");
        assertTrue(host.waitFor(() -> status("K5C4000001").getInt("fan_level") == 1, 3000));
        host.click("buttonMode");
        assertTrue(host.waitFor(() -> status("K5C4000001").getInt("mode") == 2, 3000));
        // After the mode change the screen must also show the mode's name, not only send it.
        assertTrue(host.waitForText("通风模式", 6000));

        cloud.setStatus("K5C4000001", "temp_set", 35);
        // With temp_set at 35 the up button must end disabled.
        assertTrue(host.waitFor(() -> !host.find("buttonTemperatureUp").isEnabled(), 6000));

        // A fan level the screen does not know is reported, and the rest of the status still shows.
        cloud.setStatus("K5C4000001", "fan_level", 7);
        // The shifts pack three fields into one int: 600 from bit 16 up, 0x7f in bits 8 to 15 and
        // 1 in the low byte, 39321600 + 32512 + 1 = 39354113.
        cloud.setStatus("K5C4000001", "timer_open", (600 << 16) | (0x7f << 8) | 1);
        // The unknown fan level must bring up the server error message while the timer still
        // shows.
        assertTrue(host.waitForText(ErrorCode.app_http_server_error.getMessage(), 6000));
        assertTrue(host.waitFor(() -> host.find("imageViewK5C4Clock").isSelected(), 6000));
    }

    /** The timer goes to the device packed in UTC: Monday 07:30 at UTC+8 is Sunday 23:30 UTC. */
    private void setTimerThroughCommonTimer() throws Exception {
        // Needs the timer list on its way up; the caller has already asked for it.
        assertNotNull(host.waitForActivity(ActivityDeviceCommonTimer.class, 2000));
        host.click("viewTimerPowerOn");
        assertNotNull(host.waitForActivity(ActivityCommonTimerDetail.class, 2000));
        host.setTime("timePicker", 7, 30);
        host.click("tableRowDay");
        host.click("Monday");
        // OK keeps Monday as the day chosen.
        host.click("OK");
        // Tuesday ticked, then the dialog dismissed: Monday alone stays.
        host.click("tableRowDay");
        host.click("Tuesday");
        // back cancels the day dialog, so Tuesday is not added.
        host.back();
        host.click("button_ok");
        assertNotNull(host.waitForActivity(ActivityDeviceCommonTimer.class, 2000));
        // The timer is switched on in the list before the list's own OK sends it.
        host.click("switchPowerOnTimer");
        host.click("button_ok");
    }

    /**
     * Reads the packed timer: enabled, 23 × 60 + 30 = 1410 minutes into the day, and bit 0 alone
     * set in the week mask, which is Sunday in the example above.
     */
    private static void assertSundayTwentyThreeThirtyUtc(int packed) {
        TimerValue timer = new TimerValue(packed);
        assertTrue(timer.isEnabled());
        assertEquals(23 * 60 + 30, timer.getMinutesOfDay());
        assertEquals(0b1, timer.getWeekMask());
    }

    @Test
    public void k5c4TimerRoundTrip() throws Exception {
        open("Living room", ActivityDeviceThermostatK5C4.class);
        host.menu("timer");
        setTimerThroughCommonTimer();
        // Polls until any timer value arrives, then checks it exactly.
        assertTrue(host.waitFor(() -> status("K5C4000001").getInt("timer_open") != 0, 5000));
        assertSundayTwentyThreeThirtyUtc(status("K5C4000001").getInt("timer_open"));

        host.settle(1000);
        host.menu("timer");
        assertNotNull(host.waitForActivity(ActivityDeviceCommonTimer.class, 2000));
        // Reopened, the list must show the local time again, 07:30, not the UTC time it was sent
        // as.
        assertEquals("07:30", ((TextView) host.find("textViewPowerOnTime")).getText().toString());
    }

    @Test
    public void k5c4AdvancedAutoAndFactorySettings() throws Exception {
        // The factory config is preset before opening so the screens find it in the first status.
        cloud.setStatus("K5C4000001", "fd_conf", new org.json.JSONArray("[0, 0, 0, 2, 0, 1]"));
        open("Living room", ActivityDeviceThermostatK5C4.class);
        host.menu("advanced_config");
        assertNotNull(host.waitForActivity(ActivityDeviceThermostatK5C4AdvancedConfig.class, 2000));
        host.click("Temperature offset");
        // setNumber sets whichever number picker the dialog shows, here for the row tapped above.
        host.setNumber(8);
        host.click("OK");
        host.click("buttonDone");
        // Polls bg_conf until index 1 holds the value this pick is sent as.
        assertTrue(host.waitFor(() -> status("K5C4000001").getJSONArray("bg_conf").getInt(1) == 3, 5000));

        host.menu("auto_config");
        assertNotNull(host.waitForActivity(ActivityDeviceThermostatK5C4AutoConfig.class, 2000));
        host.click("时段一");
        host.setNumber(9);
        host.click("OK");
        host.click("buttonDone");
        // The period picked for the first slot must arrive as index 0 of auto_conf.
        assertTrue(host.waitFor(() -> status("K5C4000001").getJSONArray("auto_conf").getInt(0) == 9, 5000));

        host.menu("factory_config");
        assertNotNull(host.waitForActivity(ActivityDeviceThermostatK5C4FactoryConfig.class, 2000));
        // Only the screen's content is checked here; nothing is sent.
        assertNotNull(host.findByText(host.top().getString(R.string.text_inner_and_outer_temp_sensor)));
    }

    @Test
    public void k5c2ShowsModeAndFanSpeedFromItsKeys() throws Exception {
        // The fan speed comes from fan_cur, preset before opening so the first status carries it.
        cloud.setStatus("K5C2000001", "fan_cur", 2);
        open("K5C2 thermostat", ActivityDeviceThermostatK5C2.class);
        assertTrue(host.waitForText("中档", 3000));
        assertTrue(host.waitForText("制冷模式", 1000));
    }

    @Test
    public void simpleThermostatPowerTemperatureModeAndTimer() throws Exception {
        open("Bath thermostat", ActivityDeviceThermostatSimple.class);
        host.click("buttonPower");
        assertTrue(host.waitFor(() -> !status("TS18000001").getBoolean("k_close"), 3000));
        // The up button waits for power on, so the wait keeps the next tap from landing on a
        // disabled button.
        assertTrue(host.waitFor(() -> host.find("buttonTemperatureUp").isEnabled(), 3000));
        host.click("buttonTemperatureUp");
        assertTrue(host.waitFor(() -> status("TS18000001").getInt("temp_status") == 23, 3000));
        // The new target must also show on the screen as 23.
        assertTrue(host.waitFor(() -> "23".equals(((TextView) host.find("textViewTargetTemperature")).getText().toString()), 3000));
        host.click("buttonMode");
        assertTrue(host.waitFor(() -> status("TS18000001").getInt("mode") == 1, 3000));

        host.click("buttonClock");
        setTimerThroughCommonTimer();
        assertTrue(host.waitFor(() -> status("TS18000001").getInt("timer_open") != 0, 5000));
        assertSundayTwentyThreeThirtyUtc(status("TS18000001").getInt("timer_open"));
    }

    @Test
    public void simpleThermostatArgumentHolidayAndSmartScreens() throws Exception {
        open("Bath thermostat", ActivityDeviceThermostatSimple.class);
        host.menu("arg");
        assertNotNull(host.waitForActivity(ActivityDeviceThermostatArgument.class, 2000));
        host.click("Highest temperature");
        host.setNumber(60);
        host.click("OK");
        host.click("buttonDone");
        // The highest temperature chosen must reach index 1 of bg_cfg unchanged, 60.
        assertTrue(host.waitFor(() -> status("TS18000001").getJSONArray("bg_cfg").getInt(1) == 60, 5000));

        host.menu("holiday_config");
        assertNotNull(host.waitForActivity(ActivityDeviceThermostatHolidayConfig.class, 2000));
        ((NumberPicker) host.find("numberPickerDay")).setValue(2);
        host.click("buttonDone");
        // Two days come to at least 2 × 24 = 48 hours.
        assertTrue(host.waitFor(() -> status("TS18000001").getInt("xj_hours") >= 48, 5000));

        host.menu("smart_config");
        assertNotNull(host.waitForActivity(ActivityDeviceThermostatSmartConfig.class, 2000));
        host.click("Night");
        // Adding one to what the picker shows makes the value differ whatever it starts at.
        host.setNumber(host.first(NumberPicker.class).getValue() + 1);
        host.click("OK");
        host.click("buttonDone");
        assertTrue(host.waitFor(() -> status("TS18000001").getJSONArray("smart_cfg").getInt(0) != 18, 5000));

        // A status without the smart settings leaves nothing for their screen to edit.
        cloud.setStatus("TS18000001", "smart_cfg", null);
        // Up to 8 s for the next status to arrive and the menu item to turn disabled.
        assertTrue(host.waitFor(() -> !menu().findItem(R.id.smart_config).isEnabled(), 8000));
    }

    @Test
    public void videoModelPlayControl() throws Exception {
        // The device is set on before opening, so play control starts from a powered device.
        cloud.setStatus("TH11000002", "k_close", false);
        open("Video thermostat", ActivityDeviceThermostatSimple.class);
        host.menu("play_control");
        assertNotNull(host.waitForActivity(ActivityDeviceThermostatPlayControl.class, 2000));
        host.settle(500);
        host.click("ButtonPlay");
        assertTrue(host.waitFor(() -> status("TH11000002").getBoolean("is_stop_play"), 3000));
    }

    @Test
    public void xinYuanModeTapDisablesTemperatureInAuto() throws Exception {
        cloud.setStatus("TH11000003", "k_close", false);
        open("XinYuan thermostat", ActivityDeviceThermostatSimple.class);
        Button up = (Button) host.find("buttonTemperatureUp");
        assertTrue(host.waitFor(up::isEnabled, 3000));
        // performClick runs no looper step, so the assertion below sees the state the click
        // handler left at once.
        host.find("buttonMode").performClick();
        assertFalse(up.isEnabled());
    }

    @Test
    public void thermostatSocketManualAutoAndAlarms() throws Exception {
        open("Heater socket", ActivityDeviceThermostatSocket.class);
        assertTrue(menu().findItem(R.id.temp_setting).isVisible());
        host.click("buttonLock");
        host.click("buttonPower");
        // Tapped after unlocking, power must set index 0 of conf_M.
        assertTrue(host.waitFor(() -> status("TS21000001").getJSONArray("conf_M").getInt(0) == 1, 3000));

        host.click("radioButtonAuto");
        host.settle(300);
        host.click("buttonLock");
        // Unlocked, Wednesday leaves the day mask (bit 3) of every day.
        host.click("check3");
        // All seven day bits set make 127; clearing bit 3 (value 8) leaves 119.
        assertTrue(host.waitFor(() -> status("TS21000001").getJSONArray("conf_A").getInt(2) == 127 - 8, 3000));
        host.click("imageMonth");
        ActivityThermostatSocketTempSetting setting = host.waitForActivity(ActivityThermostatSocketTempSetting.class, 2000);
        assertNotNull(setting);
        // Calls the release listener as the slider would, with 25 and 16, which must arrive at
        // indexes 3 and 4 of conf_A.
        setting.valueChangeListener.onReleased(25, 16);
        host.click("buttonOk");
        assertTrue(host.waitFor(() -> status("TS21000001").getJSONArray("conf_A").getInt(3) == 25
                && status("TS21000001").getJSONArray("conf_A").getInt(4) == 16, 5000));

        host.menu("alarm_setting");
        assertNotNull(host.waitForActivity(ActivityAppThermostatSocketAlarm.class, 2000));
        host.type("editMaxPower", "3000");
        host.click("buttonOk");
        // The typed maximum must reach max_P as a number.
        assertTrue(host.waitFor(() -> status("TS21000001").getInt("max_P") == 3000, 5000));

        host.menu("alarm_msg");
        assertNotNull(host.waitForActivity(ActivityAppThermostatSocketAlarmMsg.class, 2000));
        // The list is looked up inside the wait, since it may not exist yet; it must end with one
        // row.
        assertTrue(host.waitFor(() -> host.top().findViewById(R.id.listView) != null
                && ((android.widget.ListView) host.top().findViewById(R.id.listView)).getCount() == 1, 3000));
        host.click("buttonClear");
        // Clearing the messages must zero h_s.
        assertTrue(host.waitFor(() -> status("TS21000001").getInt("h_s") == 0, 5000));
    }

    @Test
    public void thermostatSocketSwitchesOnlyOnceItsMonthConfigIsKnown() throws Exception {
        cloud.setStatus("TS21000001", "conf_M", null);
        cloud.setStatus("TS21000001", "conf_A", null);
        open("Heater socket", ActivityDeviceThermostatSocket.class);
        host.click("buttonLock");
        host.click("buttonPower");
        // With neither config known, the power tap must leave the app on the same screen.
        assertTrue(host.top() instanceof ActivityDeviceThermostatSocket);

        // The month config arrives, still with no alarm config: power is sent with it alone.
        cloud.setStatus("TS21000001", "conf_M", new JSONArray("[0, 1, 20, 18]"));
        // Gives the app time to receive the month config before the second tap.
        host.settle(5000);
        host.click("buttonPower");
        assertTrue(host.waitFor(() -> status("TS21000001").getJSONArray("conf_M").getInt(0) == 1, 5000));
    }

    @Test
    public void usageFromTheMenuExplainsTheDevicesType() {
        open("Living room", ActivityDeviceThermostatK5C4.class);
        host.menu("usage");
        assertNotNull(host.waitForActivity(ActivityAppUsage.class, 2000));
        // The usage screen picks its text from the device type, here the K5C4 one.
        assertEquals(host.top().getString(R.string.usage_thermostat_k5c4), ((TextView) host.find("textViewUsage")).getText().toString());
    }
}
