/*
 * Reads Wi-Fi state through the system WifiManager. The connection info is captured once in the
 * constructor, so getBssid and getSsid report the network at construction time and return the text
 * "NULL" when no info was obtained.
 */
package com.fenmedex.app.util.udp;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 检测WiFi连接状态
 */
public class WifiStatus {
    private final String tag = getClass().getSimpleName();
    // wifi管理对象，获取wifi信息
    private final WifiManager wifiManager;
    // wifi信息
    private WifiInfo wifiInfo;

    public WifiStatus(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
    }

    /**
     * WIFI网卡是否可用
     */
    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    /**
     * 获取当前连接的BSSID
     */
    public String getBssid() {
        return (wifiInfo == null) ? "NULL" : wifiInfo.getBSSID();
    }

    public String getSsid() {
        return (wifiInfo == null) ? "NULL" : wifiInfo.getSSID();
    }
}
