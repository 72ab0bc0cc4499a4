package com.fenmedex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmedex.app.util.TimerValue;
import com.fenmedex.app.widget.MyColorPicker;

import org.junit.Test;

public class ApplianceJobsTest extends AppTestBase {

    @Test
    public void airCleanerControlsTimerAndMenu() throws Exception {
        open("Bedroom air", ActivityDeviceAirCleaner.class);
        host.click("buttonPower");
        // Only the end state in the cloud is checked, so the test holds whether the screen writes
        // at once or after a round trip.
        assertTrue(host.waitFor(() -> !status("AC10000001").getBoolean("k_c"), 3000));
        // The three toggles are pressed back to back and then checked in a single wait, so the
        // order in which their writes reach the cloud does not matter.
        for (String button : new String[]{"buttonAnion", "buttonDisinfect", "buttonWet"}) {
            host.click(button);
        }
        assertTrue(host.waitFor(() -> status("AC10000001").getBoolean("k_a") && status("AC10000001").getBoolean("k_d")
                && status("AC10000001").getBoolean("k_h"), 3000));
        host.click("buttonAuto");
        assertTrue(host.waitFor(() -> status("AC10000001").getInt("k_m") == 2, 3000));
        host.click("buttonFan");
        // The fan check asks only that f_l has left 1, not that it reached a given next level.
        assertTrue(host.waitFor(() -> status("AC10000001").getInt("f_l") != 1, 3000));
        host.click("buttonTimer");
        host.setNumber(4);
        host.click("OK");
        // The number picked in the timer picker is expected to reach the device unchanged as k_t.
        assertTrue(host.waitFor(() -> status("AC10000001").getInt("k_t") == 4, 3000));
        host.menu("child_lock");
        assertTrue(host.waitFor(() -> status("AC10000001").getBoolean("c_l"), 3000));
        // Status flows the other way here: an a_q value is put into the cloud and the label
        // getStatusLabel gives for it must appear. A second value is used so that a screen which
        // read the status only once would fail.
        cloud.setStatus("AC10000001", "a_q", 3);
        assertTrue(host.waitForText(ActivityDeviceAirCleaner.getStatusLabel(3), 6000));
        cloud.setStatus("AC10000001", "a_q", 7);
        assertTrue(host.waitForText(ActivityDeviceAirCleaner.getStatusLabel(7), 6000));
    }

    @Test
    public void cookerPowerFireLevelByModelAndTimer() throws Exception {
        open("Hot pot", ActivityDeviceInductionCooker.class);
        host.click("key_close");
        assertTrue(host.waitFor(() -> !status("CK20000001").getBoolean("k_c"), 3000));
        host.click("button_fire_level");
        // The fire-level list shows level and wattage in one label, and choosing the third entry
        // must set f_l to 3.
        host.click("3: 514 W");
        assertTrue(host.waitFor(() -> status("CK20000001").getInt("f_l") == 3, 3000));
        host.click("button_timer");
        host.click("1:00");
        // Picking 1:00 is expected to store k_t as 2, so k_t here is not the hour count itself.
        assertTrue(host.waitFor(() -> status("CK20000001").getInt("k_t") == 2, 3000));
    }

    @Test
    public void kettleControls() throws Exception {
        open("Kettle", ActivityDeviceKettle.class);
        host.click("key_power");
        assertTrue(host.waitFor(() -> !status("KT30000001").getBoolean("k_close"), 3000));
        host.click("key_pause");
        host.click("key_temp");
        host.click("key_firepower");
        host.click("key_mode");
        // All four presses are checked together in one wait, so a slow write for any one of them
        // only delays the pass.
        assertTrue(host.waitFor(() -> status("KT30000001").getBoolean("k_start")
                && status("KT30000001").getInt("k_t_s") == 1 && status("KT30000001").getInt("power_l") == 1
                && status("KT30000001").getInt("k_mode") == 1, 3000));
    }

    @Test
    public void waterHeaterControlsTimerAndErrors() throws Exception {
        open("Water heater", ActivityDeviceWaterHeater.class);
        host.click("key_close");
        assertTrue(host.waitFor(() -> !status("WH40000001").getBoolean("k_close"), 3000));
        host.click("key_temp_up");
        assertTrue(host.waitFor(() -> status("WH40000001").getInt("k_t_s") == 55, 3000));
        host.click("key_level");
        assertTrue(host.waitFor(() -> status("WH40000001").getInt("k_power") == 2, 3000));
        host.click("key_timer");
        // The timer key opens a separate screen, and nothing is sent until OK is pressed there.
        assertNotNull(host.waitForActivity(ActivityDeviceWaterHeaterTimer.class, 2000));
        host.click("switchPowerOn");
        host.setTime("timePickerStart", 6, 15);
        host.click("button_ok");
        // 6:15 picked at UTC+8 is expected as 6 * 60 + 15 = 375 minutes, the local time with no
        // shift, unlike the KP4 timer below, which is stored in UTC.
        assertTrue(host.waitFor(() -> status("WH40000001").getInt("t_o") == 6 * 60 + 15, 5000));
        // Only the power-on switch was turned on, and the off-time field t_c is checked against
        // this fixed value.
        assertEquals(0xffff, status("WH40000001").getInt("t_c"));
        cloud.setStatus("WH40000001", "h_s", 2);
        // An h_s of 2 must raise the second error icon to full alpha while the first stays dimmed
        // at 0.1, so the icons are not all lit at once.
        assertTrue(host.waitFor(() -> host.find("imageViewError2").getAlpha() == 1f, 6000));
        assertEquals(0.1f, host.find("imageViewError1").getAlpha(), 0.001f);
    }

    @Test
    public void kitchenVentilatorControlsAndErrors() throws Exception {
        open("Kitchen hood", ActivityDeviceKitchenVentilator.class);
        host.click("key_power");
        assertTrue(host.waitFor(() -> !status("KV50000001").getBoolean("k_close"), 3000));
        host.click("key_light");
        host.click("key_clear");
        host.click("key_fan");
        assertTrue(host.waitFor(() -> status("KV50000001").getBoolean("k_zm") && status("KV50000001").getBoolean("k_qj")
                && status("KV50000001").getInt("k_fl") == 1, 3000));
        cloud.setStatus("KV50000001", "h_s", 3);
        // The hood marks its error by visibility, where the water heater uses alpha.
        assertTrue(host.waitFor(() -> host.find("imageViewError3").getVisibility() == View.VISIBLE, 6000));
    }

    @Test
    public void meteringSocketPowerTimerAndReadings() throws Exception {
        open("Desk socket", ActivityDeviceSocket.class);
        host.click("button_power");
        assertTrue(host.waitFor(() -> !status("SK60000001").getBoolean("k_close"), 3000));
        // The rated power is a reading sent from the device side, so the test waits for it instead
        // of reading the text straight away.
        assertTrue(host.waitFor(() -> ((TextView) host.find("textViewRatedPower")).getText().toString().contains("850"), 6000));
        host.click("button_clock");
        assertNotNull(host.waitForActivity(ActivityDeviceCommonTimer.class, 2000));
        host.click("switchPowerOffTimer");
        host.click("button_ok");
        // TimerValue unpacks the int the screen sent, and only its enabled flag is checked here.
        assertTrue(host.waitFor(() -> new TimerValue(status("SK60000001").getInt("timer_close")).isEnabled(), 5000));
        host.menu("electricity");
        assertNotNull(host.waitForActivity(ActivityDeviceThermostatDataShow.class, 2000));
    }

    @Test
    public void kp4TimerRowsAndSwitches() throws Exception {
        open("Socket KP4", ActivityDeviceSocketKP4.class);
        host.click("button_power");
        assertTrue(host.waitFor(() -> !status("KP80000001").getBoolean("k_close"), 3000));
        host.click("viewTimerPowerOn");
        assertNotNull(host.waitForActivity(ActivityCommonTimerDetail.class, 2000));
        host.setTime("timePicker", 21, 5);
        host.click("button_ok");
        assertTrue(host.waitFor(() -> status("KP80000001").getInt("timer_open") != 0, 5000));
        TimerValue sent = new TimerValue(status("KP80000001").getInt("timer_open"));
        // 21:05 picked at UTC+8 must reach the device as 13:05 UTC, that is 13 * 60 + 5 = 785
        // minutes of the day.
        assertEquals(13 * 60 + 5, sent.getMinutesOfDay());
        host.settle(500);
        host.click("switchPowerOffTimer");
        // The off-timer switch is expected to send timer_close as soon as it is flipped, with no
        // OK step.
        assertTrue(host.waitFor(() -> new TimerValue(status("KP80000001").getInt("timer_close")).isEnabled(), 3000));
    }

    @Test
    public void ledPowerAndColourWhileOn() throws Exception {
        // The colour is placed in the cloud before the screen opens, so the screen reads it while
        // loading.
        cloud.setStatus("LD70000001", "color", 0xFFFF0000);
        open("LED strip", ActivityDeviceLED.class);
        MyColorPicker picker = (MyColorPicker) host.find("color_picker");
        // The wheel shows the colour the strip reports.
        assertEquals(0xFFFF0000, picker.getColor());
        // The strip starts switched off, and the wheel stays disabled until the power press turns
        // it on.
        assertFalse(picker.isEnabled());
        host.click("button_power");
        assertTrue(host.waitFor(() -> !status("LD70000001").getBoolean("k_close"), 3000));
        assertTrue(host.waitFor(picker::isEnabled, 6000));
        float density = picker.getResources().getDisplayMetrics().density;
        float center = picker.getWidth() / 2f;
        // The touch point lies on the horizontal line through the centre, 18 dp in from the right
        // edge; for a 600 px wide wheel at density 2, center is 300 and onRing is 300 + (300 - 36)
        // = 564.
        float onRing = center + (center - 18 * density);
        long now = SystemClock.uptimeMillis();
        picker.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, onRing, center, 0));
        picker.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, onRing, center, 0));
        // The colour is read back from the picker, not worked out from the touch point, so the
        // test does not depend on how the wheel maps positions to colours.
        int chosen = picker.getColor();
        assertTrue(host.waitFor(() -> status("LD70000001").getInt("color") == chosen, 3000));
    }

    @Test
    public void smartLightTimesComeFromTheDevice() throws Exception {
        // Every day at 10:45 UTC, enabled: 18:45 at UTC+8.
        cloud.setStatus("SL12000001", "timer_open", (645 << 16) | (0x7f << 8) | 1);
        open("Hall light", ActivitySmartLight.class);
        // The main screen prints the time with spaces around the colon, while the timer screen
        // below prints it without them, and both show the local time.
        assertTrue(host.waitFor(() -> "18 : 45".equals(((TextView) host.find("onLight")).getText().toString()), 5000));
        host.click("buttonPower");
        assertTrue(host.waitFor(() -> !status("SL12000001").getBoolean("k_close"), 3000));
        host.click("key_timer");
        assertNotNull(host.waitForActivity(ActivityDeviceCommonTimer.class, 2000));
        assertEquals("18:45", ((TextView) host.find("textViewPowerOnTime")).getText().toString());
    }

    @Test
    public void toiletAndHangerControlsChangeTheirScreens() {
        open("Toilet", ActivityIntelligentToilet.class);
        host.click("buttonPower");
        // Selection is checked immediately after the click with no wait, so the toilet screen must
        // change its button at once, without waiting for any cloud reply.
        assertTrue(host.find("buttonPower").isSelected());
        host.back();
        host.waitForActivity(ActivityAppDeviceCenter.class, 2000);
        host.click("Clothes hanger");
        assertNotNull(host.waitForActivity(ActivitySmartClothesHangers.class, 3000));
        ImageView clothes = (ImageView) host.find("imageViewClothes");
        Object before = clothes.getDrawable();
        host.click("buttonPower");
        // The drawable is compared by identity: the power press must put a different drawable
        // object into the clothes image.
        assertTrue(before != clothes.getDrawable());
    }
}
