/*
 * Holds one player counter target, a player id and the counter master names to read; readFromJson
 * fills both from an object with camelCase keys.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * プレイヤーカウンタのアクセス対象をあらわす値オブジェクトです。
 *
 */
public final class PlayerCounterTarget {
    /**
     * アクセス対象のプレイヤーIDです。
     */
    public int playerId;
    /**
     * アクセス対象のプレイヤーカウンタマスター名です。
     */
    public String[] masterNames;

    public final void readFromJson(JSONObject json) throws JSONException {
        playerId = json.getInt("playerId");
        // The names array is optional and sets masterNames to null when absent, while a missing
        // playerId makes getInt throw JSONException.
        JSONArray array = json.optJSONArray("playerCounterMasterNames");
        if (array != null) {
            String[] names = new String[array.length()];
            for (int i = 0; i < names.length; i++) {
                names[i] = array.getString(i);
            }
            masterNames = names;
        } else {
            masterNames = null;
        }
    }
}
