package com.ralnevan.unity.core.util;

import java.util.UUID;

/**
 * IDを生成します.
 */
public final class IdGenerator {

    /**
     * A new random UUID string on every call, so no two calls give the same id.
     */
    public static String generate() {
        return UUID.randomUUID().toString();
    }
}
