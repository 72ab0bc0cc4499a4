package com.fenmedex.app;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.component.BaseActivity;
import com.fenmedex.app.devicelist.DeviceType;
import com.fenmedex.app.util.UiUtils;

/**
 * Shows how to use one type of device, passed in the launching intent's "type" extra.
 */
public class ActivityAppUsage extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_usage);

        DeviceType type = (DeviceType) getIntent().getSerializableExtra("type");
        if (type == null) {
            type = DeviceType.Unknown;
        }

        Toolbar toolbar = findViewById(R.id.tb);
        toolbar.setTitle(type.getTitle());
        setSupportActionBar(toolbar);
        UiUtils.setStatusBarColorRes(this, R.color.theme_color_primary_dark);

        ((TextView) findViewById(R.id.textViewUsage)).setText(getUsageText(type));
    }

    @StringRes
    private static int getUsageText(DeviceType type) {
        switch (type) {
            case AirCleaner:
            case AirCleanerK1C2:
                return R.string.usage_air_cleaner;
            case InductionCooker:
                return R.string.usage_induction_cooker;
            case Kettle:
                return R.string.usage_kettle;
            case WaterHeater:
                return R.string.usage_water_heater;
            case KitchenVentilator:
                return R.string.usage_kitchen_ventilator;
            case Socket:
            case SocketKP8:
                return R.string.usage_socket;
            case SocketKP4:
                return R.string.usage_socket_kp4;
            case LED:
                return R.string.usage_led;
            case SmartLight:
                return R.string.usage_smart_light;
            case Thermostat:
            case ThermostatSimple:
                return R.string.usage_thermostat_simple;
            case ThermostatK5C2:
            case ThermostatK5C4:
                return R.string.usage_thermostat_k5c4;
            case ThermostatSocket:
                return R.string.usage_thermostat_socket;
            case SmartClothesHangers:
                return R.string.usage_smart_clothes_hangers;
            case IntelligentToilet:
                return R.string.usage_intelligent_toilet;
            default:
                return R.string.usage_unknown;
        }
    }
}
