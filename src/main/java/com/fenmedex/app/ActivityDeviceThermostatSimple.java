/*
 * Shows one thermostat's live status and turns button presses into JSON commands for the device.
 * Each pushed status goes through onStatusUpdated: it first resets every button through
 * updatePowerButtons, then lets the mode-specific updater re-enable the temperature buttons. Click
 * listeners read the latest `status`, derive the next value and pass a small JSON object to
 * sendCommand. Menu entries open sub-screens with startActivityForResult, and onActivityResult
 * turns their answers into setPendingStatus calls. The model, taken from `device.subtype` through
 * the DeviceModel ordinals, decides the mode names, temperature limits and visible menu items.
 */
package com.fenmedex.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.component.DeviceControlActivity;
import com.fenmedex.app.component.MyApplication;
import com.fenmedex.app.util.LocalWeekSchedule;
import com.fenmedex.app.util.UiUtils;
import com.fenmedex.app.util.UtcWeekSchedule;
import com.fenmedex.app.widget.ArcView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDeviceThermostatSimple extends DeviceControlActivity {

    /**
     * Request codes let onActivityResult tell which sub-screen answered, so all five must stay
     * distinct.
     */
    private final int timerRequestCode = 1;
    /**
     * Positions in thermostatModes and values of the status field "mode" for non-sport models.
     */
    private final int constantModeIndex = 0;
    private final int smartModeIndex = 1;
    private final int vacationModeIndex = 2;
    /**
     * Resolved once, when the class is initialized, so these names keep the language active at
     * that moment. Their order must match the device's mode numbers.
     */
    public static final String[] thermostatModes = {MyApplication.getInstance().getString(R.string.mode_constant_temperature), MyApplication.getInstance().getString(R.string.mode_smart), MyApplication.getInstance().getString(R.string.mode_vacation)};
    /**
     * Positions in sportModes, used by the Sport and XinYuan models.
     */
    private final int manualSportModeIndex = 0;
    private final int autoSportModeIndex = 1;
    public static final String[] sportModes = {MyApplication.getInstance().getString(R.string.mode_sport_manual), MyApplication.getInstance().getString(R.string.mode_sport_auto)};
    private final int argsRequestCode = 101;
    private final int holidayRequestCode = 102;
    private final int smartRequestCode = 103;
    private final int playRequestCode = 104;

    private Button powerButton;
    private Button temperatureUpButton;
    private Button temperatureDownButton;
    private Button clockButton;
    private Button modeButton;

    private TextView targetTemperatureView;
    private TextView modeView;
    private TextView actualTemperatureView;
    private TextView actualWetView;
    private ArcView warmArcView;

    private ImageView lockImageView;
    private ImageView clockImageView;

    private View statusLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The base class must be created before `device` is read in setupToolbar, and views must
        // be bound before listeners or toolbar settings touch them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_thermostat_simple);

        bindViews();
        setListeners();
        setupToolbar();
    }

    private void bindViews() {
        powerButton = findViewById(R.id.buttonPower);
        temperatureUpButton = findViewById(R.id.buttonTemperatureUp);
        temperatureDownButton = findViewById(R.id.buttonTemperatureDown);
        clockButton = findViewById(R.id.buttonClock);
        modeButton = findViewById(R.id.buttonMode);

        targetTemperatureView = findViewById(R.id.textViewTargetTemperature);
        modeView = findViewById(R.id.textViewMode);
        actualTemperatureView = findViewById(R.id.textViewActualTemperature);
        actualWetView = findViewById(R.id.textViewActualWet);

        warmArcView = findViewById(R.id.arcViewWarm);
        lockImageView = findViewById(R.id.imageViewLock);
        clockImageView = findViewById(R.id.imageViewClock);

        statusLayout = findViewById(R.id.layoutStatus);
    }

    private void setListeners() {
        // Builds every click handler; all buttons except power start disabled until the first
        // status update enables them.
        final View.OnClickListener powerClickListener = new View.OnClickListener() {

            public void onClick(View v) {
                UiUtils.debounceClick(v);

                // A selected power button means the device is on. For example, selected →
                // oldIsClose is false → k_close=true is sent, asking the device to switch off.
                Boolean oldIsClose = !v.isSelected();

                JSONObject js = new JSONObject();
                try {
                    js.put("k_close", !oldIsClose);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                sendCommand(js);
            }
        };
        powerButton.setOnClickListener(powerClickListener);
        powerButton.setSoundEffectsEnabled(false);
        powerButton.setEnabled(true);

        final View.OnClickListener temperatureUpListener = new View.OnClickListener() {

            public void onClick(View v) {
                UiUtils.debounceClick(v);

                // Steps from the reported target, not from a locally kept value, so repeated taps
                // before a status update all send the same number. A missing temp_status counts as
                // 0, so the up button would send 1.
                int st = status.optInt("temp_status");
                st++;
                JSONObject js_temp = new JSONObject();
                try {
                    js_temp.put("hw_temp_set", st);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                sendCommand(js_temp);
            }
        };
        // Sounds are turned off and the button starts disabled; it is enabled only when a status
        // shows the power on and the target below its limit.
        temperatureUpButton.setOnClickListener(temperatureUpListener);
        temperatureUpButton.setSoundEffectsEnabled(false);
        temperatureUpButton.setEnabled(false);

        final View.OnClickListener temperatureDownListener = new View.OnClickListener() {

            public void onClick(View v) {
                UiUtils.debounceClick(v);

                // Mirror of the up handler: target minus one, sent as hw_temp_set.
                int st = status.optInt("temp_status");
                st--;
                JSONObject js_temp = new JSONObject();
                try {
                    js_temp.put("hw_temp_set", st);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                sendCommand(js_temp);
            }
        };
        temperatureDownButton.setOnClickListener(temperatureDownListener);
        temperatureDownButton.setSoundEffectsEnabled(false);
        temperatureDownButton.setEnabled(false);

        final View.OnClickListener clockClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiUtils.debounceClick(view);

                openTimer();
            }
        };
        clockButton.setOnClickListener(clockClickListener);
        clockButton.setSoundEffectsEnabled(false);
        clockButton.setEnabled(false);

        final View.OnClickListener modeClickListener = new View.OnClickListener() {

            public void onClick(View v) {
                UiUtils.debounceClick(v);

                // Cycles to the next mode and wraps with the mode table's length. For example,
                // thermostat mode 2 → 3 % 3 = 0 (constant), and sport mode 1 → 2 % 2 = 0.
                int st = status.optInt("mode");
                st++;
                if (device.subtype == DeviceModel.Sport.ordinal()) {
                    st = st % sportModes.length;
                } else if(device.subtype == DeviceModel.XinYuan.ordinal()) {
                    st = st % sportModes.length;
                    // XinYuan changes the temperature buttons right away instead of waiting for
                    // the next status. Auto mode locks them and manual mode unlocks them, without
                    // checking the power state or limits.
                    if(st == autoSportModeIndex) {
                        temperatureDownButton.setEnabled(false);
                        temperatureUpButton.setEnabled(false);
                    } else {
                        temperatureDownButton.setEnabled(true);
                        temperatureUpButton.setEnabled(true);
                    }
                } else {
                    st = st % thermostatModes.length;
                }

                JSONObject js_mode = new JSONObject();
                try {
                    js_mode.put("mode", st);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                sendCommand(js_mode);
            }
        };
        modeButton.setOnClickListener(modeClickListener);
        modeButton.setSoundEffectsEnabled(false);
        modeButton.setEnabled(false);
    }

    private void setupToolbar() {
        //设置Toolbar
        UiUtils.setStatusBarColor(this, Color.TRANSPARENT);
        Toolbar toolbar = findViewById(R.id.tb);
        toolbar.setTitle(device.deviceName);
        setSupportActionBar(toolbar);
        if (device.subtype == DeviceModel.Video.ordinal() || device.subtype == DeviceModel.fenmeDex.ordinal() ) {
        } else if (device.subtype == DeviceModel.Sport.ordinal()) {
        }
        // The clock icon marks whether a timer is set, so it is shown only for models that offer
        // timers.
        if(device.subtype == DeviceModel.fenmeDex.ordinal() || device.subtype == DeviceModel.Sport.ordinal() || device.subtype == DeviceModel.XinYuan.ordinal()) {
            clockImageView.setVisibility(View.VISIBLE);
        } else {
            clockImageView.setVisibility(View.GONE);
        }
        // Stays invisible until the first onStatusUpdated, so no placeholder values are shown
        // before the first status arrives.
        statusLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    @SuppressLint("DefaultLocale")
    protected void onStatusUpdated(JSONObject status) {
        super.onStatusUpdated(status);

        // Every status update makes the status area visible again.
        statusLayout.setVisibility(View.VISIBLE);

        // 不存在开关k_close字段时，默认为关
        boolean isPowerOn = !status.optBoolean("k_close", true);
        // Must run before the mode updaters: it disables both temperature buttons, and they may
        // then re-enable them.
        updatePowerButtons(isPowerOn);

        // The mode indexes the name table directly, so the device must report a value below the
        // table length (2 for Sport/XinYuan, 3 otherwise).
        int modeIndex = status.optInt("mode");
        if (device.subtype == DeviceModel.Sport.ordinal()) {
            modeView.setText(sportModes[modeIndex]);
            updateSportModeButtons(modeIndex, isPowerOn, status);
        } else if (device.subtype == DeviceModel.XinYuan.ordinal()) {
            modeView.setText(sportModes[modeIndex]);
            updateSportModeButtons(modeIndex, isPowerOn, status);
        } else {
            modeView.setText(thermostatModes[modeIndex]);
            updateConstantModeButtons(modeIndex, isPowerOn, status);
        }

        // Truncated toward zero for display and the arc, e.g. 23.7 → "23".
        Double actualTemperature = status.optDouble("sw", 0D);
        actualTemperatureView.setText(String.format("%d", actualTemperature.intValue()));

        int targetTemperature = status.optInt("temp_status");
        targetTemperatureView.setText(String.format("%d", targetTemperature));

        // Humidity is shown only when the status carries "hum"; otherwise its view is hidden.
        if (status.has("hum")) {
            int actualWet = status.optInt("hum");
            actualWetView.setText(String.format("%d%%", actualWet));
        } else {
            actualWetView.setVisibility(View.INVISIBLE);
        }

        // The outer arc sweeps three degrees per degree of target: 25 → 75°, -10 → 30° drawn blue.
        // Zero draws a 1° gray stub so the arc stays visible.
        if (targetTemperature < 0) {
            warmArcView.setOutArcColor(Color.BLUE);
            warmArcView.setOutSweepAngle(Math.abs(targetTemperature) * 3);
        }
        if (targetTemperature == 0) {
            warmArcView.setOutArcColor(Color.GRAY);
            warmArcView.setOutSweepAngle(1);
        }
        if (targetTemperature > 0) {
            warmArcView.setOutArcColor(Color.WHITE);
            warmArcView.setOutSweepAngle(targetTemperature * 3);
        }
        // The inner arc follows the measured temperature the same way, e.g. 22 → 66°. Zero or
        // below falls back to a gray 1° stub.
        if (actualTemperature.intValue() > 0) {
            warmArcView.setInArcColor(Color.parseColor("#FF4FF787"));
            warmArcView.setInSweepAngle(actualTemperature.intValue() * 3);
        }
        if (actualTemperature.intValue() <= 0) {
            warmArcView.setInArcColor(Color.GRAY);
            warmArcView.setInSweepAngle(1);
        }
        // Requests a redraw after all four arc properties are set.
        warmArcView.postInvalidate();

        // Each timer arrives as one packed integer; TimerValue splits it into its parts. A missing
        // field reads as 0.
        com.fenmedex.app.util.TimerValue onTimer = new com.fenmedex.app.util.TimerValue(status.optInt("timer_open"));
        com.fenmedex.app.util.TimerValue offTimer = new com.fenmedex.app.util.TimerValue(status.optInt("timer_close"));

        boolean hasTimerOn = onTimer.isEnabled();
        boolean hasTimerOff = offTimer.isEnabled();
        boolean hasTimer = hasTimerOn || hasTimerOff;
        clockImageView.setSelected(hasTimer);
    }

    /**
     * Enables temperature steps only in constant mode with the power on. Otherwise the buttons
     * keep the disabled state from updatePowerButtons.
     */
    private void updateConstantModeButtons(int modeIndex, boolean isPowerOn, JSONObject status) {
        if (modeIndex == constantModeIndex && isPowerOn) {
            int targetTemperature = status.optInt("temp_status");
            int maxTemperature = 85;
            JSONArray bgCfg = status.optJSONArray("bg_cfg");
            // The upper limit comes from bg_cfg[1] when that array exists; without it the limit is
            // 85. An array shorter than two entries yields 0, so up stays disabled.
            if (bgCfg != null) {
                maxTemperature = bgCfg.optInt(1);
            }

            // For example, a target of 85 with the default limit leaves up disabled, and a target
            // of 2 leaves down disabled.
            if (targetTemperature < maxTemperature) {
                temperatureUpButton.setEnabled(true);
                temperatureUpButton.setSelected(true);
            }
            if (targetTemperature > 2) {
                temperatureDownButton.setEnabled(true);
                temperatureDownButton.setSelected(true);
            }
        }
    }

    /**
     * Sport-style models allow steps between 5 and 35 in every mode but auto, while the power is
     * on.
     */
    private void updateSportModeButtons(int modeIndex, boolean isPowerOn, JSONObject status) {
        if (isPowerOn && modeIndex != autoSportModeIndex) {
            int targetTemperature = status.optInt("temp_status");
            if (targetTemperature < 35) {
                temperatureUpButton.setEnabled(true);
                temperatureUpButton.setSelected(true);
            }
            if (targetTemperature > 5) {
                temperatureDownButton.setEnabled(true);
                temperatureDownButton.setSelected(true);
            }
        }
    }

    /**
     * Resets the controls to the power-only state: power and clock always usable, mode only when
     * on, temperature steps off until a mode updater allows them.
     */
    private void updatePowerButtons(boolean isPowerOn) {
        powerButton.setEnabled(true);
        powerButton.setSelected(isPowerOn);

        temperatureUpButton.setEnabled(false);
        temperatureUpButton.setSelected(false);
        temperatureDownButton.setEnabled(false);
        temperatureDownButton.setSelected(false);

        clockButton.setEnabled(true);
        clockButton.setSelected(true);

        modeButton.setEnabled(isPowerOn);
        modeButton.setSelected(isPowerOn);
    }

    private void openArgs() {
        // The argument screen receives bg_cfg as a JSON string, or "[]" when the device reported
        // none.
        JSONArray args = status.optJSONArray("bg_cfg");
        if (args == null) {
            args = new JSONArray();
        }

        Intent intent = new Intent();
        intent.setClass(this, ActivityDeviceThermostatArgument.class);
        intent.putExtra("args", args.toString());
        startActivityForResult(intent, argsRequestCode);
    }

    private void openHolidayConfig() {
        Intent intent = new Intent();
        intent.setClass(this, ActivityDeviceThermostatHolidayConfig.class);
        // The holiday screen gets the whole current status as a string and answers with a settings
        // object.
        intent.putExtra("status", status.toString());
        startActivityForResult(intent, holidayRequestCode);
    }

    private void openSmartConfig() {
        Intent intent = new Intent();
        intent.setClass(this, ActivityDeviceThermostatSmartConfig.class);
        // It relies on smart_cfg being present; the menu item is enabled only then.
        intent.putExtra("args", status.optJSONArray("smart_cfg").toString());
        startActivityForResult(intent, smartRequestCode);
    }

    private void openPlayControl() {
        Intent intent = new Intent();
        intent.setClass(this, ActivityDeviceThermostatPlayControl.class);
        // Passes the device itself; this screen's result may carry an updated device intent (see
        // onActivityResult).
        intent.putExtra("device", device);
        startActivityForResult(intent, playRequestCode);
    }

    /**
     * For each of the on and off timers, decodes the packed value into hour, minute, week mask and
     * enabled flag. It converts the time through LocalWeekSchedule and expands the mask into one
     * boolean per day for the common timer screen. onActivityResult reverses this with
     * UtcWeekSchedule.
     */
    private void openTimer() {
        com.fenmedex.app.util.TimerValue onTimer = new com.fenmedex.app.util.TimerValue(status.optInt("timer_open"));
        int onHour = onTimer.getHour();
        int onMinute = onTimer.getMinute();
        int onWeekFlag = onTimer.getWeekMask();
        boolean onEnable = onTimer.isEnabled();
        LocalWeekSchedule onSchedule = new LocalWeekSchedule(onHour, onMinute);
        int localOnHour = onSchedule.getHour();
        int localOnMinute = onSchedule.getMinute();
        boolean[] onDays = onSchedule.fromBitmask(onWeekFlag);

        com.fenmedex.app.util.TimerValue offTimer = new com.fenmedex.app.util.TimerValue(status.optInt("timer_close"));
        int offHour = offTimer.getHour();
        int offMinute = offTimer.getMinute();
        int offWeekFlag = offTimer.getWeekMask();
        boolean offEnable = offTimer.isEnabled();
        LocalWeekSchedule offSchedule = new LocalWeekSchedule(offHour, offMinute);
        int localOffHour = offSchedule.getHour();
        int localOffMinute = offSchedule.getMinute();
        boolean[] offDays = offSchedule.fromBitmask(offWeekFlag);

        // The extra keys must match those read back in onActivityResult's timer branch.
        Intent intent = new Intent();
        intent.setClass(this, ActivityDeviceCommonTimer.class);
        intent.putExtra("power_on_hour", localOnHour);
        intent.putExtra("power_on_minute", localOnMinute);
        intent.putExtra("power_on_day", onDays);
        intent.putExtra("power_on_enabled", onEnable);

        intent.putExtra("power_off_hour", localOffHour);
        intent.putExtra("power_off_minute", localOffMinute);
        intent.putExtra("power_off_day", offDays);
        intent.putExtra("power_off_enabled", offEnable);
        startActivityForResult(intent, timerRequestCode);
    }

    private void openDataShow() {
        // Opened without a request code because this screen returns nothing.
        Intent intent = new Intent(this, ActivityDeviceThermostatDataShow.class);
        intent.putExtra("device", device);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled screens, and screens that return no data, change nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // Argument, holiday and smart results are parsed and queued with setPendingStatus.
        // Unparsable text is logged and dropped without queuing anything.
        if (requestCode == argsRequestCode) {
            String args = data.getStringExtra("args");
            JSONArray bgCfg;
            try {
                bgCfg = new JSONArray(args);
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }

            // The edited array is wrapped under its status key, e.g. {"bg_cfg":[...]}, while the
            // holiday result is queued as the whole object.
            JSONObject js = new JSONObject();
            try {
                js.put("bg_cfg", bgCfg);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            setPendingStatus(js);
        } else if (requestCode == holidayRequestCode) {
            String settings = data.getStringExtra("settings");
            JSONObject settingsObject;
            try {
                settingsObject = new JSONObject(settings);
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
            setPendingStatus(settingsObject);
        } else if (requestCode == smartRequestCode) {
            String args = data.getStringExtra("args");
            JSONArray smartCfg;
            try {
                smartCfg = new JSONArray(args);
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }

            JSONObject js = new JSONObject();
            try {
                js.put("smart_cfg", smartCfg);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            setPendingStatus(js);
        } else if (requestCode == playRequestCode) {
            // Applies the returned intent first; the "bind" option then closes this screen.
            updateIntent(data);

            String opt = data.getStringExtra("opt");

            if ("modifyPassword".equals(opt)) {

            } else if ("bind".equals(opt)) {
                finish();
            }

        } else if (requestCode == timerRequestCode) {
            // A missing hour or minute reads as 0, and a missing enabled flag as false.
            int onHour = data.getIntExtra("power_on_hour", 0);
            int onMinute = data.getIntExtra("power_on_minute", 0);
            boolean[] onDays = data.getBooleanArrayExtra("power_on_day");
            boolean onEnable = data.getBooleanExtra("power_on_enabled", false);

            UtcWeekSchedule onSchedule = new UtcWeekSchedule(onHour, onMinute);
            int onTime = onSchedule.getMinuteOfDay();
            int onWeekFlag = onSchedule.toBitmask(onDays);

            int offHour = data.getIntExtra("power_off_hour", 0);
            int offMinute = data.getIntExtra("power_off_minute", 0);
            boolean[] offDays = data.getBooleanArrayExtra("power_off_day");
            boolean offEnable = data.getBooleanExtra("power_off_enabled", false);

            UtcWeekSchedule offSchedule = new UtcWeekSchedule(offHour, offMinute);
            int offTime = offSchedule.getMinuteOfDay();
            int offWeekFlag = offSchedule.toBitmask(offDays);

            // Each timer is rebuilt from 0, so only the mask, minutes and enabled flag set here
            // end up in the packed value.
            com.fenmedex.app.util.TimerValue offTimer = new com.fenmedex.app.util.TimerValue(0);
            offTimer.setWeekMask(offWeekFlag);
            offTimer.setMinutesOfDay(offTime);
            offTimer.setEnabled(offEnable);

            com.fenmedex.app.util.TimerValue onTimer = new com.fenmedex.app.util.TimerValue(0);
            onTimer.setWeekMask(onWeekFlag);
            onTimer.setMinutesOfDay(onTime);
            onTimer.setEnabled(onEnable);

            JSONObject js = new JSONObject();

            try {

                // Only timers whose packed value differs from the current status are sent. For
                // example, if only the off time changed, js holds just timer_close; if neither
                // changed, nothing is queued.
                if (status.optInt("timer_open") != onTimer.getValue()) {
                    js.put("timer_open", onTimer.getValue());
                }
                if (status.optInt("timer_close") != offTimer.getValue()) {
                    js.put("timer_close", offTimer.getValue());
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            if (js.length() > 0) {
                setPendingStatus(js);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared thermostat menu, then hides entries the current model does not
        // support.
        getMenuInflater().inflate(R.menu.menu_device_thermostat, menu);

        // Play control is shown only for the Video model.
        if (device.subtype == DeviceModel.Video.ordinal()) {
            menu.findItem(R.id.play_control).setVisible(true);
        } else {
            menu.findItem(R.id.play_control).setVisible(false);
        }

        // Timer and electricity entries appear only on fenmeDex and Sport. XinYuan uses the clock
        // button instead.
        if (device.subtype == DeviceModel.fenmeDex.ordinal() || device.subtype == DeviceModel.Sport.ordinal()) {
            menu.findItem(R.id.timer).setVisible(true);
            menu.findItem(R.id.electricity).setVisible(true);
        } else {
            menu.findItem(R.id.timer).setVisible(false);
            menu.findItem(R.id.electricity).setVisible(false);
        }

        // XinYuan also hides the holiday and argument entries.
        if (device.subtype == DeviceModel.XinYuan.ordinal()) {
            menu.findItem(R.id.holiday_config).setVisible(false);
            menu.findItem(R.id.arg).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Runs each time the menu is about to show. Entries that need device data stay disabled
        // until a non-empty status has arrived, and smart config also needs smart_cfg to be
        // present.
        boolean statusReady = status.length() > 0;
        menu.findItem(R.id.arg).setEnabled(statusReady);
        menu.findItem(R.id.smart_config).setEnabled(status.has("smart_cfg"));
        menu.findItem(R.id.holiday_config).setEnabled(statusReady);

        menu.findItem(R.id.play_control).setEnabled(statusReady);
        menu.findItem(R.id.timer).setEnabled(statusReady);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; unknown ones fall through to the base class.
        boolean ret = true;

        switch (item.getItemId()) {
            case R.id.arg:
                openArgs();
                break;
            case R.id.holiday_config:
                openHolidayConfig();
                break;
            case R.id.smart_config:
                openSmartConfig();
                break;
            case R.id.play_control:
                openPlayControl();
                break;
            case R.id.timer:
                openTimer();
                break;
            case R.id.electricity:
                openDataShow();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    /**
     * Matched by ordinal against device.subtype, so reordering these constants changes which device
     * gets which layout.
     */
    public enum DeviceModel {
        XinYuan, Video, fenmeDex, Sport,
    }
}
