/*
 * Drives the account screens end to end through the inherited host. host launches activities,
 * types into and clicks views by id name or text, and polls for activities or text within a limit
 * in milliseconds. Each test starts from the login screen or from loginByPhone. It checks the
 * screen reached and, where it matters, the account state in AccountFactory or the answer of
 * cloud.
 */
package com.fenmedex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.fenmedex.app.account.AccountFactory;
import com.fenmedex.app.host.Host;
import com.fenmedex.stubs.CloudState;
import com.fenmedex.stubs.Stubs;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;

public class AccountJobsTest extends AppTestBase {

    /**
     * Sets the default locale to Locale.CHINA before launching, while the Facebook test sets
     * Locale.US, so each login screen is built under that test's locale.
     */
    private void openPhoneLogin() {
        Locale.setDefault(Locale.CHINA);
        host.launch(ActivityAppLogin.class);
        host.click("login_by_phone");
    }

    @Test
    public void phoneLoginMarksWrongPasswordAndEmptyPhone() {
        openPhoneLogin();
        host.click("phone_sign_in_button");
        TextInputLayout phone = (TextInputLayout) host.find("phone");
        // Checked at once, without waiting, since the empty-field error is set on the click
        // itself. The wrong-password error below is instead polled for up to 5000 ms.
        assertEquals("This field cannot be empty", String.valueOf(phone.getError()));

        host.type("phone", "13800138000");
        host.type("password", "wrong-password");
        host.click("phone_sign_in_button");
        TextInputLayout password = (TextInputLayout) host.find("password");
        assertTrue(host.waitFor(() -> "Wrong password".equals(String.valueOf(password.getError())), 5000));
        // The failed login must leave the phone login screen on top.
        assertTrue(host.top() instanceof ActivityAppLoginPhone);
    }

    private void passSmsPages(String phone, String code) {
        host.type("phone", phone);
        host.click("button_ok");
        assertNotNull(host.waitForActivity(ActivityAppSmsInputCodePage.class, 3000));
        // A null code types whatever smsCode returns for that phone; any other value is typed as
        // given.
        host.type("editTextCode", code == null ? smsCode(phone) : code);
        host.click("button_ok");
    }

    @Test
    public void registrationWithTheLoggedSmsCodeLogsIn() {
        openPhoneLogin();
        host.click("register");
        passSmsPages("13900139000", null);
        assertNotNull(host.waitForActivity(ActivityAppRegister.class, 3000));
        host.type("password", "hello1");
        host.type("password_comfirm", "hello1");
        host.click("phone_sign_in_button");
        assertNotNull(host.waitForActivity(ActivityAppDeviceCenter.class, 5000));
        // The new account's phone number must appear on the device center.
        assertTrue(host.waitForText("13900139000", 2000));
    }

    @Test
    public void wrongSmsCodeStaysOnTheCodePage() {
        openPhoneLogin();
        host.click("register");
        host.type("phone", "13900139000");
        host.click("button_ok");
        assertNotNull(host.waitForActivity(ActivityAppSmsInputCodePage.class, 3000));
        // Picks a code that cannot be the right one: 1111 if the expected code is 0000, else 0000.
        host.type("editTextCode", "0000".equals(smsCode("13900139000")) ? "1111" : "0000");
        host.click("button_ok");
        assertTrue(host.waitForText("Wrong verification code", 3000));
        assertTrue(host.top() instanceof ActivityAppSmsInputCodePage);
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneWorks() {
        openPhoneLogin();
        host.click("forget");
        passSmsPages("13800138000", null);
        assertNotNull(host.waitForActivity(ActivityAppResetPasswd.class, 3000));
        host.type("password", "newpass1");
        host.type("password_comfirm", "newpass1");
        host.click("phone_sign_in_button");
        assertNotNull(host.waitForActivity(ActivityAppLogin.class, 5000));
        assertTrue(host.waitForText("Password reset: log in with the new password", 2000));
        // A fresh Host replaces the shut one, so the login below starts clean and succeeds only if
        // the server took the new password.
        host.shutdown();
        host = new Host();
        assertNotNull(loginByPhone("13800138000", "newpass1"));
    }

    @Test
    public void passwordChangeChecksTheOldOneAndLogsOut() throws Exception {
        loginByPhone("13800138000", "secret1");
        host.menu("change_password");
        assertNotNull(host.waitForActivity(ActivityAppChangePasswd.class, 2000));
        host.type("old_password", "not-mine");
        host.type("new_password", "changed1");
        host.type("new_password2", "changed1");
        host.click("phone_sign_in_button");
        assertTrue(host.waitForText("Wrong password", 5000));

        host.type("old_password", "secret1");
        host.click("phone_sign_in_button");
        assertNotNull(host.waitForActivity(ActivityAppLogin.class, 5000));
        assertTrue(host.waitForText("Password changed: log in with the new password", 2000));
        // Asks cloud directly: a user_login with the MD5 of the new password must return a
        // session, which shows the change reached the server and not only the screen.
        assertTrue(cloud.call("", "db_agent2", "user_login", new JSONObject().put("phone", "13800138000")
                .put("passwd", CloudState.md5("changed1"))).has("session"));
    }

    @Test
    public void qqLoginSignsInTheLocalIdentity() {
        host.launch(ActivityAppLogin.class);
        host.click("login_by_qq");
        assertNotNull(host.waitForActivity(ActivityAppDeviceCenter.class, 5000));
        // The user-type values asserted are 1 after QQ, 2 after Facebook and -999 for the guest.
        assertEquals(1, AccountFactory.getCurrentUserType());
        assertTrue(host.waitFor(() -> ((android.widget.TextView) host.find("textNickname")).getText().toString().startsWith("QQ "), 3000));
    }

    @Test
    public void facebookLoginSignsInTheLocalIdentity() {
        Locale.setDefault(Locale.US);
        host.launch(ActivityAppLogin.class);
        host.click("login_by_facebook");
        assertNotNull(host.waitForActivity(ActivityAppDeviceCenter.class, 5000));
        assertEquals(2, AccountFactory.getCurrentUserType());
        assertTrue(host.waitFor(() -> ((android.widget.TextView) host.find("textNickname")).getText().toString().startsWith("Facebook "), 3000));
    }

    @Test
    public void guestLoginAsTheScreenRunsIt() {
        ActivityAppLogin login = host.launch(ActivityAppLogin.class);
        // Calls guestLogin on the screen object instead of clicking a view, then clicks OK to go
        // on.
        login.guestLogin();
        host.click("OK");
        assertNotNull(host.waitForActivity(ActivityAppDeviceCenter.class, 5000));
        assertEquals(-999, AccountFactory.getCurrentUserType());
        assertTrue(host.waitForText("Guest", 2000));
        // A guest's devices live on the phone; their status comes from guest_dev_info.
        host.menu("add_device");
        host.type("inputLayoutDeviceID", "WH40000001");
        host.type("exist_device_passwd", "12345");
        host.click("buttonAdd");
        assertNotNull(host.waitForActivity(ActivityAppDeviceCenter.class, 3000));
        assertTrue(host.waitForText("Water 32℃ Set 50℃", 5000));
    }

    @Test
    public void endedSessionAndLogout() throws Exception {
        loginByPhone("13800138000", "secret1");
        // A session the server no longer knows sends the user back with the message.
        Stubs.reset();
        host.launch(ActivityAppDeviceCenter.class);
        // With the session gone, opening the device center must lead back to login within 5000 ms.
        assertNotNull(host.waitForActivity(ActivityAppLogin.class, 5000));
        assertTrue(host.waitForText("Your session has ended, please log in again", 2000));

        loginByPhone("13800138000", "secret1");
        host.menu("logout");
        assertNotNull(host.waitForActivity(ActivityAppLogin.class, 3000));
        // Logout must clear the stored session id, not only change the screen.
        assertFalse(AccountFactory.getCurrentAccount().hasSessionId());
    }
}
