/*
 * Controls a socket with a power toggle, live electrical and climate readings, and a pair of
 * weekly on/off timers edited on a separate screen. Each status report goes through
 * onStatusUpdated, which picks the socket image once, refreshes the readings and dimming, and
 * decodes both timers into the on and off fields. openTimer hands those fields to the timer
 * screen. onActivityResult encodes the answer back into timer values and queues only those that
 * differ from the stored status. Power clicks send k_close at once with a click sound. The device
 * subtype decides whether the detail readings and the electricity menu item appear.
 */
package com.fenmedex.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.component.DeviceControlActivity;
import com.fenmedex.app.util.LocalWeekSchedule;
import com.fenmedex.app.util.TimerValue;
import com.fenmedex.app.util.UiUtils;
import com.fenmedex.app.util.UtcWeekSchedule;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDeviceSocket extends DeviceControlActivity {
    private ImageView clockImage;
    private ImageView powerImage;
    private View detailLayout;
    private Button clockButton;
    private View linearLayout;
    private Button powerButton;
    private View relativeLayout;

    private Toolbar toolbar;
    private TextView humidityText;
    private TextView totalPowerText;
    private TextView temperatureText;
    private TextView ratedPowerText;
    private TextView voltageText;
    private TextView electricFlowText;

    /**
     * Sent with the timer screen request and checked in onActivityResult, so results for any other
     * request are ignored.
     */
    private final int requestCode = 1;
    /**
     * Set after the first status report whether or not that report carried std_type, so the socket
     * image is chosen at most once.
     */
    private boolean initialized = false;

    /**
     * 电源按键的点击音效
     */
    private int clickSound;

    /**
     * 定时开和定时关的时、分、星期和开关状态
     */
    private int onHour;
    private int onMinute;
    /**
     * Filled only by readTimers, so these hold null and zero until the first status report is
     * decoded. openTimer sends whatever they hold.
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
        setContentView(R.layout.activity_device_socket);

        // Order matters: findViews binds the views that the later calls use, and they would hit
        // null fields if run first.
        findViews();
        setListeners();
        loadClickSound();
        initToolbar();
    }

    private void findViews() {
        powerButton = findViewById(R.id.button_power);
        assert powerButton != null;
        powerButton.setSoundEffectsEnabled(false);
        powerButton.setEnabled(true);

        clockButton = findViewById(R.id.button_clock);
        // Stays disabled until updatePowerState enables it in onStatusUpdated. That call is
        // followed by readTimers in the same method, so the timer screen opens only after the
        // timer fields are filled.
        clockButton.setEnabled(false);

        temperatureText = findViewById(R.id.textViewTemperature);
        humidityText = findViewById(R.id.textViewHumidity);

        electricFlowText = findViewById(R.id.textViewElectricFlow);
        voltageText = findViewById(R.id.textViewVoltage);
        ratedPowerText = findViewById(R.id.textViewRatedPower);
        totalPowerText = findViewById(R.id.textViewTotalPower);
        powerImage = findViewById(R.id.imageView_power);
        clockImage = findViewById(R.id.imageView_clock);
        detailLayout = findViewById(R.id.linearLayoutDetail);
        relativeLayout = findViewById(R.id.relativeLayout);
        linearLayout = findViewById(R.id.linearLayout);
    }

    private void setListeners() {
        powerButton.setOnClickListener(powerClickListener);
        clockButton.setOnClickListener(clockClickListener);
    }

    private void initToolbar() {
        // Colour 0 as an ARGB int is fully transparent.
        UiUtils.setStatusBarColor(this, 0);

        toolbar = findViewById(R.id.tb);
        toolbar.setTitle(device.deviceName);
        setSupportActionBar(toolbar);

        // Only subtype 0 makes the detail readings visible. For every other subtype the layout's
        // own visibility stands.
        if (device.subtype == 0) {
            detailLayout.setVisibility(View.VISIBLE);
        }
    }

    private void loadClickSound() {
        // Keeps the id returned by loadSound, which each power click hands to sendWithFeedback.
        clickSound = loadSound(R.raw.socket_power_click);
    }

    /**
     * 根据设备型号初始化图片
     *
     * @param jsdata 数据
     */
    private void updatePowerImage(JSONObject jsdata) {
        if (!initialized) {
            Log.d("ActivityDeviceSocket", "refreshStatus: init");
            // A first report without std_type still sets initialized below, so the image from the
            // layout is kept for good.
            if (jsdata.has("std_type")) {
                try {
                    int std_type = jsdata.getInt("std_type");
                    Log.d("ActivityDeviceSocket", "refreshStatus: std_typ" + std_type);
                    // Types 0 and 2 share the 16 A picture. Any other unlisted type keeps the
                    // image already shown.
                    switch (std_type) {
                        case 0x00:
                            powerImage.setImageResource(R.drawable.socket_image_power_16a);
                            break;
                        case 0x01:
                            powerImage.setImageResource(R.drawable.socket_image_power_10a);
                            break;
                        case 0x02:
                            powerImage.setImageResource(R.drawable.socket_image_power_16a);
                            break;
                        case 0x03:
                            powerImage.setImageResource(R.drawable.socket_image_power_u);
                            break;
                        case 0x04:
                            powerImage.setImageResource(R.drawable.socket_image_power_o);
                            break;
                        case 0x05:
                            powerImage.setImageResource(R.drawable.socket_image_power_e);
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            initialized = true;
        }
    }

    @Override
    protected void onStatusUpdated(JSONObject status) {
        super.onStatusUpdated(status);
        updatePowerImage(status);

        // A missing k_close counts as closed, so the socket shows as off until a report says
        // otherwise.
        boolean power = !status.optBoolean("k_close", true);
        updatePowerState(power);

        // optInt gives 0 for a missing or non-numeric key, so absent readings show as zero instead
        // of being hidden.
        Integer P = status.optInt("key_P");
        ratedPowerText.setText(String.format("%d", P));

        Integer V = status.optInt("key_V");
        voltageText.setText(String.format("%d V", V));
        Integer I = status.optInt("key_I");
        // The current value is divided by 100 for display, e.g. 235 shows as 2.35 A.
        electricFlowText.setText(String.format("%.2f A", ((float) I) / 100f));

        Integer T = status.optInt("temp");
        temperatureText.setText(String.format("%d ℃", T));
        Integer H = status.optInt("hum");
        humidityText.setText(String.format("%d %%", H));

        Integer Etot = status.optInt("E_stats");
        // Energy uses the same scaling, e.g. 1234 shows as 12.34 kW·h.
        totalPowerText.setText(String.format("%.2f kW·h", ((float) Etot) / 100f));

        // When off, the whole panel is dimmed to 0.3. When on, the lower layout stays at 0.7
        // instead of full opacity.
        if (power) {
            powerImage.setAlpha(1.0f);
            relativeLayout.setAlpha(1.0f);
            detailLayout.setAlpha(1.0f);
            linearLayout.setAlpha(0.7f);
        } else {
            powerImage.setAlpha(0.3f);
            relativeLayout.setAlpha(0.3f);
            detailLayout.setAlpha(0.3f);
            linearLayout.setAlpha(0.3f);
        }

        // Runs on every report, so the fields openTimer sends match the latest status.
        readTimers(status);
    }

    /**
     * Both buttons stay enabled whatever the power state. The clock button is always drawn
     * selected, so whether a timer is active shows only through the clock image's alpha set in
     * readTimers.
     */
    private void updatePowerState(boolean powerOn) {
        powerButton.setEnabled(true);
        powerButton.setSelected(powerOn);
        clockButton.setEnabled(true);
        clockButton.setSelected(true);
    }

    private void readTimers(JSONObject status) {
        // open
        TimerValue timer = new TimerValue(status.optInt("timer_open"));
        int utcHour = timer.getHour();
        int utcMinute = timer.getMinute();
        int weekMask = timer.getWeekMask();
        onEnabled = timer.isEnabled();
        // The decoded hour and minute go through LocalWeekSchedule. Its hour, minute and day
        // flags, built from the week mask by the same schedule object, are what this screen keeps
        // and shows.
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

        // The clock icon is fully bright if either timer is enabled and nearly hidden at 0.1
        // otherwise.
        if (onEnabled || offEnabled) {
            clockImage.setAlpha(1.0f);
        } else {
            clockImage.setAlpha(0.1f);
        }
    }

    private final View.OnClickListener clockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openTimer();
        }
    };

    /**
     * Passes both timers under the power_on_ and power_off_ keys. onActivityResult reads those
     * same keys back, so the timer screen must return them unchanged.
     */
    private void openTimer() {
        Intent intent = new Intent();
        intent.setClass(this, ActivityDeviceCommonTimer.class);
        intent.putExtra("power_on_hour", onHour);
        intent.putExtra("power_on_minute", onMinute);
        intent.putExtra("power_on_day", onDays);
        intent.putExtra("power_on_enabled", onEnabled);

        intent.putExtra("power_off_hour", offHour);
        intent.putExtra("power_off_minute", offMinute);
        intent.putExtra("power_off_day", offDays);
        intent.putExtra("power_off_enabled", offEnabled);
        this.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled screen or one returning no data changes nothing.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == this.requestCode) {
                // A missing hour or minute becomes 0 and a missing enabled flag becomes false.
                int onHour = data.getIntExtra("power_on_hour", 0);
                int onMinute = data.getIntExtra("power_on_minute", 0);
                boolean[] onDays = data.getBooleanArrayExtra("power_on_day");
                boolean onEnabled = data.getBooleanExtra("power_on_enabled", false);

                // Converts the picked local time and days back into the device's form, the reverse
                // of readTimers.
                UtcWeekSchedule onSchedule = new UtcWeekSchedule(onHour, onMinute);
                int timeOffset1 = onSchedule.getMinuteOfDay();
                int dayMask1 = onSchedule.toBitmask(onDays);

                int offHour = data.getIntExtra("power_off_hour", 0);
                int offMinute = data.getIntExtra("power_off_minute", 0);
                boolean[] offDays = data.getBooleanArrayExtra("power_off_day");
                boolean offEnabled = data.getBooleanExtra("power_off_enabled", false);

                UtcWeekSchedule offSchedule = new UtcWeekSchedule(offHour, offMinute);
                int timeOffset2 = offSchedule.getMinuteOfDay();
                int dayMask2 = offSchedule.toBitmask(offDays);

                // Both timers are rebuilt from 0 with every field set, so nothing from the
                // previous device value is carried over.
                TimerValue timer1 = new TimerValue(0);
                timer1.setWeekMask(dayMask1);
                timer1.setMinutesOfDay(timeOffset1);
                timer1.setEnabled(onEnabled);

                TimerValue timer2 = new TimerValue(0);
                timer2.setWeekMask(dayMask2);
                timer2.setMinutesOfDay(timeOffset2);
                timer2.setEnabled(offEnabled);

                JSONObject status = new JSONObject();
                try {
                    // Each timer is included only if its encoded value differs from the stored
                    // status. Editing only the off timer, for example, puts just timer_close in
                    // the update.
                    if (this.status.optInt("timer_open") != timer1.getValue()) {
                        status.put("timer_open", timer1.getValue());
                    }
                    if (this.status.optInt("timer_close") != timer2.getValue()) {
                        status.put("timer_close", timer2.getValue());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // Nothing is queued when neither timer changed, so confirming the screen untouched
                // sends no update.
                if (status.length() > 0) {
                    setPendingStatus(status);
                }
            }
        }
    }

    /**
     * The button is selected while the socket is on, so a click while on sends k_close true to
     * switch it off. The button itself changes only when the next report reaches updatePowerState.
     */
    private final View.OnClickListener powerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UiUtils.debounceClick(v);

            boolean close = v.isSelected();
            JSONObject newStatus = new JSONObject();
            try {
                newStatus.put("k_close", close);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            sendWithFeedback(newStatus, clickSound);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_device_socket, menu);
        // The electricity item is shown for subtypes 0 and 1 and hidden for every other subtype,
        // whatever the menu file sets.
        if (device.subtype == 0 || device.subtype == 1) {
            menu.findItem(R.id.electricity).setVisible(true);
        } else {
            menu.findItem(R.id.electricity).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The electricity item opens the data screen, and every other item goes to the base class.
        if (item.getItemId() == R.id.electricity) {
            openThermostatData();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void openThermostatData() {
        Intent intent = new Intent(this, ActivityDeviceThermostatDataShow.class);
        // Passes the whole device object under the device key.
        intent.putExtra("device", device);
        startActivity(intent);
    }
}
