/*
 * Copies the two timers from the launching intent into fields, shows them, and lets each row open
 * the detail editor, whose RESULT_OK reply replaces that timer's hour, minute and days. The
 * request code tells the two replies apart. The enabled flags live only in the two switches and
 * are read when OK is pressed. OK is the only place RESULT_OK is set, so leaving by Back returns
 * the Activity default of RESULT_CANCELED with no extras.
 */
package com.fenmedex.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.component.BaseActivity;
import com.fenmedex.app.util.UiUtils;
import com.fenmedex.app.util.WeekdayNames;

/**
 * Edits a device's power-on and power-off timers: local hour, minute, weekdays (Sunday first) and
 * whether each is enabled. They come in as power_on_* and power_off_* extras and go back the same
 * way with RESULT_OK; a row opens ActivityCommonTimerDetail to edit that timer.
 */
public class ActivityDeviceCommonTimer extends BaseActivity {

    /**
     * Request codes that route a detail reply in onActivityResult to the power-on (1) or power-off
     * (2) fields, so the two values must differ.
     */
    private static final int onRequestCode = 1;
    private static final int offRequestCode = 2;

    private int onHour;
    private int onMinute;
    /**
     * Holds seven entries once daysOrNone has run, and is sent back as it is when OK is pressed.
     */
    private boolean[] onDays;
    private int offHour;
    private int offMinute;
    private boolean[] offDays;

    private TextView onTimeText;
    private TextView onDayText;
    private TextView offTimeText;
    private TextView offDayText;
    private SwitchCompat onTimerSwitch;
    private SwitchCompat offTimerSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_common_timer);
        setSupportActionBar((Toolbar) findViewById(R.id.tb));
        UiUtils.setStatusBarColorRes(this, R.color.theme_color_primary_dark);

        onTimeText = findViewById(R.id.textViewPowerOnTime);
        onDayText = findViewById(R.id.textViewPowerOnDay);
        offTimeText = findViewById(R.id.textViewPowerOffTime);
        offDayText = findViewById(R.id.textViewPowerOffDay);
        onTimerSwitch = findViewById(R.id.switchPowerOnTimer);
        offTimerSwitch = findViewById(R.id.switchPowerOffTimer);

        Intent intent = getIntent();
        // When the extras are absent, both timers start at 00:00 with every day off and the switch
        // disabled.
        onHour = intent.getIntExtra("power_on_hour", 0);
        onMinute = intent.getIntExtra("power_on_minute", 0);
        onDays = daysOrNone(intent.getBooleanArrayExtra("power_on_day"));
        onTimerSwitch.setChecked(intent.getBooleanExtra("power_on_enabled", false));
        offHour = intent.getIntExtra("power_off_hour", 0);
        offMinute = intent.getIntExtra("power_off_minute", 0);
        offDays = daysOrNone(intent.getBooleanArrayExtra("power_off_day"));
        offTimerSwitch.setChecked(intent.getBooleanExtra("power_off_enabled", false));
        showTimers();

        findViewById(R.id.viewTimerPowerOn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(onHour, onMinute, onDays, onRequestCode);
            }
        });
        findViewById(R.id.viewTimerPowerOff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(offHour, offMinute, offDays, offRequestCode);
            }
        });
        ((Button) findViewById(R.id.button_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.putExtra("power_on_hour", onHour);
                result.putExtra("power_on_minute", onMinute);
                result.putExtra("power_on_day", onDays);
                result.putExtra("power_on_enabled", onTimerSwitch.isChecked());
                result.putExtra("power_off_hour", offHour);
                result.putExtra("power_off_minute", offMinute);
                result.putExtra("power_off_day", offDays);
                result.putExtra("power_off_enabled", offTimerSwitch.isChecked());
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    /**
     * Keeps the given array itself when it has exactly seven entries. A null array or any other
     * length gives a fresh all-false array, so a five-entry array loses all its days rather than
     * being padded.
     */
    private static boolean[] daysOrNone(boolean[] days) {
        return days != null && days.length == 7 ? days : new boolean[7];
    }

    private void showTimers() {
        // %02d pads to two digits, so hour 7 and minute 5 show as 07:05; no range check is made
        // here.
        onTimeText.setText(String.format("%02d:%02d", onHour, onMinute));
        onDayText.setText(WeekdayNames.describeWeekdays(onDays));
        offTimeText.setText(String.format("%02d:%02d", offHour, offMinute));
        offDayText.setText(WeekdayNames.describeWeekdays(offDays));
    }

    private void openDetail(int hour, int minute, boolean[] days, int requestCode) {
        Intent intent = new Intent(this, ActivityCommonTimerDetail.class);
        intent.putExtra("hour", hour);
        intent.putExtra("minute", minute);
        // The extra gets a copy, so the detail screen's edits cannot reach onDays or offDays;
        // those change only through onActivityResult.
        intent.putExtra("day", days.clone());
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled detail screen, or a reply with no intent, leaves both timers as they were.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == onRequestCode) {
            // A missing hour or minute keeps the current value. A missing or wrong-length day
            // array instead goes through daysOrNone and clears every day of that timer.
            onHour = data.getIntExtra("hour", onHour);
            onMinute = data.getIntExtra("minute", onMinute);
            onDays = daysOrNone(data.getBooleanArrayExtra("day"));
        } else if (requestCode == offRequestCode) {
            offHour = data.getIntExtra("hour", offHour);
            offMinute = data.getIntExtra("minute", offMinute);
            offDays = daysOrNone(data.getBooleanArrayExtra("day"));
        }
        // Runs for any reply that got past the check above, even one with an unknown request code,
        // where it only redraws the same values.
        showTimers();
    }
}
