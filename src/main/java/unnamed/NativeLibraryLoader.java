/*
 * Loads the native library sakasho once, when the class is initialized, and implements Logger by
 * forwarding each debug, warning and error line to the native log method with a one-letter level.
 */
package unnamed;

/***
 * ネイティブライブラリ sakasho を読み込むためのクラス。
 */
public class NativeLibraryLoader
    implements Logger {

    private static final String TAG;

    static {
        TAG = "NativeLibraryLoader";
        try {
            // A load failure is caught and ignored, so the class still initializes; a later call
            // to the native log method would then throw UnsatisfiedLinkError.
            System.loadLibrary("sakasho");
        }
        catch (UnsatisfiedLinkError error) {
        }
    }

    /** Hands one log line to the native side's logger. */
    private static native void log(String level, String tag, String msg);

    @Override
    public void d(String tag, String msg) {
        log("D", tag, msg);
    }

    @Override
    public void w(String tag, String msg, Throwable t) {
        // The throwable is appended to the message in its string form, after ": ".
        log("W", tag, msg + ": " + t);
    }

    @Override
    public void e(String tag, String msg) {
        log("E", tag, msg);
    }

}
