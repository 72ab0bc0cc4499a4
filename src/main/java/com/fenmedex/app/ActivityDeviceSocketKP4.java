/*
 * Controls a socket with a power toggle and two weekly timers, each shown as time and day text
 * plus an enable switch. onStatusUpdated decodes timer_open and timer_close into the on and off
 * fields, then refreshes the texts and switches from them. Tapping a timer row opens
 * ActivityCommonTimerDetail, and the returned time and days are re-encoded into the stored timer
 * value and queued with setPendingStatus. A switch flip instead sends the stored value with only
 * its enabled flag changed, through sendCommand. The rows ignore taps while no status is stored,
 * and the switches stay disabled until the first report.
 */
package com.fenmedex.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.component.DeviceControlActivity;
import com.fenmedex.app.util.LocalWeekSchedule;
import com.fenmedex.app.util.TimerValue;
import com.fenmedex.app.util.UiUtils;
import com.fenmedex.app.util.UtcWeekSchedule;
import com.fenmedex.app.util.WeekdayNames;
import com.orhanobut.logger.Logger;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDeviceSocketKP4 extends DeviceControlActivity {

    /**
     * True in this key means off, and a missing key is read as off too.
     */
    private final String closeKey = "k_close";
    private final String statusKey = "h_s";
    private final String timerOpenKey = "timer_open";
    private final String timerCloseKey = "timer_close";

    private Toolbar toolbar;
    private Button powerButton;
    private View onTimerView;
    private View offTimerView;
    private SwitchCompat onTimerSwitch;
    private SwitchCompat offTimerSwitch;
    private TextView onTimeText;
    private TextView offTimeText;
    private TextView onDayText;
    private TextView offDayText;

    private int clickSound;
    /**
     * Tells onActivityResult which of the two timers the detail screen edited.
     */
    private final int onRequestCode = 1;
    private final int offRequestCode = 2;

    /**
     * 定时开机和定时关机的时间、星期和开关状态
     */
    private int onHour;
    private int onMinute;
    /**
     * Null until readTimers first runs, which is why the row clicks refuse to open the editor
     * while the stored status is empty.
     */
    private boolean[] onDays;
    private boolean onEnabled;
    private int offHour;
    private int offMinute;
    private boolean[] offDays;
    private boolean offEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_socket_kp4);

        findViews();
        setListeners();
        loadClickSound();
        initToolbar();
    }

    private void findViews() {
        powerButton = findViewById(R.id.button_power);
        onTimerView = findViewById(R.id.viewTimerPowerOn);
        offTimerView = findViewById(R.id.viewTimerPowerOff);

        onTimerSwitch = findViewById(R.id.switchPowerOnTimer);
        offTimerSwitch = findViewById(R.id.switchPowerOffTimer);

        onTimeText = findViewById(R.id.textViewPowerOnTime);
        offTimeText = findViewById(R.id.textViewPowerOffTime);
        onDayText = findViewById(R.id.textViewPowerOnDay);
        offDayText = findViewById(R.id.textViewPowerOffDay);
    }

    private void setListeners() {
        powerButton.setOnClickListener(powerClickListener);
        powerButton.setSoundEffectsEnabled(false);
        powerButton.setEnabled(true);

        onTimerView.setOnClickListener(onTimerClickListener);
        offTimerView.setOnClickListener(offTimerClickListener);

        onTimerSwitch.setOnCheckedChangeListener(onSwitchListener);
        // Both switches start disabled, and updatePowerState enables them on the first report, so
        // they cannot be flipped before a timer value is known.
        onTimerSwitch.setEnabled(false);
        offTimerSwitch.setOnCheckedChangeListener(offSwitchListener);
        offTimerSwitch.setEnabled(false);
    }

    private void initToolbar() {
        // Colour 0 as an ARGB int is fully transparent.
        UiUtils.setStatusBarColor(this, 0);

        toolbar = findViewById(R.id.tb);
        toolbar.setTitle(device.deviceName);
        setSupportActionBar(toolbar);
    }

    private void loadClickSound() {
        clickSound = loadSound(R.raw.socket_power_click);
    }

    @Override
    protected void onStatusUpdated(JSONObject status) {
        super.onStatusUpdated(status);

        // A missing k_close shows the socket as off.
        updatePowerState(!status.optBoolean(closeKey, true));

        readTimers(status);

        // Times are zero-padded, e.g. hour 7 and minute 5 show as 07:05.
        onTimeText.setText(String.format("%02d:%02d", onHour, onMinute));
        onDayText.setText(WeekdayNames.describeWeekdaysShort(onDays));

        offTimeText.setText(String.format("%02d:%02d", offHour, offMinute));
        offDayText.setText(WeekdayNames.describeWeekdaysShort(offDays));

        // The listener is detached while the switch is set from the report. Otherwise setChecked
        // could fire onSwitchListener and send the device's own value back as a new command.
        onTimerSwitch.setOnCheckedChangeListener(null);
        onTimerSwitch.setChecked(onEnabled);
        onTimerSwitch.setOnCheckedChangeListener(onSwitchListener);

        offTimerSwitch.setOnCheckedChangeListener(null);
        offTimerSwitch.setChecked(offEnabled);
        offTimerSwitch.setOnCheckedChangeListener(offSwitchListener);
    }

    /**
     * Power only changes the button's selection. The timer switches are enabled in both states.
     */
    private void updatePowerState(boolean powerOn) {
        powerButton.setEnabled(true);
        powerButton.setSelected(powerOn);
        onTimerSwitch.setEnabled(true);
        offTimerSwitch.setEnabled(true);
    }

    private void readTimers(JSONObject status) {
        // Each timer is one int split by TimerValue into hour, minute, week mask and enabled flag.
        // A missing key passes 0.
        TimerValue timer = new TimerValue(status.optInt("timer_open"));
        int utcHour = timer.getHour();
        int utcMinute = timer.getMinute();
        int weekMask = timer.getWeekMask();
        onEnabled = timer.isEnabled();
        // LocalWeekSchedule turns the decoded hour and minute into the shown time, and the same
        // object maps the week mask to day flags.
        LocalWeekSchedule onSchedule = new LocalWeekSchedule(utcHour, utcMinute);
        onHour = onSchedule.getHour();
        onMinute = onSchedule.getMinute();
        onDays = onSchedule.fromBitmask(weekMask);

        // close
        timer = new TimerValue(status.optInt("timer_close"));
        utcHour = timer.getHour();
        utcMinute = timer.getMinute();
        weekMask = timer.getWeekMask();
        offEnabled = timer.isEnabled();
        LocalWeekSchedule offSchedule = new LocalWeekSchedule(utcHour, utcMinute);
        offHour = offSchedule.getHour();
        offMinute = offSchedule.getMinute();
        offDays = offSchedule.fromBitmask(weekMask);
    }

    /**
     * Does nothing while the stored status is empty. Otherwise the editor gets the time and days
     * from the last readTimers.
     */
    private final View.OnClickListener onTimerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UiUtils.debounceClick(v);
            if (status.length() == 0) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(ActivityDeviceSocketKP4.this, ActivityCommonTimerDetail.class);
            intent.putExtra("hour", onHour);
            intent.putExtra("minute", onMinute);
            intent.putExtra("day", onDays);
            // This request code marks the result as belonging to the on timer.
            startActivityForResult(intent, onRequestCode);
            Logger.d(String.format("hour:%d, minute:%d", onHour, onMinute));
            Logger.d(Arrays.toString(onDays));
        }
    };

    private final View.OnClickListener offTimerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UiUtils.debounceClick(v);
            if (status.length() == 0) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(ActivityDeviceSocketKP4.this, ActivityCommonTimerDetail.class);
            intent.putExtra("hour", offHour);
            intent.putExtra("minute", offMinute);
            intent.putExtra("day", offDays);
            startActivityForResult(intent, offRequestCode);
            Logger.d(String.format("hour:%d, minute:%d", offHour, offMinute));
            Logger.d(Arrays.toString(offDays));
        }
    };

    /**
     * Starts from the stored timer_open value, not the screen fields, and changes only the enabled
     * flag. The time and days already on the device are therefore sent back unchanged.
     */
    private final CompoundButton.OnCheckedChangeListener onSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            TimerValue timer = new TimerValue(status.optInt("timer_open"));
            timer.setEnabled(isChecked);
            JSONObject newStatus = new JSONObject();
            try {
                newStatus.put("timer_open", timer.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            // Sent at once with sendCommand, unlike time edits, which go through setPendingStatus.
            sendCommand(newStatus);
        }
    };

    private final CompoundButton.OnCheckedChangeListener offSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            TimerValue timer = new TimerValue(status.optInt("timer_close"));
            timer.setEnabled(isChecked);
            JSONObject newStatus = new JSONObject();
            try {
                newStatus.put("timer_close", timer.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            sendCommand(newStatus);
        }
    };

    /**
     * Starts from the stored timer so its enabled flag is kept, and replaces only the week mask
     * and minute of day. Moving a timer from 07:00 to 08:30, for example, leaves it on or off as
     * before.
     */
    private void updateOnTimer(int hour, int minute, boolean[] days) {
        // UtcWeekSchedule turns the chosen hour and minute into a minute of day and maps the day
        // flags to a week mask. This is the encoding that readTimers decodes.
        UtcWeekSchedule onSchedule = new UtcWeekSchedule(hour, minute);
        int offsetMinutes = onSchedule.getMinuteOfDay();
        int weekMask = onSchedule.toBitmask(days);
        TimerValue timer = new TimerValue(status.optInt("timer_open"));
        timer.setWeekMask(weekMask);
        timer.setMinutesOfDay(offsetMinutes);
        JSONObject newStatus = new JSONObject();
        try {
            newStatus.put("timer_open", timer.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        setPendingStatus(newStatus);
    }

    /**
     * Works like updateOnTimer, but for timer_close.
     */
    private void updateOffTimer(int hour, int minute, boolean[] days) {
        UtcWeekSchedule offSchedule = new UtcWeekSchedule(hour, minute);
        int offsetMinutes = offSchedule.getMinuteOfDay();
        int weekMask = offSchedule.toBitmask(days);
        TimerValue timer = new TimerValue(status.optInt("timer_close"));
        timer.setWeekMask(weekMask);
        timer.setMinutesOfDay(offsetMinutes);
        JSONObject newStatus = new JSONObject();
        try {
            newStatus.put("timer_close", timer.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        setPendingStatus(newStatus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data is applied, and an unknown request code is ignored.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case onRequestCode:
                    // Missing hour or minute extras become 0, and the day array is passed on
                    // exactly as returned.
                    updateOnTimer(data.getIntExtra("hour", 0),
                            data.getIntExtra("minute", 0),
                            data.getBooleanArrayExtra("day"));
                    break;
                case offRequestCode:
                    updateOffTimer(data.getIntExtra("hour", 0),
                            data.getIntExtra("minute", 0),
                            data.getBooleanArrayExtra("day"));
                    break;
                default:
                    return;
            }
        }
    }

    /**
     * The button is selected while the socket is on, so a click while on sends k_close true. The
     * loaded click sound goes along to sendWithFeedback.
     */
    private final View.OnClickListener powerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UiUtils.debounceClick(v);

            boolean close = v.isSelected();
            JSONObject newStatus = new JSONObject();
            try {
                newStatus.put(closeKey, close);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            sendWithFeedback(newStatus, clickSound);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_device_socket_kp4, menu);
        return true;
    }

}
