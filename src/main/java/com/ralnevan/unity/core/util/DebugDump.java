package com.ralnevan.unity.core.util;

import com.ralnevan.unity.core.bridge.Command;
import com.ralnevan.unity.core.common.Logger;

/**
 * デバッグ情報を出力します.
 */
public final class DebugDump {

    /**
     * Writes the native objects kept per game object and the heap in use to the verbose log.
     */
    public static void dump() {
        Runtime rt = Runtime.getRuntime();
        Logger.logVerbose("CreatedObjs : " + Command.createdObjects);
        Logger.logVerbose("Memory used=" + (rt.totalMemory() - rt.freeMemory()) / 1024 + "KB max="
                + rt.maxMemory() / 1024 + "KB");
    }
}
