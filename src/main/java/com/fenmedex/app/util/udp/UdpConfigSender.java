package com.fenmedex.app.util.udp;

/**
 * Sends the Wi-Fi configuration packet (PacketBuilder.buildPacket of configData and
 * configPassword) again and again through UdpSender's default port to UdpSender.defaultHost, or
 * as a broadcast when that is not set, from start until stop.
 */
public class UdpConfigSender {

    public static byte[] configData;
    public static String configPassword;
    public static volatile boolean configRunning = false;

    /**
     * Pause between two packets.
     */
    private static final long interval = 200;

    private static UdpConfigSender instance;

    private Thread sendThread;

    public static synchronized UdpConfigSender getInstance() {
        if (instance == null) {
            instance = new UdpConfigSender();
        }
        return instance;
    }

    /**
     * Restarts rather than adds: any running thread is interrupted first, so at most one sender
     * thread is started by this instance.
     */
    public synchronized void start() {
        stop();
        configRunning = true;
        // The packet is built once from configData and configPassword as they stand now. Later
        // changes to either take effect only on the next start.
        final byte[] packet = PacketBuilder.buildPacket(configData, configPassword);
        sendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop ends on an interrupt or once configRunning is false. stop only
                // interrupts; it does not touch the flag.
                while (configRunning && !Thread.currentThread().isInterrupted()) {
                    UdpSender.getInstance().send(UdpSender.defaultHost.isEmpty() ? "255.255.255.255" : UdpSender.defaultHost, packet);
                    try {
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        // An interrupt during the pause ends the thread without sending again.
                        return;
                    }
                }
            }
        }, "UdpConfigSender");
        sendThread.start();
    }

    public synchronized void stop() {
        if (sendThread != null) {
            sendThread.interrupt();
            sendThread = null;
        }
    }
}
