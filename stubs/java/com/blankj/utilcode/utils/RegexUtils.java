/* Stand-in for the old AndroidUtilCode package (not served): the exact mainland mobile number check. */
package com.blankj.utilcode.utils;

import java.util.regex.Pattern;

public class RegexUtils {

    /** 11 digits, starting with a mobile prefix: 13x, 14[5-9], 15[0-35-9], 166, 17x, 18x, 19[89]. */
    private static final String REGEX_MOBILE_EXACT =
            "^((13[0-9])|(14[5-9])|(15[0-35-9])|(166)|(17[0-8])|(18[0-9])|(19[89]))\\d{8}$";

    public static boolean isMobileExact(CharSequence input) {
        return input != null && input.length() > 0 && Pattern.matches(REGEX_MOBILE_EXACT, input);
    }
}
