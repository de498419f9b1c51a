package com.fenranix.auth;

import android.util.Log;

/**
 * The SDK's log: off until the game enables it; then each message at or below the log level
 * (0 error, 1 warning, 2 info, 3 trace) goes to the Android log.
 */
public class Logger {
    private static final String TAG = "WecanAuthSDK";

    private boolean logEnable;
    private int logLevel = 3;

    public void setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public void showLog(int level, String msg) {
        if (!logEnable || level > logLevel) {
            return;
        }
        if (level == 0) {
            Log.e(TAG, msg);
        } else if (level == 1) {
            Log.w(TAG, msg);
        } else if (level == 2) {
            Log.i(TAG, msg);
        } else {
            Log.v(TAG, msg);
        }
    }
}
