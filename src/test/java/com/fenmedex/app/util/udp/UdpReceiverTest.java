/*
 * Sends hand-built frames over loopback to a UdpReceiver and checks the Messages it posts to a
 * main-looper Handler. The frames with action bytes 0 and 1 each give one message, carrying the
 * frame under "packetData" and the sender under "UDPSrc", while the action 5 frame gives none. A
 * second test checks that the receive thread ends when its port is already bound.
 */
package com.fenmedex.app.util.udp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Frames from a device turned into the messages LocalDiscoverService handles. */
@RunWith(RobolectricTestRunner.class)
public class UdpReceiverTest {

    /**
     * Twelve header bytes, all zero except bytes 0, 8 and 10 and the action in byte 11, followed
     * by the ASCII body.
     */
    private static byte[] frame(int action, String body) {
        byte[] text = body.getBytes(StandardCharsets.US_ASCII);
        byte[] frame = new byte[12 + text.length];
        frame[0] = 0x18;
        frame[8] = 0x06;
        frame[10] = 0x01;
        frame[11] = (byte) action;
        System.arraycopy(text, 0, frame, 12, text.length);
        return frame;
    }

    @Test
    public void discoveryStatusAndOtherCommandsAreTold() throws Exception {
        List<Message> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied because the looper recycles the message once handleMessage returns.
                messages.add(Message.obtain(msg));
            }
        };
        int port;
        // Binding port 0 lets the system pick a free port; closing it leaves that port for the
        // receiver.
        try (DatagramSocket probe = new DatagramSocket(0)) {
            port = probe.getLocalPort();
        }
        UdpReceiver receiver = new UdpReceiver(port, handler, 512);
        try (DatagramSocket device = new DatagramSocket()) {
            // Gives the receiver thread time to bind; a datagram sent to an unbound port is
            // dropped.
            Thread.sleep(200);
            byte[][] frames = {frame(0, "AB12\0\0\0\0\0\0\0\0{\"type\":6}"),
                    frame(1, "{\"sn\":\"AB12\",\"seq\":3}"), frame(5, "{}")};
            for (byte[] f : frames) {
                device.send(new DatagramPacket(f, f.length, InetAddress.getLoopbackAddress(), port));
                Thread.sleep(100);
            }
            long end = System.currentTimeMillis() + 3000;
            // idle() runs what the receiver thread has posted to the main looper; polling stops at
            // two messages or after 3 seconds.
            while (messages.size() < 2 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // One more wait and idle, so a message from the action 5 frame would show up as a
            // third.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            receiver.stop();
        }
        assertEquals(2, messages.size());
        assertEquals(0, messages.get(0).what);
        assertEquals(1, messages.get(1).what);
        assertEquals("127.0.0.1", messages.get(1).getData().getString("UDPSrc"));
        // 34 = 12 header bytes + "AB12" + 8 NULs + the 10 characters of {"type":6}.
        assertEquals(34, messages.get(0).getData().getByteArray("packetData").length);
        byte[] packet = messages.get(1).getData().getByteArray("packetData");
        assertEquals("{\"sn\":\"AB12\",\"seq\":3}", new String(packet, 12, packet.length - 12, StandardCharsets.US_ASCII));
    }

    @Test
    public void portTakenEndsTheReceiverInsteadOfSpinning() throws Exception {
        try (DatagramSocket taken = new DatagramSocket(0)) {
            UdpReceiver receiver = new UdpReceiver(taken.getLocalPort(), new Handler(Looper.getMainLooper()), 512);
            // receiveThread is private, so it is read by reflection.
            Thread thread = ReflectionHelpers.getField(receiver, "receiveThread");
            thread.join(3000);
            assertFalse(thread.isAlive());
            receiver.stop();
        }
    }
}
