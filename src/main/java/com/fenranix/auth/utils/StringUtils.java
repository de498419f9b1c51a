package com.fenranix.auth.utils;

/**
 * String checks shared by the SDK's forms and requests.
 */
public class StringUtils {

    // null counts as empty
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
