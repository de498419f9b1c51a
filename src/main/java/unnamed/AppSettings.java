package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's settings from the server, handed to each part that reads them.
 */
public final class AppSettings {
    private AppSettings() {
    }

    /** Reads its values out of the settings (SakashoSystem.applyJsonExtensions). */
    public interface JsonExtension {
        void onConfigLoaded(JSONObject json) throws JSONException;
    }
}
