/*
 * Lets the user pick an on time and an off time for the water heater, each enabled by its own
 * switch that shows or hides its picker. The caller's start and end extras fill the pickers in
 * restoreTimes, which needs the views that initViews looks up first. Pressing OK returns both
 * times under the same extra names with RESULT_OK, as minutes since midnight or as noValue for a
 * time that is switched off.
 */
package com.fenmedex.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TimePicker;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.component.BaseActivity;
import com.fenmedex.app.util.UiUtils;

import java.util.Calendar;

public class ActivityDeviceWaterHeaterTimer extends BaseActivity implements View.OnClickListener {

    /**
     * Same unset marker as the water heater screen uses, which that screen compares against when
     * the result comes back.
     */
    private final int noValue = 0xffff;

    private TimePicker startPicker = null;
    private TimePicker endPicker = null;
    private SwitchCompat powerOnSwitch = null;
    private SwitchCompat powerOffSwitch = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_water_heater_timer);

        final Toolbar tb = findViewById(R.id.tb);
        tb.setTitle("定时设置");
        setSupportActionBar(tb);

        initViews();
        restoreTimes();
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.button_ok) {

            // Converts each picker to minutes since midnight; for example, 7:30 gives 7 * 60 + 30
            // = 450.
            final int nowStartTime = startPicker.getCurrentHour() * 60 + startPicker.getCurrentMinute();
            final int nowEndTime = endPicker.getCurrentHour() * 60 + endPicker.getCurrentMinute();

            // A switched-off time returns noValue even though its hidden picker still holds a
            // time.
            final int finalStartTime = powerOnSwitch.isChecked() ? nowStartTime : noValue;
            final int finalEndTime = powerOffSwitch.isChecked() ? nowEndTime : noValue;

            final Intent intent = new Intent();
            intent.putExtra("start", finalStartTime);
            intent.putExtra("end", finalEndTime);

            setResult(Activity.RESULT_OK, intent);

            finish();
        }
    }

    private void restoreTimes() {
        final Intent intent = getIntent();

        // A missing extra reads as 0, which counts as a set time and shows as 00:00 with the
        // switch on.
        final int oldStartTime = intent.getIntExtra("start", 0);
        final int oldEndTime = intent.getIntExtra("end", 0);

        final Calendar calendar = Calendar.getInstance();

        if (oldStartTime != noValue) {

            // Reverses the minute encoding; for example, 450 gives hour 7 and minute 30.
            startPicker.setCurrentHour(oldStartTime / 60 % 24);

            startPicker.setCurrentMinute(oldStartTime % 60);

            startPicker.setVisibility(View.VISIBLE);

            powerOnSwitch.setChecked(true);

        } else {

            // An unset time leaves the hidden picker at the current clock time, so turning its
            // switch on starts from now.
            startPicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));

            startPicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

            startPicker.setVisibility(View.INVISIBLE);

            powerOnSwitch.setChecked(false);
        }

        if (oldEndTime != noValue) {

            endPicker.setCurrentHour(oldEndTime / 60 % 24);

            endPicker.setCurrentMinute(oldEndTime % 60);

            endPicker.setVisibility(View.VISIBLE);

            powerOffSwitch.setChecked(true);

        } else {

            endPicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));

            endPicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

            endPicker.setVisibility(View.INVISIBLE);

            powerOffSwitch.setChecked(false);
        }
    }

    private void initViews() {
        UiUtils.setStatusBarColorRes(this, R.color.theme_color_primary_dark);

        findViewById(R.id.button_ok).setOnClickListener(this);

        powerOnSwitch = findViewById(R.id.switchPowerOn);
        powerOffSwitch = findViewById(R.id.switchPowerOff);

        startPicker = findViewById(R.id.timePickerStart);

        endPicker = findViewById(R.id.timePickerEnd);

        startPicker.setIs24HourView(true);
        endPicker.setIs24HourView(true);

        powerOnSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> startPicker.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE));

        powerOffSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> endPicker.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE));

        // Stops the picker's child views from taking focus.
        startPicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

        UiUtils.setTimePickerDividerColor(startPicker, ContextCompat.getColor(this, R.color.theme_color_primary));

        endPicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

        UiUtils.setTimePickerDividerColor(endPicker, ContextCompat.getColor(this, R.color.theme_color_primary));

    }
}
