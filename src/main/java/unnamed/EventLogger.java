package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;

/**
 * Logs the SDK's events: a login, and each use of a feature (by its name).
 */
public final class EventLogger {
    public static final EventLogger instance = new EventLogger();

    private EventLogger() {
    }

    public void onLogin() {
        record("login");
    }

    public void record(String feature) {
        SakashoSystem.getLogger().d("EventLogger", "event: " + feature);
    }
}
