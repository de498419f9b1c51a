/*
 * Builds a new JSON object on each call from the OS version, model, default locale and the app
 * version that SakashoSystem reads from the context, all read at call time.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device facts that every request carries.
 */
public final class DeviceInfoProvider {
    private DeviceInfoProvider() {
    }

    public static JSONObject getDeviceInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("os", "android");
            info.put("os_version", Build.VERSION.RELEASE);
            info.put("model", Build.MODEL);
            info.put("locale", Locale.getDefault().toString());
            info.put("app_version", SakashoSystem.getAppVersionName(context));
        } catch (JSONException e) {
            // String values cannot fail
        }
        return info;
    }
}
