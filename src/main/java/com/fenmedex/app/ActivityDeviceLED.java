/*
 * Shows one LED device as a power button and a colour wheel, sends the user's changes to the
 * device, and redraws itself from each status report. Power clicks and colour picks each become a
 * one-key JSON command passed to sendCommand. Dragging the wheel only recolours the status bar,
 * toolbar and button. onStatusUpdated reads the power flag and colour from the report and enables
 * the wheel only while the device is on. The listeners and onStatusUpdated all use the views bound
 * in onCreate.
 */
package com.fenmedex.app;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.component.DeviceControlActivity;
import com.fenmedex.app.util.UiUtils;
import com.larswerkman.holocolorpicker.ColorPicker;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDeviceLED extends DeviceControlActivity {

    /**
     * 设备开关的标识
     */
    private final String closeKey = "k_close";

    private Toolbar toolbar;
    private ImageButton powerButton;
    private ColorPicker colorPicker;

    /**
     * Toggles power. The button is selected while the device is on, so its selected state is sent
     * as k_close: clicking while on sends true, which asks to switch off. Nothing here changes the
     * button, so it follows the device only through onStatusUpdated.
     */
    private final View.OnClickListener powerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UiUtils.debounceClick(v);
            Boolean close = v.isSelected();
            JSONObject newStatus = new JSONObject();
            try {
                newStatus.put(closeKey, close);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            sendCommand(newStatus);
        }
    };

    /**
     * Sends the picked colour to the device as the same int the picker reports. The changed
     * listener below only recolours the screen and sends nothing.
     */
    private final ColorPicker.OnColorSelectedListener colorSelectedListener = new ColorPicker.OnColorSelectedListener() {
        @Override
        public void onColorSelected(int color) {
            JSONObject status = new JSONObject();
            try {
                status.put("color", color);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            sendCommand(status);
        }
    };

    /**
     * Previews the current colour on the status bar, toolbar and power button without contacting
     * the device.
     */
    private final ColorPicker.OnColorChangedListener colorChangedListener = new ColorPicker.OnColorChangedListener() {
        @Override
        public void onColorChanged(int color) {
            UiUtils.setStatusBarColor(ActivityDeviceLED.this, color);
            toolbar.setBackgroundColor(color);
            tintButton(powerButton, color);
        }
    };

    /**
     * Computes the tint once, for the button's current drawable state. The ColorStateList tries
     * its entries in order and the first whose states all match wins, so the disabled entry must
     * stay first. Example: an enabled, selected, unpressed button fails the first three entries
     * and matches the fourth, getting the full colour. An enabled, unselected, unpressed button
     * falls through to the last entry and gets gray. Since the tint is not recomputed on its own,
     * callers must call this again after changing selection or enabled state.
     */
    private void tintButton(ImageButton button, int color) {
        button.setColorFilter(new ColorStateList(new int[][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_selected, android.R.attr.state_pressed},
                new int[]{-android.R.attr.state_selected, android.R.attr.state_pressed},
                new int[]{android.R.attr.state_selected},
                new int[]{-android.R.attr.state_selected}
        }, new int[]{
                getResources().getColor(android.R.color.darker_gray),
                UiUtils.translucentColor(color),
                UiUtils.translucentColor(getResources().getColor(android.R.color.darker_gray)),
                color,
                getResources().getColor(android.R.color.darker_gray)
        }).getColorForState(button.getDrawableState(), android.R.color.darker_gray));
    }

    /**
     * Binds the views and listeners. The wheel starts disabled, and updatePowerState enables it
     * only when a report says the device is on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_led);

        toolbar = findViewById(R.id.tb);
        toolbar.setTitle(device.deviceName);
        setSupportActionBar(toolbar);

        initStatusBar();

        powerButton = findViewById(R.id.button_power);
        powerButton.setOnClickListener(powerClickListener);
        powerButton.setSoundEffectsEnabled(false);
        powerButton.setEnabled(true);

        colorPicker = findViewById(R.id.color_picker);
        colorPicker.setOnColorSelectedListener(colorSelectedListener);
        colorPicker.setOnColorChangedListener(colorChangedListener);
        colorPicker.setEnabled(false);
    }

    private void initStatusBar() {
        UiUtils.setStatusBarColorRes(this, R.color.theme_color_primary_dark);
    }

    @Override
    protected void onStatusUpdated(JSONObject status) {
        super.onStatusUpdated(status);
        // A report without k_close shows the device as off and keeps the wheel disabled.
        updatePowerState(!status.optBoolean(closeKey, true));

        colorPicker.setOldCenterColor(Color.BLUE);
        // The stored status is empty only before any state is known; until then the picker and
        // button fall back to blue. The device's own colour, when it reports one, is shown.
        if (this.status.length() == 0) {
            colorPicker.setColor(Color.BLUE);
        }
        colorPicker.setColor(status.optInt("color", colorPicker.getColor()));
        // The tint follows the new power state as well as the colour.
        tintButton(powerButton, colorPicker.getColor());
    }

    /**
     * The button stays enabled in both states so the device can always be switched back on. Only
     * the wheel follows the power state.
     */
    private void updatePowerState(boolean powerOn) {
        powerButton.setEnabled(true);
        powerButton.setSelected(powerOn);
        colorPicker.setEnabled(powerOn);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_device_led, menu);
        return true;
    }
}
