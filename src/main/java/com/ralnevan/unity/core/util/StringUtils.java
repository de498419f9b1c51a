package com.ralnevan.unity.core.util;

/**
 * 文字列ユーティリティ.
 */
public final class StringUtils {

    /**
     * null and "" are empty; " " is not.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * true when the string holds at least one non-blank character, so null, "" and " " have none.
     */
    public static boolean hasText(String str) {
        return str != null && str.trim().length() > 0;
    }
}
