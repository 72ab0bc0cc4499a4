/*
 * Base screen for controlling the one device passed in the intent, with two routes for commands.
 * In local mode they go as UDP datagrams straight to the device; in network mode they go through
 * DeviceApi. The bound LocalDiscoverService and its local broadcasts decide the mode. In network
 * mode, status is polled with "get" requests on a handler: deviceCallback cancels any pending poll
 * when a request starts and schedules the next one 4 s after it finishes. In local mode, replies
 * arrive as status broadcasts. Subclasses render status in onStatusUpdated and use sendCommand,
 * setPendingStatus, loadSound and getExtraDeviceInfo. The fields device, status, localMode and seq
 * are shared by all these paths.
 */
package com.fenmedex.app.component;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.HapticFeedbackConstants;
import android.view.MenuItem;

import com.debug.log.Logger;
import com.fenmedex.Nuandong.R;
import com.fenmedex.app.ActivityAppUsage;
import com.fenmedex.app.ActivityDeviceInfo;
import com.fenmedex.app.callback.DeviceCallback;
import com.fenmedex.app.devicelist.DeviceInfo;
import com.fenmedex.app.service.LocalDiscoverService;
import com.fenmedex.app.util.BindErrorDialogFragment;
import com.fenmedex.app.util.DeviceApi;
import com.fenmedex.app.util.JsonRpc;
import com.fenmedex.app.util.PasswordErrorDialog;
import com.fenmedex.app.util.SettingsPrefs;
import com.fenmedex.app.util.udp.UdpSender;
import com.fenmedex.app.widget.SnackbarHelper;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceControlActivity extends BaseActivity {

    /**
     * Read from the "device" parcelable extra; its extraJson holds the last known status and is
     * rewritten on each change.
     */
    protected DeviceInfo device;

    /**
     * Last status applied; refreshStatus compares new JSON text against it to skip unchanged
     * updates.
     */
    protected JSONObject status = new JSONObject();

    /**
     * A command held back until the discover service connects, then sent once by
     * flushPendingStatus.
     */
    private JSONObject pendingStatus = null;

    private SoundPool soundPool;

    private int clickSoundId;

    /**
     * cancelPoll clears every callback on this handler, so it should carry only the poll runnable.
     */
    private final Handler handler = new Handler();
    private Runnable pollRunnable = null;

    // 本地模式由发现服务设置
    private boolean localMode = false;

    // 序列号
    private long seq = 0;

    // 目的IP
    private String deviceIp = UdpSender.defaultHost.isEmpty() ? "255.255.255.255" : UdpSender.defaultHost;

    private LocalDiscoverService.LocalBinder localBinder = null;

    private ServiceConnection serviceConnection = null;

    private final DeviceApi deviceMessenger = new DeviceApi();

    /**
     * onStart and onFinish chain the polls, so a poll never overlaps a running request, and the
     * next poll is due 4000 ms after each request ends.
     */
    private final DeviceCallback deviceCallback = new DeviceCallback() {

        @Override
        public void onStart() {
            cancelPoll();
        }

        @Override
        public void onFinish() {
            scheduleStatusPoll(4000);
        }

        @Override
        public void onSuccess(JSONObject status) {
            refreshStatus(status);
        }

        @Override
        public void onError(ApiException exception) {
            // A password error opens the password dialog instead of a snackbar.
            if (!handlePasswordError(exception)) {
                exception.printStackTrace();
                SnackbarHelper.showMessage(self, exception.getLocalizedMessage());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadDevice();
        initSound();
        // setResult keeps this same Intent object, which updateIntent later changes, so the caller
        // gets those extras too.
        setResult(RESULT_OK, getIntent());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        try {
            // The status saved with the device is shown at once. An empty object is not passed on,
            // and any failure, such as text that is not JSON, only shows a snackbar.
            status = new JSONObject(device.extraJson);
            if (status.length() > 0) {
                onStatusUpdated(status);
            }
        } catch (Exception e) {
            e.printStackTrace();
            SnackbarHelper.showMessage(self, e.getLocalizedMessage());
        }
    }

    private void loadDevice() {
        device = getIntent().getParcelableExtra("device");
    }

    protected final void sendCommand(JSONObject command) {
        // Uses the default click sound loaded in initSound.
        sendWithFeedback(command, clickSoundId);
    }

    protected final void sendWithFeedback(JSONObject command, int soundId) {
        if (SettingsPrefs.isSoundEnabled()) {
            soundPool.play(soundId, 1, 1, 0, 0, 1);
        }

        if (SettingsPrefs.isVibrateEnabled()) {
            // Both ignore flags make vibration follow only the app's own setting, not the system
            // or view settings.
            getWindow().getDecorView()
                    .performHapticFeedback(
                            HapticFeedbackConstants.VIRTUAL_KEY,
                            HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
                                    | HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        }

        if (localMode) {
            sendSetRequest(command);
        } else {
            sendViaMessenger(command);
        }
    }

    private void sendSetRequest(JSONObject command) {
        try {
            // seq rises before each local command, so a reply is kept only if its seq is at least
            // the current value. After two commands seq is 2, and a late reply with seq 1 is
            // dropped in handleReply. The command object itself is modified.
            command.put("seq", ++seq);
            command.put("p_w", device.password);
        } catch (JSONException e) {
            e.printStackTrace();
            SnackbarHelper.showMessage(self, e.getLocalizedMessage());
            return;
        }

        // A null string from JsonRpc means nothing is sent.
        String message = JsonRpc.buildRequestString(device.serialNumber, "set", command);
        if (message != null) {
            // The datagram is sent on the app's executor, off the main thread.
            new UdpSendTask(message)
                    .executeOnExecutor(MyApplication.getExecutor(), (Void) null);
        }
    }

    private void sendViaMessenger(JSONObject command) {
        try {
            // The network route adds the password but no seq.
            command.put("p_w", device.password);
        } catch (JSONException e) {
            e.printStackTrace();
            SnackbarHelper.showMessage(self, e.getLocalizedMessage());
            return;
        }

        deviceMessenger.requestWithPassword(device, command, "set", deviceCallback);
    }

    private boolean handlePasswordError(ApiException exception) {
        if (exception.getCode() == ErrorCode.dev_arg_passwd_error.getCode()) {
            PasswordErrorDialog.showDialog(getSupportFragmentManager(), device);
            return true;
        }
        return false;
    }

    protected void updateIntent(Intent intent) {
        // Merges the new extras into the current intent, then reloads device from it.
        getIntent().putExtras(intent);
        loadDevice();
    }

    private void switchToNetworkMode() {
        // Posted to the main thread so that the mode, seq and polling change there, in order with
        // the other handlers.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.warn("%s 切换到网络模式", device.serialNumber);
                localMode = false;
                // seq restarts at 0, so the next replies are judged from a clean count.
                seq = 0;
                // Network mode needs polling, so a poll starts after 1 ms.
                scheduleStatusPoll(1);
            }
        });
    }

    private void switchToLocalMode() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.warn("%s 切换到本地模式", device.serialNumber);
                localMode = true;
                // No poll is scheduled here. A poll already queued finds localMode set and sends
                // nothing, so no onFinish follows and the chain stops.
                seq = 0;
            }
        });
    }

    private void refreshStatus(JSONObject statusJson) {
        // Empty data and text identical to the current status are both ignored.
        if (statusJson.length() == 0) {
            Logger.debug("数据为空");
        } else if (statusJson.toString().equals(status.toString())) {
            Logger.debug("状态未变化");
        } else {
            try {
                onStatusUpdated(statusJson);
            } catch (Exception e) {
                Logger.error("Error:refreshStatus");
                SnackbarHelper.showMessage(self, e.getLocalizedMessage());
                e.printStackTrace();
                CrashReport.postCatchedException(e);
            }
            // Stored even if onStatusUpdated threw, so the same data is not applied again.
            status = statusJson;
            device.extraJson = statusJson.toString();
        }
    }

    protected void onStatusUpdated(JSONObject status) {
    }

    private void scheduleStatusPoll(long delay) {
        // Cancelling first keeps at most one poll pending. The runnable is created once and
        // reused.
        cancelPoll();
        if (pollRunnable == null) {
            pollRunnable = new Runnable() {
                @Override
                public void run() {
                    pollStatus();
                }
            };
        }
        // Nothing is posted once the activity is finishing or destroyed.
        if (!isFinishing() && !isDestroyed()) {
            handler.postDelayed(pollRunnable, delay);
        }
    }

    private void cancelPoll() {
        handler.removeCallbacksAndMessages(null);
    }

    protected final void setPendingStatus(JSONObject pendingStatus) {
        this.pendingStatus = pendingStatus;
    }

    protected final void flushPendingStatus() {
        // Sent through sendCommand, so it gets sound and vibration and the route of the current
        // mode; it is cleared so it is sent only once.
        if (pendingStatus != null) {
            sendCommand(pendingStatus);
            pendingStatus = null;
        }
    }

    private void initSound() {
        // Up to 10 simultaneous streams on the system audio stream.
        soundPool = new SoundPool(
                10,
                AudioManager.STREAM_SYSTEM,
                0);
        clickSoundId = loadSound(R.raw.click);
    }

    /**
     * Returns the pool's sound id, which subclasses pass to sendWithFeedback; SoundPool loads
     * asynchronously.
     */
    protected int loadSound(int resId) {
        return soundPool.load(this, resId, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling starts 1 ms after each resume and stops in onPause.
        scheduleStatusPoll(1);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bound in onStart and unbound in onStop, so the receivers live only while the screen is
        // visible.
        bindDiscoverService();
    }

    @Override
    protected void onPause() {
        cancelPoll();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindDiscoverService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Outstanding DeviceApi requests are cancelled and the sound pool's resources are freed.
        deviceMessenger.cancelAll();
        soundPool.release();
    }

    private void pollStatus() {
        // Only network mode polls, with an empty "get" parameter object.
        if (!localMode) {
            JSONObject parameter = new JSONObject();
            deviceMessenger.requestWithPassword(device, parameter, "get", deviceCallback);
        }
    }

    protected final void openUsage() {
        Intent intent = new Intent();
        intent.setClass(this, ActivityAppUsage.class);
        // The usage screen receives the device type under "type".
        intent.putExtra("type", device.type);
        startActivity(intent);
    }

    private void handleReply(String src, JSONObject json) {
        // 收发命令自增序列不一致, 错发的可能, 丢弃
        if (json.optInt("seq") >= seq) {
            // 保存IP
            deviceIp = src;
            // The source address is saved so later UDP commands go directly to the device instead
            // of the default or broadcast address. The status is applied only when checkResultCode
            // finds no error.
            if (!checkResultCode(json)) {
                // 如果没错误就更新数据
                refreshStatus(json);
            }
        }
    }

    /**
     * 根据错误码做逻辑处理
     * 返回值: 已作为错误处理时为true
     */
    private boolean checkResultCode(JSONObject json) {
        // A reply without "code" counts as success (0).
        int code = json.optInt("code", ErrorCode.common_success.getCode());
        if (code == ErrorCode.dev_arg_passwd_error.getCode()) {
            // On a password error (502), an enabled device gets the password dialog and any other
            // device gets the bind error dialog.
            if (device.enabled) {
                PasswordErrorDialog.showDialog(getSupportFragmentManager(), device);
            } else {
                BindErrorDialogFragment.showBindError(getSupportFragmentManager(), device);
            }
            return true;
        }
        // Any other nonzero code shows the message that ApiException.fromCode builds for it.
        if (code != ErrorCode.common_success.getCode()) {
            SnackbarHelper.showMessage(
                    this,
                    ApiException.fromCode(code).getLocalizedMessage());
            return true;
        } else if (!device.enabled && !json.optBoolean("lan_pwd_enable")) {
            BindErrorDialogFragment.showBindError(getSupportFragmentManager(), device);
            return true;
        }
        return false;
    }

    /**
     * A plain map, so the rows can be parcelled into the info screen's intent.
     */
    private static HashMap<String, String> infoRow(String name, String value) {
        HashMap<String, String> row = new HashMap<>();
        row.put("name", name);
        row.put("value", value);
        return row;
    }

    @SuppressLint("DefaultLocale")
    private void showDeviceInfo() {

        // Rows in order: serial number, name and type title, then any rows a subclass adds; the
        // ArrayList of HashMaps goes into the intent as a Serializable extra.
        ArrayList<Map<String, String>> data = new ArrayList<>();

        data.add(infoRow(getString(R.string.text_device_id), device.serialNumber));
        data.add(infoRow(getString(R.string.text_device_name), device.deviceName));
        // device.type must be non-null, or this throws.
        data.add(infoRow(getString(R.string.text_device_type), device.type.getTitle()));

        List<Map<String, String>> extraData = getExtraDeviceInfo();
        if (extraData != null) {
            data.addAll(extraData);
        }

        Intent intent = new Intent();
        intent.setClass(this, ActivityDeviceInfo.class);
        intent.putExtra("data", data);
        startActivity(intent);
    }

    protected List<Map<String, String>> getExtraDeviceInfo() {
        return null;
    }

    /**
     * Sends one datagram and returns nothing; a new task is made for each command.
     */
    private class UdpSendTask extends AsyncTask<Void, Void, String> {

        private final String payload;

        UdpSendTask(String payload) {
            this.payload = payload;
        }

        protected String doInBackground(Void... requests) {
            byte[] buf = payload.getBytes();
            UdpSender.clearConnectors();
            // Sent to port 60002 at whatever deviceIp holds when the background work runs.
            UdpSender.getInstance().send(deviceIp, 60002, buf);
            Logger.info("dst:" + deviceIp);
            return null;
        }
    }

    private void bindDiscoverService() {
        // On connect, the mode is chosen from whether the service already knows this device, and
        // the added, removed and status receivers are registered with the app-wide
        // LocalBroadcastManager.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                Logger.info("onServiceDisconnected");
                localBinder = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Logger.info("onServiceConnected");
                localBinder = (LocalDiscoverService.LocalBinder) service;

                if (localBinder.containsDevice(device.serialNumber)) {
                    switchToLocalMode();
                } else if (localMode) {
                    // The device left the LAN while the screen was stopped.
                    switchToNetworkMode();
                }

                IntentFilter addFilter = new IntentFilter();
                addFilter.addAction("OnItemAdded");

                LocalBroadcastManager.getInstance(MyApplication.getInstance())
                        .registerReceiver(addedReceiver, addFilter);

                IntentFilter removeFilter = new IntentFilter();
                removeFilter.addAction("OnItemRemoved");

                LocalBroadcastManager.getInstance(MyApplication.getInstance())
                        .registerReceiver(removedReceiver, removeFilter);

                IntentFilter statusFilter = new IntentFilter();
                statusFilter.addAction("OnItemStatusUpdated");

                LocalBroadcastManager.getInstance(MyApplication.getInstance())
                        .registerReceiver(statusReceiver, statusFilter);

                // This callback runs on the main thread, where runOnUiThread acts at once, so the
                // mode is already set and the pending command takes the right route.
                flushPendingStatus();
            }
        };

        Intent i = new Intent(this, LocalDiscoverService.class);
        bindService(i, serviceConnection, BIND_AUTO_CREATE);
    }

    private void unbindDiscoverService() {
        if (localBinder != null) {
            localBinder = null;
        }

        // unbindService is called only while a connection exists, then the reference is cleared.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }

        // All three receivers are unregistered, whether or not the connection was ever made.
        LocalBroadcastManager.getInstance(MyApplication.getInstance())
                .unregisterReceiver(statusReceiver);

        LocalBroadcastManager.getInstance(MyApplication.getInstance())
                .unregisterReceiver(addedReceiver);

        LocalBroadcastManager.getInstance(MyApplication.getInstance())
                .unregisterReceiver(removedReceiver);
    }

    /**
     * Each status broadcast carries "sn", "UDPSrc" and "data". A reply is handled only when its
     * serial number matches this device and it has a source address.
     */
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sn = intent.getStringExtra("sn");
            String src = intent.getStringExtra("UDPSrc");
            String data = intent.getStringExtra("data");

            JSONObject json;
            try {
                json = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
                SnackbarHelper.showMessage(self, e.getLocalizedMessage());
                return;
            }

            if (sn.equals(device.serialNumber) && src != null) {
                handleReply(src, json);
            }
        }
    };

    /**
     * When discovery finds this device on the LAN, the screen switches to local mode.
     */
    private final BroadcastReceiver addedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalDiscoverService.DiscoverResult device =
                    (LocalDiscoverService.DiscoverResult) intent.getSerializableExtra("data");
            if (device.sn.equals(DeviceControlActivity.this.device.serialNumber)) {
                switchToLocalMode();
            }
        }
    };

    /**
     * When this device leaves the LAN, the screen returns to network mode, and polling resumes.
     */
    private final BroadcastReceiver removedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String cSerialNumber = intent.getStringExtra("sn");
            if (cSerialNumber.equals(device.serialNumber)) {
                switchToNetworkMode();
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Usage and info items are handled here and return true; any other item goes to the
        // superclass.
        int id = item.getItemId();
        if (id == R.id.usage) {
            openUsage();
        } else if (id == R.id.info) {
            showDeviceInfo();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
