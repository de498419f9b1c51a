/*
 * Builds the JSON bodies for three raid boss endpoints and sends them through
 * CookedResponseDelegate. If validation, JSON parsing or body building fails, the delegate gets an
 * error and nothing is sent. The attack and received calls follow the same steps: validate the
 * name arrays, then parse player_saved_data as a JSON object. Next they copy the arrays in order
 * into JSONArrays and pick method 2 or 4 from replace. The help call always uses method 1 and
 * leaves out negative player counts.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RaidBossApi {

    /**
     * namespaces_for_response and namespaces_for_save go through ArgValidator.validate
     * before either array is read. A negative damage answers INVALID_ARGUMENT.
     */
    public static void sendRaidBossAttack(int entityId, int damage, int attack_player_count, int effect_id, int number_of_times, int duration_seconds, String[] namespaces_for_response, String[] namespaces_for_save, String player_saved_data, boolean replace, ResponseCallback delegate) {
        try {
        	ArgValidator.validate(namespaces_for_response);
        	ArgValidator.validate(namespaces_for_save);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        StringBuilder api = new StringBuilder();
        if (damage < 0) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        api.append("/v1/raidboss/entity");

        // player_saved_data must parse as a JSON object. For example, "{}" is accepted, while "[]"
        // or plain text gives INVALID_JSON.
        JSONObject playerSavedDataJson = null;
		try {
	        playerSavedDataJson = new JSONObject(player_saved_data);
		} catch (JSONException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_JSON, null);
			return;
		}
        JSONObject postParam = new JSONObject();
		try {
	        postParam.put("entity_id", entityId);
            // Negative damage has already returned above, so this check always passes and damage
            // is always sent.
            if (damage >= 0) {
                postParam.put("damage", damage);
            }
	        postParam.put("attack_player_count", attack_player_count);
	        postParam.put("effect_id", effect_id);
	        postParam.put("number_of_times", number_of_times);
	        postParam.put("duration_seconds", duration_seconds);
	        JSONArray responseNamespaces = new JSONArray();
		    // Elements are copied one by one, so the JSON array keeps the caller's order.
		    for (int i=0; i<namespaces_for_response.length; i++) {
		    	responseNamespaces.put(namespaces_for_response[i]);
		    }
	        postParam.put("namespaces_for_response", responseNamespaces);	
	        JSONArray saveNamespaces = new JSONArray();
		    for (int i=0; i<namespaces_for_save.length; i++) {
		    	saveNamespaces.put(namespaces_for_save[i]);
		    }
	        postParam.put("namespaces_for_save", saveNamespaces);
	        // The saved data is sent as a nested JSON object, not as a string.
	        postParam.put("player_saved_data", playerSavedDataJson);
		} catch (JSONException e) {
            // A failure to build the body is reported as a plain message, not as an error code.
            ErrorResponder.sendError(delegate, "Can't make JSON.");
			return;
		}

        SakashoRequest request = new SakashoRequest();
		// replace is used only to choose 2 when true or 4 when false.
		request.setPath(api.toString()).setMethod(replace ? 2 : 4).setBody(new CookedRequestBody(postParam.toString()))
				.send(new CookedResponseDelegate(delegate));
	}

	/**
	 * names must pass ArgValidator.validate. The body holds the entity id, the names in their given order, and
	 * the parsed saved data.
	 */
	public static void sendRaidBossReceived(int entityId, String[] names, String playerSavedData, boolean replace, ResponseCallback delegate) {
        // Unlike the attack call, this has no numeric argument to check; only the names array is
        // validated.
        try {
        	ArgValidator.validate(names);
		} catch (IllegalArgumentException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
			return;
		}
        StringBuilder api = new StringBuilder();
        api.append("/v1/raidboss/entity/received");
        JSONObject playerSavedDataJson = null;
		try {
	        // The same object-only parsing rule as in the attack call applies, with INVALID_JSON
	        // on failure.
	        playerSavedDataJson = new JSONObject(playerSavedData);
		} catch (JSONException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_JSON, null);
			return;
		}
        JSONObject postParam = new JSONObject();
		try {
	        postParam.put("entity_id", entityId);		
	        JSONArray nameArray = new JSONArray();
		    for (int i=0; i<names.length; i++) {
		    	nameArray.put(names[i]);
		    }
	        postParam.put("names", nameArray);
	        postParam.put("player_saved_data", playerSavedDataJson);
		} catch (JSONException e) {
            ErrorResponder.sendError(delegate, "Can't make JSON.");
			return;
		}

        SakashoRequest request = new SakashoRequest();
        // replace picks the method the same way as in the attack call: 2 when true, 4 when false.
        request.setPath(api.toString()).setMethod(replace ? 2 : 4).setBody(new CookedRequestBody(postParam.toString()))
				.send(new CookedResponseDelegate(delegate));
	}

    public static void requestRaidBossHelp(int entityId, int friendPlayerCount, int otherPlayerCount, String[] namespaces, String searchKey, int searchNumberFrom, int searchNumberTo, ResponseCallback delegate) {
    	try {
			// Both the namespace array and the single search key must pass validation before
			// anything is built.
			ArgValidator.validate(namespaces);
			ArgValidator.validate(searchKey);
		} catch (IllegalArgumentException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
			return;
		}
        StringBuilder api = new StringBuilder().append("/v2/raidboss/entity/help");
        JSONObject postParam = new JSONObject();
		try {
	        postParam.put("entity_id", entityId);
            // A negative count leaves its field out. For example, friendPlayerCount -1 sends no
            // friend_player_count, while 0 sends 0.
            if (friendPlayerCount >= 0) {
                postParam.put("friend_player_count", friendPlayerCount);
            }
            if (otherPlayerCount >= 0) {
                postParam.put("other_player_count", otherPlayerCount);
            }
	        JSONArray namespaceArray = new JSONArray();
		    for (int i=0; i<namespaces.length; i++) {
		    	namespaceArray.put(namespaces[i]);
		    }
	        postParam.put("namespaces", namespaceArray);
	        postParam.put("search_key", searchKey);
	        // The search range is sent as given, with no check that from is at most to.
	        postParam.put("search_number_from", searchNumberFrom);
	        postParam.put("search_number_to", searchNumberTo);
		} catch (JSONException e) {
            ErrorResponder.sendError(delegate, "Can't make JSON.");
			return;
		}

        SakashoRequest request = new SakashoRequest();
        request.setPath(api.toString()).setMethod(1).setBody(new CookedRequestBody(postParam.toString()))
				.send(new CookedResponseDelegate(delegate));
	}
	
}
