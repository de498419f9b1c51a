package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared resources: a message sent to a resource together with the player's saved data.
 */
public final class SharedResourceApi {
    private static final String TAG = "SharedResourceApi";

    private SharedResourceApi() {
    }

    /**
     * Sends the message and saves the named player data from playerData (JSON object text):
     * replace true replaces it (2), false merges it (4). Invalid arguments answer INVALID_ARGUMENT,
     * playerData that is no JSON object INVALID_JSON; either sends nothing.
     */
    public static void sendMessageAndSave(int resourceId, String messageValue, String[] names, String playerData, boolean replace, ResponseCallback callback) {
        try {
            ArgValidator.validate(messageValue);
            ArgValidator.validate(names);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        JSONObject playerSavedData;
        try {
            playerSavedData = new JSONObject(playerData);
        } catch (JSONException e) {
            ErrorResponder.sendError(callback, ErrorCode.INVALID_JSON, null);
            return;
        }
        StringBuilder api = new StringBuilder().append("/v1/shared_resources/").append(resourceId).append("/messages");
        JSONObject body = new JSONObject();
        try {
            body.put("message_value", messageValue);
            JSONArray nameArray = new JSONArray();
            for (String name : names) {
                nameArray.put(name);
            }
            body.put("names", nameArray);
            body.put("player_saved_data", playerSavedData);
        } catch (JSONException e) {
            ErrorResponder.sendError(callback, "Can't make JSON.");
            return;
        }
        new SakashoRequest().setPath(api.toString()).setMethod(replace ? 2 : 4).setBody(new CookedRequestBody(body.toString()))
                .send(new CookedResponseDelegate(callback));
    }
}
