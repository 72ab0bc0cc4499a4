/*
 * Lets the user edit a thermostat's automatic-mode schedule, which arrives as a JSON array string
 * in the "args" extra and goes back in the same extra. The array is read as 24 integers forming
 * twelve (hour, temperature) pairs: four periods each for week days, Saturday and Sunday. Three
 * tabs switch which of three list views is visible. Tapping a row maps its position to the pair's
 * even index and opens a picker dialog. Confirming writes both values into the shared schedule
 * array and rewrites that row's map in the matching adapter. The done button sends the whole array
 * back with RESULT_OK.
 */
package com.fenmedex.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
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
import butterknife.OnClick;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.component.BaseActivity;
import com.fenmedex.app.util.UiUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityDeviceThermostatK5C4AutoConfig extends BaseActivity {
    /**
     * Shared by the builders, the dialog and onButtonDone. It is never null after loadSchedule,
     * since a parse failure leaves an empty array.
     */
    private JSONArray schedule;
    /**
     * Row labels, one per period; row i of each day group uses periodNames[i].
     */
    private String[] periodNames = new String[]{"时段一", "时段二", "时段三", "时段四"};
    /**
     * Row maps for the three lists, each with a "name" and a "value" key; updateSlotView edits the
     * "value" entry in place through the adapters.
     */
    private ArrayList<Map<String, String>> weekDayItems;
    private ArrayList<Map<String, String>> saturdayItems;
    private ArrayList<Map<String, String>> sundayItems;
    private SimpleAdapter weekDayAdapter;
    private SimpleAdapter saturdayAdapter;
    private SimpleAdapter sundayAdapter;
    /**
     * Tab positions 0, 1 and 2 show the week-day, Saturday and Sunday lists; any other position
     * changes nothing, and reselecting or leaving a tab does nothing.
     */
    private final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            if (tab.getPosition() == 0) {
                showWeekDayList();
            }

            if (tab.getPosition() == 1) {
                showSaturdayList();
            }

            if (tab.getPosition() == 2) {
                showSundayList();
            }

        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };
    private final AdapterView.OnItemClickListener weekDayClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Week-day row p owns schedule entries 2p and 2p+1, so row 2 opens the dialog on index
            // 4.
            int itemPosition = 2 * position;
            showTimeDialog(itemPosition);
        }
    };
    private final AdapterView.OnItemClickListener saturdayClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Saturday rows start after the four week-day pairs: row 1 gives 2 * (1 + 4) = 10.
            int itemPosition = 2 * (position + 4);
            showTimeDialog(itemPosition);
        }
    };
    private final AdapterView.OnItemClickListener sundayClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Sunday rows start after eight pairs: row 3 gives 2 * (3 + 8) = 22, with its
            // temperature at 23.
            int itemPosition = 2 * (position + 8);
            showTimeDialog(itemPosition);
        }
    };
    @BindView(R.id.tb)
    Toolbar tb;
    @BindView(R.id.listView1)
    ListView mListView1;
    @BindView(R.id.listView2)
    ListView mListView2;
    @BindView(R.id.listView3)
    ListView mListView3;
    @BindView(R.id.buttonDone)
    Button mButtonDone;
    @BindView(R.id.tabLayout)
    TabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_thermostat_auto_config);
        ButterKnife.bind(this);
        initPlaceholder();
        // Listeners are attached before loadSchedule, so the tab selection made there already
        // triggers showWeekDayList.
        bindListeners();
        // Needs the views bound by ButterKnife.bind above, since it fills the tab layout and the
        // list views.
        loadSchedule();
        setupToolbar();
    }

    private void initPlaceholder() {
    }

    private void bindListeners() {
        mListView1.setOnItemClickListener(weekDayClickListener);
        mListView2.setOnItemClickListener(saturdayClickListener);
        mListView3.setOnItemClickListener(sundayClickListener);
        mTabLayout.setOnTabSelectedListener(tabSelectedListener);
    }

    private void loadSchedule() {
        // A missing extra or malformed JSON is caught below and replaced by an empty array; every
        // row then reads 0 for both hour and temperature through optInt.
        String json = getIntent().getStringExtra("args");
        try {
            schedule = new JSONArray(json);
        } catch (Exception e) {
            e.printStackTrace();
            schedule = new JSONArray();
        }
        // Tabs are added unselected and tab 0 is selected explicitly afterwards, which fires the
        // listener attached in bindListeners.
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.text_week_day), false);
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.label_saturday_long), false);
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.label_sunday), false);
        mTabLayout.getTabAt(0).select();
        // The row maps must exist before the adapters that wrap them are created.
        buildWeekDayItems();
        buildSaturdayItems();
        buildSundayItems();
        createWeekDayAdapter();
        createSaturdayAdapter();
        createSundayAdapter();
        mListView1.setAdapter(weekDayAdapter);
        mListView2.setAdapter(saturdayAdapter);
        mListView3.setAdapter(sundayAdapter);
        // Sets the same visibility the tab selection above produced, leaving only the week-day
        // list shown.
        showDefaultList();
    }

    private void setupToolbar() {
        UiUtils.setStatusBarColor(this, 0);
        setSupportActionBar(tb);
    }

    private void showWeekDayList() {
        mListView1.setVisibility(View.VISIBLE);
        mListView2.setVisibility(View.GONE);
        mListView3.setVisibility(View.GONE);
    }

    private void showSaturdayList() {
        mListView1.setVisibility(View.GONE);
        mListView2.setVisibility(View.VISIBLE);
        mListView3.setVisibility(View.GONE);
    }

    private void showSundayList() {
        mListView1.setVisibility(View.GONE);
        mListView2.setVisibility(View.GONE);
        mListView3.setVisibility(View.VISIBLE);
    }

    @OnClick({R.id.buttonDone})
    public void onButtonDone() {
        // Returns the schedule under the same "args" key it arrived in, including every slot saved
        // from the dialog.
        Intent data = new Intent();
        data.putExtra("args", schedule.toString());
        setResult(RESULT_OK, data);
        finish();
    }

    private void showDefaultList() {
        mListView1.setVisibility(View.VISIBLE);
        mListView2.setVisibility(View.GONE);
        mListView3.setVisibility(View.GONE);
    }

    private void buildWeekDayItems() {
        weekDayItems = new ArrayList<>();

        // Row i shows the pair at indices 2i and 2i+1; for example, row 1 reads the hour from
        // index 2 and the temperature from index 3, and missing entries read as 0.
        for (int i = 0; i < 4; ++i) {
            Map<String, String> map = new HashMap<>();
            map.put("name", periodNames[i]);
            map.put("value", String.format("%d:00   %d ℃", schedule.optInt(i * 2), schedule.optInt(i * 2 + 1)));
            weekDayItems.add(map);
        }
    }

    private void buildSaturdayItems() {
        saturdayItems = new ArrayList<>();

        for (int i = 0; i < 4; ++i) {
            Map<String, String> map = new HashMap<>();
            map.put("name", periodNames[i]);
            // Saturday pairs are offset by four: row 0 reads indices 8 and 9.
            map.put("value", String.format("%d:00   %d ℃", schedule.optInt((i + 4) * 2), schedule.optInt((i + 4) * 2 + 1)));
            saturdayItems.add(map);
        }
    }

    private void buildSundayItems() {
        sundayItems = new ArrayList<>();

        for (int i = 0; i < 4; ++i) {
            Map<String, String> map = new HashMap<>();
            map.put("name", periodNames[i]);
            // Sunday pairs are offset by eight: row 0 reads indices 16 and 17, and row 3 reads
            // indices 22 and 23.
            map.put("value", String.format("%d:00   %d ℃", schedule.optInt((i + 8) * 2), schedule.optInt((i + 8) * 2 + 1)));
            sundayItems.add(map);
        }
    }

    private void createWeekDayAdapter() {
        // Maps each row's "name" and "value" into text1 and text2 of the row layout. The adapter
        // keeps the weekDayItems list itself, so later edits to its maps show after
        // notifyDataSetChanged.
        weekDayAdapter = new SimpleAdapter(this, weekDayItems, R.layout.item_info_list2, new String[]{"name", "value"}, new int[]{R.id.text1, R.id.text2});
    }

    private void createSaturdayAdapter() {
        saturdayAdapter = new SimpleAdapter(this, saturdayItems, R.layout.item_info_list2, new String[]{"name", "value"}, new int[]{R.id.text1, R.id.text2});
    }

    private void createSundayAdapter() {
        sundayAdapter = new SimpleAdapter(this, sundayItems, R.layout.item_info_list2, new String[]{"name", "value"}, new int[]{R.id.text1, R.id.text2});
    }

    /**
     * day is the even index of a period's hour, and day + 1 is its temperature. The pickers start
     * at the stored values and are limited to hours 0–23 and 10–35 degrees, so anything saved
     * stays in those ranges.
     */
    private void showTimeDialog(int day) {
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.view_app_thermostat_auto_config_number_picker, null);
        final NumberPicker np_hour = layout.findViewById(R.id.numberPickerHour);
        final NumberPicker np_temp = layout.findViewById(R.id.numberPickerTemp);

        final NumberPicker.Formatter hourFormatter = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%d:00", value);
            }
        };

        np_hour.setMinValue(0);
        np_hour.setMaxValue(23);
        np_hour.setValue(schedule.optInt(day));
        np_hour.setFormatter(hourFormatter);
        clearInputFilter(np_hour);
        UiUtils.setDividerColor(np_hour, ContextCompat.getColor(this, R.color.theme_color_primary));
        final NumberPicker.Formatter temperatureFormatter = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%d ℃", value);
            }
        };
        np_temp.setMinValue(10);
        np_temp.setMaxValue(35);
        np_temp.setValue(schedule.optInt(day + 1));
        np_temp.setFormatter(temperatureFormatter);
        clearInputFilter(np_temp);
        UiUtils.setDividerColor(np_temp, ContextCompat.getColor(this, R.color.theme_color_primary));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.text_auto_mode_set));
        builder.setView(layout);
        // Not cancelable, so the dialog closes only through OK, which saves, or Cancel, which has
        // no listener and leaves the schedule unchanged.
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // day and both pickers are captured as finals, so the values read are those shown
                // when OK is pressed.
                saveSlot(day, np_hour.getValue(), np_temp.getValue());
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    // Removes the picker's input filters through reflection on its private text field
    private void clearInputFilter(NumberPicker picker) {
        // If the field cannot be found, read or cast, the exception is only printed and the picker
        // keeps its existing filters.
        try {
            Field f = NumberPicker.class.getDeclaredField("mInputText");
            f.setAccessible(true);
            EditText inputText = (EditText) f.get(picker);
            inputText.setFilters(new InputFilter[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void saveSlot(int day, int hour, int temperature) {
        try {
            // JSONArray.put with an index past the end pads the array, and a negative index
            // throws; the row is redrawn only after both writes succeed.
            schedule.put(day, hour);
            schedule.put(day + 1, temperature);
            updateSlotView(day, hour, temperature);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // Indices 0-7 belong to week days, 8-15 to Saturday and 16-23 to Sunday
    private void updateSlotView(int day, int hour, int temperature) {
        String value;
        // day / 2 turns the hour index back into a pair number: index 10 is pair 5, and
        // subtracting four gives Saturday row 1.
        if (day < 8) {
            value = formatSlotValue(hour, temperature);
            ((HashMap) weekDayAdapter.getItem(day / 2)).put("value", value);
            // The row map was changed in place, so notifyDataSetChanged is what makes the list
            // redraw the new text.
            weekDayAdapter.notifyDataSetChanged();
        } else if (day >= 8 && day < 16) {
            value = formatSlotValue(hour, temperature);
            ((HashMap) saturdayAdapter.getItem(day / 2 - 4)).put("value", value);
            saturdayAdapter.notifyDataSetChanged();
        } else {
            value = formatSlotValue(hour, temperature);
            ((HashMap) sundayAdapter.getItem(day / 2 - 8)).put("value", value);
            sundayAdapter.notifyDataSetChanged();
        }

    }

    private String formatSlotValue(int hour, int temperature) {
        // Uses the same pattern as the builders, so an edited row looks like a loaded one.
        return String.format("%d:00   %d ℃", hour, temperature);
    }
}
