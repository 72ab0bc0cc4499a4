/*
 * Shows and edits the manual mode of a thermostat socket: power on or off, month or sun mode, the
 * two target temperatures on a double semicircle seek bar, an alarm indicator and the measured
 * temperature. Status JSON arrives first as the "data" argument and later through a broadcast, and
 * refreshStatus copies it into the views and keeps its conf_M and conf_A arrays in fields. User
 * edits change those arrays in place and send them through the host activity's sendSetRequest. A
 * lock flag, on at start, blocks every edit until the lock button is pressed. The receiver is
 * registered while the view is created and unregistered in onDestroy.
 */
package com.fenmedex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.debug.log.Logger;
import com.fenmedex.Nuandong.R;
import com.fenmedex.app.widget.DoubleSemicircleSeekBView;
import com.fenmedex.app.widget.SnackbarHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 温控器插座主界面（手动模式界面）
 */
public class ThermostatSocketManualFragment extends Fragment {

    private Button powerButton, lockButton, monthButton, sunButton;
    private DoubleSemicircleSeekBView semicircleView;
    private TextView monthText, sunText, tempText;
    private ImageView alarmImage;

    /**
     * Positions in confMonth as this class reads them: 0 is power (1 on), 1 is mode (1 month, 0
     * sun), 2 is the month temperature and 3 the sun temperature; confAlarm is only touched at
     * index 0.
     */
    private JSONArray confMonth = null, confAlarm = null;
    private ActivityDeviceThermostatSocket thermostatActivity = null;
    /**
     * Set when an empty status object arrives and cleared by the next non-empty one; while set,
     * mode and lock clicks do nothing.
     */
    private boolean refreshing = false;
    private boolean locked = true;
    /**
     * Last non-empty status, read only for the log line when the alarm page opens.
     */
    private JSONObject oldStatus = null;
    /**
     * Copied from h_s; any nonzero value shows the alarm image and lets a click open the alarm
     * page.
     */
    private int alarmStatus = 0;

    /**
     * The bundle is expected to hold the first status as a JSON string under "data", which
     * initData parses.
     */
    public static ThermostatSocketManualFragment newInstance(Bundle bundle) {
        ThermostatSocketManualFragment fragment = new ThermostatSocketManualFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Views must be bound before listeners are set and before initData, because refreshStatus
        // writes straight into them.
        LinearLayout rootView = (LinearLayout) inflater.inflate(
                R.layout.fragment_thermostat_socket_manual, container, false);
        bindViews(rootView);
        bindListeners();
        initData();
        return rootView;
    }

    // 绑定控件
    private void bindViews(LinearLayout rootView) {
        semicircleView = rootView.findViewById(R.id.doubleSemicircle);
        monthButton = rootView.findViewById(R.id.buttonMonth);
        powerButton = rootView.findViewById(R.id.buttonPower);
        sunButton = rootView.findViewById(R.id.buttonSun);
        monthText = rootView.findViewById(R.id.textMonth);
        tempText = rootView.findViewById(R.id.textTemp);
        sunText = rootView.findViewById(R.id.textSun);
        alarmImage = rootView.findViewById(R.id.imageAlarm);
        lockButton = rootView.findViewById(R.id.buttonLock);
    }

    // 绑定监听器
    private void bindListeners() {
        semicircleView.setOnValueChangedListener(seekBarListener);
        monthButton.setOnClickListener(modeClickListener);
        powerButton.setOnClickListener(modeClickListener);
        sunButton.setOnClickListener(modeClickListener);
        lockButton.setOnClickListener(lockClickListener);
        alarmImage.setOnClickListener(alarmClickListener);
    }

    // 初始化数据
    private void initData() {

        // 默认处于被锁定状态
        setLocked(true);
        // The initial locked state is announced to the user at once, matching the selected lock
        // button.
        showLockToast();
        // 获得宿主Activity
        thermostatActivity = (ActivityDeviceThermostatSocket) this.getActivity();
        // 注册广播监听器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fenmedex.app.FragmentThermostatSocketManual");
        // The host must be an ActivityDeviceThermostatSocket, or the cast above throws; the
        // receiver lives on that activity, and senders must use exactly this action string for
        // updates to reach refreshStatus.
        thermostatActivity.registerReceiver(statusReceiver, intentFilter);

        // 处理接收到的数据
        Bundle bundle = getArguments();
        Log.d("FragmentSocket", "initData: "+bundle.get("data"));
        String mess = bundle.getString("data");
        // Without a "data" string the views keep their layout defaults until the first broadcast
        // arrives.
        if (mess != null) {
            try {
                JSONObject data = new JSONObject(mess);
                refreshStatus(data);
            } catch (JSONException e) {
                // A malformed status is only printed; the screen stays as laid out.
                e.printStackTrace();
            }
        }
    }
    // 返回报警页面的结果监听
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 matches the startActivityForResult call in alarmClickListener; when the
        // alarm page returns result 3 with h_s 0, the device is sent {"h_s":0} to clear its alarm.
        if (requestCode == 3 && resultCode == 3 &&
                data.getIntExtra("h_s", -1) == 0) {
            JSONObject object = new JSONObject();
            try {
                object.put("h_s", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            thermostatActivity.sendSetRequest(object);
        }
    }
    public void refreshStatus(JSONObject status) {
        // An empty object changes no view and only sets refreshing; for example
        // {"conf_M":[1,0,20,18],"h_s":0,"temp_o":22} selects power and sun, draws the sun arc,
        // shows 20 and 18 as the targets, hides the alarm and shows 22 as the room temperature.
        if (status.length() == 0) {
            refreshing = true;
            return;
        } else  refreshing = false;
        oldStatus = status;
        Log.d("FragmentSocket", "refreshStatus: "+status.toString());
        if (status.has("conf_M")) {
            confMonth = status.optJSONArray("conf_M");
            // conf_A is read only when conf_M is present; optJSONArray gives null when the key is
            // absent, so confAlarm can stay null.
            confAlarm = status.optJSONArray("conf_A");
            // 电源键
            powerButton.setSelected(confMonth.optInt(0) == 1);
            if (powerButton.isSelected()) {
                // Enable state changes only while unlocked; while locked it keeps whatever state
                // it last had.
                if (!locked) {
                    // 电源打开时启用月、日按钮，锁定状态下不改变按钮的可用状态
                    monthButton.setEnabled(true);
                    sunButton.setEnabled(true);
                }
                monthButton.setSelected(confMonth.optInt(1) == 1);
                sunButton.setSelected(confMonth.optInt(1) == 0);
                semicircleView.setDrawMonthArc(monthButton.isSelected());
                semicircleView.setOpen(true);
            } else {
                if (!locked) {
                    monthButton.setEnabled(false);
                    sunButton.setEnabled(false);
                }
                monthButton.setSelected(false);
                sunButton.setSelected(false);
                semicircleView.setOpen(false);

            }
            // Missing temperature elements read as 0 both in the text and on the seek bar.
            monthText.setText(getString(R.string.unit_temp, confMonth.optInt(2)));
            sunText.setText(getString(R.string.unit_temp, confMonth.optInt(3)));
            semicircleView.setMonth(confMonth.optInt(2));
            semicircleView.setSun(confMonth.optInt(3));
        }
        if (status.has("h_s")) {
            alarmStatus = status.optInt("h_s");
            if (alarmStatus != 0) {
                // 如果有报警信息
                alarmImage.setVisibility(View.VISIBLE);
            } else {
                alarmImage.setVisibility(View.INVISIBLE);
            }
        }
        if (status.has("temp_o")) {
            tempText.setText(getString(R.string.unit_temp, status.optInt("temp_o")));
        }
    }

    // 半圆形seekBar值改变监听器
    DoubleSemicircleSeekBView.OnValueChangedListener seekBarListener = new DoubleSemicircleSeekBView.OnValueChangedListener() {
        // Pressing the bar does nothing but remind the user while locked; the bar itself still
        // reports drags.
        @Override
        public void onPress() {
            // 用户点击了 seekBar，给用户反馈
            if (locked) showLockToast();
        }
        // 拖动时更新对应的温度文字
        @Override
        public void onSweepChanged(int value){
            // The live text follows whichever arc is being drawn, so in sun mode a drag updates
            // only the sun temperature.
            if (semicircleView.getDrawMonthArc()) {
                monthText.setText(getString(R.string.unit_temp, value));
            } else {
                sunText.setText(getString(R.string.unit_temp, value));
            }
        }
        // 松开时
        @Override
        public void onReleased(int monthTemp, int sunTemp) {
            // No month config has arrived yet to change.
            if (confMonth == null) return;
            try {
                // Changes the shared confMonth in place, so later mode clicks send these
                // temperatures too; only conf_M goes out here.
                confMonth.put(2, monthTemp);
                confMonth.put(3, sunTemp);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("conf_M", confMonth);
                thermostatActivity.sendSetRequest(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    // 控制模式键（月、日、电源键点击监听器）
    View.OnClickListener modeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (locked) {
                showLockToast();
            } else {
                // Until a status with conf_M arrives, confMonth is null and there is nothing to
                // send.
                if (refreshing || confMonth == null) return;
                switch(v.getId()) {
                    case R.id.buttonPower : {
                        // Power is flipped locally first, and the array then stores the new state
                        // as 1 or 0.
                        powerButton.setSelected(!powerButton.isSelected());
                        try {
                            confMonth.put(0, powerButton.isSelected() ? 1 : 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case R.id.buttonMonth : {
                        sunButton.setSelected(false);
                        monthButton.setSelected(true);
                        semicircleView.setDrawMonthArc(true);
                        try {
                            confMonth.put(1, 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case R.id.buttonSun : {
                        sunButton.setSelected(true);
                        monthButton.setSelected(false);
                        semicircleView.setDrawMonthArc(false);
                        try {
                            confMonth.put(1, 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
                // 未锁定时更新按钮状态并下发设置
                if (!locked) {
                    // After any of the three buttons, enable and selection are derived again from
                    // power and confMonth index 1; turning power off clears both selections but
                    // keeps index 1, so turning it back on selects the same mode again.
                    monthButton.setEnabled(powerButton.isSelected());
                    sunButton.setEnabled(powerButton.isSelected());
                    semicircleView.setOpen(powerButton.isSelected());
                    if (!powerButton.isSelected()) {
                        monthButton.setSelected(false);
                        sunButton.setSelected(false);
                    } else {
                        monthButton.setSelected(confMonth.optInt(1) == 1);
                        sunButton.setSelected(confMonth.optInt(1) == 0);
                        semicircleView.setDrawMonthArc(monthButton.isSelected());
                        try {
                            // Turning power on, or any change made while power is on, resets
                            // conf_A index 0 to 0, when conf_A was received.
                            if (confAlarm != null) {
                                confAlarm.put(0, 0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        JSONObject object = new JSONObject();
                        object.put("conf_M", confMonth);
                        // When confAlarm is null, JSONObject.put removes the key, so only conf_M
                        // is sent.
                        object.put("conf_A", confAlarm);
                        thermostatActivity.sendSetRequest(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    // 锁点击监听器
    View.OnClickListener lockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Locking cannot be toggled while an empty status has marked the screen as refreshing.
            if (refreshing) return;
            setLocked(!locked);
            if (locked) {
                // The seek bar's focusability follows the lock: off while locked, on while
                // unlocked.
                semicircleView.setFocusable(false);
                showLockToast();
            } else {
                semicircleView.setFocusable(true);
                SnackbarHelper.showMessage(getActivity(), getString(R.string.text_thermostat_socket_open_lock_msg));
            }
        }
    };

    // 警告点击监听器
    View.OnClickListener alarmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (locked) {
                showLockToast();
            } else {
                Intent intent = new Intent();
                // 如果有报警信息
                if (alarmStatus != 0) {
                    intent.setClass(getActivity(), ActivityAppThermostatSocketAlarmMsg.class);
                    intent.putExtra("sn", thermostatActivity.getSerialNumber());
                    Logger.log("initData mOldStatus=" + oldStatus.toString());
                    startActivityForResult(intent, 3);
                }
            }
        }
    };

    // 广播接收器
    BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("FragmentSocket", "onReceive: " + intent.getStringExtra("data"));
            // An empty payload is skipped, while "{}" still reaches refreshStatus and marks the
            // screen as refreshing.
            if (intent.getStringExtra("data").length() != 0) {
                try {
                    JSONObject jsonObject = new JSONObject(intent.getStringExtra("data"));
                    // 刷新状态
                    refreshStatus(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Keeps the lock button's selected look and the locked flag in step.
     */
    private void setLocked(boolean state) {
        lockButton.setSelected(state);
        locked = state;
    }
    private void showLockToast() {
        SnackbarHelper.showMessage(getActivity(), getString(R.string.text_thermostat_socket_lock_msg));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the activity that initData registered on.
        getActivity().unregisterReceiver(statusReceiver);
    }

}
