/*
 * Checks the colour lamp screens against host.lamp, whose colour, time and slot bytes the tests
 * preset and read. Each test calls openLamp first: it logs in, opens the lamp screen from the
 * menu, checks the lamp address the screen was started with, and waits out the first sync. One
 * test presets a slot and expects the clock screen to show it, one drives the colour wheel,
 * brightness bar and power, and one sets slot 1 through the clock screens and reopens them to see
 * it again.
 */
package com.fenmedex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenmedex.app.widget.ColorPickView;

import org.junit.Test;

import java.util.Arrays;

public class LampJobsTest extends AppTestBase {

    private ActivityColorLamp openLamp() {
        loginByPhone("13800138000", "secret1");
        host.menu("color_lamp");
        ActivityColorLamp lamp = host.waitForActivity(ActivityColorLamp.class, 5000);
        assertNotNull(lamp);
        // The screen must have been started for the lamp in range, whose bytes the tests read.
        assertEquals(host.lamp.ADDRESS, lamp.getIntent().getStringExtra("DEVICE_ADDRESS"));
        // The sync reads the colour, the time and the three slots, 300 ms apart.
        host.settle(3500);
        return lamp;
    }

    @Test
    public void foundByTheScanConnectedAndSynced() {
        // Slot 2 closes the lamp at 06:45.
        host.lamp.slots[1] = new byte[]{1, 1, 6, 45, 0, 0, 0, 0, 0, 0, 0};
        openLamp();
        host.click("button_clock");
        assertNotNull(host.waitForActivity(ActivityColorLampSettingClock.class, 3000));
        // Array index 1 shows as textTime2 and radioButtonClose2, and bytes 2 and 3 (6 and 45)
        // come out as 06:45.
        assertEquals("06:45", ((TextView) host.find("textTime2")).getText().toString());
        assertTrue(((RadioButton) host.find("radioButtonClose2")).isChecked());
    }

    @Test
    public void colourFromTheWheelAndBarsReachesTheLampAndPowerOffIsBlack() {
        openLamp();
        ColorPickView wheel = (ColorPickView) host.find("color_picker");
        // Half the width serves both axes, so the touch lands a quarter of the width right of the
        // middle and level with it: at 400 px wide, x 300 and y 200.
        float center = wheel.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down, move and up at one point go straight to onTouchEvent; nothing on the main looper
        // runs until the settle below.
        wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, center + center / 2, center, 0));
        wheel.onTouchEvent(MotionEvent.obtain(now, now + 5, MotionEvent.ACTION_MOVE, center + center / 2, center, 0));
        wheel.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, center + center / 2, center, 0));
        ((SeekBar) host.find("seekBarLight")).setProgress(200);
        host.settle(1500);
        // Cloned so the check reads this moment's colour even if the lamp's array changes later.
        byte[] colour = host.lamp.color().clone();
        // Passes when any of the first three bytes is non-zero; the array's text is the failure
        // message.
        assertTrue(Arrays.toString(colour), colour[0] != 0 || colour[1] != 0 || colour[2] != 0);

        host.click("button_power");
        host.settle(1000);
        // Power must zero all four bytes, including the fourth, which the check above ignores.
        assertArrayEquals(new byte[]{0, 0, 0, 0}, host.lamp.color());
    }

    @Test
    public void timersAreSentHeldAndShownAgain() {
        openLamp();
        host.click("button_clock");
        assertNotNull(host.waitForActivity(ActivityColorLampSettingClock.class, 3000));
        host.click("setTime1");
        host.setTime("timeStart", 19, 20);
        // Found by its visible text, since find falls back to text when no id has that name.
        host.click("确定");
        host.click("switchClock1");
        host.click("switchOpen");
        // Monday ticked, then the dialog dismissed: the days stay as they were.
        host.click("setWeek1");
        host.click("Monday");
        // back cancels the showing dialog, so the Monday tick is dropped.
        host.back();
        host.click("buttonOk");
        host.click("checkBoxClock1");
        host.click("确定");
        assertNotNull(host.waitForActivity(ActivityColorLamp.class, 3000));
        // Gives the write time to reach the lamp before its slot bytes are read.
        host.settle(2000);
        byte[] slot = host.lamp.slots[0];
        // Index 0 is slot 1; bytes 2 and 3 hold the hour and minute entered, 19 and 20.
        assertEquals(1, slot[0]);
        assertEquals(19, slot[2]);
        assertEquals(20, slot[3]);
        assertEquals(0, slot[5]);
        assertEquals(1, host.lamp.time()[8]);

        host.click("button_clock");
        assertNotNull(host.waitForActivity(ActivityColorLampSettingClock.class, 3000));
        // The reopened clock screen must read the stored slot back: time and open switch.
        assertEquals("19:20", ((TextView) host.find("textTime1")).getText().toString());
        assertTrue(((android.widget.Switch) host.find("switchOpen")).isChecked());
    }
}
