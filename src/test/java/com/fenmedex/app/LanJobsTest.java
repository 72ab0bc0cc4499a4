/*
 * Exercises local-network discovery and Wi-Fi configuration with a device that
 * Stubs.startLanDevice makes announce itself by sn and Stubs.stopLanDevice silences. The app's log
 * line "sn added:<sn>", read through ShadowLog, shows when the app has heard the device, and
 * screen text shows what the device center lists. The tests cover the nearby list, an unbound
 * device leading to the add screen, and a bound device controlled locally while heard and through
 * the cloud once silent. Both configuration methods share the configure helper.
 */
package com.fenmedex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TextInputLayout;

import com.fenmedex.stubs.Stubs;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class LanJobsTest extends AppTestBase {

    @Test
    public void nearbyDeviceHeardBeforeTheCenterOpensJoinsUnderItsHeaderAndLeavesWhenSilent() throws Exception {
        Stubs.startLanDevice("SK60000002");
        // Login waits until the app has heard the device, so it is known before the device center
        // opens.
        assertTrue(host.waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> "sn added:SK60000002".equals(l.msg)), 10000));
        loginByPhone("13800138000", "secret1");
        // The heard device is listed as Socket under a Nearby devices header.
        assertTrue(host.waitForText("Nearby devices", 3000));
        assertNotNull(host.findByText("Socket"));
        Stubs.stopLanDevice();
        // Silence must remove the header within 10 s.
        assertTrue(host.waitFor(() -> host.findByText("Nearby devices") == null, 10000));
    }

    @Test
    public void unboundNearbyDeviceLeadsToBindingIt() throws Exception {
        loginByPhone("13800138000", "secret1");
        Stubs.startLanDevice("SK60000002");
        assertTrue(host.waitForText("Nearby devices", 8000));
        host.click("Socket");
        assertNotNull(host.waitForActivity(ActivityDeviceSocket.class, 3000));
        // Opening an unbound device shows this message, and its OK leads to the add screen.
        assertTrue(host.waitForText("Device not bound", 6000));
        host.click("OK");
        ActivityAppDeviceAdd add = host.waitForActivity(ActivityAppDeviceAdd.class, 3000);
        assertNotNull(add);
        // The add screen arrives with the heard sn already in the device id field.
        assertEquals("SK60000002", ((TextInputLayout) host.find("inputLayoutDeviceID")).getEditText().getText().toString());
    }

    @Test
    public void boundDeviceHeardOnTheLanIsControlledOverUdpThenFallsBackToTheCloud() throws Exception {
        Stubs.startLanDevice("KP80000001");
        loginByPhone("13800138000", "secret1");
        // Gives the device center time to list the device before it is opened by name.
        host.settle(3000);
        host.click("Socket KP4");
        assertNotNull(host.waitForActivity(ActivityDeviceSocketKP4.class, 3000));
        host.settle(500);
        host.click("button_power");
        assertTrue(host.waitFor(() -> host.find("button_power").isSelected(), 5000));
        // The command sent while the device is heard must also show in the cloud's status.
        assertTrue("the cloud never saw the command", cloud.status("KP80000001").getBoolean("k_close"));

        Stubs.stopLanDevice();
        // Six seconds of silence come first; the next tap must go through the cloud and turn
        // k_close back to false.
        host.settle(6000);
        host.click("button_power");
        assertTrue(host.waitFor(() -> !cloud.status("KP80000001").getBoolean("k_close"), 5000));

        // Heard again, then gone while another screen covers this one: back on it, the cloud.
        Stubs.startLanDevice("KP80000001");
        // At least two lines are needed: the first announcement in this test already logged one,
        // so only a second shows the device was heard again.
        assertTrue(host.waitFor(() -> ShadowLog.getLogs().stream().filter(l -> "sn added:KP80000001".equals(l.msg)).count() >= 2, 10000));
        host.settle(1000);
        host.menu("info");
        assertNotNull(host.waitForActivity(ActivityDeviceInfo.class, 3000));
        // The device falls silent while the info screen covers the socket screen.
        Stubs.stopLanDevice();
        host.settle(6000);
        host.back();
        assertNotNull(host.waitForActivity(ActivityDeviceSocketKP4.class, 3000));
        host.settle(500);
        host.click("button_power");
        // Back on the socket screen, the tap must again reach the cloud, turning k_close to true.
        assertTrue(host.waitFor(() -> cloud.status("KP80000001").getBoolean("k_close"), 5000));
    }

    /**
     * Opens the configuration screen with the device announcing, types the Wi-Fi password and
     * starts; esptouch true clicks switchChoose first, false leaves it alone. Success is the "<sn>
     * configured" text, whose OK returns to the device center.
     */
    private void configure(boolean esptouch) throws Exception {
        Stubs.startLanDevice("SK60000002");
        loginByPhone("13800138000", "secret1");
        host.menu("config_device");
        assertNotNull(host.waitForActivity(ActivityAppConfigNewDevice.class, 3000));
        if (esptouch) {
            host.click("switchChoose");
        }
        host.type("password", "wifi-pass");
        if (!esptouch) {
            // A start after a stop sends again.
            host.click("buttonConfig");
            host.click("buttonConfig");
        }
        // The start that must succeed; on the UDP path it follows a start and a stop.
        host.click("buttonConfig");
        assertTrue(host.waitForText("SK60000002 configured", 10000));
        host.click("OK");
        assertNotNull(host.waitForActivity(ActivityAppDeviceCenter.class, 3000));
    }

    @Test
    public void wifiConfigurationOverUdp() throws Exception {
        configure(false);
    }

    @Test
    public void wifiConfigurationOverEsptouch() throws Exception {
        configure(true);
    }

    @Test
    public void configurationStopsAndLeavesAtAnyMoment() throws Exception {
        loginByPhone("13800138000", "secret1");
        host.menu("config_device");
        host.waitForActivity(ActivityAppConfigNewDevice.class, 3000);
        host.click("switchChoose");
        host.type("password", "wifi-pass");
        host.click("buttonConfig");
        host.click("buttonConfig");
        // After a start and a stop the button is labelled Start configuring again.
        assertEquals("Start configuring", ((android.widget.Button) host.find("buttonConfig")).getText().toString());
        host.click("buttonConfig");
        // Leaving while a configuration runs must still land on the device center.
        host.back();
        assertNotNull(host.waitForActivity(ActivityAppDeviceCenter.class, 3000));
    }
}
