/*
 * Stand-in for a device on the LAN (a device of the maker's), run as its own process in the
 * network namespace that stubs/lan-netns.sh makes, since it holds UDP 60002 like the app. It takes
 * its type, password and first status from stubs/cloud-data.json, and:
 * - every 2 s sends the app a discovery frame (01 00, its sn and type) and a status frame (01 01,
 *   its status as JSON with the seq of the last command it took);
 * - takes "set" commands ([session, sn, "set", {..., seq, p_w}]) on UDP 60002, checks the
 *   password, applies them as DeviceRules does, and answers with a status frame;
 * - takes Wi-Fi credentials, as the UDP config packet on 60001 (checked with the app's
 *   PacketBuilder checksum) or as the EspTouch stand-in's delivery on 7001, and answers with the
 *   "configured" frame (01 02) carrying its sn, which it repeats in its next few announcements.
 * Usage: LanDevice APP_ADDRESS SN
 */
package com.fenmedex.stubs;

import com.fenmedex.app.util.udp.PacketBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class LanDevice {

    static final int APP_PORT = 60002;
    static final int CONFIG_PORT = 60001;
    static final int ESPTOUCH_PORT = 7001;

    private final InetAddress app;
    private final String sn;
    private final int type;
    private final int subtype;
    private final String passwd;
    private final JSONObject status;
    private final DatagramSocket socket;
    private int seq = 0;
    /** Announce cycles left in which a freshly configured device also repeats its "configured" frame. */
    private volatile int configuredAnnouncements = 0;

    LanDevice(InetAddress app, JSONObject device) throws Exception {
        this.app = app;
        sn = device.getString("sn");
        type = device.getInt("type");
        subtype = device.getInt("subtype");
        passwd = device.getString("passwd");
        status = device.getJSONObject("status");
        socket = new DatagramSocket(new InetSocketAddress(APP_PORT));
    }

    public static void main(String[] args) throws Exception {
        JSONArray devices = new JSONObject(new String(Files.readAllBytes(new File("stubs/cloud-data.json").toPath()),
                StandardCharsets.UTF_8)).getJSONArray("devices");
        for (int i = 0; i < devices.length(); i++) {
            if (devices.getJSONObject(i).getString("sn").equals(args[1])) {
                new LanDevice(InetAddress.getByName(args[0]), devices.getJSONObject(i)).run();
            }
        }
    }

    /** A frame: 0x18, three header bytes, four address bytes, command 06 00, action 01 xx, body. */
    static byte[] frame(int action, byte[] body) {
        byte[] frame = new byte[12 + body.length];
        frame[0] = 0x18;
        frame[1] = 0x01;
        frame[8] = 0x06;
        frame[9] = 0x00;
        frame[10] = 0x01;
        frame[11] = (byte) action;
        System.arraycopy(body, 0, frame, 12, body.length);
        return frame;
    }

    /** The sn in 12 bytes, NUL-padded, then {"type", "subtype"}. */
    byte[] identity() throws Exception {
        byte[] json = new JSONObject().put("type", type).put("subtype", subtype).toString().getBytes(StandardCharsets.US_ASCII);
        byte[] body = new byte[12 + json.length];
        byte[] id = sn.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(id, 0, body, 0, Math.min(12, id.length));
        System.arraycopy(json, 0, body, 12, json.length);
        return body;
    }

    synchronized byte[] statusFrame(int code) throws Exception {
        JSONObject reply = new JSONObject(status.toString()).put("sn", sn).put("type", type).put("subtype", subtype)
                .put("seq", seq).put("code", code);
        if (!reply.has("lan_pwd_enable")) {
            reply.put("lan_pwd_enable", true);
        }
        return frame(1, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    void send(byte[] frame, InetAddress to) throws Exception {
        socket.send(new DatagramPacket(frame, frame.length, to, APP_PORT));
    }

    void run() throws Exception {
        Thread announcer = new Thread(() -> {
            try {
                while (true) {
                    send(frame(0, identity()), app);
                    send(statusFrame(0), app);
                    if (configuredAnnouncements > 0) {
                        configuredAnnouncements--;
                        send(frame(2, identity()), app);
                    }
                    Thread.sleep(2000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        announcer.setDaemon(true);
        announcer.start();
        listen(CONFIG_PORT, this::onConfigPacket);
        listen(ESPTOUCH_PORT, this::onEsptouch);
        System.out.println("[lan-device] " + sn + " announces to " + app.getHostAddress());
        byte[] buffer = new byte[1024];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            socket.receive(packet);
            onCommand(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8), packet.getAddress());
        }
    }

    private interface PacketHandler {
        void handle(DatagramPacket packet, DatagramSocket socket) throws Exception;
    }

    private void listen(int port, PacketHandler handler) throws Exception {
        DatagramSocket listener = new DatagramSocket(new InetSocketAddress(port));
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[1024];
            while (true) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    listener.receive(packet);
                    handler.handle(packet, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    void onCommand(String text, InetAddress from) throws Exception {
        JSONArray call;
        try {
            call = new JSONArray(text);
        } catch (Exception e) {
            return;
        }
        if (!sn.equals(call.optString(1)) || !"set".equals(call.optString(2))) {
            return;
        }
        JSONObject command = call.getJSONObject(3);
        int code = 0;
        synchronized (this) {
            seq = command.optInt("seq", seq);
            if (!passwd.equals(command.optString("p_w"))) {
                code = 502;
            } else {
                DeviceRules.apply(type, status, command);
            }
        }
        System.out.println("[lan-device] " + sn + " took " + command + " -> code " + code);
        send(statusFrame(code), from);
    }

    /** The UDP config packet: 04 x8, 05 06 07 08, ssid length and bytes, password length and bytes, checksum nibbles, 09 0A 0B 0C. */
    void onConfigPacket(DatagramPacket packet, DatagramSocket socket) throws Exception {
        byte[] data = new byte[packet.getLength()];
        System.arraycopy(packet.getData(), 0, data, 0, data.length);
        if (data.length < 20 || data[0] != 4 || data[8] != 5) {
            return;
        }
        int ssidLength = data[12] & 0xFF;
        int passwordLength = data[13 + ssidLength] & 0xFF;
        int checked = 2 + ssidLength + passwordLength;
        byte[] payload = new byte[checked];
        System.arraycopy(data, 12, payload, 0, checked);
        byte checksum = PacketBuilder.computeChecksum(payload, checked);
        if (data[12 + checked] != ((checksum & 0xF0) >> 4) || data[13 + checked] != (checksum & 0x0F)) {
            System.out.println("[lan-device] config packet with a bad checksum");
            return;
        }
        String ssid = new String(data, 13, ssidLength, StandardCharsets.UTF_8);
        System.out.println("[lan-device] " + sn + " configured for " + ssid);
        send(frame(2, identity()), packet.getAddress());
        configuredAnnouncements = 5;
    }

    /** The EspTouch stand-in's delivery: ssid, bssid and password on three lines. */
    void onEsptouch(DatagramPacket packet, DatagramSocket socket) throws Exception {
        String[] lines = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).split("\n", -1);
        if (lines.length != 3) {
            return;
        }
        System.out.println("[lan-device] " + sn + " configured by EspTouch for " + lines[0]);
        byte[] answer = sn.getBytes(StandardCharsets.US_ASCII);
        socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
        send(frame(2, identity()), packet.getAddress());
        configuredAnnouncements = 5;
    }
}
