/*
 * Shows the live state of a thermostat-style device and turns button presses into one-key JSON
 * commands. Each control listener reads the current value from the inherited status object, works
 * out the next value and passes a one-key JSON object to sendCommand. The listeners change no view
 * themselves; text, button states, the fan drawable, the clock icon and the two arcs are redrawn
 * in onStatusUpdated. Menu entries open the timer and configuration screens with
 * startActivityForResult, and onActivityResult turns their answers into JSON that it hands to
 * setPendingStatus.
 */
package com.fenmedex.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.component.DeviceControlActivity;
import com.fenmedex.app.component.ErrorCode;
import com.fenmedex.app.util.LocalWeekSchedule;
import com.fenmedex.app.util.TimerValue;
import com.fenmedex.app.util.UiUtils;
import com.fenmedex.app.util.UtcWeekSchedule;
import com.fenmedex.app.widget.ArcView;
import com.fenmedex.app.widget.SnackbarHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDeviceThermostatK5C4 extends DeviceControlActivity {

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, so each must
     * stay distinct from the others.
     */
    private final int requestAdvancedConfig = 101;
    private final int requestFactoryConfig = 102;
    private final int requestAutoConfig = 103;
    private final int requestTimer = 1;
    @BindView(R.id.tb)
    Toolbar tb;
    @BindView(R.id.textViewActualTemperature)
    TextView mTextActualTemperature;
    @BindView(R.id.imageViewWarm)
    ImageView mImageViewWarm;
    @BindView(R.id.arcViewK5C4Warm)
    ArcView mArcViewWarm;
    @BindView(R.id.textViewFanStatus)
    TextView mTextViewFanStatus;
    @BindView(R.id.textViewTargetTemperature)
    TextView mTextTargetTemperature;
    @BindView(R.id.textViewMode)
    TextView mTextMode;
    @BindView(R.id.buttonPower)
    Button mButtonPower;
    @BindView(R.id.buttonTemperatureUp)
    Button mButtonTemperatureUp;
    @BindView(R.id.buttonTemperatureDown)
    Button mButtonTemperatureDown;
    @BindView(R.id.buttonFan)
    Button mButtonFan;
    @BindView(R.id.buttonMode)
    Button mButtonMode;
    @BindView(R.id.imageViewK5C4Clock)
    ImageView mImageViewclock;
    @BindView(R.id.layoutStatus)
    RelativeLayout mLayoutStatus;
    @BindView(R.id.relative)
    RelativeLayout mRelative;
    /**
     * The power button's selected state mirrors the power flag set in setControlsEnabled, so a
     * press asks for the opposite. A selected (on) button sends k_close true and an unselected one
     * sends k_close false, because k_close is the inverse of power.
     */
    private final View.OnClickListener powerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UiUtils.debounceClick(v);
            Boolean power = !v.isSelected();

            JSONObject keyPair = new JSONObject();
            try {
                keyPair.put("k_close", power ? false : true);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            sendCommand(keyPair);
        }
    };

    private final View.OnClickListener temperatureUpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UiUtils.debounceClick(v);

            // The next target is the current status temp_set plus one, e.g. 24 becomes 25. A
            // missing key reads as 0 and so sends 1. The upper limit is not checked here;
            // onStatusUpdated disables this button once temp_set reaches 35.
            int value = status.optInt("temp_set") + 1;
            JSONObject keyPair = new JSONObject();
            try {
                keyPair.put("temp_set", value);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            sendCommand(keyPair);
        }
    };

    private final View.OnClickListener temperatureDownListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UiUtils.debounceClick(v);

            // Current target minus one, e.g. 24 becomes 23; the lower limit of 10 is kept only by
            // onStatusUpdated disabling this button.
            int value = status.optInt("temp_set") - 1;

            JSONObject keyPair = new JSONObject();
            try {
                keyPair.put("temp_set", value);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            sendCommand(keyPair);
        }
    };

    private final View.OnClickListener fanListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UiUtils.debounceClick(v);
            // Cycles through the four FanLevel codes 0→1→2→3→0. This relies on the codes being 0
            // to n-1 in declaration order, since the modulus is the count of constants.
            int value = (status.optInt("fan_level") + 1) % FanLevel.values().length;

            JSONObject keyPair = new JSONObject();
            try {
                keyPair.put("fan_level", value);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            sendCommand(keyPair);
        }
    };

    private final View.OnClickListener modeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UiUtils.debounceClick(v);
            // Same cycling for Mode: 0→1→2→3 and then back to 0, with the same reliance on
            // contiguous codes.
            int value = (status.optInt("mode") + 1) % Mode.values().length;
            JSONObject keyPair = new JSONObject();
            try {
                keyPair.put("mode", value);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            sendCommand(keyPair);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_thermostat_k5c4);
        ButterKnife.bind(this);
        // Only the power button leaves initButtons enabled; the others wait for the first status
        // to arrive.
        initButtons();
        initToolbar();
    }

    private void initButtons() {

        mButtonPower.setOnClickListener(powerListener);
        mButtonPower.setSoundEffectsEnabled(false);
        mButtonPower.setEnabled(true);

        // 温度加
        mButtonTemperatureUp.setOnClickListener(temperatureUpListener);
        mButtonTemperatureUp.setSoundEffectsEnabled(false);
        // Stays disabled until onStatusUpdated calls setControlsEnabled with power on.
        mButtonTemperatureUp.setEnabled(false);

        // 温度减
        mButtonTemperatureDown.setOnClickListener(temperatureDownListener);
        mButtonTemperatureDown.setSoundEffectsEnabled(false);
        mButtonTemperatureDown.setEnabled(false);

        // 风力大小
        mButtonFan.setOnClickListener(fanListener);
        mButtonFan.setSoundEffectsEnabled(false);
        mButtonFan.setEnabled(false);

        // 空调模式
        mButtonMode.setOnClickListener(modeListener);
        mButtonMode.setSoundEffectsEnabled(false);
        mButtonMode.setEnabled(false);
    }

    private void initToolbar() {

        UiUtils.setStatusBarColor(this, Color.TRANSPARENT);
        tb.setTitle(device.deviceName);
        setSupportActionBar(tb);

        // Hidden until the first onStatusUpdated makes it visible, so no placeholder values show
        // before any status exists.
        mLayoutStatus.setVisibility(View.INVISIBLE);

    }

    @Override
    @SuppressLint("DefaultLocale")
    protected void onStatusUpdated(JSONObject status) {
        super.onStatusUpdated(status);

        mLayoutStatus.setVisibility(View.VISIBLE);

        // A missing k_close defaults to true, which counts as powered off and leaves the controls
        // disabled.
        boolean power = !status.optBoolean("k_close",true);
        // Runs before the temperature limit checks below so that those checks can override the
        // enabled state it sets.
        setControlsEnabled(power);

        // 空调模式状态
        Mode mode = Mode.fromCode(status.optInt("mode"));
        mTextMode.setText(mode.getLabel());

        //各个模式所对应的状态

        checkModeState(mode, power, status);

        int temp_cur = status.optInt("temp_cur");   //实际温度

        mTextActualTemperature.setText(String.format("%d ", temp_cur));

        int temp_set = status.optInt("temp_set");  //目标温度
        mTextTargetTemperature.setText(String.format("%d", temp_set));

        // The target limits are 35 and 10. For example, at temp_set 35 with power on, Up is
        // disabled while Down stays enabled.
        if (temp_set >= 35) {
            mButtonTemperatureUp.setSelected(false);
            mButtonTemperatureUp.setEnabled(false);
        }
        if (temp_set <= 10) {
            mButtonTemperatureDown.setSelected(false);
            mButtonTemperatureDown.setEnabled(false);
        }

        int fan_level = status.optInt("fan_level");   //风速状态
        // A fan_level outside 0..3 has no label; the range check further down reports it.
        try {
            mTextViewFanStatus.setText(String.format("%s", FanLevel.fromCode(fan_level).getLabel()));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // 按钮扇叶状态
        int value = status.optInt("fan_level");
        // Shifts the fan code by three modulo four before setting the drawable level: code 0 gives
        // level 3, 1 gives 0, 2 gives 1 and 3 gives 2.
        UiUtils.setButtonDrawableLevel(mButtonFan, (value + 2 + 1) % 4);

        // Any code outside 0..3 brings up the server error message. The label lookup above has
        // already failed quietly for such a code.
        if (value < 0 || value >= 4) {
            SnackbarHelper.showMessage(this, ErrorCode.app_http_server_error.getMessage());
        }

        // Both timers arrive as packed ints that TimerValue decodes. The clock icon is selected
        // when either the on timer or the off timer is enabled.
        TimerValue timerOn = new TimerValue(status.optInt("timer_open"));
        TimerValue timerOff = new TimerValue(status.optInt("timer_close"));
        boolean enableOn = timerOn.isEnabled();
        boolean enableOff = timerOff.isEnabled();
        mImageViewclock.setSelected(enableOn || enableOff ? true : false);
        //扇形界面

        if (temp_set < 0) {
            // Each unit of temperature is six degrees of arc. A negative target draws blue by its
            // magnitude, e.g. -5 gives 30 degrees.
            mArcViewWarm.setOutArcColor(Color.BLUE);
            mArcViewWarm.setOutSweepAngle(Math.abs(temp_set) * 6);
        }
        // A zero target draws a gray one-degree sliver.
        if (temp_set == 0) {
            mArcViewWarm.setOutArcColor(Color.GRAY);
            mArcViewWarm.setOutSweepAngle(1);
        }
        // A positive target draws white, e.g. 25 gives 150 degrees; 60 would fill a full circle.
        if (temp_set > 0) {
            mArcViewWarm.setOutArcColor(Color.WHITE);
            mArcViewWarm.setOutSweepAngle(temp_set * 6);
        }
        // The inner arc shows the actual temperature in green, e.g. 22 gives 132 degrees; zero or
        // below draws a gray one-degree sliver.
        if (temp_cur > 0) {
            mArcViewWarm.setInArcColor(Color.parseColor("#FF4FF787"));
            mArcViewWarm.setInSweepAngle(temp_cur * 6);
        }
        if (temp_cur <= 0) {
            mArcViewWarm.setInArcColor(Color.GRAY);
            mArcViewWarm.setInSweepAngle(1);
        }
        // A single redraw request is posted after all four arc setters have run.
        mArcViewWarm.postInvalidate();   //更新温度
    }

    private void checkModeState(Mode mode, boolean power, JSONObject status) {

        int temp_cur = status.optInt("temp_cur");   //实际温度
        int temp_set = status.optInt("temp_set");  //目标温度

    }


    /**
     * The power button is always enabled so the device can be switched on again. The selected
     * state of all five buttons follows power, and powerListener reads it back.
     */
    private void setControlsEnabled(boolean power) {
        mButtonPower.setEnabled(true);
        mButtonPower.setSelected(power);

        mButtonTemperatureUp.setEnabled(power);
        mButtonTemperatureUp.setSelected(power);

        mButtonTemperatureDown.setEnabled(power);
        mButtonTemperatureDown.setSelected(power);

        mButtonFan.setEnabled(power);
        mButtonFan.setSelected(power);

        mButtonMode.setEnabled(power);
        mButtonMode.setSelected(power);
    }

    /**
     * Decodes both packed timers, passes each hour and minute through LocalWeekSchedule and
     * expands each week mask into a per-day boolean array with fromBitmask. It then sends eight
     * extras to ActivityDeviceCommonTimer. onActivityResult reads the same keys back under
     * requestTimer and converts them with UtcWeekSchedule.
     */
    private void openTimer() {

        TimerValue timeOn = new TimerValue(status.optInt("timer_open"));
        int hourOn = timeOn.getHour();
        int minuteOn = timeOn.getMinute();
        int weekOn = timeOn.getWeekMask();
        boolean enabledOn = timeOn.isEnabled();

        LocalWeekSchedule ws = new LocalWeekSchedule(hourOn, minuteOn);
        hourOn = ws.getHour();
        minuteOn = ws.getMinute();
        boolean[] weekPickerOn = ws.fromBitmask(weekOn);

        TimerValue timeOff = new TimerValue(status.optInt("timer_close"));
        int hourOff = timeOff.getHour();
        int minuteOff = timeOff.getMinute();
        int weekOff = timeOff.getWeekMask();
        boolean enabledOff = timeOff.isEnabled();

        ws = new LocalWeekSchedule(hourOff, minuteOff);
        hourOff = ws.getHour();
        minuteOff = ws.getMinute();
        boolean[] weekPickerOff = ws.fromBitmask(weekOff);

        Intent intent = new Intent();
        intent.setClass(this, ActivityDeviceCommonTimer.class);
        intent.putExtra("power_on_hour", hourOn);
        intent.putExtra("power_on_minute", minuteOn);
        intent.putExtra("power_on_day", weekPickerOn);
        intent.putExtra("power_on_enabled", enabledOn);

        intent.putExtra("power_off_hour", hourOff);
        intent.putExtra("power_off_minute", minuteOff);
        intent.putExtra("power_off_day", weekPickerOff);
        intent.putExtra("power_off_enabled", enabledOff);

        startActivityForResult(intent, requestTimer);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled screens and results with no data change nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        switch (requestCode) {
            case requestTimer:
                // A missing extra falls back to 0 or false, so an absent hour becomes midnight.
                int hourOn = data.getIntExtra("power_on_hour", 0);
                int minuteOn = data.getIntExtra("power_on_minute", 0);
                boolean[] weekOn = data.getBooleanArrayExtra("power_on_day");
                boolean enableOn = data.getBooleanExtra("power_on_enabled", false);
                UtcWeekSchedule ws = new UtcWeekSchedule(hourOn, minuteOn);
                int minutesOfDay = ws.getMinuteOfDay();
                int value = ws.toBitmask(weekOn);

                int hourOff = data.getIntExtra("power_off_hour", 0);
                int minuteOff = data.getIntExtra("power_off_minute", 0);
                boolean[] weekOff = data.getBooleanArrayExtra("power_off_day");
                boolean enableOff = data.getBooleanExtra("power_off_enabled", false);
                ws = new UtcWeekSchedule(hourOff, minuteOff);
                int minutesOfDayOff = ws.getMinuteOfDay();
                int valueOff = ws.toBitmask(weekOff);

                // Each timer is built from 0 and then filled in, so nothing of the old packed
                // value carries over. getValue then yields the packed int that is compared against
                // status.
                TimerValue timeOn = new TimerValue(0);
                timeOn.setWeekMask(value);
                timeOn.setMinutesOfDay(minutesOfDay);
                timeOn.setEnabled(enableOn);

                TimerValue timeOff = new TimerValue(0);
                timeOff.setWeekMask(valueOff);
                timeOff.setMinutesOfDay(minutesOfDayOff);
                timeOff.setEnabled(enableOff);

                JSONObject keyPair = new JSONObject();
                try {
                    // Only a timer whose packed value differs from status goes into keyPair. If
                    // neither timer changed, keyPair stays empty and the check at the end sends
                    // nothing.
                    if (status.optInt("timer_open") != timeOn.getValue()) {
                        keyPair.put("timer_open", timeOn.getValue());
                    }
                    if (status.optInt("timer_close") != timeOff.getValue()) {
                        keyPair.put("timer_close", timeOff.getValue());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                if (keyPair.length() > 0) {
                    setPendingStatus(keyPair);
                }
                break;
            case requestAdvancedConfig://特殊功能设置
                // args is the JSON array string returned by the advanced screen; if it cannot be
                // parsed, the error is printed and the result is dropped.
                String args = data.getStringExtra("args");
                JSONArray bg_conf = null;
                try {
                    bg_conf = new JSONArray(args);
                    // keyPair and args were declared in the timer case; switch cases share one
                    // scope, so they are reassigned here rather than declared again.
                    keyPair = new JSONObject();
                    keyPair.put("bg_conf", bg_conf);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                setPendingStatus(keyPair);
                break;
            case requestAutoConfig://智能联动
                args = data.getStringExtra("args");
                JSONArray auto_conf = null;
                try {
                    auto_conf = new JSONArray(args);
                    keyPair = new JSONObject();
                    keyPair.put("auto_conf", auto_conf);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                setPendingStatus(keyPair);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_device_thermostat_k5c4, menu);
        // The electricity entry is hidden right after the menu is inflated.
        menu.findItem(R.id.electricity).setVisible(false);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // status stays empty until the first update. The timer and configuration screens read
        // their starting values from it, so those entries stay disabled until then.
        boolean statusSynced = status.length() > 0;

        menu.findItem(R.id.timer).setEnabled(statusSynced);
        menu.findItem(R.id.factory_config).setEnabled(statusSynced);
        menu.findItem(R.id.auto_config).setEnabled(statusSynced);
        menu.findItem(R.id.advanced_config).setEnabled(statusSynced);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;

        // The switch handles the timer entry. The if chain below then routes the other entries and
        // passes any id it does not name, the timer id included, to the superclass, whose result
        // is returned.
        switch (item.getItemId()) {
            case R.id.timer:
                openTimer();
                break;
        }

        if (item.getItemId() == R.id.factory_config) {
            openFactoryConfig();
        } else if (item.getItemId() == R.id.auto_config) {
            openAutoConfig();
        } else if (item.getItemId() == R.id.advanced_config) {
            openAdvancedConfig();
        } else if (item.getItemId() == R.id.electricity) {
           openDataShow();
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void openDataShow() {
        Intent intent = new Intent(ActivityDeviceThermostatK5C4.this,ActivityDeviceThermostatDataShow.class);
        intent.putExtra("device",device);
        startActivity(intent);
    }

    private void openAdvancedConfig() {
        Intent intent = new Intent();
        intent.setClass(this, ActivityDeviceThermostatK5C4AdvancedConfig.class);
        // Sends the current bg_conf array as a string; the edited array comes back through
        // onActivityResult under requestAdvancedConfig in the same "args" extra.
        intent.putExtra("args", status.optJSONArray("bg_conf").toString());
        startActivityForResult(intent, requestAdvancedConfig);
    }

    private void openAutoConfig() {
        Intent intent = new Intent();
        intent.setClass(this, ActivityDeviceThermostatK5C4AutoConfig.class);
        // The auto_conf array goes out and returns the same way, under requestAutoConfig.
        intent.putExtra("args", status.optJSONArray("auto_conf").toString());
        startActivityForResult(intent, requestAutoConfig);
    }

    private void openFactoryConfig() {
        Intent intent = new Intent();
        intent.setClass(this, ActivityDeviceThermostatK5C4FactoryConfig.class);
        intent.putExtra("args", status.optJSONArray("fd_conf").toString());
        startActivityForResult(intent, requestFactoryConfig);
    }

    /**
     * Codes match the status "mode" value. fromCode searches the constants one by one and throws
     * IllegalArgumentException for any code it does not find.
     */
    public enum Mode {
        COLD(0, "制冷模式"), //cold
        HOT(1, "制热模式"), //hot
        FAN(2, "通风模式"), //fan
        ENERAY_SAVE(3, "节能模式"),//energy
        ;

        private final int code;
        private final String label;

        Mode(int code, String label) {
            this.code = code;
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        public static Mode fromCode(int code) {
            for (Mode e : values()) {
                if (e.code == code) {
                    return e;
                }
            }
            throw new IllegalArgumentException("风速状态错误");
        }

    }

    /**
     * Codes match the status "fan_level" value. fromCode throws IllegalArgumentException for codes
     * outside 0..3, and onStatusUpdated catches that when it shows the label.
     */
    public enum FanLevel {
        MANUAL_NONE(0, "自动"),//自动
        MANUAL_LOW(1, "低档"), //低
        MANUAL_MID(2, "中档"), //中
        MANUAL_HIGH(3, "高档"),//高
        ;
        private final int code;
        private final String label;

        FanLevel(int code, String label) {
            this.code = code;
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        public static FanLevel fromCode(int code) {
            for (FanLevel e : values()) {
                if (e.code == code) {
                    return e;
                }
            }
            throw new IllegalArgumentException("风速状态错误");
        }
    }
}
