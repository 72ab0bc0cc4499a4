/*
 * Wraps one DatagramSocket on an ephemeral local port for sending to one fixed host and port. The
 * constructor creates the socket with a 200 ms receive timeout, and connect() attaches it to the
 * target; send() then sends only while the socket is connected and otherwise drops the data
 * silently. Socket errors are printed and not rethrown, so a failed constructor leaves
 * datagramSocket null.
 */
package com.fenmedex.app.util.udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class UdpConnector {

    public static boolean verbose = false;
    private final String tag = "UdpConnector";
    private final InetSocketAddress mInetSocketAddress;
    private final byte[] receiveBuffer = new byte[1024];
    private final DatagramPacket receivePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
    private Thread receiveThread = null;
    private DatagramSocket datagramSocket;
    private String host;
    private int port;


    public UdpConnector(String host, int port) {
        this.host = host;
        this.port = port;
        mInetSocketAddress = new InetSocketAddress(host, port);
        try {
            datagramSocket = new DatagramSocket();
            datagramSocket.setSoTimeout(200);
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    public void connect() {
        try {
            datagramSocket.connect(mInetSocketAddress);  // 强制连接,挂接
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    public void send(byte[] data) {
        if (isConnected()) {
            // The packet carries no address of its own; a connected socket sends it to the address
            // given in connect().
            DatagramPacket packet = new DatagramPacket(data, data.length);
            try {
                datagramSocket.send(packet);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isConnected() {
        return datagramSocket.isConnected();
    }

    public DatagramSocket getSocket() {
        return this.datagramSocket;
    }
}
