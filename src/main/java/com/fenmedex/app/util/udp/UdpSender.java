/*
 * Sends byte arrays over UDP through UdpConnector objects cached in a static map keyed by
 * "host:port" and shared by all callers. On first use for a key, send creates, connects and caches
 * a connector; later calls reuse it and reconnect first if its socket is not connected.
 * clearConnectors closes every cached socket and empties the map. The target-only overload uses
 * port 60001.
 */
package com.fenmedex.app.util.udp;

import java.util.HashMap;
import java.util.Map;

public class UdpSender {

    /**
     * Connectors are cached per target host and port.
     */
    public final static Map<String, UdpConnector> connectors;

    public static String defaultHost = "";


    private static UdpSender instance;

    static {
        connectors = new HashMap<>();
    }

    public static UdpSender getInstance() {
        if (instance == null) {
            instance = new UdpSender();
        }
        return instance;
    }

    public static void clearConnectors() {
        for (UdpConnector connector : connectors.values()) {
            connector.getSocket().close();
        }
        connectors.clear();
    }

    public void send(String target, byte[] data) {
        send(target, 60001, data);
    }

    public void send(String target, int port, byte[] data) {
        UdpConnector udpConnector;
        // The key joins host and port, e.g. target "host" and port 60001 give "host:60001", so the
        // same host on two ports gets two connectors.
        udpConnector = connectors.get(target + ":" + port);
        if (udpConnector == null) {
            udpConnector = new UdpConnector(target, port);
            udpConnector.connect();
            udpConnector.send(data);
            connectors.put(target + ":" + port, udpConnector);
        } else {
            if (udpConnector.getSocket().isConnected()) {
                udpConnector.send(data);
            } else {
                //未连接或连接已经关闭
                udpConnector.connect();
                udpConnector.send(data);
            }
        }

    }

}
