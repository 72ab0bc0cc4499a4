/*
 * Drives a Bluetooth LE colour lamp from one screen. Startup binds the views, wires the listeners,
 * binds BluetoothLeService, registers a receiver for its GATT broadcasts and shows a connecting
 * dialog. Once services are discovered, three characteristics are taken from one GATT service, and
 * startSyncSequence reads back colour, time and three clock slots. The colour picker, the two
 * sliders and the power button turn their state into a colour payload; a 300 ms poll alternates
 * resending and reading it until the lamp echoes it. The clock button opens a settings screen, and
 * its result is written slot by slot by writeClockList. Reads are matched to their replies only
 * through the shared dataType field, which handleReceivedBytes consults when data arrives.
 */
package com.fenmedex.app;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.util.UiUtils;
import com.fenmedex.app.service.BluetoothLeService;
import com.fenmedex.app.widget.ColorPickView;
import com.fenmedex.app.widget.SnackbarHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Keeps the lamp's three characteristics, the byte buffers written to and read back from them, and
 * the slider and picker state that sendColor turns into a colour payload.
 */
@SuppressLint("NewApi")
public class ActivityColorLamp extends com.fenmedex.app.component.BaseActivity {

    /**
     * Only a discovered service with this UUID is searched for the three characteristics below;
     * see displayGattServices.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
    /**
     * Receives the blue, green, red payload built by sendColor and the all-zero payload from the
     * power button.
     */
    public static final UUID COLOR_CHAR_UUID = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");
    public static final UUID TIME_CHAR_UUID = UUID.fromString("0000ffb3-0000-1000-8000-00805f9b34fb");
    public static final UUID CLOCK_CHAR_UUID = UUID.fromString("0000ffb4-0000-1000-8000-00805f9b34fb");
    private final static String LOG_TAG = ActivityColorLamp.class.getSimpleName();
    private String deviceName;
    private String deviceAddress;

    /**
     * colors[0] is the picked colour and starts black; colors[1] stays white. Together they form
     * the gradient behind the saturation bar, and colors[0] is what the sliders and the poll
     * resend.
     */
    private int[] colors = new int[2];
    /**
     * Set and cleared only by the CONNECTED and DISCONNECTED broadcasts; onResume reconnects only
     * while it is false.
     */
    private boolean connected = false;

    private RelativeLayout lampLayout;

    private ProgressDialog progressDialog;
    private BluetoothLeService bleService;
    /**
     * All three stay null until displayGattServices finds the service, which is why the colour
     * writes check for null first.
     */
    private BluetoothGattCharacteristic colorCharacteristic = null;
    private BluetoothGattCharacteristic timeCharacteristic = null;
    private BluetoothGattCharacteristic clockCharacteristic = null;

    /**
     * Bytes 0 to 2 are filled by sendColor in blue, green, red order, and byte 3 is left as it is.
     * A reply read while dataType is 0 replaces the whole array, and every reply is compared
     * against it to end polling.
     */
    private byte[] colorValue = new byte[]{0, 0, 0, 0};
    /**
     * syncTime fills bytes 0 to 7 and onActivityResult copies bytes 8 and 9 from the settings
     * result. The array is passed to the settings screen and written first by writeClockList.
     */
    private byte[] timeValue = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Three clock slot payloads. initData seeds them, replies to clock reads replace them, and
     * settings results whose first byte is 0x01 replace them.
     */
    private byte[][] clockValues = new byte[3][];

    /**
     * Divided by 255 in scaleBrightness, so the starting value of 255 leaves colours at full
     * brightness.
     */
    private int lightValue = 255;
    /**
     * A value of 0 leaves the colour unchanged in applySaturation, so the lamp starts unsaturated.
     */
    private int saturationValue = 0;
    /**
     * Tells handleReceivedBytes which buffer the next reply belongs to. startSyncSequence and
     * writeClockList set it as each read goes out; colour polls set 5, which no buffer takes.
     */
    private int dataType = 0;
    /**
     * Mirrors whether setPolling last started or stopped the pollRunnable chain; the listeners
     * read it to avoid restarting a running chain.
     */
    private boolean polling = false;         //是否轮询

    private GradientDrawable colorGradient;
    private Handler handler;
    private Button powerButton;
    private Button clockButton;
    private ColorPickView colorPicker;
    private SeekBar saturationBar;
    private SeekBar lightBar;
    private TextView startTimeView;
    private TextView endTimeView;
    /**
     * Flipped on each poll tick, so resends and reads alternate.
     */
    private boolean sleepPhase = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bindViews must run first, because initListeners and initData (through initGradient) use
        // the view fields it fills.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_lamp);
        bindViews();
        initListeners();
        initData();
        initToolbar();
        Log.d(LOG_TAG, "onCreate: byteToString=" + Integer.toBinaryString(0x7f));


    }

    private void initToolbar() {
        UiUtils.setStatusBarColor(this, 0);
        Toolbar toolbar = findViewById(R.id.tb);
        // An assert is checked only when assertions are enabled; otherwise a missing toolbar would
        // only surface at the setTitle call.
        assert toolbar != null;
        toolbar.setTitle(R.string.title_bluetooth_led);
        setSupportActionBar(toolbar);
    }

    /**
     * Prepares the buffers, the gradient, the service binding and the receiver. It must run after
     * bindViews, because it sets the buttons' selected state and the saturation bar's drawable.
     */
    private void initData() {

        // Each seed payload has 0x02 in byte 0 and its slot number 0, 1 or 2 in byte 1, which
        // later lets a clock reply name its own slot.
        clockValues[0] = new byte[]{0x02, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        clockValues[1] = new byte[]{0x02, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        clockValues[2] = new byte[]{0x02, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        initGradient();
        final Intent intent = getIntent();
        // The address read here is what every connect call uses, from onServiceConnected, onResume
        // and reconnect.
        deviceAddress = intent.getStringExtra("DEVICE_ADDRESS");
        deviceName = intent.getStringExtra("DEVICE_NAME");
        Intent serviceIntent = new Intent(this, BluetoothLeService.class);
        // Binding is asynchronous, so bleService stays null until onServiceConnected; hence the
        // null checks in the poll and timer code.
        this.bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
        // Registered here and unregistered in onDestroy, so the two calls stay paired across the
        // activity's life.
        registerReceiver(gattReceiver, buildGattFilter());

        // sendColor writes only while the power button is selected, so starting it selected lets
        // the first slider or picker change reach the lamp.
        powerButton.setSelected(true);
        clockButton.setSelected(true);
        // Created on the main thread, so pollRunnable and the listeners that reschedule it all run
        // on the main looper.
        handler = new Handler();
        // The dialog is cancelled by the CONNECTED broadcast or dismissed in onDestroy.
        showConnectingDialog();


    }

    /**
     * Builds the saturation bar's track as a gradient from colors[0] to colors[1], black to white
     * at first; the picker listener later recolours the same drawable.
     */
    private void initGradient() {
        colors[0] = 0xff000000;
        colors[1] = 0xffffffff;
        colorGradient = new GradientDrawable();
        colorGradient.setColors(colors);
        colorGradient.setOrientation(GradientDrawable.Orientation.BL_TR);
        colorGradient.setCornerRadius(100f);
        saturationBar.setProgressDrawable(colorGradient);
    }

    private void initListeners() {
        colorPicker.setOnColorChangedListener(colorPickListener);
        lightBar.setOnSeekBarChangeListener(seekBarListener);
        saturationBar.setOnSeekBarChangeListener(seekBarListener);
        powerButton.setOnClickListener(powerClickListener);
        clockButton.setOnClickListener(clockClickListener);
    }

    /**
     * Runs every 300 ms once posted. On one tick it resends the current colour; on the next it
     * reads the colour characteristic with dataType 5, which handleReceivedBytes stores nowhere.
     * If that reply equals colorValue, handleReceivedBytes stops polling. Example:
     * setPolling(true) starts the chain; the read goes out at 300 ms, the resend at 600 ms and the
     * next read at 900 ms.
     */
    Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (sleepPhase) {
                Log.d(LOG_TAG, "run: befor sleep");
                sendColor(colors[0], lightValue, saturationValue);

            } else {
                Log.d(LOG_TAG, "run: after sleep");
                if (bleService != null) {
                    dataType = 5;
                    bleService.readCharacteristic(colorCharacteristic);
                } else {
                    // Without a service the chain ends here, because the repost below is skipped.
                    return;
                }
            }
            // The phase flips only after a resend or an issued read, so the two always alternate.
            sleepPhase = !sleepPhase;
            handler.postDelayed(this, 300);
        }
    };

    /**
     * Shared by both sliders and told apart by view id. Every progress change, including changes
     * not made by the user, stores the value, pushes the poll back to 300 ms from now and sends
     * the colour.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.seekBarLight:
                    lightValue = progress;
                    setPolling(true);
                    sendColor(colors[0], lightValue, saturationValue);
                    break;
                case R.id.seekBarSaturation:
                    saturationValue = progress;
                    setPolling(true);
                    sendColor(colors[0], lightValue, saturationValue);
                    break;
            }
            // Only reached with polling already true for the two known bars; it covers any other
            // bar given this listener.
            if (!polling) {
                setPolling(true);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {


        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * While dragging, the picked colour becomes the gradient's start so the saturation bar
     * previews it, and it is sent at once. Unlike the sliders, polling is started only if not
     * already running, so continuous dragging does not keep delaying the poll.
     */
    ColorPickView.OnColorChangedListener colorPickListener = new ColorPickView.OnColorChangedListener() {
        @Override
        public void onColorChanging(int color) {
            colors[0] = color;
            colorGradient.setColors(colors);
            saturationBar.setProgressDrawable(colorGradient);
            sendColor(color, lightValue, saturationValue);
            if (!polling) {
                setPolling(true);
            }
        }

        @Override
        public void onColorPicked(int color) {
            // The final colour is sent once more without changing colors[0] or the polling state.
            sendColor(color, lightValue, saturationValue);
            Log.d(LOG_TAG, "onColorStop: color=" + color);

        }
    };

    View.OnClickListener powerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button's selected state is the power state, and sendColor checks it.
            v.setSelected(!v.isSelected());

            if (!v.isSelected()) {
                // Switching off writes four zero bytes directly, because sendColor would skip the
                // write once the button is unselected.
                colorValue[0] = 0;
                colorValue[1] = 0;
                colorValue[2] = 0;
                colorValue[3] = 0;
                if (colorCharacteristic != null) {
                    colorCharacteristic.setValue(colorValue);
                    bleService.writeCharacteristic(colorCharacteristic);
                }
            } else {
                // Black passed through sendColor gives all-zero bytes, so when no colour was ever
                // picked, switching on sends white instead.
                if(colors[0] == 0xff000000){
                    sendColor(colors[1],lightValue,saturationValue);
                }else {
                    sendColor(colors[0], lightValue, saturationValue);
                }
            }
            // Polling runs while the lamp is on and is cancelled when it is switched off.
            setPolling(v.isSelected());
        }
    };

    /**
     * Hands the time buffer and the three slot payloads to the settings screen under request code
     * 18; the result comes back in onActivityResult.
     */
    View.OnClickListener clockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(ActivityColorLamp.this, ActivityColorLampSettingClock.class);
            intent.putExtra("setting_clock0", timeValue);
            intent.putExtra("setting_clock1", clockValues[0]);
            intent.putExtra("setting_clock2", clockValues[1]);
            intent.putExtra("setting_clock3", clockValues[2]);
            startActivityForResult(intent, 18);


        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 18 && resultCode == 18) {
            ArrayList<byte[]> list = new ArrayList<>();
            final byte[] value0 = data.getByteArrayExtra("clock0");
            final byte[] value1 = data.getByteArrayExtra("clock1");
            final byte[] value2 = data.getByteArrayExtra("clock2");
            final byte[] value3 = data.getByteArrayExtra("clock3");

            // Only bytes 8 and 9 are taken from the result; syncTime then refills bytes 0 to 7
            // with the current local time, so the device gets the present time plus these two
            // settings.
            timeValue[8] = value0[8];
            timeValue[9] = value0[9];
            syncTime();
            Log.d(LOG_TAG, "onActivityResult: value0=" + bytesToString(timeValue));
            // Position 0 of the list only reserves the time step: writeClockList writes timeValue
            // at index 0, never clocks.get(0).
            list.add(value0);
            if (value1 != null) {
                // A returned slot is kept locally only when its first byte is 0x01, but it is
                // added to the write list either way.
                if (value1[0] == 0x01) {
                    clockValues[0] = value1;
                }
                Log.d(LOG_TAG, "onActivityResult: value1=" + bytesToString(value1));
                list.add(value1);
            }
            if (value2 != null) {
                if (value2[0] == 0x01) {
                    clockValues[1] = value2;
                }
                Log.d(LOG_TAG, "onActivityResult: value2=" + bytesToString(value2));
                list.add(value2);
            }
            if (value3 != null) {
                if (value3[0] == 0x01) {
                    clockValues[2] = value3;
                }
                Log.d(LOG_TAG, "onActivityResult: value3=" + bytesToString(value3));
                list.add(value3);
            }
            // The list holds 1 to 4 entries, and writeClockList stops once every entry has been
            // written and read back.
            writeClockList(list);


        }
    }

    /**
     * Does nothing but log unless both the time and clock characteristics exist. A timer fires
     * after 10 ms and then every 300 ms, and each entry takes two ticks: a write, then a
     * read-back. With four entries, ticks 1 and 2 handle the time (dataType 1) and ticks 3 to 8
     * handle the three slots (dataType 4), so the timer is cancelled on tick 8.
     */
    private void writeClockList(final ArrayList<byte[]> clocks) {
        if (timeCharacteristic == null) {
            Log.d(LOG_TAG, "sendClockData: timeCharacteristic is null");
        } else if (clockCharacteristic == null) {
            Log.d(LOG_TAG, "sendClockData: clockCharacteristic is null");

        } else {
            // java.util.Timer runs its tasks on its own thread, so these writes and the dataType
            // updates happen off the main thread.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                boolean writing = false;
                int index = 0;
                @Override
                public void run() {
                    // The screen is gone: no service to write through.
                    if (bleService == null) {
                        timer.cancel();
                        return;
                    }

                    if (index == 0) {
                        if (!writing) {
                            timeCharacteristic.setValue(timeValue);
                            bleService.writeCharacteristic(timeCharacteristic);
                            Log.d(LOG_TAG, "run: write time");
                            writing = true;
                        } else {
                            dataType = 1;
                            bleService.readCharacteristic(timeCharacteristic);
                            Log.d(LOG_TAG, "run: read time");
                            writing = false;
                            index++;
                        }
                    } else {
                        if (!writing) {
                            clockCharacteristic.setValue(clocks.get(index));
                            bleService.writeCharacteristic(clockCharacteristic);
                            Log.d(LOG_TAG, "run: write clock");
                            writing = true;
                        } else {
                            dataType = 4;
                            bleService.readCharacteristic(clockCharacteristic);
                            Log.d(LOG_TAG, "run: read clock");
                            writing = false;
                            index++;
                        }
                    }
                    Log.d(LOG_TAG, "run: k2=" + index);
                    // index rises only after a read-back, so the timer is cancelled only after the
                    // last entry's read has been issued.
                    if (index == clocks.size()) {
                        timer.cancel();
                    }
                }
            }, 10, 300);
        }
    }

    /**
     * Joins the signed byte values with a tab after each one, for logging; {1, -1} becomes
     * "1\t-1\t".
     */
    private String bytesToString(byte[] value0) {
        String usedValue = "";
        for (int k = 0; k < value0.length; k++) {
            usedValue += value0[k] + "\t";
        }
        return usedValue;
    }

    /**
     * Fills bytes 0 to 7 of timeValue from the local calendar but sends nothing; writeClockList
     * writes the buffer later. Byte 0 is set to 0x07, the month is turned from 0-based to 1-based,
     * and DAY_OF_WEEK minus 1 gives 0 for Sunday up to 6 for Saturday.
     */
    private void syncTime() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int date = calendar.get(Calendar.DATE);
        int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        Log.d(LOG_TAG, "setSynchronizationTime: week=" + week);
        timeValue[0] = 0x07;
        // The cast keeps the low 8 bits, so a difference above 127 is stored as a negative byte;
        // 200 would become -56.
        timeValue[1] = (byte) (year - 1792);
        timeValue[2] = (byte) (month + 1);
        timeValue[3] = (byte) date;
        timeValue[4] = (byte) hour;
        timeValue[5] = (byte) minute;
        timeValue[6] = (byte) second;
        timeValue[7] = (byte) week;

        // The buffer is filled even without a characteristic; only this log marks that it cannot
        // be written yet.
        if (timeCharacteristic == null) {
            Log.d(LOG_TAG, "setSynchronizationTime: timeCharacteristic is null");
        }

    }
    /**
     * 发送颜色值
     *
     * @param color      the 颜色值
     * @param brightness the 亮度
     */
    private void sendColor(int color, int brightness, int saturation) {
        // Nothing happens while power is off. Saturation is applied before brightness. Example:
        // pure red with saturation 51 and brightness 51 (both factors 0.2) first becomes r=255,
        // g=51, b=51, then r=51, g=10, b=10 after truncation, and is written as bytes 10, 10, 51.
        if (powerButton.isSelected()) {
            /**
             * 获取随着饱和度变化后的颜色、根据饱和度设置颜色
             */
            int newColor = applySaturation(color, saturation);

            /**
             * 获取随着亮度变化后的颜色、根据亮度设置颜色
             */
            newColor = scaleBrightness(newColor, brightness);

            // Channel values 0 to 255 are cast to byte, so values above 127 go out as negative
            // bytes with the same bit pattern.
            byte r = (byte) Color.red(newColor);
            byte g = (byte) Color.green(newColor);
            byte b = (byte) Color.blue(newColor);

            colorValue[0] = b;
            colorValue[1] = g;
            colorValue[2] = r;

            // Before discovery, or after the service is gone, the payload is only stored in
            // colorValue and not sent.
            if (colorCharacteristic != null && bleService != null) {
                colorCharacteristic.setValue(colorValue);
                bleService.writeCharacteristic(colorCharacteristic);
            }
        }
    }

    /**
     * 通过饱和度设置颜色
     *
     * @param color      颜色值
     * @param saturation 饱和度
     * @return 颜色值
     */
    private int applySaturation(int color, int saturation) {
        // Moves each channel towards 255 by the fraction saturation/255: 0 keeps the colour and
        // 255 gives white. For example, a green channel of 0 with saturation 51 becomes (int)(255
        // * 0.2) = 51; truncation always rounds down.
        float v = (saturation * 1.0f) / (255.0f);

        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        r = r + (int) (((float) (255 - Color.red(color))) * v);
        g = g + (int) (((float) (255 - Color.green(color))) * v);
        b = b + (int) (((float) (255 - Color.blue(color))) * v);

        Log.d(LOG_TAG, "setColorSaturation: r=" + r + "\tg=" + g + "\tb=" + b + "\tcolor.r=" + Color.red(color) + "\tcolor.g=" + Color.green(color) + "\tcolor.b=" + Color.blue(color));
        return Color.rgb(r, g, b);
    }

    /**
     * 设置亮度
     *
     * @param color      颜色
     * @param brightness 亮度值
     * @return 颜色值
     */
    private int scaleBrightness(int color, int brightness) {
        // Multiplies each channel by brightness/255: 0 gives black and 255 keeps the colour. For
        // example, a channel of 51 at brightness 51 becomes (int)(10.2) = 10.
        float v = (brightness * 1.0f) / (255.0f);

        int r = (int) (Color.red(color) * v);
        int g = (int) (Color.green(color) * v);
        int b = (int) (Color.blue(color) * v);

        return Color.rgb(r, g, b);
    }

    /**
     * 关联控件
     */
    private void bindViews() {
        lampLayout = findViewById(R.id.relativeColorLamp);
        colorPicker = findViewById(R.id.color_picker);
        saturationBar = findViewById(R.id.seekBarSaturation);
        lightBar = findViewById(R.id.seekBarLight);
        powerButton = findViewById(R.id.button_power);
        clockButton = findViewById(R.id.button_clock);
        startTimeView = findViewById(R.id.startTime);
        endTimeView = findViewById(R.id.endTime);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the service is usually not bound yet, so onServiceConnected makes
        // the first connect call; this branch covers later resumes while disconnected.
        if (bleService != null && !connected) {
            final boolean result = bleService.connect(deviceAddress);
            Log.d(LOG_TAG, "Connect request result=" + result);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Undoes the receiver and binding from initData. Clearing bleService makes both timer
        // tasks cancel themselves on their next tick, and ends the poll chain within two ticks at
        // its next read phase.
        super.onDestroy();
        unregisterReceiver(gattReceiver);
        unbindService(serviceConnection);
        bleService = null;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The binder is cast to the service's LocalBinder, so this connection works only with
            // the service bound in initData.
            bleService = ((BluetoothLeService.LocalBinder) service).getService();

            if (!bleService.initialize()) {
                Log.e(LOG_TAG, "Unable to initialize Bluetooth");
                // finish only schedules the close; the connect call below is still made.
                finish();
            }
            // The connect result arrives later as the CONNECTED or DISCONNECTED broadcast handled
            // by gattReceiver.
            bleService.connect(deviceAddress);


        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bleService = null;
        }
    };

    /**
     * 获得广播过滤器
     *
     * @return 广播过滤器
     */
    private static IntentFilter buildGattFilter() {
        // These four action strings must match the ones BluetoothLeService broadcasts, or
        // gattReceiver never runs.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fenmedex.app.service.ACTION_GATT_CONNECTED");       //已经连接
        intentFilter.addAction("com.fenmedex.app.service.ACTION_GATT_DISCONNECTED");    //未连接
        intentFilter.addAction("com.fenmedex.app.service.ACTION_GATT_SERVICES_DISCOVERED");  //gatt已经发现
        intentFilter.addAction("com.fenmedex.app.service.ACTION_DATA_AVAILABLE");    //有数据到达
        return intentFilter;
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread alongside the listeners
     * and pollRunnable. CONNECTED enables the layout and drops the dialog, DISCONNECTED disables
     * it and retries, discovery takes the characteristics, and data broadcasts are routed by
     * dataType.
     */
    private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String broadcastAction = intent.getAction();
            if ("com.fenmedex.app.service.ACTION_GATT_CONNECTED".equals(broadcastAction)) {
                connected = true;

                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog = null;
                }
                lampLayout.setEnabled(true);

            } else if ("com.fenmedex.app.service.ACTION_GATT_DISCONNECTED".equals(broadcastAction)) {
                connected = false;
                lampLayout.setEnabled(false);
                reconnect();

            } else if ("com.fenmedex.app.service.ACTION_GATT_SERVICES_DISCOVERED".equals(broadcastAction)) {

                // finish does not return, so displayGattServices still runs with the empty list
                // and takes its branch for missing characteristics.
                if (bleService.getSupportedGattServices().size() == 0) {
                    Log.e(LOG_TAG, "no device or device is error");
                    finish();
                }
                displayGattServices(bleService.getSupportedGattServices());

            } else if ("com.fenmedex.app.service.ACTION_DATA_AVAILABLE".equals(broadcastAction)) {
                final String data = intent.getStringExtra("com.fenmedex.app.service.EXTRA_DATA");
                logStringData(data);
                // handleReceivedBytes reads the array's length, so a data broadcast is expected to
                // carry this byte extra.
                final byte[] byteArrayData = intent.getByteArrayExtra("com.fenmedex.app.service.BYTE_ARRAY");
                handleReceivedBytes(byteArrayData);


            }
        }
    };
    /**
     * 重新连接
     */
    private void reconnect() {
        // k counts 3 down to 0, so connect is called at most four times, each with a snackbar. The
        // loop stops early once connected reads true.
        for (int k = 3; k >= 0; k--) {
            SnackbarHelper.showMessage(ActivityColorLamp.this, "连接断开，自动重新连接");
            bleService.connect(deviceAddress);
            if (connected) {
                break;
            }
        }
    }

    /**
     * 设置轮询
     *
     * @param enable 开启或关闭轮询
     */
    private void setPolling(boolean enable) {
        // Enabling (re)starts the one poll chain 300 ms from now. Disabling removes every queued
        // copy.
        polling = enable;
        if (!polling) {
            handler.removeCallbacks(pollRunnable);
        } else {
            handler.removeCallbacks(pollRunnable);
            handler.postDelayed(pollRunnable, 300);
        }
    }

    /**
     * 显示正在连接对话框
     */
    private void showConnectingDialog() {
        // The reference is kept so that the CONNECTED broadcast can cancel the dialog and
        // onDestroy can dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("设备正在连接...");
        progressDialog.setInverseBackgroundForced(false);
        progressDialog.show();
    }

    /**
     * 打印数据
     *
     * @param data the 数据
     */
    private void logStringData(String data) {
        Log.d(LOG_TAG, "displayData: this is a string data " + data);
    }

    /**
     * 处理接受到的数据
     */
    private void handleReceivedBytes(byte[] values) {
        // msg collects the bytes, separated by spaces, for the logs only.
        String msg = "";
        for (int k = 0, length = values.length; k < length; k++) {
            msg += " " + values[k];
        }
        // The reply is stored according to the dataType of the last read issued (by
        // startSyncSequence, writeClockList or the colour poll), not according to which
        // characteristic it came from.
        switch (dataType) {
            case 0:
                Log.d(LOG_TAG, "displayData: get colorValue from ColorLamp " + msg);
                // Cases 0 and 1 replace the buffer outright with the reply array, so the buffer's
                // length then follows the reply.
                colorValue = values;
                break;
            case 1:
                Log.d(LOG_TAG, "displayData: get timeValue from ColorLamp " + msg);
                timeValue = values;
                break;
            case 2:
                Log.d(LOG_TAG, "displayData: get clockValue1 from ColorLamp " + msg);
                clockValues[0] = values;
                break;
            case 3:
                Log.d(LOG_TAG, "displayData: get clockValue2 from ColorLamp " + msg);
                clockValues[1] = values;
                break;
            case 4:
                Log.d(LOG_TAG, "displayData: get clockValue3 from ColorLamp " + msg);
                // A first byte of 0x01 is taken as confirmation, and byte 1 selects which slot's
                // message to show.
                if (values[0] == 0x01) {
                    switch (values[1]) {
                        case 0:
                            Toast.makeText(this, "定时一设置成功！", Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            Toast.makeText(this, "定时二设置成功！", Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            Toast.makeText(this, "定时三设置成功！", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
                // A slot reply names its slot in byte 1.
                clockValues[values[1]] = values;
                break;
            default:
                Log.d(LOG_TAG, "displayData: null");
        }
        // Compares contents, not references. Example: after sendColor stored {10, 10, 51, 0}, a
        // poll reply with the same four bytes stops polling. For dataType 0, colorValue was just
        // set to this array, so polling is stopped too.
        if (Arrays.equals(values, colorValue)) {
            setPolling(false);
        }
    }


    /**
     * 显示所有支持的服务和特征
     *
     * @param gattServices 服务列表
     */
    private void displayGattServices(List<BluetoothGattService> gattServices) {
        // For a service with SERVICE_UUID it takes the three characteristics, enables
        // notifications on each and starts the read-back sequence. It then finishes the screen if
        // any characteristic is missing, or if the link dropped meanwhile.
        for (BluetoothGattService gattService : gattServices) {
            if (gattService.getUuid().equals(SERVICE_UUID)) {
                Log.d(LOG_TAG, "displayGattServices: get service success;");
                colorCharacteristic = gattService.getCharacteristic(COLOR_CHAR_UUID);
                timeCharacteristic = gattService.getCharacteristic(TIME_CHAR_UUID);
                clockCharacteristic = gattService.getCharacteristic(CLOCK_CHAR_UUID);
                bleService.setCharacteristicNotification(colorCharacteristic, true);
                bleService.setCharacteristicNotification(timeCharacteristic, true);
                bleService.setCharacteristicNotification(clockCharacteristic, true);
                // Started from inside the loop, so the sequence begins as soon as the matching
                // service has been processed.
                startSyncSequence();
            }
        }

        if (colorCharacteristic != null && timeCharacteristic != null && clockCharacteristic != null) {
            if (!connected) {
                finish();
                Toast.makeText(this, "连接断开，请重新连接", Toast.LENGTH_SHORT).show();


            } else {
                // setValue only stores the buffers on the local characteristic objects; nothing is
                // sent to the lamp here.
                colorCharacteristic.setValue(colorValue);
                timeCharacteristic.setValue(timeValue);
                clockCharacteristic.setValue(clockValues[0]);
                if (colorCharacteristic.getValue() != null) {
                    // The colour bytes are printed to standard output, separated by tabs, for
                    // debugging.
                    for (byte b : colorCharacteristic.getValue()) {
                        System.out.print(b + "\t");
                    }
                }
            }
        } else {
            finish();
            Log.d(LOG_TAG, "displayGattServices: connect was error");
            Toast.makeText(this, "连接异常或未知设备", Toast.LENGTH_SHORT).show();
        }


    }

    /*
    依次读取颜色、时间和三个时钟的数据，每步间隔300毫秒
     */
    public void startSyncSequence() {
        // Needs all three characteristics; otherwise it only logs. The steps fire at 10 ms and
        // then every 300 ms, so the last read is issued about 2110 ms after the start. Each clock
        // slot's write sends the payload currently held in clockValues, which at first is a seed
        // from initData.
        if (colorCharacteristic == null) {
            Log.d(LOG_TAG, "sendClockData: colorCharacteristic is null");
        } else if (timeCharacteristic == null) {
            Log.d(LOG_TAG, "sendClockData: timeCharacteristic is null");
        } else if (clockCharacteristic == null) {
            Log.d(LOG_TAG, "sendClockData: clockCharacteristic is null");
        } else {
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                // Steps 0 to 7 run 300 ms apart. Reads set dataType so that the matching reply
                // lands in the right buffer, and each slot payload is written before it is read
                // back. The timer is cancelled after step 7, or as soon as bleService is null.
                int step = 0;

                @Override
                public void run() {
                    if (bleService != null) {
                        switch (step) {
                            case 0:
                                if (colorCharacteristic != null) {
                                    bleService.readCharacteristic(colorCharacteristic);
                                    // dataType is set right after the read is issued; the reply is
                                    // routed by whatever value dataType holds when its data
                                    // broadcast is handled.
                                    dataType = 0;
                                } else {
                                    return;
                                }
                                break;
                            case 1:
                                if (timeCharacteristic != null) {
                                    bleService.readCharacteristic(timeCharacteristic);
                                    dataType = 1;
                                } else {
                                    return;
                                }
                                break;
                            case 2:
                                if (clockCharacteristic != null) {
                                    clockCharacteristic.setValue(clockValues[0]);
                                    bleService.writeCharacteristic(clockCharacteristic);
                                } else {
                                    return;
                                }
                                break;
                            case 3:
                                if (clockCharacteristic != null) {
                                    bleService.readCharacteristic(clockCharacteristic);
                                    dataType = 2;
                                } else {
                                    return;
                                }
                                break;
                            case 4:
                                // Steps 4 to 7 use clockCharacteristic without the null checks of
                                // steps 0 to 3, relying on the check made before the timer
                                // started.
                                clockCharacteristic.setValue(clockValues[1]);
                                bleService.writeCharacteristic(clockCharacteristic);
                                break;
                            case 5:
                                bleService.readCharacteristic(clockCharacteristic);
                                dataType = 3;
                                break;
                            case 6:
                                clockCharacteristic.setValue(clockValues[2]);
                                bleService.writeCharacteristic(clockCharacteristic);

                                break;
                            case 7:
                                bleService.readCharacteristic(clockCharacteristic);
                                // dataType 4 makes handleReceivedBytes store this reply by its own
                                // byte 1, not in a fixed slot, and show the confirmation message.
                                dataType = 4;
                                break;
                        }
                        // Cancelling inside the task stops later runs; incrementing step
                        // afterwards has no further effect.
                        if (step == 7) {
                            timer.cancel();
                        }
                        step++;
                    } else {
                        timer.cancel();
                    }
                }
            };
            timer.schedule(task, 10, 300);
        }
    }

}
