/*
 * Controls a kettle. Each listener builds a one-key JSON command from either the view's selection
 * or the inherited status and passes it to sendCommand. onStatusUpdated repaints the buttons and
 * the temperature text from the device's report. Only the power key is enabled at first; the rest
 * wait for a status whose k_close is false.
 */
package com.fenmedex.app;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.component.DeviceControlActivity;
import com.fenmedex.app.util.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电热水壶
 *
 */
public class ActivityDeviceKettle extends DeviceControlActivity {

    private Button powerButton;
    private Button pauseButton;
    private Button timerButton;
    private Button reservationButton;
    private Button modeButton;

    private TextView tempTextView;
    private Button tempButton;
    private Button firepowerButton;

    /**
     * JSON keys used both for commands and for reading the same fields back from status.
     */
    private final String modeKey = "k_mode";
    private final String closeKey = "k_close";
    private final String startKey = "k_start";
    private final String reservationKey = "t_yy";
    private final String timerKey = "t_ds";
    private final String tempSetKey = "k_t_s";
    private final String tempCurrentKey = "k_t_c";
    private final String powerLevelKey = "power_l";
    private final String errorKey = "h_s";


    /**
     * Labels for the mode and power-level indexes; their lengths also set where the mode and
     * firepower buttons wrap.
     */
    private final String[] modeNames = {"模式1", "模式2", "模式3", "模式4", "模式5"};
    private final String[] powerLevelNames = {"低", "中", "高"};

    /**
     * A timer or reservation value equal to this sentinel is shown as not set, with its button
     * unselected.
     */
    private final int noValue = 65535;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_kettle);
        Toolbar toolbar = findViewById(R.id.tb);
        toolbar.setTitle(device.deviceName);
        setSupportActionBar(toolbar);

        initStatusBar();

        //右边按钮
        //电源
        powerButton = findViewById(R.id.key_power);
        powerButton.setOnClickListener(powerListener);
        powerButton.setSoundEffectsEnabled(false);
        // Only power starts enabled; setControlsEnabled enables the rest once status reports
        // k_close false.
        powerButton.setEnabled(true);
        //暂停
        pauseButton = findViewById(R.id.key_pause);
        pauseButton.setOnClickListener(pauseListener);
        pauseButton.setSoundEffectsEnabled(false);
        pauseButton.setEnabled(false);
        //定时
        timerButton = findViewById(R.id.key_timer);
        timerButton.setOnClickListener(timerListener);
        timerButton.setSoundEffectsEnabled(false);
        timerButton.setEnabled(false);
        //预约
        reservationButton = findViewById(R.id.key_reservation);
        reservationButton.setOnClickListener(reservationListener);
        reservationButton.setSoundEffectsEnabled(false);
        reservationButton.setEnabled(false);
        //模式
        modeButton = findViewById(R.id.key_mode);
        modeButton.setOnClickListener(modeListener);
        modeButton.setSoundEffectsEnabled(false);
        modeButton.setEnabled(false);

        //左边按钮
        //当前温度
        tempTextView = findViewById(R.id.textViewCurrentTemp);
        //温度
        tempButton = findViewById(R.id.key_temp);
        tempButton.setOnClickListener(tempListener);
        tempButton.setSoundEffectsEnabled(false);
        tempButton.setEnabled(false);
        //火力
        firepowerButton = findViewById(R.id.key_firepower);
        firepowerButton.setOnClickListener(firepowerListener);
        firepowerButton.setSoundEffectsEnabled(false);
        firepowerButton.setEnabled(false);
    }

    private void initStatusBar() {

        UiUtils.setStatusBarColorRes(this, R.color.theme_color_primary_dark);
    }

    /**
     * Sends k_close as the button's current selection. Selected means on, so a tap while on sends
     * true (close) and a tap while off sends false.
     */
    private final View.OnClickListener powerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UiUtils.debounceClick(v);

            Boolean selected = !v.isSelected();
            JSONObject json = new JSONObject();
            try {
                json.put(closeKey, !selected);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            sendCommand(json);
        }
    };

    private final View.OnClickListener pauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UiUtils.debounceClick(v);

            // Toggles from the reported k_start rather than the view, since onStatusUpdated keeps
            // this button selected. A missing key reads as false, so the first tap sends true.
            Boolean selected = status.optBoolean(startKey);
            JSONObject json = new JSONObject();
            try {
                json.put(startKey, !selected);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            sendCommand(json);
        }
    };

    private final View.OnClickListener timerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UiUtils.debounceClick(v);

        }
    };

    private final View.OnClickListener reservationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UiUtils.debounceClick(v);

        }
    };

    private final View.OnClickListener tempListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UiUtils.debounceClick(v);

            //温度档位加一，在0到9之间循环
            int temp = status.optInt(tempSetKey) + 1;
            // E.g. a reported level 9 sends (9 + 1) % 10 = 0; a missing key reads as 0 and sends
            // 1.
            temp = temp % 10;

            JSONObject json = new JSONObject();
            try {
                json.put(tempSetKey, temp);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            sendCommand(json);
        }
    };

    private final View.OnClickListener firepowerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UiUtils.debounceClick(v);

            //功率档位加一，按powerLevelNames的个数循环
            int power = status.optInt(powerLevelKey) + 1;
            // With three names, level 2 wraps to (2 + 1) % 3 = 0.
            power = power % powerLevelNames.length;

            JSONObject json = new JSONObject();
            try {
                json.put(powerLevelKey, power);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            sendCommand(json);
        }
    };

    private final View.OnClickListener modeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UiUtils.debounceClick(v);

            // Wraps after the last name, e.g. mode 4 gives (4 + 1) % 5 = 0.
            int mode = status.optInt(modeKey) + 1;
            mode = mode % modeNames.length;

            JSONObject json = new JSONObject();
            try {
                json.put(modeKey, mode);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            sendCommand(json);
        }
    };


    @Override
    protected void onStatusUpdated(JSONObject status) {
        super.onStatusUpdated(status);

        Boolean close = status.optBoolean(closeKey, true);
        // A missing k_close counts as closed. This call runs first, and the lines below then
        // override the selection it set for pause, timer and reservation.
        setControlsEnabled(!close);

        //温度
        int temp = status.optInt(tempCurrentKey);
        // The current temperature k_t_c is shown as an integer; a missing key shows 0.
        tempTextView.setText(String.format("当前温度 : %d ℃", temp));
        //暂停
        Boolean pause = status.optBoolean(startKey);
        // The pause button stays selected in every state; only its text shows whether k_start is
        // true (pause label) or false (start label).
        pauseButton.setSelected(true);
        if (pause) {
            pauseButton.setText("暂停");
        } else {
            pauseButton.setText("开始");
        }
        //定时
        if (status.optInt(timerKey) == noValue) {
            // A missing t_ds reads as 0, not the sentinel, so it marks the timer as set; the same
            // holds for t_yy below.
            timerButton.setSelected(false);
        } else {
            timerButton.setSelected(true);
        }
        //预约
        if (status.optInt(reservationKey) == noValue) {
            reservationButton.setSelected(false);
        } else {
            reservationButton.setSelected(true);
        }
        //模式
        int mode = status.optInt(modeKey);
        // The reported mode is used directly as an index into modeNames, so it runs 0 to 4.
        modeButton.setText(modeNames[mode]);
        //火力(对应powerLevelNames)
        int powerLevel = status.optInt(powerLevelKey);
        // power_l likewise indexes powerLevelNames, 0 to 2.
        firepowerButton.setText(powerLevelNames[powerLevel]);
        //温度
        int tempSet = status.optInt(tempSetKey);
        // The set level k_t_s is shown as a bare number after the label.
        tempButton.setText("温度" + tempSet);
    }

    /**
     * enabled means powered on. Power stays clickable in both states, and its selection is what
     * powerListener reads. Timer and reservation are always left unselected here.
     */
    private void setControlsEnabled(boolean enabled) {

        //电源
        powerButton.setEnabled(true);
        powerButton.setSelected(enabled);
        //暂停
        pauseButton.setEnabled(enabled);
        pauseButton.setSelected(enabled);
        //定时
        timerButton.setEnabled(enabled);
        timerButton.setSelected(false);
        //预约
        reservationButton.setEnabled(enabled);
        reservationButton.setSelected(false);
        //模式
        modeButton.setEnabled(enabled);
        modeButton.setSelected(enabled);
        //温度
        tempButton.setEnabled(enabled);
        tempButton.setSelected(enabled);
        //火力
        firepowerButton.setEnabled(enabled);
        firepowerButton.setSelected(enabled);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_device_health_pot, menu);
        return true;
    }
}
