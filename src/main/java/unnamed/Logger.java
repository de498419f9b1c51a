package unnamed;

/**
 * Where SakashoSystem.getLogger() sends the SDK's log lines.
 */
public interface Logger {
    void d(String tag, String msg);

    void w(String tag, String msg, Throwable t);

    void e(String tag, String msg);
}
