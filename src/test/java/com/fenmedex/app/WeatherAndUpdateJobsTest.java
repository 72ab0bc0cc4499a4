/*
 * Checks the weather line on the device center and the update flow, where Stubs.cloud().updateDir
 * picks the folder whose update description the cloud serves. checkFromMenu sets that folder
 * before logging in, then asks for a check from the menu. The tests that need a different start
 * set the folder themselves, before login.
 */
package com.fenmedex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.fenmedex.app.util.UiUtils;
import com.fenmedex.app.util.update.UpdateChecker;
import com.fenmedex.stubs.Stubs;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

public class WeatherAndUpdateJobsTest extends AppTestBase {

    @Test
    public void deviceCenterShowsTheWeather() {
        loginByPhone("13800138000", "secret1");
        TextView weather = (TextView) host.find("textWeather");
        // Either language's text is accepted, as the default locale may differ from run to run.
        assertTrue(host.waitFor(() -> weather.getText().toString().equals("Shenzhen 24℃ Cloudy")
                || weather.getText().toString().equals("深圳 24℃ 多云"), 5000));
    }

    private void checkFromMenu(String folder) throws Exception {
        // Set before login, so the device center's own check at start already sees this folder.
        Stubs.cloud().updateDir = new File(Stubs.DIR, folder);
        loginByPhone("13800138000", "secret1");
        host.settle(500);
        host.menu("check_update");
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstallerAndAFailedDownloadEnds() throws Exception {
        checkFromMenu("update/newer");
        assertTrue(host.waitForText("New version 1.1", 5000));
        host.click("Update");
        // Host records intents meant for other packages instead of starting them, so the
        // installer's intent shows up here.
        assertTrue(host.waitFor(() -> !host.externalIntents.isEmpty(), 5000));
        Intent install = host.externalIntents.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // A download that fails ends as a finished one does, and says why.
        Stubs.cloud().updateDir = new File(Stubs.DIR, "update/missing");
        host.menu("check_update");
        assertTrue(host.waitForText("New version 1.2", 5000));
        host.click("Update");
        assertTrue(host.waitForText("Network error", 8000));
        // The failure must also close the download dialog.
        assertNull(host.dialogRoot());
    }

    @Test
    public void sameVersionSaysUpToDateOnlyWhenAsked() throws Exception {
        Stubs.cloud().updateDir = new File(Stubs.DIR, "update");
        loginByPhone("13800138000", "secret1");
        // The device center's own check at start stays silent.
        assertTrue(host.waitFor(() -> ReflectionHelpers.getStaticField(UpdateChecker.class, "cachedResult") != null, 5000));
        host.settle(300);
        assertNotEquals("This is the newest version", ShadowToast.getTextOfLatestToast());
        host.menu("check_update");
        assertTrue(host.waitFor(() -> "This is the newest version".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void brokenDescriptionAndMissingServerShowTheirMessages() throws Exception {
        checkFromMenu("update/broken");
        assertTrue(host.waitForText("The update description could not be read", 5000));
        Stubs.cloud().updateDir = new File(Stubs.DIR, "no-such-folder");
        // Asks again with the folder gone, so the check itself cannot reach its description.
        UiUtils.checkUpdate(host.top(), true, true);
        assertTrue(host.waitForText("Network error", 8000));
    }
}
