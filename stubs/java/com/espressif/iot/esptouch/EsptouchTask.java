/*
 * Stand-in for the EspTouch Wi-Fi provisioning task (a radio protocol to a device, not had here).
 * As the radio would, it hands the network's SSID, BSSID and password to the device network set
 * in UdpSender.defaultHost (UDP port 7001, three lines), and returns when a device answers (one
 * result), on interrupt or on timeout (no result).
 */
package com.espressif.iot.esptouch;

import android.content.Context;

import com.fenmedex.app.util.udp.UdpSender;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class EsptouchTask implements IEsptouchTask {

    static final int DEVICE_PORT = 7001;

    private final String ssid;
    private final String bssid;
    private final String password;
    private final int timeoutMillis;
    private volatile boolean interrupted;

    public EsptouchTask(String ssid, String bssid, String password, boolean hidden, int timeoutMillis, Context context) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.password = password;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public void interrupt() {
        interrupted = true;
    }

    @Override
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
        List<IEsptouchResult> results = new ArrayList<>();
        long end = System.currentTimeMillis() + timeoutMillis;
        if (end < 0) {
            end = Long.MAX_VALUE;
        }
        byte[] credentials = (ssid + "\n" + bssid + "\n" + password).getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(500);
            while (!interrupted && System.currentTimeMillis() < end && results.isEmpty()) {
                if (!UdpSender.defaultHost.isEmpty()) {
                    socket.send(new DatagramPacket(credentials, credentials.length,
                            new InetSocketAddress(UdpSender.defaultHost, DEVICE_PORT)));
                }
                try {
                    DatagramPacket answer = new DatagramPacket(new byte[64], 64);
                    socket.receive(answer);
                    final String sn = new String(answer.getData(), 0, answer.getLength(), StandardCharsets.US_ASCII);
                    results.add(new IEsptouchResult() {
                        @Override
                        public String toString() {
                            return sn;
                        }
                    });
                } catch (SocketTimeoutException ignored) {
                    // no answer yet
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }
}
