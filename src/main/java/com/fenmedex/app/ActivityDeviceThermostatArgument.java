/*
 * Parses the args extra into configValues and builds one list row per element, so list position,
 * row index and array index are the same number throughout. Tapping a row opens a NumberPicker
 * dialog, whose OK writes the picked value into both the array and that row's map and then
 * refreshes the adapter. Done returns the whole array, edited or not, as compact JSON text with
 * RESULT_OK; leaving any other way sets no result.
 */
package com.fenmedex.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SimpleAdapter;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.component.BaseActivity;
import com.fenmedex.app.util.UiUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Editor for the simple thermostat's "bg_cfg" array, which comes in and goes back whole as the
 * string extra "args". Position 1 is the highest settable temperature (up to 85); the other
 * positions are shown by their index.
 */
public class ActivityDeviceThermostatArgument extends BaseActivity {

    /**
     * Array position that gets its own label, a temperature unit and a picker limit of
     * highestTemperature; every other position is capped at highestValue.
     */
    private static final int maxTemperatureIndex = 1;
    private static final int highestTemperature = 85;
    private static final int highestValue = 100;

    private JSONArray configValues;
    private SimpleAdapter adapter;
    /**
     * Backing list of the SimpleAdapter; each map's "name" and "value" keys fill text1 and text2
     * of item_info_list2.
     */
    private final ArrayList<Map<String, String>> rows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_thermostat_special_setup);
        setSupportActionBar((Toolbar) findViewById(R.id.tb));
        UiUtils.setStatusBarColorRes(this, R.color.theme_color_primary_dark);

        try {
            // A missing or unparseable extra leaves an empty array, which gives an empty list and
            // sends back [] on Done.
            configValues = new JSONArray(getIntent().getStringExtra("args"));
        } catch (Exception e) {
            configValues = new JSONArray();
        }
        for (int i = 0; i < configValues.length(); i++) {
            Map<String, String> row = new HashMap<>();
            row.put("name", i == maxTemperatureIndex ? getString(R.string.text_highest_temp_limit) : getString(R.string.text_argument_index, i));
            // optInt reads a non-numeric element as 0, so such a row shows 0 until it is edited.
            row.put("value", formatValue(i, configValues.optInt(i)));
            rows.add(row);
        }
        adapter = new SimpleAdapter(this, rows, R.layout.item_info_list2,
                new String[]{"name", "value"}, new int[]{R.id.text1, R.id.text2});

        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showPicker(position);
            }
        });
        ((Button) findViewById(R.id.buttonDone)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("args", configValues.toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private String formatValue(int index, int value) {
        return index == maxTemperatureIndex ? getString(R.string.unit_temp, value) : String.valueOf(value);
    }

    private void showPicker(final int index) {
        final NumberPicker picker = new NumberPicker(this);
        picker.setMinValue(0);
        // Range is 0 to 85 for index 1 and 0 to 100 for every other index.
        picker.setMaxValue(index == maxTemperatureIndex ? highestTemperature : highestValue);
        picker.setValue(configValues.optInt(index));
        // Keeps the picker's text field from taking focus, so the value is chosen by scrolling and
        // no soft keyboard opens with the dialog.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        UiUtils.setDividerColor(picker, ContextCompat.getColor(this, R.color.theme_color_primary));

        // Wraps the picker so it sits centred in the dialog.
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.addView(picker);

        new AlertDialog.Builder(this)
                .setTitle(rows.get(index).get("name"))
                .setView(linearLayout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Replaces the element at index. On JSONException the method returns
                            // before the row is touched, so the list never shows a value the array
                            // lacks.
                            configValues.put(index, picker.getValue());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        rows.get(index).put("value", formatValue(index, picker.getValue()));
                        // SimpleAdapter reads the maps again, so the changed value appears without
                        // rebuilding rows.
                        adapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
