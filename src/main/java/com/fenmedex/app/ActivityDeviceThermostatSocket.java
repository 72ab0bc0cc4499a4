/*
 * Hosts a thermostat socket's control screen, swapping between a manual and an auto fragment
 * chosen by a radio group and relaying each status update to the shown fragment as a broadcast.
 * Both fragments start from the inherited status serialized into a "data" string, and later
 * updates reach them by broadcast with an action string that matches the checked page. Menu items
 * open alarm, alarm message, data and temperature screens. onActivityResult turns each screen's
 * returned values into a partial JSON command for sendCommand, acting only when the request code
 * 1, 2 or 3 equals the result code that screen set.
 */
package com.fenmedex.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioGroup;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.component.DeviceControlActivity;
import com.fenmedex.app.util.UiUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDeviceThermostatSocket extends DeviceControlActivity {

    /**
     * Assigned in showCheckedFragment, so showFragment must not run before that.
     */
    private FragmentManager fragmentManager;
    private RadioGroup radioGroup;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_thermostat_socket);
        // Order matters here. radioGroup is looked up first, because the listener and
        // showCheckedFragment both read it and would fail on a null field.
        findRadioGroup();
        setRadioListener();

        // Shows the page for whichever radio button the layout has checked at start; if none is
        // checked, no fragment is shown.
        showCheckedFragment();

        //设置标题
        initToolbar();

    }

    private void findRadioGroup() {
        radioGroup = findViewById(R.id.radioGroup);
    }

    private void setRadioListener() {

        radioGroup.setOnCheckedChangeListener(checkedChangeListener);
    }

    private void showCheckedFragment() {

        fragmentManager = getSupportFragmentManager();
        showFragment(radioGroup.getCheckedRadioButtonId());
    }

    private void initToolbar(){
        UiUtils.setStatusBarColorRes(this, R.color.theme_color_primary);
        Toolbar tb = findViewById(R.id.tb);
        tb.setTitle(device.deviceName);
        setSupportActionBar(tb);
    }

    /**
     * Each call builds a new fragment from the status at that moment, passed as a JSON string
     * under "data", and replaces whatever sits in linearFragment. Ids other than the two buttons
     * change nothing.
     */
    private void showFragment(int checkedId) {
        Bundle bundle = new Bundle();
        bundle.putString("data", status.toString());
        switch (checkedId) {
            case R.id.radioButtonManual:
                ThermostatSocketManualFragment manualFragment = ThermostatSocketManualFragment.newInstance(bundle);
                fragmentManager.beginTransaction().replace(R.id.linearFragment, manualFragment).commit();
                break;
            case R.id.radioButtonAuto:
                FragmentThermostatSocketAuto autoFragment =FragmentThermostatSocketAuto.newInstance(bundle);
                fragmentManager.beginTransaction().replace(R.id.linearFragment, autoFragment).commit();
                break;
        }
    }

    /**
     * Any change of the checked button rebuilds the page through showFragment.
     */
    RadioGroup.OnCheckedChangeListener checkedChangeListener =new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            showFragment(checkedId);
        }
    };

    @Override
    protected void onStatusUpdated(JSONObject localStatus) {
        super.onStatusUpdated(localStatus);
        Log.d("ActivitySocket","refreshStatus " +"  =======: " +localStatus);
        //发送广播，Fragment广播接收器接收
        Intent intent=new Intent();
        if (radioGroup.getCheckedRadioButtonId() == R.id.radioButtonManual){
            intent.setAction("com.fenmedex.app.FragmentThermostatSocketManual");
        }
        if (radioGroup.getCheckedRadioButtonId() == R.id.radioButtonAuto){
            intent.setAction("com.fenmedex.app.FragmentThermostatSocketAuto");
        }
        intent.putExtra("data", localStatus.toString());
        sendBroadcast(intent);

    }

    /**********************Option menu**********************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_device_thermostat_socket, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The auto page reaches the temperatures through its own month and sun images.
        if (radioGroup.getCheckedRadioButtonId() == R.id.radioButtonAuto) {
            menu.findItem(R.id.temp_setting).setVisible(false);
        }else {
            menu.findItem(R.id.temp_setting).setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        Intent intent = new Intent();
        // The alarm screen receives five values in this order, with 0 for any key missing from
        // status. Only the first four are read back into the command in onActivityResult.
        if (id == R.id.alarm_setting) {
            intent.setClass(this, ActivityAppThermostatSocketAlarm.class);
            intent.putExtra("data", new int[]{status.optInt("max_I"),
                    status.optInt("min_V"),
                    status.optInt("max_P"),
                    status.optInt("max_temp_i"),
                    status.optInt("std_type")});
            startActivityForResult(intent, 1);
        } else if (id == R.id.alarm_msg) {
            intent.setClass(this, ActivityAppThermostatSocketAlarmMsg.class);
            intent.putExtra("sn", device.serialNumber);
            startActivityForResult(intent, 3);
        } else if (id == R.id.electricity) {
            openDataShow();
        } else if (id == R.id.temp_setting) {
            // Without conf_A no screen opens, and returning false reports the item as unhandled.
            if (status.has("conf_A")) {
                intent.setClass(this, ActivityThermostatSocketTempSetting.class);
                JSONArray jsonArray = status.optJSONArray("conf_A");
                // Passes entries 3 and 4 of conf_A plus a trailing 0; optInt yields 0 for any slot
                // past the end of a shorter array.
                int[] value = new int[]{jsonArray.optInt(3), jsonArray.optInt(4), 0};
                intent.putExtra("data", value);
                startActivityForResult(intent, 2);
            } else {
                result = false;
            }
        } else {
            // Any other item id goes to the base class.
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void openDataShow() {
        Intent intent =new  Intent(this,ActivityDeviceThermostatDataShow.class);
        intent.putExtra("device", device);
        startActivity(intent);
    }

    /**
     * 修改数据时调用，调用sendCommand实现。
     */
    public void sendSetRequest(JSONObject status) {
        // Passes the given object unchanged to the inherited sendCommand.
        sendCommand(status);
    }


    /**
     * 返回设备的sn。
     */
    public String getSerialNumber() {
        // Reads the serial number from the inherited device.
        return device.serialNumber;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //settings of alarm.
        if (requestCode == 1 && resultCode == 1) {
            JSONObject newStatus = new JSONObject();
            int[] alarm = data.getIntArrayExtra("data");
            try {
                newStatus.put("max_I", alarm[0]);
                newStatus.put("min_V", alarm[1]);
                newStatus.put("max_P", alarm[2]);
                newStatus.put("max_temp_i", alarm[3]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            sendCommand(newStatus);
        }
        //setting of temperature
        if (requestCode == 2 && resultCode == 2) {
            int[] setting = data.getIntArrayExtra("data");
            JSONObject jsonObject = new JSONObject();
            JSONArray aStd = status.optJSONArray("conf_A");
            try {
                aStd.put(3, setting[0]);
                aStd.put(4, setting[1]);
                jsonObject.put("conf_A", aStd);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            sendCommand(jsonObject);
        }
        if (requestCode == 3 && resultCode == 3) {
          // A missing extra reads as -1. Only a returned 0 leads to a command; any other value
          // sends nothing.
          int id = data.getIntExtra("h_s", -1);
            if (id == 0) {
                JSONObject newStatus = new JSONObject();
                try {
                    newStatus.put("h_s", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendCommand(newStatus);
            }

        }

    }
}
