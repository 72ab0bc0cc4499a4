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
    public int order;
    public String alias;
    /**
     * 用于保存其他信息
     */
    public String extraJson;

    /**
     * 是否处于启用状态
     */
    public boolean enabled;

    /**
     * The typed createInstance and createArray methods do the work, and the raw Creator overrides
     * delegate to them.
     */
    public static final Creator<DeviceInfo> CREATOR = new Creator() {
        public DeviceInfo createInstance(Parcel source) {
            return new DeviceInfo(source);
        }

        public DeviceInfo[] createArray(int size) {
            return new DeviceInfo[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return createInstance(source);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor: alias comes
        // before type.
        dest.writeString(serialNumber);
        dest.writeString(deviceName);
        dest.writeString(alias);
        // A null type would throw here. Unknown is written as -1 and read back as Unknown.
        dest.writeInt(type.getCode());
        dest.writeInt(order);
        dest.writeString(extraJson);
        // The boolean is written as a Serializable, so the Parcel constructor must read it with
        // readSerializable and unbox it.
        dest.writeSerializable(enabled);
    }

    public DeviceInfo(String serialNumber, String deviceName, DeviceType type, int order, String alias) {
        this.serialNumber = serialNumber;
        this.deviceName = deviceName;
        this.type = type;
        this.order = order;
        this.alias = alias;
        // extraJson starts as the empty object "{}", never null, for devices built through these
        // constructors.
        extraJson = new JSONObject().toString();
        this.enabled = true;
    }

    public DeviceInfo(String serialNumber, String deviceName, DeviceType type, int order, String alias, boolean enabled) {
        this(serialNumber, deviceName, type, order, alias);
        this.enabled = enabled;
    }

    /**
     * A code with no matching constant becomes Unknown, never null.
     */
    public DeviceInfo(String serialNumber, String deviceName, int typeCode, int order, String alias) {
        this(serialNumber, deviceName, DeviceType.fromCode(typeCode), order, alias);
    }

    public DeviceInfo(Parcel source) {
        serialNumber = source.readString();
        deviceName = source.readString();
        alias = source.readString();
        type = DeviceType.fromCode(source.readInt());
        order = source.readInt();
        extraJson = source.readString();
        enabled = (Boolean) source.readSerializable();
    }

}
