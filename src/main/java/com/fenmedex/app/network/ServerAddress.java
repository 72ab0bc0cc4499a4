/*
 * Builds the base HTTPS URL of the ubus server from the saved server setting, or from the device
 * locale when the setting is Auto.
 */
package com.fenmedex.app.network;

import com.fenmedex.app.util.SettingsPrefs;

import java.util.Locale;

public class ServerAddress {
    public static String getServerUrl() {
        // The China host is the result for any setting not listed below; for example, Europe gives
        // the eu host with port 8090 and path /ubus.
        String serverUrl = buildUrl("cn.cloudhost.example");

        switch (SettingsPrefs.getServerSetting()) {
            case "Auto":
                serverUrl = getLocaleServerUrl();
                break;
            case "China":
                serverUrl = buildUrl("cn.cloudhost.example");
                break;
            case "Europe":
                serverUrl = buildUrl("eu.cloudhost.example");
                break;
            case "HongKong":
                serverUrl = buildUrl("hk.cloudhost.example");
                break;
            case "America":
                serverUrl = buildUrl("us.cloudhost.example");
                break;
            case "Singapore":
                serverUrl = buildUrl("sg.cloudhost.example");
                break;
            case "Ireland":
                serverUrl = buildUrl("ie.cloudhost.example");
                break;
        }
        return serverUrl;
    }

    private static String getLocaleServerUrl() {
        String serverAddress;
        // Only the country part of the default locale is matched; any country not listed uses the
        // China host.
        switch (Locale.getDefault().getCountry()) {
            case "CN": // 中国大陆
            case "MO": // 中国澳门.
            case "TW": // 中国台湾
            case "HANT": // 繁体中文
            case "HANS": // 简体中文
                serverAddress = "cn.cloudhost.example";
                break;
            case "HK": // 香港
                serverAddress = "hk.cloudhost.example";
                break;
            case "AS":
                serverAddress = "ie.cloudhost.example";
                break;
            default:
                serverAddress = "cn.cloudhost.example";
                break;
        }
        return buildUrl(serverAddress);
    }

    private static String buildUrl(String serverAddress) {
        // Every server is reached over HTTPS on port 8090 at path /ubus.
        return "https://" + serverAddress + ":8090/ubus";
    }

}
