/*
 * Lets the user edit one temperature per named time period and returns the edited list to the
 * caller. The caller's "args" extra is parsed into configArray, which backs a SimpleAdapter list
 * with one row per period name. Tapping a row opens a NumberPicker dialog; confirming writes the
 * chosen value into configArray and into that row's map, then refreshes the list. Done returns
 * configArray as "args" with RESULT_OK; leaving any other way returns no result.
 */
package com.fenmedex.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SimpleAdapter;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.component.BaseActivity;
import com.fenmedex.app.component.MyApplication;
import com.fenmedex.app.util.UiUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityDeviceThermostatSmartConfig extends BaseActivity {

    private ListView listView;
    private Button doneButton;
    private SimpleAdapter listAdapter;
    /**
     * Holds the temperatures by period position, edited in place and sent back unchanged in form.
     */
    private JSONArray configArray;
    /**
     * The row count comes from this array, not from the incoming JSON, so extra entries are kept
     * but never shown.
     */
    final String[] periodNames = {MyApplication.getInstance().getString(R.string.text_night), MyApplication.getInstance().getString(R.string.text_morning), MyApplication.getInstance().getString(R.string.text_noon), MyApplication.getInstance().getString(R.string.text_afternoon), MyApplication.getInstance().getString(R.string.text_evening)};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_thermostat_smart_config);

        // Views must be bound before listeners are attached, and the list must exist before
        // loadConfig fills it.
        initViews();
        setListeners();
        loadConfig();
        initToolbar();
    }

    private void initViews() {
        doneButton = findViewById(R.id.buttonDone);
        listView = findViewById(R.id.listView);
    }

    private void setListeners() {
        doneButton.setOnClickListener(doneClickListener);
        listView.setOnItemClickListener(itemClickListener);
    }

    private void loadConfig() {
        String args = getIntent().getStringExtra("args");
        try {
            // A missing or malformed extra falls back to an empty array, so every row shows 0 ℃.
            configArray = new JSONArray(args);
        } catch (Exception ex) {
            ex.printStackTrace();
            configArray = new JSONArray();
        }
        refreshList();
    }

    private void initToolbar() {
        UiUtils.setStatusBarColorRes(this, R.color.theme_color_primary_dark);

        Toolbar toolbar = findViewById(R.id.tb);
        setSupportActionBar(toolbar);
    }

    private String formatTemperature(int n) {
        return String.format("%d ℃", n);
    }

    private void refreshList() {
        List<HashMap<String, String>> data = new ArrayList<>();
        for (int i = 0; i < periodNames.length; i++) {
            HashMap<String, String> kv = new HashMap<>();
            kv.put("name", periodNames[i]);
            // Missing or non-numeric entries display as 0.
            kv.put("value", formatTemperature(configArray.optInt(i)));
            data.add(kv);
        }
        listAdapter = new SimpleAdapter(this, data, R.layout.item_info_list2, new String[]{"name", "value"}, new int[]{R.id.text1, R.id.text2});
        listView.setAdapter(listAdapter);
    }

    private void updateItemValue(int i, int value) {
        @SuppressWarnings("unchecked")
        Map<String, String> item = (Map<String, String>) listAdapter.getItem(i);
        item.put("value", formatTemperature(value));
    }

    private void showTemperaturePicker(int itemIndex) {
        // The picker runs 0–66 with an offset of 5, covering 5–71 ℃. For example, a stored 20
        // opens at 15, which the formatter shows as "20 ℃".
        showNumberPicker(itemIndex, getString(R.string.text_temp_set), 66, 5, configArray.optInt(itemIndex) - 5, new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%d ℃", value + 5);
            }
        });
    }

    private void showNumberPicker(final int itemIndex, String title, int max, final int offset, int defaultValue, NumberPicker.Formatter formatter) {

        final NumberPicker picker = new NumberPicker(this);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setValue(defaultValue);
        picker.setFormatter(formatter);

        try {
            // Clears the input filters on NumberPicker's private text field, found by reflection.
            // If the field cannot be read, the exception is logged and the picker keeps its
            // default filters.
            Field f = NumberPicker.class.getDeclaredField("mInputText");
            f.setAccessible(true);
            EditText et = (EditText) f.get(picker);
            et.setFilters(new InputFilter[]{});
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        picker.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Keeps the inner text field from taking focus, so values are chosen by scrolling rather
        // than typing.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        UiUtils.setDividerColor(picker, ContextCompat.getColor(this, R.color.theme_color_primary));

        LinearLayout layout = new LinearLayout(this);
        layout.setGravity(Gravity.CENTER);
        layout.addView(picker);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setView(layout);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int value = picker.getValue();
                // Adds the offset back, so picker value 15 is saved as 20. Cancel leaves
                // everything unchanged.
                saveTemperature(itemIndex, value + offset);
            }
        });

        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    private void saveTemperature(int index, int temperature) {
        try {
            // JSONArray.put at an index past the end pads the gap with nulls; the list row is
            // updated only after the array write succeeds.
            configArray.put(index, temperature);
            updateItemValue(index, temperature);
            listAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private final View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // Returns the whole array, edited or not; the caller wraps it as smart_cfg.
            intent.putExtra("args", configArray.toString());
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            showTemperaturePicker(position);
        }
    };
}
