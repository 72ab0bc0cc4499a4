package com.fenmedex.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the account screens and the weather signature rest on. */
@RunWith(RobolectricTestRunner.class)
public class SigningAndPhoneRulesTest {

    @Test
    public void mobileNumbersAreElevenDigitsWithAMobilePrefix() {
        assertTrue(UiUtils.isMobilePhone("13800138000"));
        assertTrue(UiUtils.isMobilePhone("19912345678"));
        assertFalse(UiUtils.isMobilePhone("12800138000"));
        assertFalse(UiUtils.isMobilePhone("1380013800"));
        assertFalse(UiUtils.isMobilePhone("138001380001"));
        assertFalse(UiUtils.isMobilePhone(""));
    }

    @Test
    public void paramsSortCaseInsensitivelyAndJoin() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("uid", "U1");
        params.put("Ts", "100");
        params.put("b", "2");
        List<Map.Entry<String, String>> sorted = RequestSigner.sortParams(params);
        assertEquals("b=2&Ts=100&uid=U1", RequestSigner.joinParams(sorted));
        assertEquals("", RequestSigner.joinParams(RequestSigner.sortParams(new LinkedHashMap<>())));
    }

    @Test
    public void md5IsLowerCaseHex() {
        // RFC 1321 test suite: MD5("abc").
        assertEquals("900150983cd24fb0d6963f7d28e17f72", RequestSigner.md5Lower("abc"));
    }
}
