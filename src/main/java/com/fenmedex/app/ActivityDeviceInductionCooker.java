/*
 * Controls an induction cooker. A power key, a fire-level dialog and a timer dialog each build a
 * one-key JSON object and pass it to sendCommand. onStatusUpdated writes the reported k_c, k_t,
 * u_t and f_l values back into the buttons and text views. Power-level labels come from one of
 * several string arrays chosen by device.subtype. getPowerLabel is public and static, so it can
 * turn a level index into text without an activity instance.
 */
package com.fenmedex.app;

import android.app.Application;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.debug.log.Logger;
import com.fenmedex.Nuandong.R;
import com.fenmedex.app.component.DeviceControlActivity;
import com.fenmedex.app.component.MyApplication;
import com.fenmedex.app.util.UiUtils;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电磁炉
 *
 */

public class ActivityDeviceInductionCooker extends DeviceControlActivity {

    private Toolbar toolbar;

    /**
     * Sends k_c as the key's current selection. The key is selected while the cooker is on, so a
     * tap while on sends k_c=true (close) and a tap while off sends k_c=false.
     */
    private final View.OnClickListener keyCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UiUtils.debounceClick(v);

            Boolean selected = !v.isSelected();

            JSONObject json = new JSONObject();
            try {
                json.put("k_c", !selected);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            sendCommand(json);
        }
    };


    /**
     * Lists the power levels for the device's subtype; the tapped position itself becomes the f_l
     * value sent.
     */
    private final View.OnClickListener fireLevelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UiUtils.debounceClick(v);
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDeviceInductionCooker.this);
            builder.setTitle("火力调节");
            // The level list depends on device.subtype, so the same index can carry a different
            // label on another power type.
            builder.setItems(getPowerLevels(device.subtype), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Choosing the level already in the inherited status sends nothing. A missing
                    // f_l reads as 0, so in that case choosing the first entry is skipped as well.
                    if (which == status.optInt("f_l")) {
                        return;
                    }
                    JSONObject json = new JSONObject();
                    try {
                        json.put("f_l", which);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    sendCommand(json);
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
    };

    /**
     * Works like the fire-level dialog but uses the hot_pot_timer list and key k_t, sending the
     * chosen index as-is.
     */
    private final View.OnClickListener timerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UiUtils.debounceClick(v);

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDeviceInductionCooker.this);
            builder.setTitle("定时调节");

            builder.setItems(getResources().getStringArray(R.array.hot_pot_timer), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (which == status.optInt("k_t")) {
                        return;
                    }
                    JSONObject json = new JSONObject();
                    try {
                        json.put("k_t", which);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    sendCommand(json);
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

            // Sets the dialog to 70% of the display height, e.g. a 1920-pixel display gives
            // (int)(1920 * 0.7) = 1344 pixels.
            params.height = (int) (display.getHeight() * 0.7);

            dialog.getWindow().setAttributes(params);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_hot_pot);

        toolbar = findViewById(R.id.tb);
        toolbar.setTitle(device.deviceName);
        setSupportActionBar(toolbar);

        initHeader();


        View lock = findViewById(R.id.key_close);
        lock.setOnClickListener(keyCloseListener);
        // Only the power key starts enabled; level and timer wait until onStatusUpdated sees k_c
        // false.
        lock.setEnabled(true);
        UiUtils.tintCompoundDrawables((Button) lock);

        View fireLevel = findViewById(R.id.button_fire_level);
        fireLevel.setOnClickListener(fireLevelListener);
        fireLevel.setEnabled(false);


        View timer = findViewById(R.id.button_timer);
        timer.setOnClickListener(timerListener);
        timer.setEnabled(false);

    }

    private void initHeader() {
        UiUtils.setStatusBarColorRes(this, R.color.theme_color_primary_dark);
        TextView deviceName = findViewById(R.id.textViewDevName);
        deviceName.setText("当前台号 : " + device.deviceName);
    }


    /**
     * Maps subtypes 1 to 10 onto one power-level array each; any other value, including 0 or
     * negative, falls back to the subtype-1 array. Resources are read through the application
     * instance so this static method needs no activity.
     */
    private static String[] getPowerLevels(int type) {

        String[] powerLevel = null;


        Resources resources = MyApplication.getInstance().getResources();
        if (type == 1) {
            powerLevel = resources.getStringArray(R.array.hot_pot_power_js1_600x_180);
        } else if (type == 2) {
            powerLevel = resources.getStringArray(R.array.hot_pot_power_js1_600x_190);
        } else if (type == 3) {
            powerLevel = resources.getStringArray(R.array.hot_pot_power_js1_600x_195);
        } else if (type == 4) {
            powerLevel = resources.getStringArray(R.array.hot_pot_power_js1_600x_200);

        } else if (type == 5) {
            powerLevel = resources.getStringArray(R.array.hot_pot_power_js1_1200x_240);
        } else if (type == 6) {
            powerLevel = resources.getStringArray(R.array.hot_pot_power_js1_2000x_288);
        } else if (type == 7) {
            powerLevel = resources.getStringArray(R.array.hot_pot_power_js1_2000x_300);
        } else if (type == 8) {
            powerLevel = resources.getStringArray(R.array.hot_pot_power_js1_2400x_300);
        } else if (type == 9) {
            powerLevel = resources.getStringArray(R.array.hot_pot_power_js1_2400x_320);
        } else if (type == 10) {
            powerLevel = resources.getStringArray(R.array.hot_pot_power_js1_2400x_328);
        } else {
            powerLevel = resources.getStringArray(R.array.hot_pot_power_js1_600x_180);
        }
        return powerLevel;
    }

    /**
     * Returns entry p of the subtype's level list, e.g. p=2 yields the third label. An index below
     * 0 or past the end is caught, logged and reported to Bugly, and the common_unknown string is
     * returned instead.
     */
    public static String getPowerLabel(int p, int type) {
        Application app = MyApplication.getInstance();

        String unknown = app.getString(R.string.common_unknown);

        String[] powerLevelLabel = getPowerLevels(type);

        String powerLevel = unknown;

        try {
            powerLevel = powerLevelLabel[p];

        } catch (ArrayIndexOutOfBoundsException e) {
            Logger.log("Error:refreshStatus");
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }

        return powerLevel;
    }

    @Override
    protected void onStatusUpdated(JSONObject status) {
        super.onStatusUpdated(status);

        // A status without k_c counts as closed, which keeps the level and timer buttons disabled.
        Boolean kc = status.optBoolean("k_c", true);
        setControlsEnabled(!kc);


        //定时时间
        int kt = status.optInt("k_t");
        TextView timer_text = findViewById(R.id.textViewTimer);
        // k_t indexes the same hot_pot_timer list the timer dialog sends positions from, so the
        // text shows the label at that position.
        timer_text.setText("剩余时间 : " + getResources().getStringArray(R.array.hot_pot_timer)[kt]);

        //使用时间
        int ut = status.optInt("u_t");
        TextView use_time = findViewById(R.id.textViewUsedTime);
        use_time.setText("使用时间 : " + ut + "分钟");
        //当前功率
        int fl = status.optInt("f_l");
        TextView power_level = findViewById(R.id.textViewPower);
        // Goes through getPowerLabel, so an f_l outside the subtype's list shows the unknown
        // label.
        power_level.setText("当前功率 : " + getPowerLabel(fl, device.subtype));

    }

    /**
     * The flag means powered on. It enables and selects level and timer and sets the power key's
     * selection, which keyCloseListener reads on the next tap.
     */
    private void setControlsEnabled(boolean power) {

        View lock = findViewById(R.id.key_close);
        // The power key stays enabled in both states so the cooker can be switched on again.
        lock.setEnabled(true);
        lock.setSelected(power);

        View fireLevel = findViewById(R.id.button_fire_level);
        fireLevel.setEnabled(power);
        fireLevel.setSelected(power);

        View timer = findViewById(R.id.button_timer);
        timer.setEnabled(power);
        timer.setSelected(power);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_device_hot_pot, menu);
        return true;
    }
}
