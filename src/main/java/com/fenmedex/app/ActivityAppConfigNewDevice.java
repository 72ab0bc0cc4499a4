/*
 * Sends the phone's Wi-Fi name and password to a new device in one of two ways picked by a switch:
 * an Esptouch task on an AsyncTask, or the UdpConfigSender singleton fed through its static
 * fields. Each run also binds LocalDiscoverService, whose "OnItemConfiged" broadcasts carry the
 * serials of devices that joined. The first report of each serial in a run opens a success dialog.
 * startConfig and stopConfig toggle the configuring flag, lock or unlock the inputs and switch,
 * start or remove the rotating tips, and bind or unbind discovery. onPause always calls
 * stopConfig, so leaving the screen ends any run.
 */
package com.fenmedex.app;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.fenmedex.Nuandong.R;
import com.fenmedex.app.component.BaseActivity;
import com.fenmedex.app.component.MyApplication;
import com.fenmedex.app.service.LocalDiscoverService;
import com.fenmedex.app.util.UiUtils;
import com.fenmedex.app.util.ViewUtils;
import com.fenmedex.app.util.udp.UdpConfigSender;
import com.fenmedex.app.util.udp.WifiStatus;
import com.orhanobut.logger.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ActivityAppConfigNewDevice extends BaseActivity {

    private EditText ssidEditText;
    private EditText passwordEditText;

    private Button configButton;
    private SwitchCompat choiceSwitch;
    private TextInputLayout inputLayoutSsid;

    private ConfigTask configTask;
    /**
     * Volatile because it is assigned on the AsyncTask's background thread and read on the main
     * thread by stopConfig, which interrupts it.
     */
    private volatile IEsptouchTask esptouchTask;

    // device ignored when config new device
    // 已经配置成功的设备列表显示
    private List<String> ignoredDevices = new ArrayList<>();

    // 无线配置时间提示
    private Handler tipHandler = null;
    /**
     * Position of the next tip to show in wifiTips; it goes back to zero after the last tip.
     */
    private int tipIndex;

    // 两种配置方式 true:esptouch模式
    // false: 另一种设备配置模式
    private boolean esptouchMode = true;
    // 设备正在配置中
    private boolean configuring = false;

    // 提示信息
    private final String[] wifiTips = {
            MyApplication.getInstance().getString(R.string.msg_wifi_config_tips_5),
            MyApplication.getInstance().getString(R.string.msg_wifi_config_tips_1),
            MyApplication.getInstance().getString(R.string.msg_wifi_config_tips_2),
            MyApplication.getInstance().getString(R.string.msg_wifi_config_tips_3),
            MyApplication.getInstance().getString(R.string.msg_wifi_config_tips_4)
    };

    // device discover
    private LocalDiscoverService.LocalBinder discoverBinder = null;
    /**
     * Non-null only between bindDiscoverService and unbindDiscoverService; each bind makes a new
     * connection object.
     */
    private ServiceConnection discoverConnection = null;
    private final BroadcastReceiver discoverReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "data" extra holds a DiscoverResult. Results with an empty serial are dropped
            // here, and the rest go through onDeviceFound's duplicate check.
            LocalDiscoverService.DiscoverResult result = (LocalDiscoverService.DiscoverResult) intent.getSerializableExtra("data");
            if (!result.sn.isEmpty()) {
                onDeviceFound(result.sn);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_config_new_device);

        // set window color
        UiUtils.setStatusBarColorRes(this, R.color.theme_color_primary_dark);

        // set tb view
        Toolbar tb = this.findViewById(R.id.tb);
        setSupportActionBar(tb);

        // keep screen on
        ViewUtils.keepScreenOn(this);

        // ui
        this.inputLayoutSsid = this.findViewById(R.id.inputLayoutSSID);
        this.ssidEditText = this.inputLayoutSsid.getEditText();
        this.passwordEditText = this.findViewById(R.id.password);
        this.configButton = this.findViewById(R.id.buttonConfig);
        this.choiceSwitch = this.findViewById(R.id.switchChoose);

        // switch模式下
        if (choiceSwitch != null) {
            // The mode starts from the switch's checked state and follows it afterwards. The
            // switch is unclickable during a run, so startConfig and stopConfig see the same mode.
            this.esptouchMode = choiceSwitch.isChecked();
            this.choiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    esptouchMode = isChecked;
                }
            });
        }

        assert configButton != null;
        // config button
        this.configButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UiUtils.hideKeyboard(ActivityAppConfigNewDevice.this);

                // One button both starts and stops: a tap while idle starts a run, a tap during a
                // run stops it. An empty Wi-Fi password only asks for confirmation; OK starts the
                // run and cancel leaves the screen idle.
                if (!configuring) {
                    // 配置前判断wifi是否set password
                    if (TextUtils.isEmpty(passwordEditText.getText().toString())) {

                        // Is Only a tip, First config no need check wifi password
                        new AlertDialog.Builder(ActivityAppConfigNewDevice.this)
                                .setTitle(ActivityAppConfigNewDevice.this.getResources().getString(R.string.dialog_title_warning))
                                .setMessage(ActivityAppConfigNewDevice.this.getString(R.string.msg_warning_wifi_password_empty))
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startConfig();
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, null)
                                .show();

                    } else {
                        startConfig();
                    }
                } else {
                    stopConfig();
                }
            }
        });

        // 解决软键盘弹出遮挡界面问题
        final View decorView = getWindow().getDecorView();
        final View header = findViewById(R.id.header);
        assert header != null;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                decorView.getWindowVisibleDisplayFrame(r);
                // heightDiff is the part of the window hidden from view. E.g. a 2000 px window
                // with a 1100 px visible frame gives 900, which is above 2000 / 4 = 500, so the
                // keyboard counts as open and the header is hidden.
                int heightDiff = decorView.getHeight() - (r.bottom - r.top);
                if (heightDiff > decorView.getHeight() / 4) {
                    // if more than 1/4, it's keyboard
                    header.setVisibility(View.GONE);
                } else {
                    header.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        final WifiStatus wifiStatus = new WifiStatus(this);
        // The SSID is filled in and made read-only only when Wi-Fi is on and has an address;
        // otherwise the user can type it.
        if (wifiStatus.isWifiEnabled() && isWifiConnected()) {
            String s = wifiStatus.getSsid();
            // When any double quote is present, the first and last characters are cut; e.g. the
            // name HomeNet wrapped in quotes becomes HomeNet.
            if (s.contains("\"")) {
                s = s.substring(1, s.length() - 1);
            }
            UiUtils.setInputText(inputLayoutSsid, s);
            ssidEditText.setKeyListener(null);
        }

        // check wifi enabled
        if (!isWifiConnected()) {
            // alert dialog
            new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_title_warning)
                    .setMessage(getResources().getString(R.string.msg_error_wifi_not_open))
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The dialog cannot be dismissed except through OK, which closes the
                            // screen. Since this check runs on every resume, coming back while
                            // still offline shows it again.
                            finish();
                        }
                    })
                    .show();
        }
    }

    private void startConfig() {

        final String ssid = this.ssidEditText.getText().toString().trim();
        final String pwd = passwordEditText.getText().toString();
        // The BSSID of the current access point goes only to Esptouch; UDP mode uses just the SSID
        // bytes and the password.
        final String bssid = new WifiStatus(this).getBssid();

        // The duplicate list is emptied and discovery bound before either sender starts. This way
        // reports from this run are neither missed nor suppressed by an earlier run.
        clearIgnored();
        bindDiscoverService(); //开启局域网

        if (esptouchMode) {
            // esptouch模式
            configTask = new ConfigTask();
            // Starts as the BSSID and is replaced by the SSID's bytes in the platform default
            // charset, reread as ISO-8859-1 at one char per byte. E.g. an SSID whose encoded form
            // is 6 bytes becomes a 6-character string. If the conversion throws, the BSSID stays
            // in its place.
            String ssid_ok = bssid;
            try {
                ssid_ok = new String(ssid.getBytes(), "ISO-8859-1");
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }

            // ConfigTask reads its arguments by position: SSID, BSSID, then password.
            configTask.execute(new String[]{
                    ssid_ok, bssid, pwd});
        } else {
            // 另一种配置模式
            UdpConfigSender.configData = ssid.getBytes();

            Logger.e("--------------------------acme ConfigWireless---------------------------");
            // UDP mode gets its SSID bytes and password through static fields on UdpConfigSender,
            // which must be set before start.
            UdpConfigSender.configPassword = pwd;
            logBytes(UdpConfigSender.configData);

            // The sender is stopped first, so any earlier run ends before the running flag is set
            // and the new one begins.
            UdpConfigSender.getInstance().stop();
            UdpConfigSender.configRunning = true;
            UdpConfigSender.getInstance().start();
        }

        this.configuring = true;
        this.configButton.setText(R.string.common_button_stop_config);
        // The switch and both fields are locked for the run, so neither the mode nor the values
        // change before stopConfig.
        this.choiceSwitch.setClickable(false);
        this.ssidEditText.setFocusable(false);
        this.passwordEditText.setFocusable(false);
        this.passwordEditText.setFocusableInTouchMode(false);

        View progressBar = ActivityAppConfigNewDevice.this.findViewById(R.id.progressBarConfig);
        progressBar.setVisibility(View.VISIBLE);
        final TextView timer = ActivityAppConfigNewDevice.this.findViewById(R.id.timer);
        timer.setVisibility(View.VISIBLE);
        timer.setText(R.string.common_message_configuring);

        // The label first shows the configuring text. The first tip appears after 10 s and a new
        // one every 10 s, cycling through the five tips in order.
        tipIndex = 0;
        tipHandler = new Handler();
        Runnable tipRunnable = new Runnable() {
            @Override
            public void run() {
                timer.setText(wifiTips[tipIndex]);
                // After index 4 the modulo returns to 0. The runnable then reposts itself, so it
                // keeps running until stopConfig removes the handler's callbacks.
                tipIndex = (tipIndex + 1) % wifiTips.length;
                tipHandler.postDelayed(this, 10000);
            }
        };
        tipHandler.postDelayed(tipRunnable, 10000);
    }

    private void stopConfig() {

        // remove tip callback
        if (tipHandler != null) {
            // Passing null removes every pending tip runnable on this handler; nulling the field
            // marks that no tips are running.
            tipHandler.removeCallbacksAndMessages(null);
            tipHandler = null;
        }

        if (esptouchMode) {
            // esptouch model
            if (configTask != null && configTask.getStatus() != AsyncTask.Status.FINISHED) {
                // The task is cancelled only while it is unfinished, and the Esptouch task is
                // interrupted too, so the run itself is told to stop. A finished task keeps its
                // reference.
                configTask.cancel(true);
                configTask = null;
                if (esptouchTask != null) {
                    esptouchTask.interrupt();
                }
            }
            if (configTask == null) {
                Logger.e("--------------------asyncTask3 is null----------------------");
            }
        } else {
            // udp config mode
            UdpConfigSender.getInstance().stop();
            // stopConfig also runs while idle, from onPause, so in UDP mode this stop is called
            // even when nothing is sending.
            UdpConfigSender.configRunning = false;
        }

        this.configuring = false;
        this.configButton.setText(R.string.common_button_start_config);
        this.choiceSwitch.setClickable(true);
        this.passwordEditText.setFocusable(true);
        passwordEditText.setFocusableInTouchMode(true);

        // Discovery is unbound at the end of every stop. When called while idle, the null
        // connection skips unbindService.
        unbindDiscoverService(); // 关闭局域网

        ActivityAppConfigNewDevice.this.findViewById(R.id.timer).setVisibility(View.GONE);
        View progressBar = ActivityAppConfigNewDevice.this.findViewById(R.id.progressBarConfig);
        progressBar.setVisibility(View.GONE);
    }

    private void logBytes(byte[] bytes) {
        for (byte b : bytes) {
            // Masking with 0xFF maps a byte to 0..255, so -1 prints as FF rather than a negative
            // value. Single digits get a leading zero, e.g. 0x0A prints as 0A.
            String s = Integer.toHexString(b & 0xFF);
            if (s.length() == 1) {
                s = "0" + s;
            }
            Logger.d("hex.toUpperCase() = " + s.toUpperCase());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Every pause ends a run along with its tips and discovery binding, so a resumed screen
        // starts idle.
        stopConfig();
        super.onPause();
    }

    private boolean isWifiConnected() {
        boolean connected = true;
        Context context = this.getApplicationContext();
        // check network
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Missing connection info or an IP address of 0 counts as not connected, as does Wi-Fi
        // being switched off.
        int netId = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
        if (!wifiManager.isWifiEnabled() || netId == 0) {
            connected = false;
        }
        return connected;
    }

    private void showSuccess(String sn) {
        Logger.d("UDP msg,sn=", sn);

        // The dialog text is the serial followed by the success message.
        final String tips = String.format("%s %s", sn, getString(R.string.msg_configure_succeed));
        final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK stops the run, which also unbinds discovery, then closes the screen.
                stopConfig();
                finish();
            }
        };
        // show Success dialog
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_title_tips))
                .setMessage(tips)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .show();
    }

    private void addIgnored(String id) {
        Logger.i("add ignored:" + id);
        // ignoredDevices holds the serials already reported during the current run; startConfig
        // empties it at each start.
        ignoredDevices.add(id);
    }

    private void clearIgnored() {
        ignoredDevices.clear();
    }

    private boolean isIgnored(String id) {
        if (ignoredDevices.contains(id)) {
            Logger.i("rec ignored:" + id);
            Logger.i("ignore list:" + ignoredDevices.toString());
            return true;
        } else {
            return false;
        }
    }

    private void onDeviceFound(final String id) {
        // Null, empty and already-reported serials are ignored. A new serial is recorded before
        // its dialog opens, so repeated broadcasts for it in this run show no second dialog.
        if (id == null || id.isEmpty() || isIgnored(id))
            return;
        addIgnored(id);
        showSuccess(id);
    }

    /**
     * 开始活动,启动局域网发现服务
     */
    private void bindDiscoverService() {
        // bind device discover
        this.discoverConnection = new ServiceConnection() {
            // The receiver is registered with the application-wide LocalBroadcastManager only once
            // the service connects. It stays registered until unbindDiscoverService removes it.
            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                Logger.d("onServiceDisconnected");
                // An unexpected disconnect drops only the binder; the connection and the receiver
                // remain until unbindDiscoverService.
                ActivityAppConfigNewDevice.this.discoverBinder = null;
            }

            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                Logger.d("onServiceConnected");

                ActivityAppConfigNewDevice.this.discoverBinder = (LocalDiscoverService.LocalBinder) iBinder;

                // register receiver
                final IntentFilter filter = new IntentFilter();
                filter.addAction("OnItemConfiged");
                LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(discoverReceiver, filter);
            }
        };

        Intent intent = new Intent(this, LocalDiscoverService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running.
        bindService(intent, discoverConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindDiscoverService() {

        if (this.discoverBinder != null) {
            this.discoverBinder = null;
        }

        if (this.discoverConnection != null) {
            // Clearing the connection after unbinding keeps a second stopConfig from unbinding
            // again.
            unbindService(this.discoverConnection);
            this.discoverConnection = null;
        }

        // release broadcast receiver
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(discoverReceiver);
    }

    /**
     * Builds and runs the Esptouch task off the main thread; its string arguments are SSID, BSSID
     * and password, in that order.
     */
    private class ConfigTask extends AsyncTask<String, Void, List<IEsptouchResult>> {

        private final Object lock;

        ConfigTask() {
            this.lock = new Object();
        }

        @Override
        protected List<IEsptouchResult> doInBackground(String... args) {
            return this.runEsptouch(args);
        }

        @Override
        protected void onPostExecute(List<IEsptouchResult> result) {
            this.onResults(result);
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Empty, so Esptouch results are discarded; a success dialog only ever comes from the
         * discovery broadcast.
         */
        protected void onResults(List<IEsptouchResult> results) {
        }


        protected List<IEsptouchResult> runEsptouch(String... args) {
            Logger.e("=======================acme EsptouchAsyncTask3=================================");
            synchronized (lock) {
                String ssid = args[0];
                String bssid = args[1];
                String password = args[2];
                // Built with the activity as context and stored in the shared volatile field, so
                // stopConfig can interrupt it.
                esptouchTask = new EsptouchTask(ssid, bssid, password, false, Integer.MAX_VALUE, ActivityAppConfigNewDevice.this);
            }
            // Runs on the background thread; the returned list goes to onPostExecute and from
            // there to onResults.
            return esptouchTask.executeForResults(100);
        }
    }
}
