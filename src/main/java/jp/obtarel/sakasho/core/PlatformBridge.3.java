package jp.obtarel.sakasho.core;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.delegate.PlatformDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.ArgValidator;
import unnamed.BodyCodec;
import unnamed.ErrorCode;
import unnamed.ErrorResponder;
import unnamed.FacebookApi;
import unnamed.JsonUtil;
import unnamed.MessageQueueApi;
import unnamed.RankingApi;
import unnamed.StringUtil;

/**
 * Entry points that each take a callback id and a JSON argument string. Each returns a request id
 * at once. The outcome, including argument errors caught below, reaches the caller through a
 * PlatformDelegate built from that same callback id and request id.
 */
class PlatformBridge {
    private static final String logTag;

    /**
     * "id" is a required int. For id 42 the path is "/v1/friend_requests/42/refusal".
     */
    public static int sakashoFriendRefuseFriendRequest(int callbackId, String jsonString) {

        // A request id is drawn only when callbackId is positive. Otherwise 0 is returned and
        // handed to the delegate, so every call with callbackId <= 0 shares id 0.
        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            int id = json.getInt("id");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

            StringBuilder path = new StringBuilder();
            path.append("/v1/friend_requests");
            path.append("/"); path.append(id);
            path.append("/refusal");

            new SakashoRequest()
                    .setPath(path.toString())
                    .setMethod(2)
                    .execute(new CookedResponseDelegate(delegate));

        } catch (Exception e) {
            // Any exception thrown in the try block ends here, and all are reported with the same
            // message. That covers bad JSON, a missing or mistyped key, and a failure while
            // building or executing the request. The delegate made inside the try is out of scope,
            // so a new one with the same ids is built.
            SakashoSystem.getLogger();
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.respondError(delegate, "System error: Invalid JSON");
        }

        return requestId;
    }

    /**
     * Same shape as the refusal call. Id 42 gives "/v1/friend_requests/42/block".
     */
    public static int sakashoFriendBlockFriendRequest(int callbackId, String jsonString) {

        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            int id = json.getInt("id");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

            StringBuilder path = new StringBuilder();
            path.append("/v1/friend_requests");
            path.append("/"); path.append(id);
            path.append("/block");

            new SakashoRequest()
                    .setPath(path.toString())
                    .setMethod(2)
                    .execute(new CookedResponseDelegate(delegate));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.respondError(delegate, "System error: Invalid JSON");
        }

        return requestId;
    }

    /**
     * Same shape as the refusal call. Id 42 gives "/v1/friend_requests/42/unblock".
     */
    public static int sakashoFriendUnblockFriendRequest(int callbackId, String jsonString) {

        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            int id = json.getInt("id");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

            StringBuilder path = new StringBuilder();
            path.append("/v1/friend_requests");
            path.append("/"); path.append(id);
            path.append("/unblock");

            new SakashoRequest()
                    .setPath(path.toString())
                    .setMethod(2)
                    .execute(new CookedResponseDelegate(delegate));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.respondError(delegate, "System error: Invalid JSON");
        }

        return requestId;
    }

    /**
     * No suffix here and method 3 instead of 2. Id 42 gives "/v1/friend_requests/42".
     */
    public static int sakashoFriendDeleteFriendRequest(int callbackId, String jsonString) {

        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            int id = json.getInt("id");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

            StringBuilder path = new StringBuilder();
            path.append("/v1/friend_requests");
            path.append("/"); path.append(id);

            new SakashoRequest()
                    .setPath(path.toString())
                    .setMethod(3)
                    .execute(new CookedResponseDelegate(delegate));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.respondError(delegate, "System error: Invalid JSON");
        }

        return requestId;
    }

    /**
     * Targets the friends collection rather than requests. Id 42 gives "/v1/friends/42" with
     * method 3.
     */
    public static int sakashoFriendDeleteFriend(int callbackId, String jsonString) {

        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            int id = json.getInt("id");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

            StringBuilder path = new StringBuilder();
            path.append("/v1/friends");
            path.append("/"); path.append(id);

            new SakashoRequest()
                    .setPath(path.toString())
                    .setMethod(3)
                    .execute(new CookedResponseDelegate(delegate));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.respondError(delegate, "System error: Invalid JSON");
        }

        return requestId;
    }

    /**
     * "friendLimit" is required. It is sent in the body under the snake-case key "friend_limit" to
     * "/v1/friends/limit".
     */
    public static int sakashoFriendSetFriendsLimit(int callbackId, String jsonString) {

        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            int friendLimit = json.getInt("friendLimit");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

            StringBuilder path = new StringBuilder();
            path.append("/v1/friends");
            path.append("/limit");

            JSONObject body = new JSONObject();
            // A JSONException from put is answered with its own message and returns early. The
            // outer catch is not reached, so the caller gets one error, not two.
            try {
                body.put("friend_limit", friendLimit);
            } catch (JSONException e) {
                ErrorResponder.respondError(delegate, e.getMessage());
                return requestId;
            }

            new SakashoRequest()
                    .setPath(path.toString())
                    .setMethod(2)
                    .setBody(new CookedRequestBody(body.toString()))
                    .execute(new CookedResponseDelegate(delegate));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.respondError(delegate, "System error: Invalid JSON");
        }

        return requestId;
    }

    /**
     * jsonString is never read. There is no try block here, so an exception from building or
     * executing the request is not turned into a delegate error and reaches the caller.
     */
    public static int sakashoFriendGetFriendsLimit(int callbackId, String jsonString) {

        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

        StringBuilder path = new StringBuilder();
        path.append("/v1/friends");
        path.append("/limit");

        // setMethod is not called, so the request goes out with whatever method SakashoRequest
        // uses when none is set.
        new SakashoRequest()
                .setPath(path.toString())
                .execute(new CookedResponseDelegate(delegate));

        return requestId;
    }

    /**
     * Both "page" and "ipp" are required and appended without any range check. Page 2 with ipp 10
     * gives "/v1/friend_requests/blocked_request?page=2&ipp=10".
     */
    public static int sakashoFriendGetBlockedRequests(int callbackId, String jsonString) {

        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            int page = json.getInt("page");
            int ipp = json.getInt("ipp");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

            StringBuilder path = new StringBuilder();
            path.append("/v1/friend_requests");
            path.append("/blocked_request");
            path.append("?page="); path.append(page);
            path.append("&ipp="); path.append(ipp);

            new SakashoRequest()
                    .setPath(path.toString())
                    .execute(new CookedResponseDelegate(delegate));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.respondError(delegate, "System error: Invalid JSON");
        }

        return requestId;
    }

    /**
     * "playerIds" is an optional array and "favorite" is a required int.
     */
    public static int sakashoFriendSetFriendsFavoriteValue(int callbackId, String jsonString) {

        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            // optJSONArray yields null both for a missing key and for a value that is not an
            // array. A non-integer element makes getInt throw, which ends in the generic error.
            JSONArray playerIdsJSONArray = json.optJSONArray("playerIds");
            int[] playerIds = null;
            if (playerIdsJSONArray != null) {
                playerIds = new int[playerIdsJSONArray.length()];
                for (int i = 0; i < playerIds.length; i++) {
                    playerIds[i] = playerIdsJSONArray.getInt(i);
                }
            }
            int favorite = json.getInt("favorite");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

            // A missing list becomes an empty array, so validateIds always receives a non-null
            // array in this method.
            if (playerIds == null) {
                playerIds = new int[0];
            }

            StringBuilder path = new StringBuilder();
            try {
                // Validation runs before the ids go into the path. A rejected list is answered
                // with INVALID_ARGUMENT, and no request is sent.
                ArgValidator.validateIds(playerIds);
            } catch (IllegalArgumentException e) {
                ErrorResponder.respondErrorCode(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }

            path.append("/v1/friends");
            // The ids are joined with a comma separator into a single path segment, so one request
            // covers every listed player.
            path.append("/"); path.append(BodyCodec.joinInts(playerIds, ","));
            path.append("/favorite");

            JSONObject body = new JSONObject();
            try {
                body.put("favorite", favorite);
            } catch (JSONException e) {
                ErrorResponder.respondError(delegate, e.getMessage());
                return requestId;
            }

            new SakashoRequest()
                    .setPath(path.toString())
                    .setMethod(2)
                    .setBody(new CookedRequestBody(body.toString()))
                    .execute(new CookedResponseDelegate(delegate));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.respondError(delegate, "System error: Invalid JSON");
        }

        return requestId;
    }
    /**
     * The list is read from "player_ids" in snake case, unlike "playerIds" in the other calls. A
     * caller sending the camel-case key ends up with a null array.
     */
    public static int sakashoFriendRefuseFriendsRequest(int callbackId, String jsonString) {

        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            JSONArray playerIdsJSONArray = json.optJSONArray("player_ids");
            int[] playerIds = null;
            if (playerIdsJSONArray != null) {
                playerIds = new int[playerIdsJSONArray.length()];
                for (int i = 0; i < playerIds.length; i++) {
                    playerIds[i] = playerIdsJSONArray.getInt(i);
                }
            }

            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

            StringBuilder path = new StringBuilder();
            try {
                // Unlike the favorite call, a missing list is not replaced by an empty array, so
                // validateIds can receive null here.
                ArgValidator.validateIds(playerIds);
            } catch (IllegalArgumentException e) {
                ErrorResponder.respondErrorCode(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }

            path.append("/v1/friend_requests");
            path.append("/"); path.append(BodyCodec.joinInts(playerIds, ","));
            path.append("/refusal");

            new SakashoRequest()
                    .setPath(path.toString())
                    .setMethod(2)
                    .execute(new CookedResponseDelegate(delegate));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.respondError(delegate, "System error: Invalid JSON");
        }

        return requestId;
    }

    /**
     * "replace" and "limit" are required. "names" and "playerData" are optional at parse time.
     */
    public static int sakashoFriendSetFriendsLimitAndSave(int callbackId, String jsonString) {

        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            JSONArray namesJSONArray = json.optJSONArray("names");
            String[] names = null;
            if (namesJSONArray != null) {
                names = new String[namesJSONArray.length()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = namesJSONArray.getString(i);
                }
            }
            String playerData = JsonUtil.optString(json, "playerData", null);
            boolean replace = json.getBoolean("replace");
            int limit = json.getInt("limit");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

            try {
                // Names are validated before playerData is parsed. Bad names are therefore
                // reported as INVALID_ARGUMENT even when playerData is also bad.
                ArgValidator.validateNames(names);
            } catch (IllegalArgumentException e) {
                ErrorResponder.respondErrorCode(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }

            StringBuilder path = new StringBuilder();
            path.append("/v1/player");
            // The names are joined with a comma separator into one path segment.
            path.append("/"); path.append(StringUtil.join(names, ","));
            path.append("/friends");
            path.append("/limit");
            // This query flag is fixed and sent on every call, whatever "replace" says.
            path.append("?");
            path.append("dont_delete=true");

            JSONObject playerDataJson;
            try {
                // playerData must hold a JSON object. Text that does not parse as one is answered
                // with INVALID_JSON rather than the generic message.
                playerDataJson = new JSONObject(playerData);
            } catch (JSONException e) {
                ErrorResponder.respondErrorCode(delegate, ErrorCode.INVALID_JSON, null);
                return requestId;
            }
            JSONObject body = new JSONObject();
            try {
                body.put("friend_limit", limit);
                // The parsed object is nested as a JSON object, not as a string, under
                // "player_saved_data".
                body.put("player_saved_data", playerDataJson);
            } catch (JSONException e) {
                ErrorResponder.respondError(delegate, e.getMessage());
                return requestId;
            }

            // "replace" picks method 2, otherwise method 4. Path and body are identical in both
            // cases.
            new SakashoRequest()
                    .setPath(path.toString())
                    .setMethod(replace ? 2 : 4)
                    .setBody(new CookedRequestBody(body.toString()))
                    .execute(new CookedResponseDelegate(delegate));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.respondError(delegate, "System error: Invalid JSON");
        }

        return requestId;
    }


    /**
     * jsonString is never read. There is no try block, so an exception from the request reaches
     * the caller.
     */
    public static int sakashoInviteCodeGetInviteCode(int callbackId, String jsonString) {

        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

        StringBuilder path = new StringBuilder();
        path.append("/v1/invite_code");

        new SakashoRequest()
                .setPath(path.toString())
                .execute(new CookedResponseDelegate(delegate));

        return requestId;
    }

    /**
     * "inviteCode" is optional.
     */
    public static int sakashoInviteCodeUseInviteCode(int callbackId, String jsonString) {

        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            String inviteCode = JsonUtil.optString(json, "inviteCode", null);

            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

            JSONObject body = new JSONObject();
            try {
                // In org.json, putting a null value removes the key. A missing inviteCode
                // therefore sends "{}" rather than a null field.
                body.put("invite_code", inviteCode);
            } catch (JSONException e) {
                // This path reports "System error" without the "Invalid JSON" suffix used by the
                // outer catch.
                ErrorResponder.respondError(delegate, "System error");
                return requestId;
            }

            StringBuilder path = new StringBuilder();
            path.append("/v1/invite_code");

            new SakashoRequest()
                    .setPath(path.toString())
                    .setMethod(2)
                    .setBody(new CookedRequestBody(body.toString()))
                    .execute(new CookedResponseDelegate(delegate));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.respondError(delegate, "System error: Invalid JSON");
        }

        return requestId;
    }

    /**
     * "ids" is optional. A missing or non-array value reaches MessageQueueApi as null.
     */
    public static int sakashoMessageQueueDeleteMessageQueues(int callbackId, String jsonString) {

        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            JSONArray mqidsJSONArray = json.optJSONArray("ids");
            int[] mqids = null;
            if (mqidsJSONArray != null) {
                mqids = new int[mqidsJSONArray.length()];
                for (int i = 0; i < mqids.length; i++) {
                    mqids[i] = mqidsJSONArray.getInt(i);
                }
            }

            // No request is built here. Path, method and any id checks are left to
            // MessageQueueApi, which also receives the delegate.
            MessageQueueApi.deleteMessageQueues(mqids, new PlatformDelegate(callbackId, requestId));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.respondError(delegate, "System error: Invalid JSON");
        }

        return requestId;
    }

    /**
     * ids, names, playerSaveData and token are all optional. They are passed on as parsed, nulls
     * included.
     */
    public static int sakashoMessageQueueDeleteMessageQueuesAndSave(int callbackId, String jsonString) {

        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            JSONArray idsJSONArray = json.optJSONArray("ids");
            int[] ids = null;
            if (idsJSONArray != null) {
                ids = new int[idsJSONArray.length()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = idsJSONArray.getInt(i);
                }
            }
            JSONArray namesJSONArray = json.optJSONArray("names");
            String[] names = null;
            if (namesJSONArray != null) {
                names = new String[namesJSONArray.length()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = namesJSONArray.getString(i);
                }
            }
            String playerSaveData = JsonUtil.optString(json, "playerSaveData", null);
            String token = JsonUtil.optString(json, "token", null);

            MessageQueueApi.deleteMessageQueuesAndSave(ids, names, playerSaveData, token,
                    new PlatformDelegate(callbackId, requestId));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.respondError(delegate, "System error: Invalid JSON");
        }

        return requestId;
    }

    public static int sakashoMessageQueueGetMessageQueues(int callbackId, String jsonString) {

        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            Integer label = JsonUtil.optInteger(json, "label");
            // "ipp" is required and "label" is optional.
            int ipp = json.getInt("ipp");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

            StringBuilder path = new StringBuilder();
            path.append("/v1/message_queues");
            path.append("?ipp="); path.append(ipp);
            // The label is appended only when present. Ipp 20 with label 3 gives
            // "/v1/message_queues?ipp=20&label=3"; without a label the path is
            // "/v1/message_queues?ipp=20".
            if (label != null) {
                path.append("&label="); path.append(label);
            }

            new SakashoRequest()
                    .setPath(path.toString())
                    .execute(new CookedResponseDelegate(delegate));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.respondError(delegate, "System error: Invalid JSON");
        }

        return requestId;
    }

    /**
     * Only "serverDeleteFlag" is required. If it is missing, getBoolean throws and the call ends
     * in the generic error. A missing playerIds, message, label or expiredAt is passed on as null.
     */
    public static int sakashoMessageQueueSendMessageQueues(int callbackId, String jsonString) {

        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            JSONArray playerIdsJSONArray = json.optJSONArray("playerIds");
            int[] playerIds = null;
            if (playerIdsJSONArray != null) {
                playerIds = new int[playerIdsJSONArray.length()];
                for (int i = 0; i < playerIds.length; i++) {
                    playerIds[i] = playerIdsJSONArray.getInt(i);
                }
            }
            String message = JsonUtil.optString(json, "message", null);
            Integer label = JsonUtil.optInteger(json, "label");
            String expiredAt = JsonUtil.optString(json, "expiredAt", null);
            boolean serverDeleteFlag = json.getBoolean("serverDeleteFlag");

            MessageQueueApi.sendMessageQueues(playerIds,
                    message, label, expiredAt, serverDeleteFlag,
                    new PlatformDelegate(callbackId, requestId));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.respondError(delegate, "System error: Invalid JSON");
        }

        return requestId;
    }

    /**
     * Takes the same fields as the plain send, plus names, playerSaveData and token. The ids are
     * still read from "playerIds".
     */
    public static int sakashoMessageQueueSendMessageQueuesAndSave(int callbackId, String jsonString) {

        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            JSONArray idsJSONArray = json.optJSONArray("playerIds");
            int[] playerIds = null;
            if (idsJSONArray != null) {
                playerIds = new int[idsJSONArray.length()];
                for (int i = 0; i < playerIds.length; i++) {
                    playerIds[i] = idsJSONArray.getInt(i);
                }
            }
            String message = JsonUtil.optString(json, "message", null);
            Integer label = JsonUtil.optInteger(json, "label");
            String expiredAt = JsonUtil.optString(json, "expiredAt", null);
            boolean serverDeleteFlag = json.getBoolean("serverDeleteFlag");
            JSONArray namesJSONArray = json.optJSONArray("names");
            String[] names = null;
            if (namesJSONArray != null) {
                names = new String[namesJSONArray.length()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = namesJSONArray.getString(i);
                }
            }
            String playerSaveData = JsonUtil.optString(json, "playerSaveData", null);
            String token = JsonUtil.optString(json, "token", null);

            MessageQueueApi.sendMessageQueuesAndSave(playerIds,
                    message, label, expiredAt, serverDeleteFlag,
                    names, playerSaveData, token,
                    new PlatformDelegate(callbackId, requestId));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.respondError(delegate, "System error: Invalid JSON");
        }

        return requestId;
    }

    /**
     * jsonString is never read. Neither this nor the linkage-status call has a try block, so an
     * exception from FacebookApi reaches the caller.
     */
    public static int sakashoFacebookUnlinkFacebook(int callbackId, String jsonString) {

        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        FacebookApi.unlinkFacebook(new PlatformDelegate(callbackId, requestId));

        return requestId;
    }

    public static int sakashoFacebookGetFacebookLinkageStatus(int callbackId, String jsonString) {

        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        FacebookApi.getLinkageStatus(new PlatformDelegate(callbackId, requestId));

        return requestId;
    }

    /**
     * "isOverwritable" is required. "accessToken" may be null and is passed on as is.
     */
    public static int sakashoFacebookLinkWithFacebook(int callbackId, String jsonString) {

        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            String accessToken = JsonUtil.optString(json, "accessToken", null);
            boolean isOverwritable = json.getBoolean("isOverwritable");

            FacebookApi.linkWithFacebook(accessToken, isOverwritable, new PlatformDelegate(callbackId, requestId));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.respondError(delegate, "System error: Invalid JSON");
        }

        return requestId;
    }

    /**
     * jsonString is never read, and there is no try block.
     */
    public static int sakashoRankingGetRankings(int callbackId, String jsonString) {

        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

        RankingApi.fetchRankings(delegate);

        return requestId;
    }

    /**
     * The ranking id is read from the key "id".
     */
    public static int sakashoRankingGetRankingRecord(int callbackId, String jsonString) {

        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            int rankingId = json.getInt("id");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            RankingApi.fetchRanking(rankingId, delegate);

        } catch (Exception e) {
            SakashoSystem.getLogger();
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.respondError(delegate, "System error: Invalid JSON");
        }

        return requestId;
    }

    /**
     * All four keys are required. "from" and "to" are passed unchanged as fromOffset and toOffset,
     * with no check that from <= to.
     */
    public static int sakashoRankingGetRanksAroundSelf(int callbackId, String jsonString) {

        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            int id = json.getInt("id");
            int type = json.getInt("type");
            int fromOffset = json.getInt("from");
            int toOffset = json.getInt("to");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            RankingApi.fetchRankAround(id, type, fromOffset, toOffset, delegate);

        } catch (Exception e) {
            SakashoSystem.getLogger();
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.respondError(delegate, "System error: Invalid JSON");
        }

        return requestId;
    }

    /**
     * All four keys are required and go to fetchRankTop as given, with no range check on page or
     * ipp.
     */
    public static int sakashoRankingGetTopRanks(int callbackId, String jsonString) {

        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            int rankingId = json.getInt("id");
            int type = json.getInt("type");
            int page = json.getInt("page");
            int ipp = json.getInt("ipp");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            RankingApi.fetchRankTop(rankingId, type, page, ipp, delegate);

        } catch (Exception e) {
            SakashoSystem.getLogger();
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.respondError(delegate, "System error: Invalid JSON");
        }

        return requestId;
    }

}
