/*
 * Holds one device's serial number, name, type, subtype, password, extra JSON and enabled flag,
 * and makes it Parcelable so it can travel in Intents and Bundles.
 */
package com.fenmedex.app.devicelist;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 单个设备信息
 */
public class DeviceInfo implements Parcelable {

    public String serialNumber;
    public String deviceName;
    public DeviceType type;
    public int subtype;
    public String password;
    /**
     * 用于保存其他信息
     */
    public String extraJson;

    /**
     * 是否处于启用状态
     */
    public boolean enabled;

    /**
     * Rebuilds instances through the Parcel constructor, which must read the fields in
     * writeToParcel's order.
     */
    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel source) {
            return new DeviceInfo(source);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor: password
        // comes before type.
        dest.writeString(serialNumber);
        dest.writeString(deviceName);
        dest.writeString(password);
        // The type travels as its integer code, so type must be non-null here; an Unknown type
        // writes -1 and reads back as Unknown.
        dest.writeInt(type.getCode());
        dest.writeInt(subtype);
        dest.writeString(extraJson);
        // The flag goes in boxed as a Serializable and is cast back to Boolean on reading.
        dest.writeSerializable(enabled);
    }

    public DeviceInfo(String serialNumber, String deviceName, DeviceType type, int subtype, String password) {
        this.serialNumber = serialNumber;
        this.deviceName = deviceName;
        this.type = type;
        this.subtype = subtype;
        this.password = password;
        // New devices start with "{}" as their extra JSON and are enabled.
        extraJson = new JSONObject().toString();
        this.enabled = true;
    }

    public DeviceInfo(String serialNumber, String deviceName, DeviceType type, int subtype, String password, boolean enabled) {
        this(serialNumber, deviceName, type, subtype, password);
        this.enabled = enabled;
    }

    /**
     * Codes that match no DeviceType give Unknown rather than null.
     */
    public DeviceInfo(String serialNumber, String deviceName, int typeCode, int subtype, String password) {
        this(serialNumber, deviceName, DeviceType.fromCode(typeCode), subtype, password);
    }

    public DeviceInfo(Parcel source) {
        serialNumber = source.readString();
        deviceName = source.readString();
        password = source.readString();
        type = DeviceType.fromCode(source.readInt());
        subtype = source.readInt();
        extraJson = source.readString();
        enabled = (Boolean) source.readSerializable();
    }

}
