package unnamed;

import android.app.Activity;

import jp.obtarel.sakasho.app.SakashoPushNotificationReceiver;

/**
 * Readies push notifications when the SDK starts: the game is in the foreground, and the device
 * registers with the push service when its sender id is already known.
 */
public final class PushRegistrar {
    private PushRegistrar() {
    }

    public static void register(Activity activity) {
        SakashoPushNotificationReceiver.setActive(true);
        if (GcmRegistrar.getSenderId() != null) {
            GcmRegistrar.registerIfNeeded();
        }
    }
}
