package com.fenmedex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.fenmedex.app.account.PhoneAccount;
import com.fenmedex.app.db.DeviceDao;
import com.fenmedex.app.devicelist.DeviceInfo;
import com.fenmedex.app.devicelist.DeviceType;
import com.fenmedex.stubs.CloudState;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DeviceCenterJobsTest extends AppTestBase {

    @Test
    public void storedListShowsBeforeTheCloudAnswers() throws Exception {
        // A session and a kettle row are put in place without going through login, so the launch
        // finds a logged-in user and a stored list.
        PhoneAccount.getInstance().loadFromJson(new JSONObject().put("user_id", "10001").put("session", "stale").put("phone", "13800138000"));
        DeviceDao.addDevice(RuntimeEnvironment.getApplication(), "KT30000001", "Tea kettle", 3, 0, "12345");
        host.launch(ActivityAppLogin.class);
        ActivityAppDeviceCenter center = host.waitForActivity(ActivityAppDeviceCenter.class, 1000);
        assertNotNull(center);
        // The stored name Tea kettle differs from the cloud's name Kettle used elsewhere, so
        // finding it within one second shows the row came from the local database.
        assertNotNull(host.findByText("Tea kettle"));
    }

    @Test
    public void listShowsNamesAndStatusLinesFromTheCloud() {
        loginByPhone("13800138000", "secret1");
        assertTrue(host.waitForText("Bath thermostat", 5000));
        assertTrue(host.waitForText("Humidity 45% Temperature 23℃", 3000));
        // After login, the local database holds every device of the seeded account.
        assertEquals(20, DeviceDao.getAllDevices(RuntimeEnvironment.getApplication()).size());
    }

    @Test
    public void addingChecksFieldsAndTheServerAndJoinsTheList() {
        loginByPhone("13800138000", "secret1");
        host.menu("add_device");
        assertNotNull(host.waitForActivity(ActivityAppDeviceAdd.class, 2000));
        host.click("buttonAdd");
        EditText idField = ((TextInputLayout) host.find("inputLayoutDeviceID")).getEditText();
        // Pressing Add with empty fields stops at the form, with the error set on the ID field
        // itself.
        assertEquals("This field cannot be empty", String.valueOf(idField.getError()));

        host.type("inputLayoutDeviceID", "KT30000001");
        host.type("exist_device_passwd", "12345");
        host.click("buttonAdd");
        // KT30000001 is already in the list, and the short wait allows that check to happen on the
        // phone.
        assertTrue(host.waitForText("The device is already in the list", 2000));

        host.type("inputLayoutDeviceID", "NO00000000");
        host.click("buttonAdd");
        // An unknown serial is rejected by the server with its own message.
        assertTrue(host.waitForText("Bad device argument", 3000));

        host.type("inputLayoutDeviceID", "SK60000002");
        host.click("buttonAdd");
        // The password 12345 is still in its field from the earlier try and is wrong for this
        // socket.
        assertTrue(host.waitForText("Wrong device password", 3000));

        host.type("exist_device_passwd", "54321");
        host.type("inputLayoutDeviceName", "Garage socket");
        host.click("buttonAdd");
        assertNotNull(host.waitForActivity(ActivityAppDeviceCenter.class, 3000));
        assertTrue(host.waitForText("Garage socket", 2000));
        DeviceInfo added = DeviceDao.getDevice(RuntimeEnvironment.getApplication(), "SK60000002");
        assertEquals(DeviceType.Socket, added.type);
        assertEquals(1, added.subtype);
        // A successful add must also bind the serial to the user's phone in the cloud.
        assertTrue(cloud.isBound("13800138000", "SK60000002"));
    }

    @Test
    public void renameAndRekeyFromALongClick() throws Exception {
        loginByPhone("13800138000", "secret1");
        host.longClick("Kettle");
        host.click("Rename");
        assertNotNull(host.waitForActivity(ActivityAppDeviceModify.class, 2000));
        host.type("inputLayoutDeviceName", "Tea kettle");
        host.click("modify_exist_device_btn");
        assertNotNull(host.waitForActivity(ActivityAppDeviceCenter.class, 3000));
        assertTrue(host.waitForText("Tea kettle", 2000));
        assertEquals("Tea kettle", DeviceDao.getDevice(RuntimeEnvironment.getApplication(), "KT30000001").deviceName);

        host.longClick("Tea kettle");
        host.click("Change device password");
        host.type("exist_device_old_passwd", "wrong");
        host.type("exist_device_newpasswd", "67890");
        // A wrong old password must be turned down with the same message the add screen uses.
        host.click("modify_exist_device_btn");
        assertTrue(host.waitForText("Wrong device password", 3000));
        host.type("exist_device_old_passwd", "12345");
        host.click("modify_exist_device_btn");
        assertNotNull(host.waitForActivity(ActivityAppDeviceCenter.class, 3000));
        assertEquals("67890", cloud.devicePassword("KT30000001"));
        // The new password must be in both the cloud and the local row, or the next control
        // request would be sent with the old one.
        assertEquals("67890", DeviceDao.getDevice(RuntimeEnvironment.getApplication(), "KT30000001").password);
    }

    @Test
    public void deleteLeavesListDbAndServer() {
        loginByPhone("13800138000", "secret1");
        host.longClick("Kettle");
        host.click("Delete");
        assertTrue(host.waitFor(() -> host.findByText("Kettle") == null, 3000));
        assertFalse(DeviceDao.hasDevice(RuntimeEnvironment.getApplication(), "KT30000001"));
        // Deleting must remove the row from the screen and the database and unbind the device in
        // the cloud.
        assertFalse(cloud.isBound("13800138000", "KT30000001"));
    }

    @Test
    public void eachTypeOpensItsScreenAndComingBackUpdatesTheRow() throws Exception {
        loginByPhone("13800138000", "secret1");
        // Several names share a screen class: Socket KP8 opens the same screen as Desk socket, Air
        // K1C2 the air cleaner screen, and both simple thermostats one class.
        String[][] rows = {{"Bedroom air", "ActivityDeviceAirCleaner"}, {"Hot pot", "ActivityDeviceInductionCooker"},
                {"Kettle", "ActivityDeviceKettle"}, {"Water heater", "ActivityDeviceWaterHeater"},
                {"Kitchen hood", "ActivityDeviceKitchenVentilator"}, {"Desk socket", "ActivityDeviceSocket"},
                {"LED strip", "ActivityDeviceLED"}, {"Socket KP4", "ActivityDeviceSocketKP4"},
                {"Socket KP8", "ActivityDeviceSocket"}, {"Air K1C2", "ActivityDeviceAirCleaner"},
                {"Study thermostat", "ActivityDeviceThermostatSimple"}, {"Hall light", "ActivitySmartLight"},
                {"K5C2 thermostat", "ActivityDeviceThermostatK5C2"}, {"Living room", "ActivityDeviceThermostatK5C4"},
                {"Toilet", "ActivityIntelligentToilet"}, {"Clothes hanger", "ActivitySmartClothesHangers"},
                {"Bath thermostat", "ActivityDeviceThermostatSimple"}, {"Heater socket", "ActivityDeviceThermostatSocket"}};
        for (String[] row : rows) {
            host.click(row[0]);
            // Classes are compared by simple name because each row lists only the name, and the
            // row name is used as the assertion message to show which device failed.
            assertTrue(row[0], host.waitFor(() -> host.top().getClass().getSimpleName().equals(row[1]), 3000));
            host.settle(300);
            host.back();
            assertNotNull(row[0], host.waitForActivity(ActivityAppDeviceCenter.class, 2000));
        }
        cloud.setStatus("WH40000001", "k_t_c", 47);
        host.click("Water heater");
        assertTrue(host.waitForText("47", 3000));
        host.back();
        // The row's status line must change after returning from the screen, showing that the list
        // refreshes the row when it comes back into view.
        assertTrue(host.waitForText("Water 47℃ Set 50℃", 2000));
    }

    @Test
    public void deviceInfoRowsShowAndCanBeParcelled() {
        open("Kettle", ActivityDeviceKettle.class);
        host.menu("info");
        ActivityDeviceInfo info = host.waitForActivity(ActivityDeviceInfo.class, 2000);
        assertNotNull(host.findByText("KT30000001"));
        assertNotNull(host.findByText(DeviceType.Kettle.getTitle()));
        Parcel parcel = Parcel.obtain();
        info.getIntent().writeToParcel(parcel, 0);
        // The position is rewound so that reading starts at the beginning of what was written, and
        // equality of the data extra after the round trip shows it survives being parcelled.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(info.getIntent().getSerializableExtra("data"), copy.getSerializableExtra("data"));
    }

    @Test
    public void wrongDevicePasswordAsksForTheRightOne() throws Exception {
        loginByPhone("13800138000", "secret1");
        JSONObject other = cloud.call("", "db_agent2", "user_login",
                new JSONObject().put("phone", "13800138000").put("passwd", CloudState.md5("secret1")));
        cloud.call(other.getString("session"), "db_agent2", "device_pwd_change",
                new JSONObject().put("sn", "KT30000001").put("passwd_o", "12345").put("passwd_n", "99999"));
        host.click("Kettle");
        // Opening the kettle with the old password must bring up a dialog with an input field
        // asking for the right one.
        assertTrue(host.waitFor(() -> host.dialogRoot() != null && host.findById("editText") != null, 5000));
        // Turned while it asks: the prompt comes back and still knows the device.
        host.recreate();
        assertTrue(host.waitFor(() -> host.dialogRoot() != null && host.findById("editText") != null, 5000));
        host.type("editText", "99999");
        host.click("OK");
        // The password entered in the dialog must replace the stored one in the local database.
        assertTrue(host.waitFor(() -> "99999".equals(DeviceDao.getDevice(RuntimeEnvironment.getApplication(), "KT30000001").password), 3000));
        host.click("key_power");
        // A working power press proves the new password is the one used for control.
        assertTrue(host.waitFor(() -> !cloud.status("KT30000001").getBoolean("k_close"), 3000));
    }
}
