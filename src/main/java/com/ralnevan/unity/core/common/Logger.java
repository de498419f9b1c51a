/*
 * A thin filter over android.util.Log: every public method funnels into log(), which writes under
 * one fixed tag only when the flag for that priority is on. Verbose and debug start off and are
 * switched by their setters. Info, warning and error start on and have no setters here, so they
 * stay on.
 */
package com.ralnevan.unity.core.common;

import android.util.Log;

/**
 * ロガー.
 *
 */
public final class Logger {
    private static String tag = "UnityProxyAndroid";

    private static boolean verboseEnabled;
    private static boolean debugEnabled;
    private static boolean infoEnabled = true;
    private static boolean warningEnabled = true;
    private static boolean errorEnabled = true;

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void setVerboseEnabled(boolean enabled) {
        verboseEnabled = enabled;
    }

    public static boolean isVerboseEnabled() {
        return verboseEnabled;
    }

    public static void logVerbose(String msg) {
        log(Log.VERBOSE, msg, null);
    }

    public static void logDebug(String msg) {
        log(Log.DEBUG, msg, null);
    }

    /**
     * String.format runs before the debug flag is checked, so the formatting work happens even
     * when output is off.
     */
    public static void logDebugFormat(String format, Object... args) {
        log(Log.DEBUG, String.format(format, args), null);
    }

    public static void logInfo(String msg) {
        log(Log.INFO, msg, null);
    }

    public static void logWarning(String msg) {
        log(Log.WARN, msg, null);
    }

    public static void logError(String msg) {
        log(Log.ERROR, msg, null);
    }

    /**
     * Logs with an empty message, so the throwable's stack trace is what appears.
     */
    public static void logException(Throwable th) {
        log(Log.ERROR, "", th);
    }

    public static void logErrorWithException(String msg, Throwable th) {
        log(Log.ERROR, msg, th);
    }

    private static void log(int priority, String msg, Throwable th) {
        switch (priority) {
            // Only the warn and error branches pass the throwable on; the other branches ignore
            // it.
            case Log.VERBOSE:
                if (verboseEnabled) {
                    Log.v(tag, msg);
                }
                break;
            case Log.DEBUG:
                if (debugEnabled) {
                    Log.d(tag, msg);
                }
                break;
            case Log.INFO:
                if (infoEnabled) {
                    Log.i(tag, msg);
                }
                break;
            case Log.WARN:
                if (warningEnabled) {
                    Log.w(tag, msg, th);
                }
                break;
            case Log.ERROR:
                if (errorEnabled) {
                    Log.e(tag, msg, th);
                }
                break;
            // Unreachable from the public methods, since each of them passes one of the five
            // handled priorities.
            default:
                throw new IllegalStateException();
        }
    }
}
