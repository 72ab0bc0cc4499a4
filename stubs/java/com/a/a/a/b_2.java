/*
 * Stand-in for the EspTouch Wi-Fi provisioning task (a radio protocol to a device, not had here).
 * It holds the network's SSID, BSSID and password, and runs until it is interrupted or its
 * timeout passes; it returns no result.
 */
package com.a.a.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class b_2 implements e {

    private final String ssid;
    private final String bssid;
    private final String password;
    private final int timeoutMillis;
    private boolean interrupted;

    public b_2(String ssid, String bssid, String password, boolean hidden, int timeoutMillis, Context context) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.password = password;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public synchronized void a() {
        interrupted = true;
        notifyAll();
    }

    @Override
    public synchronized List<d_2> a(int expectTaskResultCount) {
        long end = System.currentTimeMillis() + timeoutMillis;
        if (end < 0) {
            end = Long.MAX_VALUE;
        }
        while (!interrupted && System.currentTimeMillis() < end) {
            try {
                wait(Math.min(1000, end - System.currentTimeMillis()));
            } catch (InterruptedException ex) {
                break;
            }
        }
        return new ArrayList<>();
    }
}
