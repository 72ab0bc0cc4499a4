package com.fenmedex.app;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void loginStarts() {
        ActivityAppLogin a = Robolectric.buildActivity(ActivityAppLogin.class).setup().get();
        assertNotNull(a.findViewById(com.fenmedex.Nuandong.R.id.login_by_phone));
    }
}
