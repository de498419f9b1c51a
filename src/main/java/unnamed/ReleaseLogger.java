package unnamed;

/**
 * The logger of release builds: it writes nothing.
 */
public class ReleaseLogger implements Logger {
    @Override
    public void d(String tag, String msg) {
    }

    @Override
    public void w(String tag, String msg, Throwable t) {
    }

    @Override
    public void e(String tag, String msg) {
    }
}
