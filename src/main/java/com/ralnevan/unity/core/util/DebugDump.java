package com.ralnevan.unity.core.util;

import com.ralnevan.unity.core.bridge.Command;
import com.ralnevan.unity.core.common.Logger2;

/**
 * デバッグ情報を出力します.
 */
public final class DebugDump {

    /**
     * Writes the native objects kept per game object and the heap in use to the verbose log.
     */
    public static void dump() {
        Runtime rt = Runtime.getRuntime();
        Logger2.logVerbose("CreatedObjs : " + Command.createdObjects);
        Logger2.logVerbose("Memory used=" + (rt.totalMemory() - rt.freeMemory()) / 1024 + "KB max="
                + rt.maxMemory() / 1024 + "KB");
    }
}
