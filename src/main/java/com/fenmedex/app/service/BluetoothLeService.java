/*
 * Runs one Bluetooth LE GATT client connection inside a bound service. A caller binds, gets the
 * instance through LocalBinder, calls initialize to obtain the adapter, and then calls connect
 * with a device address. The private gattCallback receives connection, discovery, read and
 * notification events and turns each one into a system broadcast. Characteristic bytes are
 * attached both as a raw array and as a text-plus-hex string. The fields bluetoothGatt,
 * bluetoothDeviceAddress and connectionState are shared by the public calls and the callback, and
 * close releases the client, which unbinding also does.
 */
package com.fenmedex.app.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.fenmedex.app.ActivityColorLamp;

import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class BluetoothLeService extends Service {
	
	private final static String TAG = BluetoothLeService.class.getSimpleName();

	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	private String bluetoothDeviceAddress;
	private BluetoothGatt bluetoothGatt;
	/**
	 * Holds a BluetoothProfile state constant; the initial 0 equals
	 * BluetoothProfile.STATE_DISCONNECTED.
	 */
	private int connectionState = 0;

	/**
	 * These three actions are private and are broadcast with no extras, so a receiver has to
	 * filter on the same literal strings.
	 */
	private final static String ACTION_GATT_CONNECTED = "com.fenmedex.app.service.ACTION_GATT_CONNECTED";
	private final static String ACTION_GATT_DISCONNECTED = "com.fenmedex.app.service.ACTION_GATT_DISCONNECTED";
	private final static String ACTION_GATT_SERVICES_DISCOVERED = "com.fenmedex.app.service.ACTION_GATT_SERVICES_DISCOVERED";

	public final static String ACTION_DATA_AVAILABLE = "com.fenmedex.app.service.ACTION_DATA_AVAILABLE";
	/**
	 * Both extras are added only when the characteristic value is non-null and non-empty;
	 * otherwise ACTION_DATA_AVAILABLE arrives with no extras.
	 */
	public final static String EXTRA_DATA = "com.fenmedex.app.service.EXTRA_DATA";
	public final static String BYTE_ARRAY = "com.fenmedex.app.service.BYTE_ARRAY";

	public final static UUID SERVICE_UUID = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
	
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			String intentAction;
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				intentAction = ACTION_GATT_CONNECTED;
				connectionState = BluetoothProfile.STATE_CONNECTED;
				broadcastAction(intentAction);
				Log.i(TAG, "Connected to GATT server.");
				// discoverServices only starts discovery and returns whether it was started; the
				// discovered services come later through onServicesDiscovered.
				Log.i(TAG, "Attempting to start service discovery:"
						+ bluetoothGatt.discoverServices());
				
				// The result of this lookup is only logged and does not change what the callback
				// does.
				if (bluetoothGatt.getService(ActivityColorLamp.SERVICE_UUID) == null) {
					Log.d(TAG, "onConnectionStateChange: service is null");
				}else {
					Log.d(TAG, "onConnectionStateChange: service has data");
				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				intentAction = ACTION_GATT_DISCONNECTED;
				connectionState = BluetoothProfile.STATE_DISCONNECTED;
				Log.i(TAG, "Disconnected from GATT server.");
				broadcastAction(intentAction);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastAction(ACTION_GATT_SERVICES_DISCOVERED);
			} else {
				Log.w(TAG, "onServicesDiscovered received: " + status);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			// A failed read broadcasts nothing, while a successful read with an empty value still
			// broadcasts, but without extras.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				byte[] data = characteristic.getValue();
				if (data != null && data.length > 0) {
					// The capacity is only a starting size, because each byte adds three
					// characters. For example, bytes {0x0A, -1} become "0A FF ", since %02X prints
					// a negative byte as its unsigned value.
					final StringBuilder stringBuilder = new StringBuilder(data.length);
					for (byte byteChar : data)
						stringBuilder.append(String.format("%02X ", byteChar));
					Log.d(TAG, "onCharacteristicRead: " + stringBuilder);
				}
				broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// Notifications are broadcast under the same action as reads, so a receiver cannot
			// tell which of the two produced the data.
			broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
		}
	};

	private final IBinder binder = new LocalBinder();

	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	};

	@Override
	public boolean onUnbind(Intent intent) {
		// Closing sets bluetoothGatt to null, so a later connect, even to the same address, builds
		// a new client instead of reusing the old one.
		close();
		return super.onUnbind(intent);
	}

	/**
	 * The manager is fetched once and then cached, but the adapter is fetched again on every call.
	 * A false return leaves bluetoothAdapter null, and connect then refuses every address.
	 */
	public boolean initialize() {
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) this
					.getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}

		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}

		return true;
	}

	public boolean connect(final String address) {
		if (bluetoothAdapter == null || address == null) {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		// This is the reconnect path: when the address matches the last one used and a client
		// still exists, that client is reconnected instead of a new one being created.
		if (bluetoothDeviceAddress != null
				&& address.equals(bluetoothDeviceAddress) && bluetoothGatt != null) {
			Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
			if (bluetoothGatt.connect()) {
				connectionState = BluetoothProfile.STATE_CONNECTING;
				return true;
			} else {
				return false;
			}
		}

		// getRemoteDevice throws IllegalArgumentException for an address that is not a valid
		// Bluetooth address, rather than returning null.
		final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			Log.w(TAG, "Device not found.  Unable to connect.");
			return false;
		}
		// We want to directly connect to the device, so we are setting the
		// autoConnect
		// parameter to false. A client for an earlier address is closed first.
		close();
		bluetoothGatt = device.connectGatt(this, false, gattCallback);
		Log.d(TAG, "Trying to create a new connection.");
		// The address is recorded only after a new client exists, so the reuse branch matches on
		// the next call with the same address.
		bluetoothDeviceAddress = address;
		connectionState = BluetoothProfile.STATE_CONNECTING;
		return true;
	}

	/**
	 * bluetoothDeviceAddress is kept, but with bluetoothGatt set to null the reuse branch in
	 * connect is skipped.
	 */
	public void close() {
		if (bluetoothGatt != null) {
			bluetoothGatt.close();
			bluetoothGatt = null;
		}
	}

	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		try {
			// The return value is discarded; this call only dereferences the argument before the
			// read is queued. The read result comes back through onCharacteristicRead.
			characteristic.getProperties();
			bluetoothGatt.readCharacteristic(characteristic);
		} catch (NullPointerException e) {
			// A null characteristic is ignored
		}
	}

	public void setCharacteristicNotification(
			BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}

		bluetoothGatt.setCharacteristicNotification(characteristic, enabled);

		if (SERVICE_UUID.equals(characteristic.getUuid())) {
		}
	}

	public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		bluetoothGatt.writeCharacteristic(characteristic);
	}

	/**
	 * Returns null when there is no client; before discovery finishes, the returned list may be
	 * empty.
	 */
	public List<BluetoothGattService> getSupportedGattServices() {
		if (bluetoothGatt == null)
			return null;

		return bluetoothGatt.getServices();
	}

	/**
	 * The binder hands out the service object itself, so it is usable only by callers in the same
	 * process.
	 */
	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	private void broadcastAction(final String action) {
		final Intent intent = new Intent(action);
		sendBroadcast(intent);
	}

	private void broadcastUpdate(final String action,
			final BluetoothGattCharacteristic characteristic) {
		final Intent intent = new Intent(action);

		// Writes the data formatted in HEX.
		final byte[] data = characteristic.getValue();

		if (data != null && data.length > 0) {
			final StringBuilder stringBuilder = new StringBuilder(data.length);
			for (byte byteChar : data)
				stringBuilder.append(String.format("%02X ", byteChar));
			Log.d(TAG, "broadcastUpdate: ---" + stringBuilder);
			// The text part decodes the bytes with the platform default charset. For example,
			// {0x41, 0x42} gives "AB\n41 42 ".
			intent.putExtra(EXTRA_DATA, new String(data) + "\n"
					+ stringBuilder.toString());
			intent.putExtra(BYTE_ARRAY, data);
		}
		sendBroadcast(intent);
	}

}
