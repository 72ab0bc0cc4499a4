/*
 * Checks that RequestSigner.sortParams orders parameters by key ignoring case, and that joinParams
 * writes them as key=value pairs joined by "&", with no parameters giving an empty string.
 */
package com.fenmedex.app.util;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rule the weather signature rests on. */
@RunWith(RobolectricTestRunner.class)
public class RequestSigningTest {

    @Test
    public void paramsSortCaseInsensitivelyAndJoin() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("uid", "U1");
        // Case-sensitive order would put "Ts" first, since uppercase letters sort before lowercase
        // ones.
        params.put("Ts", "100");
        params.put("b", "2");
        List<Map.Entry<String, String>> sorted = RequestSigner.sortParams(params);
        assertEquals("b=2&Ts=100&uid=U1", RequestSigner.joinParams(sorted));
        assertEquals("", RequestSigner.joinParams(RequestSigner.sortParams(new LinkedHashMap<>())));
    }
}
