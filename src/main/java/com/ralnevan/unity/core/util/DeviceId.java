/*
 * A per-process singleton that lazily loads or creates a device UUID and keeps it in memory after
 * the first call.
 */
package com.ralnevan.unity.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import com.ralnevan.unity.core.common.Logger;

/**
 * 端末ごとのUUIDを保持します.
 */
public final class DeviceId {
    private static DeviceId instance = new DeviceId();
    private UUID uuid;

    public static DeviceId getInstance() {
        return instance;
    }

    private DeviceId() {
    }

    public final UUID getUuid(Context context) {
        // Later calls return the cached value and ignore the context.
        if (this.uuid != null) {
            return this.uuid;
        }

        // Stored under "uuid" in the "com.ralnevan.shared" prefs. Clearing that file gives the
        // device a new id.
        SharedPreferences prefs = context.getSharedPreferences(
                "com.ralnevan.shared", Context.MODE_PRIVATE);
        try {
            String sharedUuid = prefs.getString("uuid", "");
            // Empty also covers a missing key, since "" is the default; commit writes
            // synchronously before the id is returned.
            if (StringUtils.isEmpty(sharedUuid)) {
                this.uuid = UUID.randomUUID();

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("uuid", this.uuid.toString());
                editor.commit();
                Logger.logDebug("save UUID:" + this.uuid.toString());
            } else {
                this.uuid = UUID.fromString(sharedUuid);
                Logger.logDebug("load UUID:" + this.uuid.toString());
            }
        } catch (Exception ex) {
            // そのまんまではDeviceIDは取れないけどいったんID振っておく。
            Logger.logException(ex);
        } finally {
            // Runs after a failure, such as a stored string that UUID.fromString rejects; the
            // random fallback is not saved, so the next process reads the same stored value again.
            if (this.uuid == null) {
                this.uuid = UUID.randomUUID();
            }
        }

        return this.uuid;
    }
}
