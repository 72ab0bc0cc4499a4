/*
 * Lists the device kinds the app knows, each with an integer code, a display title, an icon and
 * the Intent that opens its control screen. Codes read from storage or a Parcel become a type
 * through fromCode, which falls back to Unknown. Constants that do not override getIconRes or
 * createIntent get the default help icon and a null Intent.
 */
package com.fenmedex.app.devicelist;

import android.content.Intent;
import android.support.annotation.DrawableRes;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.ActivityDeviceAirCleaner;
import com.fenmedex.app.ActivityDeviceInductionCooker;
import com.fenmedex.app.ActivityDeviceKettle;
import com.fenmedex.app.ActivityDeviceKitchenVentilator;
import com.fenmedex.app.ActivityDeviceLED;
import com.fenmedex.app.ActivityDeviceSocket;
import com.fenmedex.app.ActivityDeviceSocketKP4;
import com.fenmedex.app.ActivityDeviceThermostatK5C2;
import com.fenmedex.app.ActivityDeviceThermostatK5C4;
import com.fenmedex.app.ActivityDeviceThermostatSimple;
import com.fenmedex.app.ActivityDeviceThermostatSocket;
import com.fenmedex.app.ActivityDeviceWaterHeater;
import com.fenmedex.app.ActivityIntelligentToilet;
import com.fenmedex.app.ActivitySmartClothesHangers;
import com.fenmedex.app.ActivitySmartLight;
import com.fenmedex.app.component.MyApplication;

/**
 * Titles are resolved once, when the enum is first loaded, so the application instance must exist
 * by then and a later locale change does not alter them.
 */
public enum DeviceType {

    /**
     * Unknown keeps both defaults, so its createIntent returns null and callers must handle that
     * before starting an activity.
     */
    Unknown(-1, MyApplication.getInstance().getString(R.string.common_unknown)),
    AirCleaner(1, MyApplication.getInstance().getString(R.string.title_air_cleaner)) {
        @Override
        public int getIconRes() {
            return R.drawable.device_icon_air_cleaner;
        }

        @Override
        public Intent createIntent() {
            return new Intent(MyApplication.getInstance(), ActivityDeviceAirCleaner.class);
        }
    },
    InductionCooker(2, MyApplication.getInstance().getString(R.string.title_induction_cooker)) {
        @Override
        public int getIconRes() {
            return R.drawable.device_icon_induction_cooker;
        }

        @Override
        public Intent createIntent() {
            return new Intent(MyApplication.getInstance(), ActivityDeviceInductionCooker.class);
        }
    },
    Kettle(3, MyApplication.getInstance().getString(R.string.title_kettle)) {
        @Override
        public int getIconRes() {
            return R.drawable.device_icon_kettle;
        }

        @Override
        public Intent createIntent() {
            return new Intent(MyApplication.getInstance(), ActivityDeviceKettle.class);
        }
    },
    WaterHeater(4, MyApplication.getInstance().getString(R.string.title_water_heater)) {
        @Override
        public int getIconRes() {
            return R.drawable.device_icon_water_heater;
        }

        @Override
        public Intent createIntent() {
            return new Intent(MyApplication.getInstance(), ActivityDeviceWaterHeater.class);
        }
    },
    /**
     * No icon override here, so this type shows the default help icon.
     */
    KitchenVentilator(5, MyApplication.getInstance().getString(R.string.title_kitchen_ventilator)) {
        @Override
        public Intent createIntent() {
            return new Intent(MyApplication.getInstance(), ActivityDeviceKitchenVentilator.class);
        }
    },
    Socket(6, MyApplication.getInstance().getString(R.string.title_socket)) {
        @Override
        public int getIconRes() {
            return R.drawable.device_icon_socket;
        }

        @Override
        public Intent createIntent() {
            return new Intent(MyApplication.getInstance(), ActivityDeviceSocket.class);
        }
    },
    LED(7, MyApplication.getInstance().getString(R.string.title_led)) {
        @Override
        public int getIconRes() {
            return R.drawable.device_icon_led;
        }

        @Override
        public Intent createIntent() {
            return new Intent(MyApplication.getInstance(), ActivityDeviceLED.class);
        }
    },
    SocketKP4(8, MyApplication.getInstance().getString(R.string.title_socket)) {
        @Override
        public int getIconRes() {
            return R.drawable.device_icon_socket;
        }

        @Override
        public Intent createIntent() {
            return new Intent(MyApplication.getInstance(), ActivityDeviceSocketKP4.class);
        }
    },
    /**
     * Shares ActivityDeviceSocket with Socket but has its own title and icon.
     */
    SocketKP8(9, MyApplication.getInstance().getString(R.string.title_socket_kp8)) {
        @Override
        public int getIconRes() {
            return R.drawable.device_icon_socket_kp8;
        }

        @Override
        public Intent createIntent() {
            return new Intent(MyApplication.getInstance(), ActivityDeviceSocket.class);
        }
    },
    AirCleanerK1C2(10, MyApplication.getInstance().getString(R.string.title_air_cleaner)) {
        @Override
        public int getIconRes() {
            return R.drawable.device_icon_air_cleaner;
        }

        @Override
        public Intent createIntent() {
            return new Intent(MyApplication.getInstance(), ActivityDeviceAirCleaner.class);
        }
    },
    /**
     * Codes 11 and 18 both open ActivityDeviceThermostatSimple.
     */
    Thermostat(11, MyApplication.getInstance().getString(R.string.title_thermostat)) {
        @Override
        public int getIconRes() {
            return R.drawable.device_icon_thermostat;
        }

        @Override
        public Intent createIntent() {
            return new Intent(MyApplication.getInstance(), ActivityDeviceThermostatSimple.class);
        }
    },
    
    ThermostatK5C2(13, MyApplication.getInstance().getString(R.string.title_thermostat)) {
        @Override
        public int getIconRes() {
            return R.drawable.device_icon_thermostat;
        }

        @Override
        public Intent createIntent() {
            return new Intent(MyApplication.getInstance(), ActivityDeviceThermostatK5C2.class);
        }
    },


    ThermostatK5C4(14, MyApplication.getInstance().getString(R.string.title_thermostat)) {
        @Override
        public int getIconRes() {
            return R.drawable.device_icon_thermostat;
        }

        @Override
        public Intent createIntent() {
            return new Intent(MyApplication.getInstance(), ActivityDeviceThermostatK5C4.class);
        }
    },

    /**
     * Declaration order does not follow the codes; fromCode matches on the code, so lookups do not
     * depend on this order.
     */
    SmartLight(12, MyApplication.getInstance().getString(R.string.title_smart_light)) {
        @Override
        public int getIconRes() {
            return R.drawable.device_icon_smart_light;
        }

        @Override
        public Intent createIntent() {
            return new Intent(MyApplication.getInstance(), ActivitySmartLight.class);
        }
    },
    SmartClothesHangers(16, MyApplication.getInstance().getString(R.string.title_smart_clothes_hangers)) {
        @Override
        public int getIconRes() {
            return R.drawable.device_icon_smart_clothes_hangers;
        }

        @Override
        public Intent createIntent() {
            return new Intent(MyApplication.getInstance(), ActivitySmartClothesHangers.class);
        }
    },
    IntelligentToilet(15, MyApplication.getInstance().getString(R.string.title_intelligent_toilet)) {
        @Override
        public int getIconRes() {
            return R.drawable.device_icon_smart_intelligent_toilet;
        }

        @Override
        public Intent createIntent() {
            return new Intent(MyApplication.getInstance(), ActivityIntelligentToilet.class);
        }
    },
    ThermostatSimple(18, MyApplication.getInstance().getString(R.string.title_thermostat)) {
        @Override
        public int getIconRes() {
            return R.drawable.device_icon_thermostat;
        }

        @Override
        public Intent createIntent() {
            return new Intent(MyApplication.getInstance(), ActivityDeviceThermostatSimple.class);
        }
    },
    /**
     * Opens ActivityDeviceThermostatSocket, which hosts ThermostatSocketManualFragment.
     */
    ThermostatSocket(21, MyApplication.getInstance().getString(R.string.title_thermostat_socket)) {
        @Override
        public int getIconRes() {
            return R.drawable.device_icon_thermostat;
        }

        @Override
        public Intent createIntent() {
            return new Intent(MyApplication.getInstance(), ActivityDeviceThermostatSocket.class);
        }
    },
    ;


    /**
     * The code is the value stored and parceled; fromCode returns the first constant holding it.
     */
    private int code;
    private String title;

    DeviceType(int code, String title) {
        this.code = code;
        this.title = title;
    }

    public int getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Default icon for constants that do not override this method.
     */
    @DrawableRes
    public int getIconRes() {
        return R.drawable.ic_help_70dp;
    }

    /**
     * Default for constants without a control screen; callers get null.
     */
    public Intent createIntent() {
        return null;
    }

    /**
     * Linear search over values(); for example 21 gives ThermostatSocket and 17 gives Unknown.
     */
    public static DeviceType fromCode(int code) {
        for (DeviceType type : values()) {
            if (type.code == code) {
                return type;
            }
        }

        // Never returns null; unmatched codes such as -1 or 99 give Unknown.
        return Unknown;
    }

}
