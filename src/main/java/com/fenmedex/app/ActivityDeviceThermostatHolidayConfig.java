/*
 * Lets the user edit holiday mode, a duration in days and hours plus a temperature, and hands the
 * result back to the calling activity. loadStatus copies xj_temp_set and xj_hours from the JSON
 * string in the status extra into the shared settings object, then setupPickers splits the hours
 * into a day picker and an hour picker. Pressing done writes the picker values back into settings
 * and finishes with RESULT_OK and the settings JSON as a string extra.
 */
package com.fenmedex.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.component.BaseActivity;
import com.fenmedex.app.util.UiUtils;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDeviceThermostatHolidayConfig extends BaseActivity {


    /**
     * Holds only xj_hours and xj_temp_set; filled by loadStatus and overwritten by doneListener
     * before it is returned.
     */
    private final JSONObject settings = new JSONObject();


    private NumberPicker dayPicker;
    private NumberPicker hourPicker;
    private NumberPicker tempPicker;
    private Button doneButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_thermostat_holiday_config);
        bindViews();
        bindListeners();
        // loadStatus must follow bindViews because it ends by configuring the pickers.
        loadStatus();
        setupToolbar();
    }

    private void bindViews() {
        doneButton = findViewById(R.id.buttonDone);
        dayPicker = findViewById(R.id.numberPickerDay);
        hourPicker = findViewById(R.id.numberPickerHour);
        tempPicker = findViewById(R.id.numberPickerTemp);
    }

    private void bindListeners() {
        doneButton.setOnClickListener(doneListener);
    }



    private void loadStatus() {
        String status = getIntent().getStringExtra("status");
        JSONObject setting;
        try {
            // A missing or malformed status string throws here and is caught, leaving settings
            // empty so every picker starts from 0.
            setting = new JSONObject(status);
            // optInt yields 0 when a key is absent.
            settings.put("xj_temp_set", setting.optInt("xj_temp_set"));
            settings.put("xj_hours", setting.optInt("xj_hours"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        setupPickers();
    }


    private void setupToolbar() {
        UiUtils.setStatusBarColorRes(this, R.color.theme_color_primary_dark);

        Toolbar toolbar = findViewById(R.id.tb);
        setSupportActionBar(toolbar);
    }


    private void setupPickers() {
        // 天数
        NumberPicker.Formatter formatterDay = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(getString(R.string.text_day), value);
            }
        };
        // 小时
        NumberPicker.Formatter formatterHour = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(getString(R.string.text_hour), value);
            }
        };
        // 摄氏度
        NumberPicker.Formatter formatterTemp = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%d ℃", value);
            }
        };

        // xj_hours holds the whole duration in hours: 50 becomes 2 days and 2 hours.
        int inDays = settings.optInt("xj_hours");
        int days = inDays / (24);
        int hours = inDays % 24;
        int temp = settings.optInt("xj_temp_set");


        // Days 0 to 10 with hours 0 to 23 cap the duration at 10 × 24 + 23 = 263 hours.
        dayPicker.setMinValue(0);
        dayPicker.setMaxValue(10);
        dayPicker.setValue(days);
        dayPicker.setFormatter(formatterDay);
        // Blocking descendant focus keeps the picker's inner text field from taking focus.
        dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        UiUtils.setDividerColor(dayPicker, ContextCompat.getColor(this, R.color.theme_color_primary));
        try {
            // Reaches NumberPicker's private mInputText field by reflection and clears its input
            // filters; if the lookup fails, the error is only printed and the default filters
            // stay.
            Field selectorWheelPaintField = NumberPicker.class.getDeclaredField("mInputText");
            selectorWheelPaintField.setAccessible(true);
            ((EditText) selectorWheelPaintField.get(dayPicker)).setFilters(new InputFilter[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        NumberPicker hourPicker = findViewById(R.id.numberPickerHour);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setValue(hours);
        hourPicker.setFormatter(formatterHour);
        hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        UiUtils.setDividerColor(hourPicker, ContextCompat.getColor(this, R.color.theme_color_primary));
        try {
            Field selectorWheelPaintField = NumberPicker.class.getDeclaredField("mInputText");
            selectorWheelPaintField.setAccessible(true);
            ((EditText) selectorWheelPaintField.get(hourPicker)).setFilters(new InputFilter[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }



        NumberPicker tempPicker = findViewById(R.id.numberPickerTemp);
        // Holiday temperature runs from 2 to 15 in whole degrees, labelled by formatterTemp.
        tempPicker.setMinValue(2);
        tempPicker.setMaxValue(15);
        tempPicker.setValue(temp);
        tempPicker.setFormatter(formatterTemp);
        tempPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        UiUtils.setDividerColor(tempPicker, ContextCompat.getColor(this, R.color.theme_color_primary));
        try {
            Field selectorWheelPaintTemp = NumberPicker.class.getDeclaredField("mInputText");
            selectorWheelPaintTemp.setAccessible(true);
            ((EditText) selectorWheelPaintTemp.get(tempPicker)).setFilters(new InputFilter[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private final View.OnClickListener doneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            try {
                // Days and hours are joined back into total hours: 2 days and 5 hours give 53.
                settings.put("xj_hours", dayPicker.getValue() * 24 + hourPicker.getValue());
                settings.put("xj_temp_set", tempPicker.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Intent result = new Intent();
            // The caller gets the settings as a JSON string under the settings extra, in the same
            // key layout that loadStatus reads.
            result.putExtra("settings", settings.toString());
            setResult(RESULT_OK, result);
            finish();

        }
    };


}
