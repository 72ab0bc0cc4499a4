/*
 * Drives the control screen of a smart light: it shows the power state and the open and close
 * timer times, and it sends changes back as JSON. The status object, device, sendCommand and
 * setPendingStatus come from DeviceControlActivity. onCreate binds views and fills the timer texts
 * from status, then each onStatusUpdated refreshes the power button, image, texts and dimming. The
 * timer button opens ActivityDeviceCommonTimer with the timer_open and timer_close values decoded
 * into hour, minute and day flags. onActivityResult encodes the edited values back into TimerValue
 * ints and queues only the keys that differ.
 */
package com.fenmedex.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.component.DeviceControlActivity;
import com.fenmedex.app.util.LocalWeekSchedule;
import com.fenmedex.app.util.TimerValue;
import com.fenmedex.app.util.UiUtils;
import com.fenmedex.app.util.UtcWeekSchedule;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySmartLight extends DeviceControlActivity {

    /**
     * Holds the open and close timer texts, with index 0 for close and index 1 for open, as
     * returned by getTimerTexts().
     */
    private String[] timerTexts;

    /**
     * These fields are filled by ActivitySmartLight_ViewBinding when ButterKnife.bind(this) runs,
     * and set back to null by its unbind().
     */
    @BindView(R.id.tb)
    Toolbar tb;
    @BindView(R.id.imageViewLight)
    ImageView imageViewLight;
    @BindView(R.id.buttonPower)
    Button buttonPower;
    @BindView(R.id.key_timer)
    Button keyTimer;
    @BindView(R.id.onLight)
    TextView onLight;
    @BindView(R.id.offLight)
    TextView offLight;
    @BindView(R.id.textOnLight)
    TextView textOnLight;
    @BindView(R.id.textOffLight)
    TextView textOffLight;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_light);

        // Binding must follow setContentView, because the lookups search the inflated layout, and
        // precede initViews, which dereferences the bound fields.
        ButterKnife.bind(this);

        initViews();

        initToolbar();
    }

    private void initViews() {

        // Reads the inherited status object, so status must already be set when onCreate runs;
        // index 1 is the open time and index 0 the close time.
        timerTexts = getTimerTexts(status);
        onLight.setText(timerTexts[1]);
        offLight.setText(timerTexts[0]);

        keyTimer.setSelected(true);
        keyTimer.setEnabled(true);
        keyTimer.setSelected(true);

        // The light image starts on the closed picture, and buttonPower's selected state stays
        // unset until the first onStatusUpdated.
        setLightImage(false);
    }

    private void initToolbar() {

        UiUtils.setStatusBarColor(this, 0);

        tb.setTitle(device.deviceName);
        setSupportActionBar(tb);
    }

    private void setPowerState(boolean on) {
        buttonPower.setEnabled(true);
        // The selected flag doubles as the stored power state: onClickPower reads it to decide
        // which way to toggle.
        buttonPower.setSelected(on);
        setLightImage(on);
    }

    @OnClick(R.id.buttonPower)
    public void onClickPower(View button) {
        UiUtils.debounceClick(button);

        // The button is not flipped here; it changes only once onStatusUpdated reports the
        // device's new state. Example: selected (on) gives newPower false, which sends k_close
        // true.
        Boolean newPower = !button.isSelected();


        // This local object shadows the inherited status field and carries only the k_close key.
        JSONObject status = new JSONObject();
        try {
            status.put("k_close", newPower ? false : true);


        } catch (JSONException ex) {
            ex.printStackTrace();
            // If the put fails, nothing is sent.
            return;
        }

        sendCommand(status);
    }

    @OnClick(R.id.key_timer)
    public void onClickTimer() {
        openTimer();
    }

    @SuppressLint("DefaultLocale")
    @Override
    protected void onStatusUpdated(JSONObject status) {
        super.onStatusUpdated(status);

        // k_close means off, so power is its negation, and a status without k_close (default true)
        // shows the light as off.
        setPowerState(!status.optBoolean("k_close", true));

        timerTexts = getTimerTexts(status);
        onLight.setText(timerTexts[1]);
        offLight.setText(timerTexts[0]);

        // 处理定时器
        TimerValue timerV1 = new TimerValue(status.optInt("timer_open"));
        // A missing timer key reads as 0 through optInt.
        TimerValue timerV2 = new TimerValue(status.optInt("timer_close"));
        boolean timerOnEnabled = timerV1.isEnabled();
        boolean timerOffEnabled = timerV2.isEnabled();

        // An enabled timer shows its label and time at full opacity; a disabled one is dimmed to
        // 0.3, for the open and close rows independently.
        if (timerOnEnabled) {
            textOnLight.setAlpha(1.0f);
            onLight.setAlpha(1.0f);
        } else {
            textOnLight.setAlpha(0.3f);
            onLight.setAlpha(0.3f);
        }
        if (timerOffEnabled) {
            textOffLight.setAlpha(1.0f);
            offLight.setAlpha(1.0f);
        } else {
            textOffLight.setAlpha(0.3f);
            offLight.setAlpha(0.3f);
        }
    }

    // 设置图片
    private void setLightImage(boolean on) {
        if (on) {
            imageViewLight.setImageResource(R.drawable.smart_light_image_light_open);
        } else {
            imageViewLight.setImageResource(R.drawable.smart_light_image_light_close);
        }
    }


    /**
     * Decodes both timers from the inherited status and launches the timer editor. The extra keys
     * must match those read back in onActivityResult.
     */
    private void openTimer() {
        // 定时开的时间
        int on_hour, on_minute;
        boolean on_day[];
        boolean on_enabled;

        TimerValue timerValue1 = new TimerValue(status.optInt("timer_open"));
        int openHour = timerValue1.getHour();
        int openMinute = timerValue1.getMinute();
        int weekMask = timerValue1.getWeekMask();
        on_enabled = timerValue1.isEnabled();

        // The same LocalWeekSchedule built from the hour and minute also turns the week mask into
        // per-day flags, so the time and the days come from one object.
        LocalWeekSchedule localS1 = new LocalWeekSchedule(openHour, openMinute);

        on_hour = localS1.getHour();
        on_minute = localS1.getMinute();
        on_day = localS1.fromBitmask(weekMask);

        // 定时关时间设置
        int off_hour, off_minute;
        boolean off_day[];
        boolean off_enabled;

        TimerValue timerValue2 = new TimerValue(status.optInt("timer_close"));
        int closeHour = timerValue2.getHour();
        int closeMinute = timerValue2.getMinute();
        int weekMask2 = timerValue2.getWeekMask();
        off_enabled = timerValue2.isEnabled();

        LocalWeekSchedule localS2 = new LocalWeekSchedule(closeHour, closeMinute);

        off_hour = localS2.getHour();
        off_minute = localS2.getMinute();
        off_day = localS2.fromBitmask(weekMask2);

        // 启动定时器界面
        Intent intent = new Intent();
        intent.setClass(this, ActivityDeviceCommonTimer.class);

        intent.putExtra("power_on_hour", on_hour);
        intent.putExtra("power_on_minute", on_minute);
        intent.putExtra("power_on_day", on_day);
        intent.putExtra("power_on_enabled", on_enabled);

        intent.putExtra("power_off_hour", off_hour);
        intent.putExtra("power_off_minute", off_minute);
        intent.putExtra("power_off_day", off_day);
        intent.putExtra("power_off_enabled", off_enabled);

        // Request code 101 is the value onActivityResult checks before handling the reply.
        startActivityForResult(intent, 101);
    }


    // 返回定时关、定时开的时间文本
    private String[] getTimerTexts(JSONObject status) {

        int on_hour2, on_minute2, off_hour2, off_minute2;

        TimerValue timerValue3 = new TimerValue(status.optInt("timer_open"));
        int openHour = timerValue3.getHour();
        int openMinute = timerValue3.getMinute();

        LocalWeekSchedule localS3 = new LocalWeekSchedule(openHour, openMinute);

        on_hour2 = localS3.getHour();
        on_minute2 = localS3.getMinute();

        TimerValue timerValue4 = new TimerValue(status.optInt("timer_close"));
        int closeHour = timerValue4.getHour();
        int closeMinute = timerValue4.getMinute();

        LocalWeekSchedule localS4 = new LocalWeekSchedule(closeHour, closeMinute);

        off_hour2 = localS4.getHour();
        off_minute2 = localS4.getMinute();

        String on_hour = (on_hour2 < 10) ? String.format("0%d", on_hour2) : String.format("%d", on_hour2);
        String on_minute = (on_minute2 < 10) ? String.format("0%d", on_minute2) : String.format("%d", on_minute2);
        String on = String.format("%s : %s", on_hour, on_minute);

        String off_hour = (off_hour2 < 10) ? String.format("0%d", off_hour2) : String.format("%d", off_hour2);
        String off_minute = (off_minute2 < 10) ? String.format("0%d", off_minute2) : String.format("%d", off_minute2);
        String off = String.format("%s : %s", off_hour, off_minute);

        return new String[]{off, on};
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 设置定时任务的返回
        if (resultCode == RESULT_OK && data != null && requestCode == 101) {


            int on_hour, on_minute;
            boolean[] on_day;
            boolean on_enabled;

            on_hour = data.getIntExtra("power_on_hour", 0);
            on_minute = data.getIntExtra("power_on_minute", 0);
            on_day = data.getBooleanArrayExtra("power_on_day");
            on_enabled = data.getBooleanExtra("power_on_enabled", false);

            // UtcWeekSchedule is the inverse counterpart of the LocalWeekSchedule used in
            // openTimer, turning the edited time and day flags into the minute-of-day and week
            // mask that TimerValue stores.
            UtcWeekSchedule utcS1 = new UtcWeekSchedule(on_hour, on_minute);
            int on_minutesOfWeek = utcS1.getMinuteOfDay();
            int masks = utcS1.toBitmask(on_day);

            int off_hour, off_minute;
            boolean[] off_day;
            boolean off_enabled;

            off_hour = data.getIntExtra("power_off_hour", 0);
            off_minute = data.getIntExtra("power_off_minute", 0);
            off_day = data.getBooleanArrayExtra("power_off_day");
            off_enabled = data.getBooleanExtra("power_off_enabled", false);

            UtcWeekSchedule utcS2 = new UtcWeekSchedule(off_hour, off_minute);
            int off_minutesOfWeek = utcS2.getMinuteOfDay();
            int masks2 = utcS2.toBitmask(off_day);

            // Starting from TimerValue(0) and setting mask, minute and enabled yields the encoded
            // int the device uses for timer_open.
            TimerValue timerValue1 = new TimerValue(0);
            timerValue1.setWeekMask(masks);
            timerValue1.setMinutesOfDay(on_minutesOfWeek);
            timerValue1.setEnabled(on_enabled);

            TimerValue timerValue2 = new TimerValue(0);
            timerValue2.setWeekMask(masks2);
            timerValue2.setMinutesOfDay(off_minutesOfWeek);
            timerValue2.setEnabled(off_enabled);


            JSONObject command = new JSONObject();
            try {
                // Only keys whose encoded value differs from the current status go into the
                // command, so an unchanged timer is not resent.
                if (status.optInt("timer_open") != timerValue1.getValue()) {
                    command.put("timer_open", timerValue1.getValue());
                }
                if (status.optInt("timer_close") != timerValue2.getValue()) {
                    command.put("timer_close", timerValue2.getValue());
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                return;
            }

            // With no differences, no pending status is set at all.
            if (command.length() > 0) {
                setPendingStatus(command);
            }

            // Recomputed from the current status, not from the queued command; the visible texts
            // are updated in onStatusUpdated.
            timerTexts = getTimerTexts(status);
        }
    }
}
