/*
 * Controls an air purifier through single-key JSON commands passed to sendCommand, which it
 * inherits from DeviceControlActivity. Click handlers do not change the UI directly. They work out
 * the new value from the button's selected state or from the shared status object, send it, and
 * wait for onStatusUpdated to redraw every control from the device's reply. All buttons start
 * disabled, and later updates enable them only while "k_c" is false. Two dialogs, one for the
 * shutdown timer and one for resetting filter time, plus menu items for the child lock and filter
 * reset, send further commands through the same path.
 */
package com.fenmedex.app;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.component.DeviceControlActivity;
import com.fenmedex.app.component.MyApplication;
import com.fenmedex.app.util.UiUtils;
import com.fenmedex.app.widget.SnackbarHelper;
import com.orhanobut.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负离子净化器
 */
public class ActivityDeviceAirCleaner extends DeviceControlActivity {

    /**
     * Indexed by the "a_q" air quality value: 0 gives serious, 1 slight, 2 normal and 3 good.
     */
    private static final int[] statusLabels = new int[]{R.string.label_status_air_quality_serious, R.string.label_status_air_quality_slight, R.string.label_status_air_quality_normal, R.string.label_status_air_quality_good};
    /**
     * These finals have constant initializers, which makes them constant variables, so applyMode
     * can use them as switch case labels. They are the "k_m" mode codes.
     */
    private final int levelLow = 1;
    private final int levelMid = 2;
    private final int levelHigh = 3;
    private Toolbar toolbar;
    private Button anionButton, autoButton, wetButton, disinfectButton, fanButton, powerButton, sleepButton, timerButton;
    private TextView airQualityText, meshAgeText, wetText, timerText, tempText;
    private ImageView childLockIcon, backgroundImage, airIcon;
    private boolean childLock = false;
    /**
     * Indexed by the same 0 to 3 "a_q" value as statusLabels, from poor to optimal.
     */
    private final int[] backgrounds = new int[]{
            R.drawable.air_cleaner_image_background_poor,
            R.drawable.air_cleaner_image_background_midle,
            R.drawable.air_cleaner_image_background_good,
            R.drawable.air_cleaner_image_background_optimal};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_air_cleaner);
        initToolbar();
        findViews();
        // Must run after findViews, which binds the buttons used here. All controls
        // start disabled until the first status arrives.
        initButtons();
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.tb);
        toolbar.setTitle(device.deviceName);
        this.setSupportActionBar(toolbar);
        UiUtils.setStatusBarColor(this, Color.TRANSPARENT);
    }

    private void findViews() {
        anionButton = findViewById(R.id.buttonAnion);
        autoButton = findViewById(R.id.buttonAuto);
        disinfectButton = findViewById(R.id.buttonDisinfect);
        fanButton = findViewById(R.id.buttonFan);
        powerButton = findViewById(R.id.buttonPower);
        sleepButton = findViewById(R.id.buttonSleep);
        timerButton = findViewById(R.id.buttonTimer);
        wetButton = findViewById(R.id.buttonWet);

        airQualityText = findViewById(R.id.textViewAirQuality);
        meshAgeText = findViewById(R.id.textViewMeshAge);
        wetText = findViewById(R.id.textViewWet);
        timerText = findViewById(R.id.textViewTimer);
        tempText = findViewById(R.id.textViewTemp);
        childLockIcon = findViewById(R.id.imageViewChildLock);
        airIcon = findViewById(R.id.imageView9);
        backgroundImage = findViewById(R.id.imageViewBackground);
    }

    private void initButtons() {
        powerButton.setOnClickListener(powerClick);
        // The click sound is turned off for every control here.
        powerButton.setSoundEffectsEnabled(false);
        powerButton.setEnabled(false);

        // 负离子
        anionButton.setOnClickListener(anionClick);
        anionButton.setSoundEffectsEnabled(false);
        anionButton.setEnabled(false);
        // 自动
        autoButton.setOnClickListener(autoClick);
        autoButton.setSoundEffectsEnabled(false);
        autoButton.setEnabled(false);
        // 消毒
        disinfectButton.setOnClickListener(disinfectClick);
        disinfectButton.setSoundEffectsEnabled(false);
        disinfectButton.setEnabled(false);
        // 风速
        fanButton.setOnClickListener(fanClick);
        fanButton.setSoundEffectsEnabled(false);
        fanButton.setEnabled(false);
        // 睡眠
        sleepButton.setOnClickListener(sleepClick);
        sleepButton.setSoundEffectsEnabled(false);
        sleepButton.setEnabled(false);
        // 定时关机
        timerButton.setOnClickListener(timerClick);
        timerButton.setSoundEffectsEnabled(false);
        timerButton.setEnabled(false);
        // 加湿
        wetButton.setOnClickListener(wetClick);
        wetButton.setSoundEffectsEnabled(false);
        wetButton.setEnabled(false);
    }

    private final View.OnClickListener powerClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UiUtils.debounceClick(v);
            // Sends "k_c" equal to the button's current selected state. For example, a selected
            // power button gives opt false, so "k_c" true is sent, and the next status then
            // disables the controls.
            Boolean opt = !v.isSelected();

            JSONObject cmd = new JSONObject();
            try {
                cmd.put("k_c", !opt);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            sendCommand(cmd);
        }
    };

    // 负离子
    private final View.OnClickListener anionClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UiUtils.debounceClick(v);
            // Sends the opposite of the button's selected state, so a selected anion button sends
            // "k_a" false.
            Boolean opt = v.isSelected();

            JSONObject cmd = new JSONObject();
            try {
                cmd.put("k_a", !opt);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            sendCommand(cmd);
        }
    };

    // 自动
    private final View.OnClickListener autoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UiUtils.debounceClick(v);
            Boolean opt = v.isSelected();

            JSONObject cmd = new JSONObject();
            try {
                // Toggles between mode 2 (auto) when auto is not selected and mode 1 (no mode)
                // when it is.
                cmd.put("k_m", !opt ? 2 : 1);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            sendCommand(cmd);
        }
    };

    // 消毒
    private final View.OnClickListener disinfectClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UiUtils.debounceClick(v);
            Boolean opt = v.isSelected();

            JSONObject cmd = new JSONObject();
            try {
                cmd.put("k_d", !opt);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            sendCommand(cmd);
        }
    };

    // 风速
    private final View.OnClickListener fanClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UiUtils.debounceClick(v);
            // Reads the current level from the last status rather than the button, then cycles 0,
            // 1, 2, 3 and back, so a level of 3 sends 0.
            int c = status.optInt("f_l");
            c = (c + 1) % 4;
            JSONObject cmd = new JSONObject();
            try {
                cmd.put("f_l", c);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            sendCommand(cmd);
        }
    };

    // 睡眠
    private final View.OnClickListener sleepClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UiUtils.debounceClick(v);
            Boolean opt = v.isSelected();
            JSONObject cmd = new JSONObject();
            try {
                // Works like autoClick but uses mode 3 for sleep, so the selected sleep button
                // returns the device to mode 1.
                cmd.put("k_m", !opt ? 3 : 1);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            sendCommand(cmd);
        }
    };

    // 定时关机
    private final View.OnClickListener timerClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UiUtils.debounceClick(v);
            showTimerDialog();
        }
    };

    // 加湿
    private final View.OnClickListener wetClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UiUtils.debounceClick(v);
            // Bases the toggle on the last reported "k_h" instead of the button's selected state.
            Boolean opt = status.optBoolean("k_h");

            JSONObject cmd = new JSONObject();
            try {
                cmd.put("k_h", !opt);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            sendCommand(cmd);
        }
    };

    // 设置定时关机
    private void showTimerDialog() {

        final NumberPicker numberPicker = new NumberPicker(this);
        // Index i stands for i half-hours, so index 0 is the off entry, even indices give whole
        // hours (4 gives 2小时) and odd ones give halves (3 gives 1.5小时), up to 48 for 24 hours.
        String[] numbers = new String[49];
        for (int i = 0; i < numbers.length; i++) {
            if (i == 0) {
                numbers[i] = "关闭定时关机";
            } else if (i % 2 == 0) {
                numbers[i] = String.valueOf(i / 2) + "小时";
            } else {
                numbers[i] = String.valueOf(i / 2f) + "小时";
            }
        }
        numberPicker.setDisplayedValues(numbers);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(numbers.length - 1);
        numberPicker.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        UiUtils.setDividerColor(numberPicker, ContextCompat.getColor(this, R.color.theme_color_primary));
        // "k_t" holds the same half-hour count as the picker index, so the picker opens on the
        // current timer.
        numberPicker.setValue(status.optInt("k_t"));
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.addView(numberPicker);

        // Built once from the starting value, so the title does not follow later scrolling.
        String message = numberPicker.getValue() == 0 ? "设置定时关机" : "定时关机时间:" + numberPicker.getDisplayedValues()[numberPicker.getValue()];
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(message);
        builder.setView(linearLayout);
        // The dialog closes only through its OK and cancel buttons, not through back presses or
        // outside touches.
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sends a command only when the chosen index differs from the reported "k_t", so
                // confirming an unchanged value sends nothing.
                if (status.optInt("k_t") != numberPicker.getValue()) {
                    JSONObject cmd = new JSONObject();
                    try {
                        if (status.optInt("k_t") != numberPicker.getValue()) {
                            cmd.put("k_t", numberPicker.getValue());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    if (cmd.length() > 0) {
                        sendCommand(cmd);
                    }

                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * Any index outside 0 to 3 throws ArrayIndexOutOfBoundsException inside the try, which is
     * caught and gives the common unknown string instead, for example for an "a_q" of 4 or -1.
     */
    public static String getStatusLabel(int quality) {
        String r;
        try {
            r = MyApplication.getInstance().getString(statusLabels[quality]);
        } catch (Exception e) {
            e.printStackTrace();
            r = MyApplication.getInstance().getString(R.string.common_unknown);
        }
        return r;
    }

    // 从设备收到当前状态是触发
    @Override
    protected void onStatusUpdated(JSONObject data) {
        super.onStatusUpdated(data);
        // 1.是否开机
        if (!data.optBoolean("k_c", true)) {
            setControlsEnabled(true);
        } else {
            setControlsEnabled(false);
        }

        // The mode and the full-opacity icon are applied only while the controls are enabled.
        if (!data.optBoolean("k_c", true)) {
            // 2.处于那个模式。
            applyMode(data.optInt("k_m", 1));
            airIcon.setAlpha(1f);
        } else {
            airIcon.setAlpha(0.3f);
        }

        // 3.空气质量
        int quality = data.optInt("a_q");

        String status = getStatusLabel(quality);
        // An "a_q" outside 0 to 3 keeps the image shown, as getStatusLabel falls back to unknown.
        int imageBackground = quality >= 0 && quality < backgrounds.length ? backgrounds[quality] : 0;
        if (!data.optBoolean("k_c", true)) {
            airQualityText.setText(status);
            if (imageBackground != 0) {
                backgroundImage.setImageResource(imageBackground);
            }
        } else {
            // While "k_c" is true the quality reads "--" in white and the background image is left
            // as it was.
            airQualityText.setText("--");
            airQualityText.setTextColor(Color.WHITE);
        }

        // 4.湿度
        int h = data.optInt("hum");
        // The "%%" prints a literal percent sign, so a "hum" of 45 shows as "45%".
        wetText.setText(String.format("%d%%", h));

        // 5。温度
        int temp = data.optInt("temp");
        tempText.setText(String.format("%d℃", temp));

        // 6.滤网寿命
        int f_u_t = data.optInt("f_u_t");
        // At 1000 hours or more the value is shown in red, the same threshold that
        // clearFilterTime checks before allowing a reset.
        if (f_u_t >= 1000) {
            meshAgeText.setText(Html.fromHtml("<font color='red'>" + f_u_t + "</font>小时"));
        } else {
            meshAgeText.setText(Html.fromHtml(f_u_t + "小时"));
        }

        // 故障
        int err = data.optInt("h_s");
        switch (err) {
            // The switch has only a default branch, so every "h_s" value reaches the button
            // updates below.
            default:

                // 7.离子消毒
                Boolean disinfect = data.optBoolean("k_d");
                disinfectButton.setSelected(disinfect);

                // 8.负离子
                Boolean anion = data.optBoolean("k_a");
                anionButton.setSelected(anion);

                // 9.加湿
                wetButton.setSelected(data.optBoolean("k_h"));

                // 10.风速
                int fanSpeed = data.optInt("f_l");
                // The fan button is always shown as selected, and the fan level picks its drawable
                // level.
                fanButton.setSelected(true);
                UiUtils.setButtonDrawableLevel(fanButton, fanSpeed);

                // 11.定时关机
                int timer = data.optInt("k_t");
                timerButton.setSelected(timer > 0);
                if (timer > 0) {
                    // The timer value is in half-hours, so a "k_t" of 5 shows as "2.5小时" and 0
                    // shows as "关".
                    timerText.setText(String.format("%.1f小时", timer / 2f));
                } else {
                    timerText.setText("关");
                }
                // Stored so that toggleChildLock can send the opposite value.
                childLock = data.optBoolean("c_l");
                if (childLock) {
                    childLockIcon.setVisibility(View.VISIBLE);
                } else {
                    childLockIcon.setVisibility(View.INVISIBLE);
                }
                break;
        }

    }

    // 模式
    private void applyMode(int mode) {
        // Mode 1 clears both buttons, 2 selects auto and 3 selects sleep. Any other value logs a
        // warning and leaves the selections cleared by setControlsEnabled.
        switch (mode) {
            case levelLow:
                clearModeSelection();
                break;
            case levelMid:
                selectAuto();
                break;
            case levelHigh:
                selectSleep();
                break;
            default:
                Logger.w("Unknown mode!");
                break;
        }
    }

    private void selectAuto() {
        autoButton.setSelected(true);
        sleepButton.setSelected(false);
    }

    private void selectSleep() {
        autoButton.setSelected(false);
        sleepButton.setSelected(true);
    }

    private void clearModeSelection() {
        autoButton.setSelected(false);
        sleepButton.setSelected(false);
    }

    /**
     * The power button stays enabled at all times so the device can be switched back. Its selected
     * state mirrors enabled, which powerClick reads.
     */
    private void setControlsEnabled(boolean enabled) {
        powerButton.setEnabled(true);
        powerButton.setSelected(enabled);
        autoButton.setEnabled(enabled);
        autoButton.setSelected(false);
        sleepButton.setEnabled(enabled);
        sleepButton.setSelected(false);
        disinfectButton.setEnabled(enabled);
        disinfectButton.setSelected(false);
        anionButton.setEnabled(enabled);
        anionButton.setSelected(false);
        wetButton.setEnabled(enabled);
        wetButton.setSelected(false);
        fanButton.setEnabled(enabled);
        fanButton.setSelected(false);
        timerButton.setEnabled(enabled);
        timerButton.setSelected(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_device_air_cleaner, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Both menu items stay disabled until a status containing at least one key has arrived.
        boolean enabled = status.length() > 0;
        menu.findItem(R.id.reset_mesh_age).setEnabled(enabled);
        menu.findItem(R.id.child_lock).setEnabled(enabled);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        if (id == R.id.reset_mesh_age) {
            clearFilterTime();
            return true;
        }
        if (id == R.id.child_lock) {
            toggleChildLock();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // 锁定
    private void toggleChildLock() {

        JSONObject cmd = new JSONObject();
        try {
            // Sends the opposite of the last reported "c_l", so repeated taps before an update
            // send the same value.
            cmd.put("c_l", !childLock);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        sendCommand(cmd);
    }

    // 清滤网
    private void clearFilterTime() {
        //滤网使用不足1000小时无需清除
        if (status.optInt("f_u_t") < 1000) {
            // Filter time can be reset only at 1000 hours or more, the same threshold at which
            // onStatusUpdated shows it in red.
            SnackbarHelper.showMessageWithHideAction(this, "滤网使用不足1000小时无需清除");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage("清除滤网使用时间?");

            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    JSONObject cmd = new JSONObject();
                    try {
                        // Runs only after the user confirms, and sets the reported filter hours
                        // back to 0.
                        cmd.put("f_u_t", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    sendCommand(cmd);
                }
            });

            // Cancel only dismisses the dialog and sends nothing.
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            builder.create();
            builder.show();
        }
    }
}
