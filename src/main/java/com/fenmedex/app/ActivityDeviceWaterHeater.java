/*
 * Drives a water heater screen from the device status. onStatusUpdated fills in the set and
 * current temperature, power level, on and off times and fault indicators for whichever keys an
 * update carries. Each button sends a small JSON command through sendCommand, built from the
 * inherited status. The timer button instead opens ActivityDeviceWaterHeaterTimer with request
 * code 1. Its result is compared with the current times, and only the changed ones are passed to
 * setPendingStatus. Times are minutes since midnight, with noValue marking an unset time.
 */
package com.fenmedex.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.component.DeviceControlActivity;
import com.fenmedex.app.util.UiUtils;
import com.orhanobut.logger.Logger;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDeviceWaterHeater extends DeviceControlActivity {

    /**
     * Level assumed when the status has no k_power, so the first press of the level key then asks
     * for level 2.
     */
    private final int initialLevel = 1;
    /**
     * Display names indexed by level minus one, so levels run from 1 to 3. The array length also
     * sets how far the level key cycles.
     */
    private final String[] levelNames = {"低档", "中档", "高档"};
    /**
     * Marks an unset on or off time; the timer screen uses the same value, both in the extras it
     * receives and in those it returns.
     */
    private final int noValue = 0xffff;

    @BindView(R.id.key_temp_up)
    Button keyTempUp;
    @BindView(R.id.key_temp_down)
    Button keyTempDown;
    @BindView(R.id.key_close)
    Button keyClose;
    @BindView(R.id.key_level)
    Button keyLevel;
    @BindView(R.id.key_timer)
    Button keyTimer;
    @BindView(R.id.relativeLayout_tank)
    RelativeLayout relativeLayoutTank;
    @BindView(R.id.textViewSettedTemperature)
    TextView textViewSettedTemperature;
    @BindView(R.id.textViewCurrentTemperature)
    TextView textViewCurrentTemperature;
    @BindView(R.id.textViewOnTime)
    TextView textViewOnTime;
    @BindView(R.id.textViewOffTime)
    TextView textViewOffTime;
    @BindView(R.id.textViewLevel)
    TextView textViewLevel;
    @BindView(R.id.tb)
    Toolbar tb;
    @BindView(R.id.linearLayout_water_message)
    LinearLayout linearLayoutWaterMessage;
    @BindView(R.id.imageViewError1)
    TextView imageViewError1;
    @BindView(R.id.imageViewError2)
    TextView imageViewError2;
    @BindView(R.id.imageViewError3)
    TextView imageViewError3;
    @BindView(R.id.imageViewError4)
    TextView imageViewError4;
    @BindColor(R.color.ampm_text_color)
    int ampmTextColor;

    @OnClick({R.id.key_temp_up, R.id.key_temp_down, R.id.key_close, R.id.key_timer, R.id.key_level})
    public void onClick(final View view) {

        UiUtils.debounceClick(view);

        final JSONObject status = new JSONObject();
        try {
            if (view.getId() == R.id.key_close) {
                // The power key is selected while the heater is on. Sending its selected state as
                // k_close therefore asks to close when on and to open when off.
                status.put("k_close", view.isSelected());
            } else if (view.getId() == R.id.key_temp_up) {
                // Steps the set point by 5 from the last reported value; with no k_t_s in the
                // status, the base is 0.
                status.put("k_t_s", this.status.optInt("k_t_s") + 5);
            } else if (view.getId() == R.id.key_temp_down) {
                status.put("k_t_s", this.status.optInt("k_t_s") - 5);
            } else if (view.getId() == R.id.key_level) {
                int current = this.status.optInt("k_power", initialLevel);
                // Cycles 1, 2, 3 and back to 1. From 3 it gives 3 % 3 + 1 = 1, and from 1 it gives
                // 1 % 3 + 1 = 2.
                status.put("k_power", (current - 1 + 1) % levelNames.length + 1);
            } else if (view.getId() == R.id.key_timer) {
                // Passes the current times, or noValue where unset, and sends no command now; any
                // change comes back through onActivityResult.
                startTimerActivity(this.status.optInt("t_o", noValue), this.status.optInt("t_c", noValue));
                return;
            } else {
                Logger.v("button do nothing");
                return;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        sendCommand(status);
    }

    private void startTimerActivity(final int start, final int end) {
        final Intent intent = new Intent();
        intent.setClass(this, ActivityDeviceWaterHeaterTimer.class);
        intent.putExtra("start", start);
        intent.putExtra("end", end);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_water_heater);

        // Must run right after setContentView and before any bound field is used, since tb is read
        // on the next line.
        ButterKnife.bind(this);

        tb.setTitle(device.deviceName);
        setSupportActionBar(tb);

        initStatusBar();

        // Until a status carrying k_close arrives, only the power key can be pressed.
        keyClose.setSoundEffectsEnabled(false);
        keyClose.setEnabled(true);

        keyTempUp.setSoundEffectsEnabled(false);
        keyTempUp.setEnabled(false);

        keyTempDown.setSoundEffectsEnabled(false);
        keyTempDown.setEnabled(false);

        keyLevel.setSoundEffectsEnabled(false);
        keyLevel.setEnabled(false);

        keyTimer.setSoundEffectsEnabled(false);
        keyTimer.setEnabled(false);
    }

    private void initStatusBar() {

        UiUtils.setStatusBarColor(this, 0);
    }

    @Override
    protected void onStatusUpdated(JSONObject localStatus) {
        super.onStatusUpdated(localStatus);

        do {

            // Runs before the k_power and time checks, because setPowerState clears the selected
            // state of the level and timer keys, and those checks then set it again within the
            // same update.
            if (localStatus.has("k_close")) {
                // k_close true means off, so the power state is its inverse.
                setPowerState(!localStatus.optBoolean("k_close"));
            }

            // 温度点
            if (localStatus.has("k_t_s")) {
                int temp = localStatus.optInt("k_t_s");
                textViewSettedTemperature.setText(String.format("%d", temp));
            }

            // 档位
            if (localStatus.has("k_power")) {
                int level = localStatus.optInt("k_power");
                keyLevel.setSelected(true);
                // Expects k_power from 1 to 3, matching the three names.
                textViewLevel.setText(levelNames[level - 1]);
            }

            // 开机时间
            if (localStatus.has("t_o")) {
                int time = localStatus.optInt("t_o");
                if (time != noValue) {
                    keyTimer.setSelected(true);
                    // Example: 450 shows as 07:30, from 450 / 60 % 24 = 7 and 450 % 60 = 30. The %
                    // 24 wraps hours past one day, so 1500 shows as 01:00.
                    textViewOnTime.setText(String.format("%02d:%02d ", time / 60 % 24, time % 60));
                } else {
                    textViewOnTime.setText("--:--");
                }

            }

            // 关机时间
            if (localStatus.has("t_c")) {
                int time = localStatus.optInt("t_c");
                if (time != noValue) {
                    keyTimer.setSelected(true);
                    textViewOffTime.setText(String.format("%02d:%02d ", time / 60 % 24, time % 60));
                } else {
                    textViewOffTime.setText("--:--");
                }
            }

            // 当前温度
            if (localStatus.has("k_t_c")) {
                int temp = localStatus.optInt("k_t_c");
                textViewCurrentTemperature.setText(String.format(Locale.getDefault(), "%d", temp));
            }

            // 故障指示
            if (localStatus.has("h_s")) {
                int errorIndex = localStatus.optInt("h_s");

                // All four indicators are dimmed first, then the one named by h_s from 1 to 4 goes
                // to full opacity. Any other value leaves all four dimmed.
                imageViewError1.setAlpha(0.1f);
                imageViewError2.setAlpha(0.1f);
                imageViewError3.setAlpha(0.1f);
                imageViewError4.setAlpha(0.1f);

                View v = null;
                switch (errorIndex) {
                    case 1:
                        v = imageViewError1;
                        break;
                    case 2:
                        v = imageViewError2;
                        break;
                    case 3:
                        v = imageViewError3;
                        break;
                    case 4:
                        v = imageViewError4;
                        break;
                }

                if (v != null) {
                    v.setAlpha(1f);
                }

            }
        } while (false);

    }

    /**
     * v is true when the heater is on. The power and timer keys stay enabled either way, while the
     * temperature and level keys only work when on. The tank dims to 0.3 when off.
     */
    private void setPowerState(final boolean v) {

        keyClose.setEnabled(true);
        keyClose.setSelected(v);

        keyTempUp.setEnabled(v);
        keyTempUp.setSelected(v);

        keyTempDown.setEnabled(v);
        keyTempDown.setSelected(v);

        keyLevel.setEnabled(v);
        keyLevel.setSelected(false);

        keyTimer.setEnabled(true);
        keyTimer.setSelected(false);

        if (v) {
            relativeLayoutTank.setAlpha(1);
        } else {
            relativeLayoutTank.setAlpha(0.3f);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_device_water_heater, menu);
        return true;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK from request 1 is acted on; any other result, such as leaving the timer
        // screen without pressing OK, changes nothing.
        switch (resultCode) {
            // Make sure the request was successful
            case Activity.RESULT_OK:
                if (requestCode == 1) {
                    handleTimerResult(data);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Missing extras read as noValue, the same default used for the current status, so a key
     * absent on both sides counts as unchanged. Only differing times go into pending; for example,
     * a new start with the same end puts just t_o.
     */
    private void handleTimerResult(final Intent data) {
        if (data == null) {
            return;
        }

        final int newStartTime = data.getIntExtra("start", noValue);
        final int newEndTime = data.getIntExtra("end", noValue);

        final int oldStartTime = status.optInt("t_o", noValue);
        final int oldEndTime = status.optInt("t_c", noValue);

        if (newStartTime == oldStartTime && newEndTime == oldEndTime) {
            return;
        }

        final JSONObject pending = new JSONObject();
        try {
            if (newStartTime != oldStartTime) {
                pending.put("t_o", newStartTime);
            }
            if (newEndTime != oldEndTime) {
                pending.put("t_c", newEndTime);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        if (pending.length() > 0) {
            setPendingStatus(pending);
        }
    }
}
