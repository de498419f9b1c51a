/*
 * Maps each Logger method to the Android Log call of the same level, passing tag, message and
 * throwable unchanged.
 */
package unnamed;

import android.util.Log;

/**
 * The logger of debug builds: Android's log.
 */
public class DebugLogger implements Logger {
    @Override
    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void w(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    @Override
    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
