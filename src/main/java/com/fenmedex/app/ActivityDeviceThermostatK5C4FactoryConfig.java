/*
 * Shows a read-only list of a thermostat's factory settings, passed as a JSON array of integers in
 * the "args" extra. Each position i pairs labels[i] with the code at that index, translated
 * through valueOptions[i] into option text, except the last entry, which is shown as a number.
 * onCreate has to build the label tables before loadArgs, because buildItems indexes them.
 */
package com.fenmedex.app;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.component.BaseActivity;
import com.fenmedex.app.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class ActivityDeviceThermostatK5C4FactoryConfig extends BaseActivity {
    private ListView itemListView;
    private String[] labels;
    /**
     * Option text for each label, indexed by the integer code; for example, code 1 at position 0
     * selects the second lock-screen option. The sixth row holds a single null.
     */
    private String[][] valueOptions;
    private JSONArray argsArray;
    private ArrayList<Map<String, String>> items = new ArrayList<>();

    // Resources are only reachable once the activity is attached, so this runs from onCreate
    private void initLabels() {
        this.labels = new String[]{this.getString(R.string.text_lock_screen), this.getString(R.string.text_broadcast_mode), this.getString(R.string.text_owe_mode), this.getString(R.string.text_temperature_sensor), this.getString(R.string.text_thermostat_type), this.getString(R.string.text_temperature_sensor_temperature_limit)};
        this.valueOptions = new String[][]{{this.getString(R.string.text_lock_state), this.getString(R.string.text_unlocked_screen)}, {this.getString(R.string.text_broadcast_invalid), this.getString(R.string.text_broadcast_effective)}, {this.getString(R.string.text_owe_state), this.getString(R.string.text_normal_state)}, {this.getString(R.string.text_inner_temp_sensor), this.getString(R.string.text_outer_temp_sensor), this.getString(R.string.text_inner_and_outer_temp_sensor)}, {this.getString(R.string.text_air_con_thermostat), this.getString(R.string.text_heat_thermostat), this.getString(R.string.text_cool_thermostat)}, {null}};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initLabels();
        this.setContentView(R.layout.activity_device_thermostat_factory_config);
        // Finds the list view before loadArgs sets its adapter.
        this.initListView();
        this.initPlaceholder();
        this.loadArgs();
        this.setupToolbar();
    }

    private void initListView() {
        this.itemListView = this.findViewById(R.id.listView);
    }

    private void initPlaceholder() {
    }

    private void loadArgs() {
        String json = this.getIntent().getStringExtra("args");

        try {
            // A missing or malformed extra falls back to an empty array, which produces an empty
            // list.
            this.argsArray = new JSONArray(json);
        } catch (Exception e) {
            e.printStackTrace();
            this.argsArray = new JSONArray();
        }

        this.buildItems();
        this.showList();
    }

    private void setupToolbar() {
        UiUtils.setStatusBarColor(this, 0);
        this.setSupportActionBar((Toolbar) this.findViewById(R.id.tb));
    }

    // The last entry is shown as a plain number, the others as one of their option labels
    private void buildItems() {
        // The array must hold at most six entries, because i also indexes labels and valueOptions.
        for (int i = 0; i < this.argsArray.length(); ++i) {
            int j = this.argsArray.optInt(i);
            // A code past the end of its option row is shown as the first option instead; for
            // example, 5 for the sensor setting becomes option 0.
            if (j >= this.valueOptions[i].length) {
                j = 0;
            }

            Map<String, String> map = new HashMap<>();
            map.put("name", this.labels[i]);
            // With six entries [1, 0, 1, 2, 0, 45], entries 0–4 become option text and the last is
            // shown as "45"; with a shorter array, the last entry present is the one shown as a
            // number.
            if (i < this.argsArray.length() - 1) {
                map.put("value", this.valueOptions[i][j]);
            } else {
                map.put("value", String.format("%s", this.argsArray.optInt(i)));
            }

            System.out.print(j);
            this.items.add(map);
        }

    }

    private void showList() {
        SimpleAdapter adapter = new SimpleAdapter(this, this.items, R.layout.item_info_list, new String[]{"name", "value"}, new int[]{R.id.text1, R.id.text2});
        this.itemListView.setAdapter(adapter);
    }
}
