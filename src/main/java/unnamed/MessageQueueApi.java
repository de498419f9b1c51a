/*
 * Builds the message-queue requests, with a path and, for sends, a JSON body from messageBody. Ids
 * and names are checked first; a failed check answers INVALID_ARGUMENT and sends nothing. The
 * AndSave forms go to /v1/player/{names}/..., add the parsed data through putSavedData and pass
 * the token to setResultJsonMask. The helpers answer the delegate themselves on failure, so
 * callers only return. Each request hands its result to a CookedResponseDelegate that wraps the
 * caller's delegate.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * プレイヤー間のメッセージキューを送信・削除する機能を提供します。The "AndSave" forms save the
 * player's data in the same request: its names in the path, the parsed data under
 * "player_saved_data", and the token of the loaded data sent along as a player save sends it.
 */
public final class MessageQueueApi {

    /**
     * Only static methods; no instances.
     */
    private MessageQueueApi() {
    }

    /**
     * For example, ids {3, 4} give "/v1/message_queues/3,4" with method 3.
     */
    public static void deleteMessageQueues(int[] ids, ResponseCallback delegate) {
        // Validation comes before the path is built, so a rejected array never reaches
        // BodyCodec.join.
        try {
            ArgValidator.validate(ids);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        // The ids form one comma-joined path segment, with no percent-encoding applied here.
        new SakashoRequest().setPath("/v1/message_queues/" + BodyCodec.join(ids, ","))
            .setMethod(3)
            .send(new CookedResponseDelegate(delegate));
    }

    /**
     * For example, ids {3} and names {"a"} give "/v1/player/a/message_queues/3?dont_delete=true".
     */
    public static void deleteMessageQueuesAndSave(int[] ids, String[] names, String playerSaveData,
                                                  String token, ResponseCallback delegate) {
        // Both arrays must pass. The first rejection skips the other check and answers the
        // delegate once.
        try {
            ArgValidator.validate(ids);
            ArgValidator.validate(names);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        JSONObject body = new JSONObject();
        // putSavedData has already answered INVALID_JSON when it returns false, so this only
        // stops.
        if (!putSavedData(body, playerSaveData, delegate)) {
            return;
        }
        // The names are joined into the path without escaping. The ids and the dont_delete query
        // follow, and the token travels separately through setResultJsonMask.
        new SakashoRequest()
            .setPath("/v1/player/" + StringUtil.join(names, ",") + "/message_queues/" + BodyCodec.join(ids, ",")
                + "?dont_delete=true")
            .setMethod(3)
            .setResultJsonMask(token)
            .setBody(new CookedRequestBody(body.toString()))
            .send(new CookedResponseDelegate(delegate));
    }

    /**
     * Posts {"player_ids":[...],"message","label"?,"expired_at"?,"server_delete_flag"} to
     * "/v1/message_queues".
     */
    public static void sendMessageQueues(int[] playerIds, String message, Integer label, String expiredAt,
                                         boolean serverDeleteFlag, ResponseCallback delegate) {
        // Only the player ids are validated; message, label and expiredAt go into the body as
        // given.
        try {
            ArgValidator.validate(playerIds);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        // A null body means messageBody has already answered the delegate, so nothing is sent.
        JSONObject body = messageBody(playerIds, message, label, expiredAt, serverDeleteFlag, delegate);
        if (body != null) {
            new SakashoRequest().setPath("/v1/message_queues").setMethod(1).setBody(new CookedRequestBody(body.toString()))
                .send(new CookedResponseDelegate(delegate));
        }
    }

    /**
     * The send's body with "player_saved_data", posted to
     * "/v1/player/{names}/message_queues?dont_delete=true".
     */
    public static void sendMessageQueuesAndSave(int[] playerIds, String message, Integer label, String expiredAt,
                                                boolean serverDeleteFlag, String[] names, String playerSaveData,
                                                String token, ResponseCallback delegate) {
        try {
            ArgValidator.validate(playerIds);
            ArgValidator.validate(names);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        JSONObject body = messageBody(playerIds, message, label, expiredAt, serverDeleteFlag, delegate);
        // The || short-circuits, so a failed body never tries to parse the saved data. Either
        // failure answers the delegate exactly once.
        if (body == null || !putSavedData(body, playerSaveData, delegate)) {
            return;
        }
        // This path carries only the names, not the player ids, which travel in the body.
        new SakashoRequest().setPath("/v1/player/" + StringUtil.join(names, ",") + "/message_queues?dont_delete=true")
            .setMethod(1)
            .setResultJsonMask(token)
            .setBody(new CookedRequestBody(body.toString()))
            .send(new CookedResponseDelegate(delegate));
    }

    /** The send's body, or null after answering the delegate. */
    private static JSONObject messageBody(int[] playerIds, String message, Integer label, String expiredAt,
                                          boolean serverDeleteFlag, ResponseCallback delegate) {
        JSONObject body = new JSONObject();
        try {
            // Ids are copied in order, e.g. {7, 9} becomes [7,9].
            JSONArray ids = new JSONArray();
            for (int id : playerIds) {
                ids.put(id);
            }
            body.put("player_ids", ids);
            body.put("message", message);
            // org.json's put with a null value removes the key, so a null label, expiredAt or
            // message leaves that field out of the body.
            body.put("label", label);
            body.put("expired_at", expiredAt);
            body.put("server_delete_flag", serverDeleteFlag);
        } catch (JSONException e) {
            // This failure answers with a plain message rather than an ErrorCode.
            ErrorResponder.sendError(delegate, "Can't make JSON.");
            return null;
        }
        return body;
    }

    /** Adds the parsed saved data; text that is no JSON object answers INVALID_JSON. */
    private static boolean putSavedData(JSONObject body, String playerSaveData, ResponseCallback delegate) {
        try {
            // The text is parsed into a nested object, so it is embedded as JSON rather than as a
            // quoted string.
            body.put("player_saved_data", new JSONObject(playerSaveData));
            return true;
        } catch (JSONException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_JSON, null);
            // False tells the caller the delegate has already been answered.
            return false;
        }
    }
}
