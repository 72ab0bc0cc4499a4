package com.fenmedex.app;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.Menu;

import com.fenmedex.app.account.Account;
import com.fenmedex.app.account.FacebookAccount;
import com.fenmedex.app.account.GuestAccount;
import com.fenmedex.app.account.PhoneAccount;
import com.fenmedex.app.account.QqAccount;
import com.fenmedex.app.component.MyApplication;
import com.fenmedex.app.db.DeviceDbHelper;
import com.fenmedex.app.host.Host;
import com.fenmedex.app.util.WeatherManager;
import com.fenmedex.app.util.udp.UdpSender;
import com.fenmedex.app.util.update.UpdateChecker;
import com.fenmedex.stubs.CloudState;
import com.fenmedex.stubs.Stubs;

import org.json.JSONObject;

import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs each test against fresh stand-in servers, with the app's singletons made anew for the
 * test's application, and a host that drives the screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Host host;
    protected CloudState cloud;
    /**
     * Read when the test instance is built, before startHost changes the default, so stopHost can
     * put the machine's zone back.
     */
    protected final TimeZone machineZone = TimeZone.getDefault();

    @Before
    public void startHost() throws Exception {
        // The app's users' zone, away from UTC, so a missing local/UTC conversion shows.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        // These statics outlive a test in the same JVM; left set, an account, database helper or
        // request queue built for the previous test's application would serve this one.
        ReflectionHelpers.setStaticField(Account.class, "instance", null);
        ReflectionHelpers.setStaticField(FacebookAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(GuestAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PhoneAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(QqAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(DeviceDbHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(MyApplication.class, "requestQueue", null);
        // Zero so no request time from an earlier test carries over.
        ReflectionHelpers.setStaticField(WeatherManager.class, "lastRequestTime", 0L);
        ReflectionHelpers.setStaticField(UpdateChecker.class, "cachedResult", null);
        Stubs.reset();
        // The run's setting: the device network is the LAN device stand-in's.
        UdpSender.defaultHost = Stubs.LAN_DEVICE;
        // Read after Stubs.reset(), so it is the fresh state and not the previous test's.
        cloud = Stubs.cloud().state;
        host = new Host();
    }

    /** Logs the seeded user in through the login screens and waits for the device center. */
    protected ActivityAppDeviceCenter loginByPhone(String phone, String password) {
        // Set before the login screen launches, so that screen is built under this locale.
        Locale.setDefault(Locale.CHINA);
        host.launch(ActivityAppLogin.class);
        host.click("login_by_phone");
        host.type("phone", phone);
        host.type("password", password);
        host.click("phone_sign_in_button");
        return host.waitForActivity(ActivityAppDeviceCenter.class, 5000);
    }

    /** Logs the seeded user in and opens the screen of the device of that name. */
    protected void open(String name, Class<? extends Activity> screen) {
        // The phone and password of the user the cloud stub is seeded with.
        loginByPhone("13800138000", "secret1");
        host.waitFor(() -> host.find(name) != null, 5000);
        host.click(name);
        assertNotNull(host.waitForActivity(screen, 3000));
        host.settle(300);
    }

    /** The top screen's options menu, prepared as when the user opens it. */
    protected Menu menu() {
        Activity activity = host.top();
        // Create, then prepare, in the order Android calls them when the menu opens; items changed
        // only in onPrepareOptionsMenu would otherwise show wrong.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    protected JSONObject status(String sn) throws Exception {
        return cloud.status(sn);
    }

    /** The last code the SMS stand-in logged for the phone. */
    protected static String smsCode(String phone) {
        String code = null;
        Matcher matcher;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Later matches overwrite earlier ones, so the newest code wins; null when none was
            // logged.
            if ("SMSSDK".equals(item.tag) && (matcher = Pattern.compile(phone + ": (\\d+)").matcher(item.msg)).find()) {
                code = matcher.group(1);
            }
        }
        return code;
    }

    @After
    public void stopHost() throws Exception {
        host.shutdown();
        Stubs.stopLanDevice();
        // Last, so the next test starts from the machine's zone whatever happened above.
        TimeZone.setDefault(machineZone);
    }
}
