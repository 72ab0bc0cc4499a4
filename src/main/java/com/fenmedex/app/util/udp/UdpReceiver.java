/*
 * Receives UDP datagrams on a fixed local port and turns them into Handler messages. The
 * constructor starts a ReceiveThread that repeatedly calls receivePacket, which opens the socket
 * on first use, copies each datagram and feeds it byte by byte to parseHexByte as two-character
 * uppercase hex. The parser collects 24-byte frames that begin with 0x18 into Frame fields, and
 * dispatchFrame sends a message for command 0600 with a known action. The frame, byteIndex and
 * inFrame state persists across datagrams, so one frame can span several packets. stop() ends the
 * loop and closes the socket.
 */
package com.fenmedex.app.util.udp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Arrays;

public class UdpReceiver {
    private final Frame frame = new Frame();
    private final Handler handler;
    private final int port;
    private DatagramSocket socket = null;
    /**
     * 是否终止监听标致符
     */
    private volatile boolean running = true;
    private InetAddress sourceAddress = null;       //UDP数据来源
    private byte[] lastPacket;
    private boolean inFrame = false; // 是否在一帧中

    // 下标
    private int byteIndex = 0;
    /**
     * The constructor overwrites this default; datagrams longer than bufferSize are truncated to
     * it by DatagramPacket.
     */
    private int bufferSize = 48;
    private ReceiveThread receiveThread;

    public UdpReceiver(int port, Handler handler, int bufferSize) {
        super();
        this.handler = handler;
        this.port = port;
        this.bufferSize = bufferSize;
        receiveThread = new ReceiveThread();
        receiveThread.start();
    }

    /**
     * 逐字节转为两位大写十六进制字符串后交给帧解析
     */
    public void feedBytes(byte[] bytes) {

        for (byte aByte : bytes) {

            // Masking with 0xFF makes the value unsigned, e.g. byte -24 gives 232, "e8", then
            // "E8"; byte 0x05 gives "5", which is padded to "05".
            String string = Integer.toHexString(aByte & 0xFF);
            if (string.length() == 1) {
                string = "0" + string;
            }

            parseHexByte(string.toUpperCase());

        }
    }

    private void parseHexByte(String hexByte) {

        // Byte 0x18 always restarts a frame, even in the middle of one, so 0x18 inside field data
        // resets parsing and drops the fields read so far.
        if (hexByte.toUpperCase().equals("18")) {
            frame.reset();
            byteIndex = 0;
            inFrame = true;
        }


        // Before the first 0x18, inFrame is false and byteIndex is 0, so no branch runs and the
        // byte is ignored. The 0x18 itself falls into this branch, so the header always starts
        // with "18". Only this branch checks inFrame; later ones depend on byteIndex alone.
        if ((inFrame) && (byteIndex < 4)) {
            frame.header += hexByte;
            byteIndex++;
        } else if (byteIndex >= 4 && byteIndex < 8) {
            frame.address += hexByte;
            byteIndex++;
        } else if (byteIndex >= 8 && byteIndex < 10) {
            frame.command += hexByte;
            byteIndex++;
        } else if (byteIndex >= 10 && byteIndex < 12) {
            frame.action += hexByte;
            byteIndex++;
        } else if (byteIndex >= 12 && byteIndex < 14) {
            frame.param1 += hexByte;
            byteIndex++;
        } else if (byteIndex >= 14 && byteIndex < 16) {
            frame.param2 += hexByte;
            byteIndex++;
        } else if (byteIndex >= 16 && byteIndex < 20) {
            frame.param3 += hexByte;
            byteIndex++;
        } else if (byteIndex >= 20 && byteIndex < 24) {
            frame.param4 += hexByte;
            byteIndex++;
            // Cleared from the first param4 byte on, so after a frame completes, further bytes are
            // skipped until the next 0x18.
            inFrame = false;
        }
        // Byte counts, not characters: 4+4+2+2+2+2+4+4 bytes make 24, i.e. 48 hex characters in
        // the fields.
        if (byteIndex == 24) {
            this.dispatchFrame();
            frame.reset();
            byteIndex = 0;
        }
    }

    /**
     * Fields are compared as joined hex text, e.g. bytes 06 00 give "0600". An unknown action
     * returns without sending the obtained Message.
     */
    private void dispatchFrame() {

        // 命令为0600时按动作码通知handler
        if (frame.command.equals("0600")) {
            Message msg = handler.obtainMessage();
            switch (frame.action) {
                case "0100":
                    msg.what = 0;
                    break;
                case "0101":
                    msg.what = 1;
                    break;
                case "0102":
                    msg.what = 2;
                    break;
                default:
                    return;
            }

            Bundle bundle = new Bundle();
            // Carries the whole datagram in which the frame completed, not just the frame's bytes;
            // if a frame spans two datagrams, only the later one is attached.
            bundle.putByteArray("packetData", lastPacket);
            bundle.putString("UDPSrc", sourceAddress.getHostAddress());
            msg.setData(bundle);

            handler.sendMessage(msg);
        }
    }

    /**
     * Blocks in receive until a datagram arrives; after stop() no new socket is created here.
     */
    public void receivePacket() {

        byte[] packetbuff = new byte[bufferSize];
        DatagramPacket packet = new DatagramPacket(packetbuff, packetbuff.length);
        // A stopped receiver makes no new socket.
        if (socket == null && running) {
            try {
                socket = new DatagramSocket(port);
            } catch (SocketException e) {
                e.printStackTrace();
                // Without a socket there is nothing to receive: the thread ends.
                running = false;
                return;
            }
        }
        try {
            socket.receive(packet);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the received bytes are kept and parsed, not the rest of the buffer.
        lastPacket = Arrays.copyOf(packetbuff, packet.getLength());
        sourceAddress = packet.getAddress();
        feedBytes(lastPacket);
    }

    /**
     * 内部接收线程
     */
    public class ReceiveThread extends Thread {
        @Override
        public void run() {
            // running is volatile, so a stop() call from another thread is seen on the next pass.
            while (running && UdpReceiver.this.running) {

                try {
                    receivePacket();
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

    }

    /**
     * Closing the socket makes a blocked receive fail, and the loop exits at its next check of
     * running.
     */
    public void stop() {
        running = false;
        if (socket != null) {
            socket.close();
            socket = null;
        }
        if (receiveThread != null) {
            Thread.interrupted();
            receiveThread = null;
        }
    }
}
