/*
 * Edits a fixed list of eight numeric device settings that are held as a JSON array. The caller
 * passes the array as the "args" string extra, and position i of that array is the value for
 * items[i], shown as one row of a two-column list. Tapping a row opens a dialog with a
 * NumberPicker bounded by that item's range; pressing OK writes the chosen value into the array
 * and refreshes the row. The Done button returns the whole array as an "args" string with
 * RESULT_OK.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SimpleAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.component.BaseActivity;
import com.fenmedex.app.component.MyApplication;
import com.fenmedex.app.util.UiUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityDeviceThermostatK5C4AdvancedConfig extends BaseActivity {


    /**
     * Array order defines the JSON positions. max is used as the picker's highest position, so the
     * selectable values run from min to min + max. That gives -5..5 for compensation, 3..9 for
     * low-temperature protection, 1..31 for the temperature difference, 10..35 for both limits,
     * and 0..1 for the three switch rows at positions 0, 3 and 5.
     */
    private final SettingItem[] items = {
            new SettingItem(
                    MyApplication.getInstance().getString(R.string.text_auto_mode_switch),
                    MyApplication.getInstance().getString(R.string.text_open),
                    1, 0
            ),
            new SettingItem(
                    MyApplication.getInstance().getString(R.string.text_temp_compensation_value),
                    "℃",
                    10, -5
            ),
            new SettingItem(
                    MyApplication.getInstance().getString(R.string.text_low_temp_prot),
                    "℃",
                    6, 3
            ),
            new SettingItem(
                    MyApplication.getInstance().getString(R.string.text_control_valve_mode),
                    MyApplication.getInstance().getString(R.string.text_open),
                    1, 0
            ), new SettingItem(
            MyApplication.getInstance().getString(R.string.text_Thermostat_temp_difference),
            "℃",
            30, 1
    ), new SettingItem(
            MyApplication.getInstance().getString(R.string.text_low_temp_port_mode),
            MyApplication.getInstance().getString(R.string.text_open),
            1, 0
    ), new SettingItem(
            MyApplication.getInstance().getString(R.string.text_highest_temp_limit),
            "℃",
            25, 10
    ),

            new SettingItem(
                    MyApplication.getInstance().getString(R.string.text_low_temp_limit),
                    "℃",
                    25, 10
            )
    };
    @BindView(R.id.tb)
    Toolbar tb;
    @BindView(R.id.listView)
    ListView mListView;
    @BindView(R.id.buttonDone)
    Button mButtonDone;

    /**
     * Holds the values that Done returns; saveValue is the only place it is written after loading.
     */
    private JSONArray configValues;
    /**
     * Its row maps are the HashMaps built in populateList, and updateItemValue edits them in
     * place.
     */
    private SimpleAdapter adapter;
    private final View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // If nothing was edited, the array goes back exactly as it was parsed.
            intent.putExtra("args", configValues.toString());
            setResult(RESULT_OK, intent);
            finish();
        }
    };
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only positions that have a matching SettingItem open a picker.
            if (position < items.length) {
                showPicker(position);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_thermostat_special_setup);
        ButterKnife.bind(this);
        bindListeners();
        loadConfig();
        initToolbar();
    }

    private void bindListeners() {
        mListView.setOnItemClickListener(itemClickListener);
        mButtonDone.setOnClickListener(doneClickListener);
    }

    private void loadConfig() {

        String args = getIntent().getStringExtra("args");
        try {
            // Missing or unparseable args leave an empty array, so every row then shows the optInt
            // default of 0.
            configValues = new JSONArray(args);
        } catch (Exception e) {
            e.printStackTrace();
            configValues = new JSONArray();
        }
        populateList();
    }

    private void initToolbar() {
        UiUtils.setStatusBarColorRes(this, R.color.theme_color_primary_dark);
        setSupportActionBar(tb);
    }

    private String formatValue(int index, int value) {
        // Switch rows show the open text for 1 and the close text for 0 or any other value. Other
        // rows show the number with its unit, e.g. "-3 ℃".
        if (index == 0 || index == 3 || index == 5) {
            if (value == 0) {
                return String.format("%s",  MyApplication.getInstance().getString(R.string.text_close));
            }else if (value == 1) {
                return String.format("%s",  MyApplication.getInstance().getString(R.string.text_open));
            }else {
                return String.format("%s",  MyApplication.getInstance().getString(R.string.text_close));
            }
        }
            return String.format("%d %s", value, items[index].unit);
    }

    private void populateList() {

        ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();

        for (int i = 0; i < items.length; i++) {

            Map<String, String> item = new HashMap<String, String>();
            item.put("name", items[i].name);
            // optInt returns 0 for a missing or non-numeric position.
            item.put("value", formatValue(i, configValues.optInt(i)));
            data.add(item);
        }

        adapter = new SimpleAdapter(
                this,
                data,
                R.layout.item_info_list2,
                new String[]{"name", "value"},
                new int[]{R.id.text1, R.id.text2}
        );
        mListView.setAdapter(adapter);
    }

    private void updateItemValue(int index, int value) {
        // The cast holds because populateList fills the list with HashMaps. Editing the map
        // changes the row's data, but the row is only redrawn after saveValue calls
        // notifyDataSetChanged.
        HashMap<String, String> item = (HashMap<String, String>) adapter.getItem(index);
        item.put("value", formatValue(index, value));
    }

    private void showPicker(final int index) {

        final String name = items[index].name;
        final String unit = items[index].unit;
        final int max = items[index].max;
        final int min = items[index].min;
        // The picker works on offsets from min. For example, a stored 2 with min -5 becomes
        // position 7, and both the formatter and the OK handler add min back.
        int value = configValues.optInt(index) - items[index].min;

        NumberPicker.Formatter formatter = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Switch rows show the close text at offset 0 and the open text at offset 1.
                if (index == 0 || index == 3 || index == 5) {
                    if (min + value == 0) {
                        return String.format("%s", MyApplication.getInstance().getString(R.string.text_close));
                    } else {
                        return String.format("%s", MyApplication.getInstance().getString(R.string.text_open));
                    }
                }
                    return String.format("%d %s", min + value, unit);
            }
        };

        final NumberPicker picker = new NumberPicker(this);
        picker.setMinValue(0);
        // max is the highest position, so compensation gets positions 0..10, which means eleven
        // values.
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setFormatter(formatter);

        // Clear the input filters of the picker's internal text field
        try {
            // Reads NumberPicker's private mInputText field by reflection and clears its input
            // filters. If the field cannot be reached, the exception is printed and the picker
            // keeps its default filters.
            Field f = NumberPicker.class.getDeclaredField("mInputText");
            f.setAccessible(true);
            EditText inputText = (EditText) f.get(picker);
            inputText.setFilters(new InputFilter[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        picker.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        // Keeps focus off the inner text field, so values are picked by scrolling rather than
        // typed.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);


        UiUtils.setDividerColor(picker, ContextCompat.getColor(this, R.color.theme_color_primary));


        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.addView(picker);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(name);
        dialogBuilder.setView(linearLayout);
        // The dialog cannot be dismissed by back or an outside tap; Cancel closes it and leaves
        // the value unchanged.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Turns the position back into a value, e.g. 7 + (-5) = 2.
                saveValue(index, picker.getValue() + min);
            }
        });
        dialogBuilder.setNegativeButton(android.R.string.cancel, null);
        dialogBuilder.show();
    }

    private void saveValue(int index, int value) {
        try {
            // JSONArray.put(index, value) replaces the entry at that position, padding with nulls
            // when the index is past the end, for example after an empty or short args array.
            configValues.put(index, value);
            updateItemValue(index, value);
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Display name, unit and range of one setting; its position in items is also its position in
     * the JSON array.
     */
    private class SettingItem {

        public final String name;
        public final String unit;
        public final int max;
        public final int min;

        public SettingItem(String name, String unit, int max, int min){
            this.name = name;
            this.unit = unit;
            this.max = max;
            this.min = min;
        }
    }
}
