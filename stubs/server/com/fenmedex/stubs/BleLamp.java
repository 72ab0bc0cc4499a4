/*
 * Stand-in for the Bluetooth colour lamp (a device of the maker's), on Robolectric's Bluetooth
 * shadows, which are the host here. Installed, it makes Bluetooth on; then, each time it is
 * ticked, it answers BLE scans for its service ffb0, and serves each GATT connection made to it:
 * it connects, offers ffb0 with ffb2 (colour), ffb3 (time) and ffb4 (timer slots), and keeps what
 * is written. Reads give the last colour and time written; on ffb4 a query (02, slot) is answered
 * with that slot as last set (01 on / 03 off, slot, ...).
 */
package com.fenmedex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class BleLamp {

    public static final String ADDRESS = "5C:31:3E:00:0B:01";
    public static final String NAME = "Colour lamp";
    static final UUID SERVICE = uuid("ffb0");
    static final UUID COLOR = uuid("ffb2");
    static final UUID TIME = uuid("ffb3");
    static final UUID CLOCK = uuid("ffb4");

    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    /** The three timer slots as last set: on/off, slot, hour, minute, ..., day mask, action, colour. */
    public final byte[][] slots = new byte[3][];
    private final Set<ScanCallback> answered = new HashSet<>();
    private final Set<BluetoothGatt> served = new HashSet<>();

    static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    public BleLamp(Context context) {
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        int properties = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        int permissions = BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE;
        for (UUID id : new UUID[]{COLOR, TIME, CLOCK}) {
            service.addCharacteristic(new BluetoothGattCharacteristic(id, properties, permissions));
        }
        service.getCharacteristic(COLOR).setValue(new byte[]{0, 0, 0, 0});
        service.getCharacteristic(TIME).setValue(new byte[10]);
        for (int i = 0; i < 3; i++) {
            slots[i] = new byte[]{3, (byte) i, 8, 0, 0, 0, 1, 0, 0, 0, 0};
        }
        service.getCharacteristic(CLOCK).setValue(slots[0].clone());
    }

    public byte[] color() {
        return service.getCharacteristic(COLOR).getValue();
    }

    public byte[] time() {
        return service.getCharacteristic(TIME).getValue();
    }

    /** Answers new scans and serves new connections; the host calls it as it runs the app. */
    public synchronized void tick() {
        ShadowBluetoothLeScanner scanner = adapter.getBluetoothLeScanner() == null ? null
                : shadowOf(adapter.getBluetoothLeScanner());
        if (scanner != null) {
            for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
                if (!answered.contains(scan.scanCallback()) && matches(scan)) {
                    answered.add(scan.scanCallback());
                    scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                            new ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos()));
                }
            }
        }
        for (BluetoothGatt gatt : shadowOf(device).getBluetoothGatts()) {
            if (served.add(gatt)) {
                serve(gatt);
            }
        }
    }

    private static boolean matches(ShadowBluetoothLeScanner.ScanParams scan) {
        if (scan.scanFilters() == null || scan.scanFilters().isEmpty()) {
            return true;
        }
        for (ScanFilter filter : scan.scanFilters()) {
            if (filter.getServiceUuid() == null || filter.getServiceUuid().equals(new ParcelUuid(SERVICE))) {
                return true;
            }
        }
        return false;
    }

    private void serve(BluetoothGatt gatt) {
        final BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                app.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                app.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                app.onCharacteristicRead(gatt, characteristic, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
                app.onCharacteristicRead(gatt, characteristic, value, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                written(characteristic);
                app.onCharacteristicWrite(gatt, characteristic, status);
            }
        });
        shadowOf(gatt).notifyConnection(ADDRESS);
    }

    /** What the lamp does with a write: it keeps a slot set, and answers a slot query with that slot. */
    synchronized void written(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        if (!CLOCK.equals(characteristic.getUuid()) || value == null || value.length < 2 || value[1] < 0 || value[1] > 2) {
            return;
        }
        if (value[0] == 2) {
            characteristic.setValue(slots[value[1]].clone());
        } else {
            slots[value[1]] = value.clone();
        }
    }
}
