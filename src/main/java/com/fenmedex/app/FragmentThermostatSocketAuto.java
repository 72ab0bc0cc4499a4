/*
 * Shows one device's automatic schedule: a seven-day row, a power switch, two temperature modes
 * and a 48-slot card selector, all filled from a JSON config holding a conf_A array and optional
 * conf_M, h_s and temp_o keys. Config arrives once through the fragment argument "data" and later
 * through a broadcast, and both paths go through updateUi. Each user change writes into the shared
 * conf_A array held in confA and sends it through the hosting ActivityDeviceThermostatSocket.
 * Lock, edit and state flags decide what a day-button tap means and whether incoming config is
 * applied.
 */
package com.fenmedex.app;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindViews;
import butterknife.ButterKnife;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.util.UiUtils;
import com.fenmedex.app.widget.CardSelectorView;
import com.fenmedex.app.widget.SnackbarHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Indexes used in conf_A: 0 power, 1 selected day, 2 day bitmask, 3 and 4 the two temperatures, 5
 * to 8 the card bitmasks.
 */
public class FragmentThermostatSocketAuto extends Fragment {

    // 序号 0 为星期日
    @BindViews({R.id.check7, R.id.check1, R.id.check2, R.id.check3, R.id.check4, R.id.check5, R.id.check6})
    public List<Button> checkBox;

    /**
     * Shared by startBlink and stopBlink so a later call can end the blink that an earlier call
     * started.
     */
    private ObjectAnimator animator;
    private CardSelectorView cardSelector;

    private Button monthButton, powerButton, sunButton, lockButton, setButton;
    private TextView tempText, monthText, sunText;
    private ImageView alarmImage, monthImage, sunImage;

    /**
     * Indexed like checkBox, so index 0 is Sunday; encodeDays turns it into the conf_A[2] bitmask.
     */
    private boolean[] daySelected = new boolean[7];

    private boolean locked = true;  //锁定
    private boolean editing = false;   //编辑中
    /**
     * Set by updateUi when a config has no keys; while true, day, mode and lock taps do nothing.
     */
    private boolean noData = false;
    private boolean powerOn = false;
    /**
     * Chooses the card selector draw style: 1 when true, 2 when false; it is reapplied when power
     * comes back on.
     */
    private boolean monthMode = true;

    private int selectedIndex = -1; // 当前选中的 index
    /**
     * The day whose button was last made to blink; updateUi compares it with conf_A[1] to see that
     * the device took an edit.
     */
    private int lastSelectedIndex = -1;

    /**
     * Taken from h_s; the alarm image opens the alarm page only while this is non-zero.
     */
    private int alarmState = 0;

    /**
     * confA is the live conf_A array; the send helpers write into it in place, so the next send
     * carries every earlier change.
     */
    private JSONArray confA = null, confM = null;
    /**
     * The whole last applied config; the image taps and sendTimeSettings read conf_A from here,
     * not from confA.
     */
    private JSONObject config = null;

    /**
     * Cast from getActivity() in initViews; every send goes through its sendSetRequest.
     */
    private ActivityDeviceThermostatSocket deviceActivity = null;


    /**
     * 保存当前状态,在接受数据时使用
     * 0:初始状态
     * 1:编辑状态
     * 2:设置成功
     */
    private int state = 0;


    /**
     * Callers put the initial config JSON string under the key "data"; initViews reads it from
     * these arguments.
     */
    public static FragmentThermostatSocketAuto newInstance(Bundle arg) {
        FragmentThermostatSocketAuto fragment = new FragmentThermostatSocketAuto();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Binding, then lookups, then listeners, then initViews must run in this order, because
     * initViews can call updateUi, which needs every view and the checkBox list filled in.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle args) {
        View rootView = inflater.inflate(R.layout.fragment_thermostat_socket_auto, container, false);

        ButterKnife.bind(this, rootView);

        findViews(rootView);
        bindListeners();
        initViews();

        return rootView;
    }

    private void findViews(View rootView) {

        cardSelector = rootView.findViewById(R.id.cardSelector);

        monthButton = rootView.findViewById(R.id.buttonMonth);
        powerButton = rootView.findViewById(R.id.buttonPower);
        sunButton = rootView.findViewById(R.id.buttonSun);

        monthText = rootView.findViewById(R.id.textMonth);
        tempText = rootView.findViewById(R.id.textTemp);
        sunText = rootView.findViewById(R.id.textSun);

        alarmImage = rootView.findViewById(R.id.imageAlarm);
        lockButton = rootView.findViewById(R.id.buttonLock);
        setButton = rootView.findViewById(R.id.buttonSet);
        monthImage = rootView.findViewById(R.id.imageMonth);
        sunImage = rootView.findViewById(R.id.imageSun);
    }

    /**
     * Each of the seven day buttons shares one listener, which works out the day from the button
     * id.
     */
    private void bindListeners() {
        cardSelector.setOnChangeListener(cardSelectorListener);
        ButterKnife.apply(checkBox, new ButterKnife.Action<Button>() {
            @Override
            public void apply(@NonNull Button view, int index) {
                view.setOnClickListener(checkBoxListener);
            }
        });

        monthButton.setOnClickListener(modeClickListener);
        powerButton.setOnClickListener(modeClickListener);
        sunButton.setOnClickListener(modeClickListener);

        lockButton.setOnClickListener(lockClickListener);
        setButton.setOnClickListener(setClickListener);

        monthImage.setOnClickListener(imageClickListener);
        sunImage.setOnClickListener(imageClickListener);
        alarmImage.setOnClickListener(imageClickListener);
    }

    /**
     * The screen always starts locked, so the first day taps only pick a day to view.
     */
    private void initViews() {
        // 缺省锁定
        setLocked(true);

        // 默认提示锁定
        SnackbarHelper.showMessage(getActivity(), getString(R.string.text_thermostat_socket_lock_msg));


        // 设置外框加入度数提示
        cardSelector.setBorderToOutCard(30);
        // These two card selector distances are in the units CardSelectorView uses; they make room
        // for the degree hints around the cards.
        cardSelector.setBorderToNumber(20);

        // 默认星期全不选
        Arrays.fill(daySelected, false);

        // 拿到父亲,为发送消息时使用
        deviceActivity = (ActivityDeviceThermostatSocket) getActivity();


        // Registered whatever the "data" argument holds, so later config broadcasts still arrive
        // and onDestroy always has it to unregister.
        // 创建广播接收器,接收数据,用于刷新页面
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fenmedex.app.FragmentThermostatSocketAuto");
        deviceActivity.registerReceiver(dataReceiver, intentFilter);

        // With no "data" argument nothing is drawn yet; the receiver registered above fills the
        // screen when the first broadcast arrives.
        String tempData = getArguments().getString("data");

        if (tempData != null) {
            JSONObject data;
            try {
                data = new JSONObject(tempData);
                updateUi(data);

                //设置初始时间勾选和文字内容
                checkBox.get(getTodayIndex()).setBackgroundResource(R.drawable.thermostat_socket_chect_box_background_now);
                checkBox.get(getTodayIndex()).setTextColor(Color.WHITE);
                // After marking today's button with the "now" background and white text, today's
                // index goes into conf_A[1] and is sent, so the device starts on the real current
                // day.
                sendTodayIndex();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The card selector reports edits here; only onPress and onRelease do any work.
     */
    CardSelectorView.OnCardChangeListener cardSelectorListener = new CardSelectorView.OnCardChangeListener() {
        @Override
        public void onIndexChanged(int newIndex) {

        }

        // Always lets the selector clear its cards.
        @Override
        public boolean onClearRequested() {
            return true;
        }

        @Override
        public void onPress() {
            // A press while locked only shows the lock hint; the onRelease below does not check
            // the lock.
            if (locked) {
                showLockedMessage();
            }
        }

        @Override
        public void onRelease(int[] cardsNow) {
            // The selector's 48 slots become four ints; for example slot 3 set to 2 adds 8 to the
            // first int, and slot 25 set to 1 adds 2 to the fourth.
            int[] tempCard = decodeCards(cardsNow);
            try {
                // The four ints go to conf_A 5 to 8, the same slots updateUi reads back into the
                // selector.
                confA.put(5, tempCard[0]);
                confA.put(6, tempCard[1]);
                confA.put(7, tempCard[2]);
                confA.put(8, tempCard[3]);

                JSONObject tempSend = new JSONObject();
                tempSend.put("conf_A", confA);

                deviceActivity.sendSetRequest(tempSend);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Opens a settings page for a tapped image, but only when unlocked.
     */
    View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (locked) {
                showLockedMessage();
            } else {
                Intent switchToSettingPageIntent = new Intent();
                // Holds the two current temperatures from conf_A[3] and conf_A[4] plus a mode
                // flag: 0 for the month image and 1 for the sun image.
                int[] data = {0, 0, 0};
                switch (v.getId()) {
                    case R.id.imageMonth:
                        switchToSettingPageIntent.setClass(getActivity(), ActivityThermostatSocketTempSetting.class);
                        // Without conf_A in the stored config no page opens.
                        if (config.has("conf_A")) {
                            JSONArray tempData = config.optJSONArray("conf_A");
                            data[0] = tempData.optInt(3);
                            data[1] = tempData.optInt(4);
                            data[2] = 0;

                            switchToSettingPageIntent.putExtra("data", data);
                            startActivityForResult(switchToSettingPageIntent, 2);
                        }
                        break;
                    case R.id.imageSun:
                        switchToSettingPageIntent.setClass(getActivity(), ActivityThermostatSocketTempSetting.class);
                        if (config.has("conf_A")) {
                            JSONArray tempData = config.optJSONArray("conf_A");
                            data[0] = tempData.optInt(3);
                            data[1] = tempData.optInt(4);
                            data[2] = 1;

                            switchToSettingPageIntent.putExtra("data", data);
                            startActivityForResult(switchToSettingPageIntent, 2);
                        }
                        break;
                    case R.id.imageAlarm:
                        // The alarm page opens only while an alarm is shown, and gets the device
                        // serial number under "sn".
                        if (alarmState != 0) {
                            switchToSettingPageIntent.setClass(getActivity(), ActivityAppThermostatSocketAlarmMsg.class);
                            switchToSettingPageIntent.putExtra("sn", deviceActivity.getSerialNumber());
                            startActivityForResult(switchToSettingPageIntent, 3);
                        }
                        break;
                }
            }
        }
    };

    /**
     * Request codes match the starts above: 2 for the temperature page, 3 for the alarm page; each
     * result is acted on only when the result code equals its request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from a sub-page during an edit puts state back to 1, so a confirmation that
        // set state to 2 no longer blocks incoming config.
        if (editing) {
            state = 1;
        }

        // 温度设置
        if (requestCode == 2 && resultCode == 2) {
            sendTimeSettings(data.getIntArrayExtra("data"));
        }

        // 告警开关
        if (requestCode == 3 && resultCode == 3) {
            // The alarm is cleared only when the page returns h_s equal to 0; a missing extra
            // reads as -1 and sends nothing.
            if (data.getIntExtra("h_s", -1) == 0)
                sendAlarmOff();
        }
    }

    /**
     * A day tap means three things: when locked it picks a day to view, when editing it moves the
     * edit to that day, and otherwise it toggles the day in the weekly schedule.
     */
    View.OnClickListener checkBoxListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Taps are ignored until a non-empty config has arrived.
            if (!noData) {
                // Every day button is debounced, not only the one tapped, so a fast second tap on
                // another day is also held off.
                for (Button b : checkBox)
                    UiUtils.debounceClick(b);

                Button tempCheckBox = (Button) v;
                // check7 is Sunday and maps to index 0; check1 to check6 map to 1 to 6, matching
                // the checkBox list.
                if (locked) {
                    switch (tempCheckBox.getId()) {

                        case R.id.check1:
                            selectedIndex = 1;
                            break;
                        case R.id.check2:
                            selectedIndex = 2;
                            break;
                        case R.id.check3:
                            selectedIndex = 3;
                            break;
                        case R.id.check4:
                            selectedIndex = 4;
                            break;
                        case R.id.check5:
                            selectedIndex = 5;
                            break;
                        case R.id.check6:
                            selectedIndex = 6;
                            break;
                        case R.id.check7:
                            selectedIndex = 0;
                            break;
                        default:
                            return;
                    }
                    // Underlines only the chosen day and sends it as conf_A[1].
                    updateCheckBoxes(selectedIndex, true);
                    sendDayIndex(selectedIndex);

                } else if (editing) {
                    switch (tempCheckBox.getId()) {

                        case R.id.check1:
                            selectedIndex = 1;
                            break;
                        case R.id.check2:
                            selectedIndex = 2;
                            break;
                        case R.id.check3:
                            selectedIndex = 3;
                            break;
                        case R.id.check4:
                            selectedIndex = 4;
                            break;
                        case R.id.check5:
                            selectedIndex = 5;
                            break;
                        case R.id.check6:
                            selectedIndex = 6;
                            break;
                        case R.id.check7:
                            selectedIndex = 0;
                            break;
                        default:
                            return;
                    }

                    // Tapping the day already blinking does nothing; otherwise the blink moves and
                    // the new day is sent.
                    if (lastSelectedIndex != selectedIndex) {
                        stopBlink();
                        startBlink(v);
                        sendDayIndex(selectedIndex);
                        // Puts the screen back in the edit state, so the reply echoing this day
                        // can confirm it in updateUi.
                        state = 1;
                    }


                } else {
                    switch (tempCheckBox.getId()) {
                        case R.id.check1:
                            // Each case flips the button's selected state and copies it into
                            // daySelected; the bitmask of all seven is then sent as conf_A[2].
                            checkBox.get(1).setSelected(!checkBox.get(1).isSelected());
                            daySelected[1] = checkBox.get(1).isSelected();
                            break;
                        case R.id.check2:
                            checkBox.get(2).setSelected(!checkBox.get(2).isSelected());
                            daySelected[2] = checkBox.get(2).isSelected();
                            break;
                        case R.id.check3:
                            checkBox.get(3).setSelected(!checkBox.get(3).isSelected());
                            daySelected[3] = checkBox.get(3).isSelected();
                            break;
                        case R.id.check4:
                            checkBox.get(4).setSelected(!checkBox.get(4).isSelected());
                            daySelected[4] = checkBox.get(4).isSelected();
                            break;
                        case R.id.check5:
                            checkBox.get(5).setSelected(!checkBox.get(5).isSelected());
                            daySelected[5] = checkBox.get(5).isSelected();
                            break;
                        case R.id.check6:
                            checkBox.get(6).setSelected(!checkBox.get(6).isSelected());
                            daySelected[6] = checkBox.get(6).isSelected();
                            break;
                        case R.id.check7:
                            checkBox.get(0).setSelected(!checkBox.get(0).isSelected());
                            daySelected[0] = checkBox.get(0).isSelected();
                            break;
                        default:
                            return;
                    }
                    // 编码发送星期信息
                    sendSetpoint(encodeDays(daySelected));
                }
            }
        }
    };

    /**
     * Handles power and the two mode buttons; when unlocked with data, all three end by sending
     * conf_M and conf_A.
     */
    View.OnClickListener modeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (locked) {
                showLockedMessage();
            } else {
                if (!noData) {
                    switch (view.getId()) {
                        case R.id.buttonPower:
                            // Turning power back on restores the month or sun choice saved in
                            // monthMode; turning it off clears both buttons.
                            setPowerOn(!powerOn);

                            // 恢复正确的显示
                            if (powerOn) {
                                monthButton.setSelected(monthMode);
                                sunButton.setSelected(!monthMode);
                                cardSelector.setDrawStyle(monthMode ? 1 : 2);
                            } else {
                                monthButton.setSelected(false);
                                sunButton.setSelected(false);
                            }

                            try {
                                // Power goes into conf_A[0] as 1 or 0 before the send below.
                                confA.put(0, powerOn ? 1 : 0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;

                        case R.id.buttonMonth:
                            monthButton.setSelected(true);
                            sunButton.setSelected(false);
                            // Draw style 1 pairs with month mode and style 2 with sun mode, the
                            // same pairing updateUi uses.
                            cardSelector.setDrawStyle(1);
                            monthMode = true;
                            break;

                        case R.id.buttonSun:
                            sunButton.setSelected(true);
                            monthButton.setSelected(false);
                            cardSelector.setDrawStyle(2);
                            monthMode = false;
                            break;
                    }

                    // 把所有的控件设置正确的状态
                    if (!locked) {
                        // With power off the mode buttons and card selector are disabled, so only
                        // the power button can change anything.
                        monthButton.setEnabled(powerOn);
                        sunButton.setEnabled(powerOn);
                        cardSelector.setOpen(powerOn);

                        // The send happens for every one of the three buttons, including mode
                        // changes that touch only local fields.
                        sendMonthConfig();
                    }
                }
            }
        }
    };

    /**
     * 锁定按钮的点击事件监听
     */
    View.OnClickListener lockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Like day taps, the lock button does nothing until a config has arrived.
            if (!noData) {
                setLocked(!locked);

                // Passing false removes the underline from every day.
                updateCheckBoxes(selectedIndex, false);

                // Each lock change sends today's index back as conf_A[1], dropping any day picked
                // for viewing.
                sendTodayIndex();

                if (locked) {
                    showLockedMessage();
                    // Locking ends any edit, stopping the blink, and resets state to 0 so the next
                    // config is applied.
                    setEditing(false);
                    state = 0;
                } else {
                    SnackbarHelper.showMessage(getActivity(), getString(R.string.text_thermostat_socket_open_lock_msg));
                }
            }
        }
    };

    /**
     * 设置按钮的点击事件监听
     */
    View.OnClickListener setClickListener = new View.OnClickListener() {
        // Starts or ends an edit of the selected day; it needs the screen unlocked and a day
        // chosen.
        @Override
        public void onClick(View view) {
            if (locked) {
                showLockedMessage();
            } else {
                // selectedIndex stays -1 until a day is picked or a config sets it, and the edit
                // needs a day to blink.
                if (selectedIndex != -1) {
                    setEditing(!editing);
                    if (editing) {
                        state = 1;
                    } else {
                        state = 0;
                        // Ending an edit sends today's index back to the device in place of the
                        // edited day.
                        sendTodayIndex();
                    }
                }
            }
        }
    };

    /**
     * Receives config pushed under the action registered in initViews, as a JSON string in the
     * "data" extra.
     */
    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            // An empty string is skipped here, so it never reaches updateUi to set noData.
            if (data.length() != 0) {
                try {
                    JSONObject configData = new JSONObject(intent.getStringExtra("data"));
                    updateUi(configData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 刷新界面
     *
     * @param data 传入 Device Config 数据
     */
    public void updateUi(JSONObject data) {


        // After an edit is confirmed (state 2) every incoming config is dropped until the lock,
        // set button or a sub-page return changes state.
        if (state != 2) {
            // An empty object marks noData and returns before the stored config or any view
            // changes.
            if (data.length() == 0) {
                noData = true;
                return;
            } else {
                noData = false;
            }

            // 备份原始数据
            config = data;

            // Without conf_A only the alarm part below is applied.
            if (data.has("conf_A")) {
                confA = data.optJSONArray("conf_A");
                // conf_M is read from the same config; sendMonthConfig later writes into it.
                confM = data.optJSONArray("conf_M");

                // 初始化开关状态
                setPowerOn(confA.optInt(0) == 1);

                // 上次选中效果
                selectedIndex = confA.optInt(1);
                // In an edit, a reply whose conf_A[1] equals the blinking day confirms it; this
                // call still finishes, and later ones are dropped.
                if (state == 1) {
                    if (lastSelectedIndex == selectedIndex) {
                        state = 2;
                    }
                }


                // Enabling the mode buttons only when unlocked keeps them inactive on a locked
                // screen even with power on.
                if (powerOn) {
                    if (!locked) {
                        monthButton.setEnabled(true);
                        sunButton.setEnabled(true);
                    }

                    monthButton.setSelected(monthMode);
                    sunButton.setSelected(!monthMode);

                    // 根据月/日模式设置绘制样式
                    cardSelector.setDrawStyle((monthButton.isSelected()) ? 1 : 2);

                    // 色块开始刷新
                    cardSelector.setOpen(true);

                    // conf_A 5 to 8 are the four card bitmasks that encodeCards spreads over 48
                    // slots.
                    int[] cards = new int[4];

                    cards[0] = confA.optInt(5);
                    cards[1] = confA.optInt(6);
                    cards[2] = confA.optInt(7);
                    cards[3] = confA.optInt(8);

                    cardSelector.setNumberCard(encodeCards(cards));
                } else {
                    if (!locked) {
                        monthButton.setEnabled(false);
                        sunButton.setEnabled(false);
                    }
                    monthButton.setSelected(false);
                    sunButton.setSelected(false);

                    // 色块停止刷新
                    cardSelector.setOpen(false);

                    // With power off, the underline on the last blinking day is removed.
                    if (lastSelectedIndex != -1) {
                        // 关掉下划线
                        checkBox.get(lastSelectedIndex).getPaint().setFlags(0);
                    }
                }


                // conf_A[2] is the weekly bitmask; for example 3 selects Sunday and Monday.
                int dayConf = confA.optInt(2);

                // Replaces daySelected, so any unsent local toggle is lost.
                daySelected = decodeDays(dayConf);

                monthText.setText(getString(R.string.unit_temp, confA.optInt(3)));
                sunText.setText(getString(R.string.unit_temp, confA.optInt(4)));

                // Loops over checkBox, so daySelected needs its seven entries in the same
                // Sunday-first order.
                for (int i = 0; i < checkBox.size(); i++) {
                    checkBox.get(i).setSelected(daySelected[i]);
                }
                // temp_o is optional; without it the reading shown keeps its last text.
                if (data.has("temp_o")) {
                    tempText.setText(getString(R.string.unit_temp, data.optInt("temp_o")));
                }
            }
            // 告警

            if (data.has("h_s")) {
                // Any non-zero h_s shows the alarm image; 0 hides it while keeping its layout
                // space.
                alarmState = data.optInt("h_s");
                if (alarmState != 0) {
                    alarmImage.setVisibility(View.VISIBLE);
                } else {
                    alarmImage.setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    /******************************************************************************
     * 功能设置性函数,用于增加重用性,防止写过多的修改代码
     ******************************************************************************/

    private void setEditing(boolean editing) {
        // 设置按钮状态
        setButton.setSelected(editing);
        // setEditing(true) needs selectedIndex in 0 to 6, since it picks the button to blink from
        // checkBox.
        this.editing = editing;

        // 控制所有控件状态
        setControlsEnabled(this.editing);

        // 文字闪烁效果
        if (editing) {
            startBlink(checkBox.get(selectedIndex));
        } else {
            stopBlink();
        }
    }

    private void setLocked(boolean locked) {
        // 设置按钮状态
        lockButton.setSelected(locked);

        this.locked = locked;
    }

    private void setPowerOn(boolean powerOn) {
        // 设置按钮状态
        powerButton.setSelected(powerOn);

        this.powerOn = powerOn;
    }

    /**
     * 设置所有相关控件,使其保持一致
     *
     * @param enabled boolean型状态
     */
    private void setControlsEnabled(boolean enabled) {
        // Only focus is toggled on the card selector here; whether it is open is set by power
        // elsewhere.
        sunButton.setEnabled(enabled);
        monthButton.setEnabled(enabled);
        cardSelector.setFocusable(enabled);
    }


    /********************************************************************************
     * Json 数据互操作性函数
     ********************************************************************************/

    private int getTodayIndex() {
        // Calendar counts Sunday as 1, so subtracting 1 gives the checkBox index; for example
        // Wednesday, 4, becomes 3.
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * 发送星期设置的 Json 数据.
     *
     * @param setpoint 编码后的星期数据
     */
    private void sendSetpoint(int setpoint) {
        // The weekly bitmask goes into conf_A[2].
        sendConfigItem(2, setpoint);
    }


    /**
     * 发送天数 Json 数据.
     *
     * @param day 天数
     */
    private void sendDayIndex(int day) {
        // The day goes into conf_A[1].
        sendConfigItem(1, day);
    }

    /**
     * 发送当前天数 Json 数据
     */
    private void sendTodayIndex() {
        sendConfigItem(1, getTodayIndex());
    }

    /**
     * 设置配置中指定项目 Json 数据
     *
     * @param index config中的index
     * @param data  设置项目数据
     */
    private void sendConfigItem(int index, int data) {
        // Before any config with conf_A has arrived this sends nothing.
        if (confA != null) {
            try {
                // The change stays in confA after the send, and every later send carries it.
                confA.put(index, data);

                JSONObject tempSend = new JSONObject();
                tempSend.put("conf_A", confA);

                deviceActivity.sendSetRequest(tempSend);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送温度 Json 数据
     *
     * @param tempData 包含高低温的数组
     */
    private void sendTimeSettings(int[] tempData) {
        // The two temperatures from the setting page go into conf_A[3] and conf_A[4] of the stored
        // config's array.
        if (confA != null) {
            JSONObject tempSend = new JSONObject();
            JSONArray tempConfA = config.optJSONArray("conf_A");
            try {
                tempConfA.put(3, tempData[0]);
                tempConfA.put(4, tempData[1]);
                tempSend.put("conf_A", tempConfA);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The request is sent even when a put above failed, carrying whatever tempSend holds.
            deviceActivity.sendSetRequest(tempSend);
        }
    }


    /**
     * 发送关闭告警的 Json 数据
     */
    private void sendAlarmOff() {
        // Sends only the h_s key, outside conf_A.
        JSONObject msg = new JSONObject();
        try {
            msg.put("h_s", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        deviceActivity.sendSetRequest(msg);
    }

    /**
     * 选择月或者日模式的 Json 数据
     */
    private void sendMonthConfig() {
        // With power on, conf_M[0] is set to 0 before conf_M and conf_A are sent together in one
        // request.
        try {
            if (powerOn) {
                confM.put(0, 0);
            }
            JSONObject tempSend = new JSONObject();
            tempSend.put("conf_M", confM);
            tempSend.put("conf_A", confA);
            deviceActivity.sendSetRequest(tempSend);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /********************************************************************************
     * 美化函数,不属于核心功能,不过没有的话,妈蛋太简陋
     ********************************************************************************/

    /**
     * 将选中状态的设置为下划线,防止用户操作迷失
     * 非法状态默认全设为无下划线,包括选中-1
     *
     * @param selectedIndex 选中 checkBox 的序号
     * @param flag          激活还是非激活的状态
     */
    private void updateCheckBoxes(int selectedIndex, boolean flag) {
        // Applies the underline paint flag only when flag is true and the index matches; any other
        // index, -1 included, clears every button.
        for (int i = 0; i < checkBox.size(); i++) {
            String tempText = checkBox.get(i).getText().toString();
            if (selectedIndex == i && flag) {
                checkBox.get(i).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                // The text is set again to its current value so the button redraws with the new
                // paint flags.
                checkBox.get(i).setText(tempText);
            } else {
                checkBox.get(i).getPaint().setFlags(0);
                checkBox.get(i).setText(tempText);
            }
        }
    }

    /**
     * 动态闪烁效果
     *
     * @param object 闪烁的对象
     */
    private void startBlink(View object) {
        // Nothing blinks when no day is selected.
        if (selectedIndex != -1) {
            // Alpha runs from 0 to 1 over 800 ms and back without end, until stopBlink ends it.
            animator = ObjectAnimator.ofFloat(object, "alpha", 0f, 1f).setDuration(800);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.start();

            // Records the blinking day; updateUi and stopBlink rely on this value.
            if (lastSelectedIndex != selectedIndex) {
                lastSelectedIndex = selectedIndex;
            }
        }
    }

    /**
     * Ending the animator leaves alpha where it stopped, so the last blinking button is set back
     * to fully opaque.
     */
    private void stopBlink() {
        if (animator != null) {
            if (animator.isRunning()) {
                animator.end();
            }
            if (lastSelectedIndex != -1) {
                checkBox.get(lastSelectedIndex).setAlpha(1);
            }
        }
    }

    /**
     * 在用户有非法操作的时候弹出提示框,提示锁定
     */
    private void showLockedMessage() {
        SnackbarHelper.showMessage(getActivity(), getString(R.string.text_thermostat_socket_lock_msg));
    }
    /**
     * 编码星期的数据,用于发送设置消息
     *
     * @param data boolean型的数据,长度必须为7,代表七天
     * @return int型的数据
     */
    private int encodeDays(boolean[] data) {
        // Bit i is set for each true entry; for example Sunday, Tuesday and Saturday give 1 + 4 +
        // 64 = 69.
        int temp = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i]) {
                temp += (0x01) << i;
            }
        }
        return temp;
    }


    /**
     * 解码星期的数据,用于接收配置数据
     *
     * @param days int型的数据
     * @return boolean型的数据,长度为7,代表七天
     */
    private boolean[] decodeDays(int days) {
        // Reads only the low seven bits; for example 69 gives true at 0, 2 and 6.
        boolean[] result = new boolean[7];

        for (int i = 0; i < result.length; i++) {
            if (((0x01 << i) & days) != 0) {
                result[i] = true;
            }
        }
        return result;
    }


    /**
     * 转换成boolean型,用于内部函数使用,重要
     *
     * @param num int型数字
     * @return boolean型数组
     */
    private boolean[] toBooleanBits(int num) {
        // Collects bits lowest first and stops after the highest set bit, so 6 gives false, true,
        // true; zero or a negative number gives an empty array.
        int count = 0;
        ArrayList<Boolean> data = new ArrayList<>();

        // The loop ends once num reaches 0, so no trailing false entries are added.
        while (num > 0) {
            data.add(count++, num % 2 == 1);
            num = num >> 1;
        }

        boolean[] result = new boolean[data.size()];

        for (int i = 0; i < data.size(); i++) {
            result[i] = data.get(i);
        }

        return result;
    }

    /**
     * 解码色块数据,用于接收配置数据
     *
     * @param cards 从配置接收的无规则数组
     * @return int型数组
     */

    private int[] encodeCards(int[] cards) {
        // Spreads the four bitmasks over 48 slots: bits of the first set slots 0 to 23 to 2, the
        // second sets slots 24 to 47 to 2, then the third and fourth set the same halves to 1.
        int[] lastColors = new int[48];
        for (int m = 0; m < cards.length; m++) {
            boolean[] colors = toBooleanBits(cards[m]);

            if (m == 0) {
                for (int i = 0; i < colors.length; i++) {
                    if (colors.length < 48) {
                        if (colors[i]) {
                            lastColors[i] = 2;
                        }
                    }
                }
            }
            if (m == 1) {
                for (int i = 0; i < colors.length; i++) {
                    if (colors.length < 48) {
                        if (colors[i]) {
                            lastColors[i + 24] = 2;
                        }
                    }
                }
            }


            // The third and fourth passes run after the first two, so a bit set in both ints
            // leaves 1; for example the first int 1 and the third int 1 give slot 0 the value 1.
            if (m == 2) {
                for (int i = 0; i < colors.length; i++) {
                    if (colors.length < 48) {
                        if (colors[i]) {
                            lastColors[i] = 1;
                        }
                    }
                }
            }

            if (m == 3) {
                for (int i = 0; i < colors.length; i++) {
                    if (colors.length < 48) {
                        if (colors[i]) {
                            lastColors[i + 24] = 1;
                        }
                    }
                }
            }
        }
        return lastColors;
    }

    /**
     * 编码色块数据,用于发送配置数据
     *
     * @param colors 要编码的数据
     * @return 可用数据
     */
    private int[] decodeCards(int[] colors) {
        // Reverses encodeCards: a 2 in slot i sets bit i of the first or second int, a 1 sets it
        // in the third or fourth, and any other value adds nothing.
        int[] lastCards = new int[4];

        for (int i = 0; i < colors.length; i++) {
            // Slots below 24 go to the first and third ints; later slots shift down by 24, so slot
            // 30 becomes bit 6 of the second or fourth int.
            if (i < 24) {

                if (colors[i] == 2) {
                    lastCards[0] = lastCards[0] + (0x01 << i);
                }

                if (colors[i] == 1) {
                    lastCards[2] = lastCards[2] + (0x01 << i);
                }
            } else {

                if (colors[i] == 2) {
                    lastCards[1] = lastCards[1] + (0x01 << (i - 24));
                }

                if (colors[i] == 1) {
                    lastCards[3] = lastCards[3] + (0x01 << (i - 24));
                }
            }
        }

        return lastCards;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initViews.
        getActivity().unregisterReceiver(dataReceiver);
        // An edit's endless blink ends with the screen.
        stopBlink();
    }
}
