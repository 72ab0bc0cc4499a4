/* Stand-in for the EspTouch Wi-Fi provisioning result (a device protocol; see EsptouchTask). */
package com.espressif.iot.esptouch;

/**
 * EspTouch's result also has isSuc() and getBssid(); this one has neither.
 */
public interface IEsptouchResult {
}
