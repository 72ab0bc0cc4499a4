/*
 * Controls a kitchen ventilator through one shared click listener. The listener tells the power,
 * light, clean and fan buttons apart by view id and sends a one-key JSON command for each.
 * onStatusUpdated resets the buttons through setControlsEnabled, then restores the light and clean
 * selection, the fan-level text and at most one of four error images. Only power is enabled until
 * a status with k_close false arrives.
 */
package com.fenmedex.app;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.debug.log.Logger;
import com.fenmedex.Nuandong.R;
import com.fenmedex.app.component.DeviceControlActivity;
import com.fenmedex.app.util.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 油烟机
 *
 */

public class ActivityDeviceKitchenVentilator extends DeviceControlActivity {


    private Button powerButton;
    private Button lightButton;
    private Button clearButton;
    private Button fanButton;

    private TextView fanTextView;

    /**
     * JSON keys used both in commands and when reading status; h_s selects which error image is
     * shown.
     */
    private final String lightKey = "k_zm";
    private final String fanKey = "k_fl";
    private final String clearKey = "k_qj";
    private final String powerKey = "k_close";
    private final String errorKey = "h_s";

    /**
     * Fan-level labels; the count also sets where the fan button wraps.
     */
    private final String[] fanLevelNames = new String[]{"低档", "中档", "高档"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_kitchen_ventilator);
        Toolbar toolbar = findViewById(R.id.tb);
        toolbar.setTitle(device.deviceName);
        setSupportActionBar(toolbar);

        initStatusBar();

        //右边按钮
        //电源
        powerButton = findViewById(R.id.key_power);
        powerButton.setOnClickListener(clickListener);
        powerButton.setSoundEffectsEnabled(false);
        powerButton.setEnabled(true);
        //照明
        lightButton = findViewById(R.id.key_light);
        lightButton.setOnClickListener(clickListener);
        lightButton.setSoundEffectsEnabled(false);
        lightButton.setEnabled(false);
        //清洁
        clearButton = findViewById(R.id.key_clear);
        clearButton.setOnClickListener(clickListener);
        clearButton.setSoundEffectsEnabled(false);
        clearButton.setEnabled(false);
        //风档
        fanButton = findViewById(R.id.key_fan);
        fanButton.setOnClickListener(clickListener);
        fanButton.setSoundEffectsEnabled(false);
        fanButton.setEnabled(false);
        //风档TextView
        fanTextView = findViewById(R.id.textViewFan);
    }

    private void initStatusBar() {

        UiUtils.setStatusBarColorRes(this, R.color.theme_color_primary_dark);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UiUtils.debounceClick(v);

            JSONObject json = new JSONObject();
            try {
                if (v.getId() == R.id.key_power) {
                    // Sends the current selection as the close flag. The button is selected while
                    // on, so a tap while on sends k_close=true.
                    json.put(powerKey, v.isSelected());
                } else if (v.getId() == R.id.key_light) {
                    // Light and clean toggle against the button's selection, which onStatusUpdated
                    // sets from k_zm and k_qj.
                    Boolean selected = !v.isSelected();
                    json.put(lightKey, selected);
                } else if (v.getId() == R.id.key_clear) {
                    Boolean selected = !v.isSelected();
                    json.put(clearKey, selected);
                } else if (v.getId() == R.id.key_fan) {
                    // E.g. a reported level 2 sends (2 + 1) % 3 = 0; a missing key reads as 0 and
                    // sends 1.
                    int fan = status.optInt(fanKey) + 1;
                    fan = fan % fanLevelNames.length;
                    json.put(fanKey, fan);
                } else {
                    // Any other view id is logged and nothing is sent.
                    Logger.e("button do nothing");
                    return;
                }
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
        //电源
        Boolean close = status.optBoolean(powerKey, true);
        // A missing k_close counts as closed. This call clears the light, clean and fan selection
        // and the lines below set it again, so it must come first.
        setControlsEnabled(!close);
        //风档
        int fan = status.optInt(fanKey);
        fanButton.setSelected(true);
        // The fan level indexes fanLevelNames directly, so it runs 0 to 2.
        fanTextView.setText(fanLevelNames[fan]);
        //照明
        Boolean zm = status.optBoolean(lightKey);
        lightButton.setSelected(zm);
        //清洁
        Boolean qj = status.optBoolean(clearKey);
        clearButton.setSelected(qj);

        //错误代码显示
        int error = status.optInt(errorKey);
        //先全部都清除显示
        findViewById(R.id.imageViewError1).setVisibility(View.GONE);
        findViewById(R.id.imageViewError2).setVisibility(View.GONE);
        findViewById(R.id.imageViewError3).setVisibility(View.GONE);
        findViewById(R.id.imageViewError4).setVisibility(View.GONE);

        View errorView = null;

        // All four error images were hidden above. Codes 1 to 4 each show their own image, and any
        // other value leaves all four hidden, so at most one is visible.
        switch (error) {
            case 1:
                errorView = findViewById(R.id.imageViewError1);
                break;
            case 2:
                errorView = findViewById(R.id.imageViewError2);
                break;
            case 3:
                errorView = findViewById(R.id.imageViewError3);
                break;
            case 4:
                errorView = findViewById(R.id.imageViewError4);
                break;
        }

        if (errorView != null)
            errorView.setVisibility(View.VISIBLE);
    }

    /**
     * enabled means on. Power stays clickable in both states, and its selection is what the power
     * branch of clickListener sends.
     */
    private void setControlsEnabled(boolean enabled) {

        //电源
        powerButton.setEnabled(true);
        powerButton.setSelected(enabled);
        //照明
        lightButton.setEnabled(enabled);
        lightButton.setSelected(false);
        //清洁
        clearButton.setEnabled(enabled);
        clearButton.setSelected(false);
        //风档
        fanButton.setEnabled(enabled);
        fanButton.setSelected(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_device_kitchen_ventilator, menu);
        return true;
    }
}
