package com.fenmedex.app.util.udp;

/**
 * One received frame, filled field by field with hex text by UdpReceiver.
 */
public class Frame {
    public String header = "";
    public String address = "";
    public String command = "";
    public String action = "";
    public String param1 = "";
    public String param2 = "";
    public String param3 = "";
    public String param4 = "";

    /**
     * Puts every field back to empty text, so one instance can be filled again field by field.
     */
    public void reset() {
        header = "";
        address = "";
        command = "";
        action = "";
        param1 = "";
        param2 = "";
        param3 = "";
        param4 = "";
    }
}
