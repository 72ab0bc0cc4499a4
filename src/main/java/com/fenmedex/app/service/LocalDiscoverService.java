/*
 * Keeps a live list of devices heard over UDP on the local network and announces every change
 * through local broadcasts. A UdpReceiver on port 60002 is given a Handler that runs on its own
 * HandlerThread. That thread parses messages with what 0, 1 or 2, each carrying packetData and
 * UDPSrc. It also receives a poll message every 2 s from a Timer and a clear message when Wi-Fi
 * reports DISCONNECTED. Because every change to the map is made on that one thread, the handlers
 * never race each other, while LocalBinder reads the concurrent map from other threads. Discovery
 * and response packets add entries keyed by sn, configured packets only broadcast, and each poll
 * drops entries not refreshed within 4 s.
 */
package com.fenmedex.app.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.fenmedex.app.component.MyApplication;
import com.fenmedex.app.devicelist.DeviceType;
import com.fenmedex.app.util.udp.UdpReceiver;
import com.log.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalDiscoverService extends Service {

	private UdpReceiver udpClient = null;
	private Handler handler = null;

	/**
	 * These values are kept apart from the packet codes 0, 1 and 2 that handleMessage also
	 * dispatches.
	 */
	private final int pollMessageWhat = 999;

	private final int clearMessageWhat = 1000;

	private HandlerThread handlerThread = null;

	private Timer timer = null;
	private LocalBinder binder = null;

	/**
	 * Keyed by sn. Each new sighting replaces the value, which also refreshes its timestamp.
	 */
	private final ConcurrentHashMap<String, DiscoverResult> devices = new ConcurrentHashMap<String, DiscoverResult>();

	@Override
	public IBinder onBind(Intent intent) {
		Logger.i("onBind");
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.i("onCreate");
		handlerThread = new HandlerThread("UDPHandlerThread");
		handlerThread.start();
		handler = new MessageHandler(handlerThread.getLooper());
		udpClient = new UdpReceiver(60002, this.handler, 512);

		timer = new Timer();
		// The first tick comes after 2000 ms and then every 2000 ms after that. The task runs on
		// the Timer's own thread, so it only posts a message and leaves the map work to the
		// handler thread.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(pollMessageWhat);
			}
		}, 2000, 2000);

		// 把里面回调Binder返回给Activity
		binder = new LocalBinder();

		// 注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// The receiver is registered on the application object, so it has to be unregistered on
		// that same object in onDestroy.
		MyApplication.getInstance().registerReceiver(wifiReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		Logger.i("onDestroy");
		// The receiver is unregistered before handler is set to null so that a late Wi-Fi event
		// cannot reach a null handler.
		MyApplication.getInstance().unregisterReceiver(wifiReceiver);
		binder = null;

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (udpClient != null) {
			udpClient.stop();
			udpClient = null;
		}

		if (handler != null) {
			// Pending poll and packet messages are discarded before the thread's looper quits.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}

		if (handlerThread != null) {
			handlerThread.quit();
			handlerThread = null;
		}
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.i("onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 维护列表，检查超过最近TTL(time to live)的条目
	 */
	private void removeExpiredDevices() {
		// Uses the same monotonic clock that DiscoverResult uses to stamp its timestamp, so
		// wall-clock changes do not affect expiry.
		long now = SystemClock.elapsedRealtime();
		// 将已经ttl过期的设备移除
		List<String> removedItems = new ArrayList<String>();
		Iterator<Map.Entry<String, DiscoverResult>> iterator = this.devices
				.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, DiscoverResult> item = iterator.next();
			// For example, an entry stamped at 10000 and checked at 14500 has an age of 4500,
			// which is over 4000, so it is dropped. With a 2 s poll, a silent device disappears
			// somewhere between 4 and 6 s after its last packet.
			if (now - item.getValue().timestamp > 4000) {
				iterator.remove();
				removedItems.add(item.getKey());
			}

		}

		for (int i = 0; i < removedItems.size(); i++) {
			Logger.e("sn removed:"+removedItems.get(i));
			this.broadcastDeviceRemoved(removedItems.get(i));
		}
		// One list broadcast follows all the per-device removals, instead of one list broadcast
		// per device.
		if (removedItems.size() > 0) {
			this.broadcastDeviceList();
		}
	}

	/**
	 * 处理回应包
	 * 
	 * @param msg
	 */
	private void handleResponsePacket(Message msg) {
		Bundle bd = msg.peekData();
		if (bd == null) {
			return;
		}
		byte[] packetData = bd.getByteArray("packetData");
		// The first 12 bytes are skipped; a packet of exactly 12 bytes leaves empty text and is
		// dropped at the isEmpty check.
		if (packetData == null || packetData.length < 12) {
			return;
		}
		String data = new String(packetData, 12, packetData.length - 12)
				.trim();
		if (data.isEmpty()) {
			return;
		}

		String UDPSrc = bd.getString("UDPSrc");
		if (UDPSrc == null) {
			return;
		}

		String strPacketFormat = "rsp received from %s : %s";
		Logger.d(String.format(strPacketFormat, UDPSrc, data));
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		// optString returns an empty string when sn is missing, so such packets are dropped; a
		// missing type falls back to Unknown.
		String sn = jsonObject.optString("sn");
		int type = jsonObject.optInt("type", DeviceType.Unknown.getCode());
		int subtype = jsonObject.optInt("subtype", 0);
		if (sn.isEmpty()) {
			return;
		}

		// The status is broadcast for every valid response, and addDevice then either adds the
		// device or refreshes its timestamp.
		this.handleStatusUpdate(UDPSrc, sn, jsonObject);
		this.addDevice(new DiscoverResult(sn, type, subtype));
	}

	/**
	 * 处理已配置过的包
	 * 
	 * @param msg
	 */
	private void handleConfiguredPacket(Message msg) {
		Bundle bd = msg.peekData();
		if (bd == null) {
			return;
		}
		byte[] packetData = bd.getByteArray("packetData");
		if (packetData == null || packetData.length < 24) {
			return;
		}

		// Bytes 12 to 23 are read as the sn and trimmed, and anything from byte 24 on is read as
		// optional JSON.
		String sn = new String(packetData, 12, 12).trim();
		if (sn.isEmpty()) {
			return;
		}
		Logger.d("sn received:" + sn);
		String json = new String(packetData, 24, packetData.length - 24).trim();
		if (json.isEmpty()) {
			// With no JSON body, the device is reported as type Unknown with subtype 0, and its
			// name falls back to the sn.
			this.notifyConfigured(new DiscoverResult(sn,
					DeviceType.Unknown.getCode(), 0));
			return;
		}

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		int type = jsonObject.optInt("type", DeviceType.Unknown.getCode());
		int subtype = jsonObject.optInt("subtype", 0);

		this.notifyConfigured(new DiscoverResult(sn, type, subtype));
	}

	/**
	 * 处理发现包
	 * 
	 * @param msg
	 */
	private void handleDiscoveryPacket(Message msg) {
		Bundle bd = msg.peekData();
		if (bd == null) {
			return;
		}
		byte[] packetData = bd.getByteArray("packetData");
		if (packetData == null || packetData.length < 24) {
			return;
		}

		String sn = new String(packetData, 12, 12).trim();
		if (sn.isEmpty()) {
			return;
		}
		Logger.d("sn received:" + sn);
		String json = new String(packetData, 24, packetData.length - 24).trim();
		if (json.isEmpty()) {
			this.addDevice(new DiscoverResult(sn,
					DeviceType.Unknown.getCode(), 0));
			return;
		}

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		int type = jsonObject.optInt("type", DeviceType.Unknown.getCode());
		int subtype = jsonObject.optInt("subtype", 0);

		this.addDevice(new DiscoverResult(sn, type, subtype));
	}

	/**
	 * 向列表中增加设备
	 * 
	 * @param res
	 */
	private void addDevice(DiscoverResult res) {
		// 如果是新的设备，则列表渲染
		if (this.devices.put(res.sn, res) == null) {
			Logger.i("sn added:"+res.sn);
			this.broadcastDeviceAdded(res);
			this.broadcastDeviceList();
		}
	}

	/**
	 * 发送广播
	 * 
	 * @param res
	 */
	private void notifyConfigured(DiscoverResult res) {
		this.broadcastConfigured(res);
	}

	/**
	 * 处理UDP状态更新
	 */
	private void handleStatusUpdate(@NonNull String UDPSrc, @NonNull String sn,
			@NonNull JSONObject json) {
		this.broadcastDeviceStatus(UDPSrc, sn, json);
	}

	private class MessageHandler extends Handler {

		MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == pollMessageWhat) {
				// 维护列表，检查超过最近TTL(time to live)的条目
				removeExpiredDevices();
			} else if (msg.what == 1) {
				// 处理回应包
				handleResponsePacket(msg);
			} else if (msg.what == 0) {
				// 处理发现包
				handleDiscoveryPacket(msg);
			} else if (msg.what == 2) {
				// 处理已配置过的包
				handleConfiguredPacket(msg);
			} else if (msg.what == clearMessageWhat) {
				clearDevices();
			}
		}

	}

	private void clearDevices() {
		Logger.e("清空局域网设备列表");
		// Each entry gets a removal broadcast before the map is cleared; an already empty map
		// sends nothing.
		if (!devices.isEmpty()) {
			for (Map.Entry<String, DiscoverResult> entry : devices.entrySet()) {
				broadcastDeviceRemoved(entry.getKey());
			}
			devices.clear();
			broadcastDeviceList();
		}
	}

	/**
	 * 发送设备已经配置过的广播
	 * 
	 * @param item
	 */
	private void broadcastConfigured(DiscoverResult item) {
		Intent intent = new Intent();
		intent.setAction("OnItemConfiged");
		intent.putExtra("data", item);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void broadcastDeviceList() {
		// The list is a snapshot copy, and ArrayList travels as a Serializable extra.
		ArrayList<DiscoverResult> list = new ArrayList<LocalDiscoverService.DiscoverResult>(
				devices.values());
		Intent intent = new Intent();
		intent.setAction("OnListChanged");
		intent.putExtra("list", list);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void broadcastDeviceRemoved(String sn) {
		Intent intent = new Intent();
		intent.setAction("OnItemRemoved");
		intent.putExtra("sn", sn);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void broadcastDeviceAdded(DiscoverResult item) {
		Intent intent = new Intent();
		intent.setAction("OnItemAdded");
		intent.putExtra("data", item);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void broadcastDeviceStatus(@NonNull String UDPSrc,
			@NonNull String sn, @NonNull JSONObject json) {
		Intent intent = new Intent();
		intent.setAction("OnItemStatusUpdated");
		intent.putExtra("sn", sn);
		intent.putExtra("UDPSrc", UDPSrc);
		intent.putExtra("data", json.toString());
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	public class DiscoverResult implements Serializable {

		/**
		 * Stamped when the object is built, which is when a packet is parsed, and compared against
		 * 4000 ms in removeExpiredDevices.
		 */
		private Long timestamp = SystemClock.elapsedRealtime();

		public DeviceType type;

		public int subtype;

		public String sn;

		public String name;

		public DiscoverResult(String sn, int type, int subtype) {

			this.type = DeviceType.fromCode(type);
			this.subtype = subtype;
			this.sn = sn;

			// A known type uses its title as the display name; an unknown type uses the sn
			// instead.
			if (this.type != DeviceType.Unknown) {
				this.name = this.type.getTitle();
			} else {
				this.name = sn;
			}
		}
	}

	public class LocalBinder extends Binder {

		public ArrayList<DiscoverResult> getDevices() {
			// Returns a copy, so a caller cannot change the service's map through it.
			return new ArrayList<LocalDiscoverService.DiscoverResult>(
					LocalDiscoverService.this.devices.values());
		}

		public boolean containsDevice(String sn) {
			return LocalDiscoverService.this.devices.containsKey(sn);
		}

		public DiscoverResult getDevice(String sn) {
			return LocalDiscoverService.this.devices.get(sn);
		}
	}

	private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				Parcelable parcelableExtra = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (null != parcelableExtra) {

					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
					State state = networkInfo.getState();
					Logger.i("wifi网络状态:%s", state.toString());
					// Only the DISCONNECTED state clears the list; every other Wi-Fi state is only
					// logged.
					boolean isDisconnected = state == State.DISCONNECTED;
					if (isDisconnected) {
						handler.sendEmptyMessage(clearMessageWhat);
					}

				}

			}
		}
	};
}
