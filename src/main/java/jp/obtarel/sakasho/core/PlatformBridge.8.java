package jp.obtarel.sakasho.core;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.delegate.PlatformDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.RaidBossApi;
import unnamed.TwitterApi;
import unnamed.StringUtil;
import unnamed.JsonUtil;
import unnamed.ArgValidator;
import unnamed.ErrorResponder;
import unnamed.BodyCodec;
import unnamed.ErrorCode;
import unnamed.AdApi;

/**
 * Bridge from string-keyed calls to server requests. Every method takes a callback id and a JSON
 * object of named arguments, and returns the request id the result will carry. The id is 0
 * whenever callbackId is 0 or negative, and the Ad and Twitter OAuth methods that issue none.
 */
class PlatformBridge {
    /**
     * Tag used to label log output from this class.
     */
    private static final String logTag = PlatformBridge.class.getSimpleName();

    // callbackId が 0 より大きい場合のみ request_id を発行する。
    public static int sakashoGuildGetMyGuildMembers(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
        new SakashoRequest()
            .path("/v1/guild/me/members")
            .method(0)
            .execute(new CookedResponseDelegate(delegate));
        // The id is returned as soon as execute has been called, and the server response reaches
        // the caller through the delegate carrying this id.
        return requestId;
    }

    public static int sakashoGuildGetMyGuildRecord(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
        new SakashoRequest()
            .path("/v1/guild/me")
            .method(0)
            .execute(new CookedResponseDelegate(delegate));
        return requestId;
    }

    public static int sakashoGuildGetPlayerGuildRecords(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject arg = new JSONObject(json);
            // optJSONArray gives null when the key is missing or is not an array. playerIds then
            // stays null and ArgValidator decides whether that is acceptable. A non-integer
            // element makes getInt throw, which is reported as invalid JSON.
            JSONArray playerIds_list = arg.optJSONArray("playerIds");
            int[] playerIds = null;
            if (playerIds_list != null) {
                playerIds = new int[playerIds_list.length()];
                for (int i = 0; i < playerIds.length; ++i) {
                    playerIds[i] = playerIds_list.getInt(i);
                }
            }
            // The delegate is created before validation so that an invalid-argument error is
            // delivered to the same callback and request id as a normal response.
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

            try {
                ArgValidator.validate(playerIds);
            } catch (IllegalArgumentException e) {
                ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
                // Even after rejecting the arguments, the issued request id is still returned, so
                // the error already sent through the delegate can be matched to it.
                return requestId;
            }

            // The ids are comma-joined into one path segment, for example [3, 7, 12] gives
            // "/v1/guild/players/3,7,12".
            String _playerIds = BodyCodec.join(playerIds, ",");

            new SakashoRequest()
                .path("/v1/guild/players/" + _playerIds)
                .method(0)
                .execute(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(json);
            // The delegate from the try block is out of scope here, so a new one is built with the
            // same callbackId and requestId. That lets the caller match this error to the id it
            // got back. Any exception in the try block ends up here, not only a parse failure, so
            // a missing required key, a non-numeric array element or a throw from a called API all
            // report the same message.
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoGuildGetGuildRequests(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject arg = new JSONObject(json);
            // page, ipp and sortOrder are all required, because getInt throws when a key is
            // missing. For example, 1, 20 and 0 give
            // "/v1/guild/requests?page=1&ipp=20&sort_order=0".
            int page = arg.getInt("page");
            int ipp = arg.getInt("ipp");
            int sortOrder = arg.getInt("sortOrder");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            new SakashoRequest()
                .path("/v1/guild/requests?page=" + page + "&ipp=" + ipp + "&sort_order=" + sortOrder)
                .method(0)
                .execute(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(json);
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoGuildGetGuildRecords(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject arg = new JSONObject(json);
            // The ids follow the same rules as the player ids in the methods above: a missing
            // array leaves null for ArgValidator, and a non-integer element is reported as invalid
            // JSON.
            JSONArray guildIds_list = arg.optJSONArray("guildIds");
            int[] guildIds = null;
            if (guildIds_list != null) {
                guildIds = new int[guildIds_list.length()];
                for (int i = 0; i < guildIds.length; ++i) {
                    guildIds[i] = guildIds_list.getInt(i);
                }
            }
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

            try {
                ArgValidator.validate(guildIds);
            } catch (IllegalArgumentException e) {
                ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }

            // The joined ids form one path segment, for example [4, 9] gives
            // "/v1/guild/multiple/4,9".
            String _guildIds = BodyCodec.join(guildIds, ",");

            new SakashoRequest()
                .path("/v1/guild/multiple/" + _guildIds)
                .method(0)
                .execute(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(json);
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoGuildRejectGuildRequests(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject arg = new JSONObject(json);
            // An absent array stays null and is left to ArgValidator to accept or reject.
            JSONArray playerIds_list = arg.optJSONArray("playerIds");
            int[] playerIds = null;
            if (playerIds_list != null) {
                playerIds = new int[playerIds_list.length()];
                for (int i = 0; i < playerIds.length; ++i) {
                    playerIds[i] = playerIds_list.getInt(i);
                }
            }
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

            try {
                ArgValidator.validate(playerIds);
            } catch (IllegalArgumentException e) {
                ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }

            String _playerIds = BodyCodec.join(playerIds, ",");

            // The joined ids sit between fixed segments, for example [2, 8] gives
            // "/v1/guild/request/multiple/2,8/rejection".
            new SakashoRequest()
                .path("/v1/guild/request/multiple/" + _playerIds + "/rejection")
                .method(1)
                .execute(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(json);
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }
        return requestId;
    }
    public static int sakashoRaidbossAttackRaidbossAndSave(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject arg = new JSONObject(json);
            // All six integers and "replace" are required, and a missing one is reported as
            // invalid JSON. The two namespace arrays and playerData are optional and are passed on
            // as null when absent.
            int entityId = arg.getInt("entityId");
            int damage = arg.getInt("damage");
            int attackPlayerCount = arg.getInt("attackPlayerCount");
            int effectId = arg.getInt("effectId");
            int numberOfTimes = arg.getInt("numberOfTimes");
            int durationSeconds = arg.getInt("durationSeconds");
            JSONArray namespacesForResponse_list = arg.optJSONArray("namespacesForResponse");
            String[] namespacesForResponse = null;
            if (namespacesForResponse_list != null) {
                namespacesForResponse = new String[namespacesForResponse_list.length()];
                for (int i = 0; i < namespacesForResponse.length; ++i) {
                    namespacesForResponse[i] = namespacesForResponse_list.getString(i);
                }
            }
            JSONArray namespacesForSave_list = arg.optJSONArray("namespacesForSave");
            String[] namespacesForSave = null;
            if (namespacesForSave_list != null) {
                namespacesForSave = new String[namespacesForSave_list.length()];
                for (int i = 0; i < namespacesForSave.length; ++i) {
                    namespacesForSave[i] = namespacesForSave_list.getString(i);
                }
            }
            // JsonUtil.optString is given null as its default here, so an absent playerData
            // reaches RaidBossApi as null.
            String playerData = JsonUtil.optString(arg, "playerData", null);

            boolean replace = arg.getBoolean("replace");

            RaidBossApi.sendRaidBossAttack(
                    entityId, damage, attackPlayerCount, effectId,
                    numberOfTimes, durationSeconds, namespacesForResponse, namespacesForSave, playerData, replace,
                    new PlatformDelegate(callbackId, requestId)
            );
        } catch (Exception e) {
            SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(json);
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoRaidbossEncounterRaidboss(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject arg = new JSONObject(json);
            // uniqueKey defaults to null when absent, and ArgValidator then decides whether that
            // is rejected.
            String uniqueKey_string = JsonUtil.optString(arg, "uniqueKey", null);
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

            try {
                ArgValidator.validate(uniqueKey_string);
            } catch (IllegalArgumentException e) {
                ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }

            // The request body is built as {"unique_key": <key>}. A failure here is reported as
            // "Can't make JSON." rather than as invalid input, which tells a build failure apart
            // from a parse failure.
            JSONObject json_param = new JSONObject();
            try {
                json_param.put("unique_key", uniqueKey_string);
            } catch (JSONException e) {
                ErrorResponder.sendError(delegate, "Can't make JSON.");
                return requestId;
            }

            new SakashoRequest()
                    .path("/v1/raidboss")
                    .method(1)
                    .body(new CookedRequestBody(json_param.toString()))
                    .execute(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(json);
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoRaidbossGetMyRaidbossCounts(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
        new SakashoRequest()
            .path("/v1/raidboss/me/counts")
            .method(0)
            .execute(new CookedResponseDelegate(delegate));
        return requestId;
    }

    public static int sakashoRaidbossGetMyRaidbosses(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
        new SakashoRequest()
            .path("/v1/raidboss/me")
            .method(0)
            .execute(new CookedResponseDelegate(delegate));
        return requestId;
    }

    public static int sakashoRaidbossSetRaidbossRewardsReceivedAndSave(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject arg = new JSONObject(json);
            int entityId = arg.getInt("entityId");
            // The array is read from the key "names", not "namespaces", and it is null when that
            // key is absent.
            JSONArray namespaces_list = arg.optJSONArray("names");
            String[] names = null;
            if (namespaces_list != null) {
                names = new String[namespaces_list.length()];
                for (int i = 0; i < names.length; ++i) {
                    names[i] = namespaces_list.getString(i);
                }
            }
            String playerData = JsonUtil.optString(arg, "playerData", null);

            // replace is required, unlike playerData and names above.
            boolean replace = arg.getBoolean("replace");

            RaidBossApi.sendRaidBossReceived(
                    entityId, names, playerData, replace,
                    new PlatformDelegate(callbackId, requestId)
            );
        } catch (Exception e) {
            SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(json);
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoRaidbossGetRaidboss(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject arg = new JSONObject(json);
            int entityId = arg.getInt("entityId");
            int playerCount = arg.getInt("playerCount");
            // Namespaces are optional in the JSON, and ArgValidator below decides whether a null
            // array is accepted.
            JSONArray namespaces_list = arg.optJSONArray("namespaces");
            String[] namespaces = null;
            if (namespaces_list != null) {
                namespaces = new String[namespaces_list.length()];
                for (int i = 0; i < namespaces.length; ++i) {
                    namespaces[i] = namespaces_list.getString(i);
                }
            }
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

            try {
                ArgValidator.validate(namespaces);
            } catch (IllegalArgumentException e) {
                ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }

            StringBuilder url = new StringBuilder();
            url.append("/v1/raidboss");
            url.append("/" + entityId);
            // A negative playerCount means player_count is left out of the query. For example,
            // entityId 5, playerCount 2 and namespaces ["a","b"] give
            // "/v1/raidboss/5?player_count=2&namespaces=a,b". With playerCount -1 they give
            // "/v1/raidboss/5?namespaces=a,b".
            if (playerCount >= 0) {
                url.append("?player_count=");
                url.append(playerCount);
            }
            // player_count が無い場合は namespaces がクエリの先頭になる
            url.append(playerCount >= 0 ? "&namespaces=" : "?namespaces=").append(StringUtil.join(namespaces, ","));

            new SakashoRequest()
                .path(url.toString())
                .method(0)
                .execute(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(json);
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoRaidbossRequestRaidbossHelp(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject arg = new JSONObject(json);
            int entityId = arg.getInt("entityId");
            int friendPlayerCount = arg.getInt("friendPlayerCount");
            int otherPlayerCount = arg.getInt("otherPlayerCount");
            JSONArray namespaces_list = arg.optJSONArray("namespaces");
            String[] namespaces = null;
            if (namespaces_list != null) {
                namespaces = new String[namespaces_list.length()];
                for (int i = 0; i < namespaces.length; ++i) {
                    namespaces[i] = namespaces_list.getString(i);
                }
            }
            // searchKey may be absent, but searchNumberFrom and searchNumberTo are required, so a
            // call without them fails as invalid JSON.
            String searchKey = JsonUtil.optString(arg, "searchKey", null);
            int searchNumberFrom = arg.getInt("searchNumberFrom");
            int searchNumberTo = arg.getInt("searchNumberTo");

            RaidBossApi.requestRaidBossHelp(
                    entityId, friendPlayerCount, otherPlayerCount, namespaces, searchKey, searchNumberFrom, searchNumberTo,
                    new PlatformDelegate(callbackId, requestId)
            );
        } catch (Exception e) {
            SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(json);
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoStepUpLotGetStepUpLotRecords(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
        new SakashoRequest()
            .path("/v1/step_up_lot")
            .method(0)
            .execute(new CookedResponseDelegate(delegate));
        return requestId;
    }

    public static int sakashoStepUpLotGetStepUpLotDetail(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject arg = new JSONObject(json);
            // The key defaults to null when absent. The two digit settings are required, because
            // getInt throws without them.
            String key_string = JsonUtil.optString(arg, "key", null);
            int itemProbabilityDisplayDigit = arg.getInt("itemProbabilityDisplayDigit");
            int groupKeyProbabilityDisplayDigit = arg.getInt("groupKeyProbabilityDisplayDigit");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

            try {
                ArgValidator.validate(key_string);
            } catch (IllegalArgumentException e) {
                ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }

            // Both display digits must lie in 0..8 inclusive, so 9 or -1 for either is rejected
            // with INVALID_ARGUMENT. This check runs only after the key has passed validation.
            if (!(0 <= itemProbabilityDisplayDigit && itemProbabilityDisplayDigit <= 8 && 0 <= groupKeyProbabilityDisplayDigit && groupKeyProbabilityDisplayDigit <= 8)) {
                ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }

            // The key is escaped before it is placed after a slash, giving a path of the form
            // "/v3/step_up_lot/<escaped
            // key>/detail?item_probability_display_digit=2&group_key_probability_display_digit=3".
            String _key_string = "/" + StringUtil.escape(key_string);

            new SakashoRequest()
                .path("/v3/step_up_lot" + _key_string + "/detail?item_probability_display_digit=" + itemProbabilityDisplayDigit + "&group_key_probability_display_digit=" + groupKeyProbabilityDisplayDigit)
                .method(0)
                .execute(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(json);
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoStepUpLotPurchase(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject arg = new JSONObject(json);
            String key_string = JsonUtil.optString(arg, "key", null);
            String hash_string = JsonUtil.optString(arg, "hash", null);

            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

            try {
                // Key and hash are both checked before anything is sent. The first one that fails
                // stops the request and the second is not checked.
                ArgValidator.validate(key_string);
                ArgValidator.validate(hash_string);
            } catch (IllegalArgumentException e) {
                ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }

            // Key and hash each become their own escaped path segment, giving
            // "/v1/step_up_lot/<key>/<hash>".
            String _key_string = "/" + StringUtil.escape(key_string);
            String _hash_string = "/" + StringUtil.escape(hash_string);

            new SakashoRequest()
                .path("/v1/step_up_lot" + _key_string + _hash_string)
                .method(2)
                .execute(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(json);
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoAdSendLaunchEvent(int callbackId, String json) {
        // Ad events never issue a request id, so this always returns 0. An error raised here still
        // goes to the callback, but carries request id 0.
        int requestId = 0;
        try {
            JSONObject arg = new JSONObject(json);
            String payloadJson = JsonUtil.optString(arg, "payloadJson", null);
            AdApi.sendLaunchEvent(payloadJson);
        } catch (Exception e) {
            SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(json);
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoAdSendResumeEvent(int callbackId, String json) {
        int requestId = 0;
        try {
            JSONObject arg = new JSONObject(json);
            String payloadJson = JsonUtil.optString(arg, "payloadJson", null);
            AdApi.sendResumeEvent(payloadJson);
        } catch (Exception e) {
            SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(json);
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoAdSendAnalyticsEvent(int callbackId, String json) {
        int requestId = 0;
        try {
            JSONObject arg = new JSONObject(json);
            String eventId = JsonUtil.optString(arg, "eventId", null);
            String payloadJson = JsonUtil.optString(arg, "payloadJson", null);

            AdApi.sendAnalyticsEvent(eventId, payloadJson);
        } catch (Exception e) {
            SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(json);
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoAdSetLaunchURL(int callbackId, String json) {
        int requestId = 0;
        try {
            JSONObject arg = new JSONObject(json);
            String url = JsonUtil.optString(arg, "url", null);
            AdApi.setLaunchUrl(url);
        } catch (Exception e) {
            SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(json);
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoAdSendLaunchEventWithoutBrowserTracking(int callbackId, String json) {
        int requestId = 0;
        try {
            JSONObject arg = new JSONObject(json);
            String payloadJson = JsonUtil.optString(arg, "payloadJson", null);
            AdApi.sendLaunchEventWithoutBrowserTracking(payloadJson);
        } catch (Exception e) {
            SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(json);
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoAdSendLaunchEventWithFOX(int callbackId, String json) {
        int requestId = 0;
        try {
            JSONObject arg = new JSONObject(json);
            String payloadJson = JsonUtil.optString(arg, "payloadJson", null);
            AdApi.sendLaunchEventWithFox(payloadJson);
        } catch (Exception e) {
            SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(json);
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Unlike the other Ad methods, this one issues a request id, because the DUID is handed back
     * through the delegate.
     */
    public static int sakashoAdGetDUID(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        AdApi.getDuid(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    public static int sakashoAdSetLaunchURLWithFOX(int callbackId, String json) {
        int requestId = 0;
        try {
            JSONObject arg = new JSONObject(json);
            String url = JsonUtil.optString(arg, "url", null);
            AdApi.setLaunchUrlWithFox(url);
        } catch (Exception e) {
            SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(json);
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoAdSendResumeEventWithFOX(int callbackId, String json) {
        int requestId = 0;
        try {
            JSONObject arg = new JSONObject(json);
            String payloadJson = JsonUtil.optString(arg, "payloadJson", null);
            AdApi.sendResumeEventWithFox(payloadJson);
        } catch (Exception e) {
            SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(json);
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoQuestionnaireGetQuestionnaireList(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
        new SakashoRequest()
            .path("/v1/questionnaire")
            .method(0)
            .execute(new CookedResponseDelegate(delegate));
        return requestId;
    }

    /**
     * callbackId and json are ignored and no delegate is created, so this call returns 0 and sends
     * nothing back through the callback.
     */
    public static int sakashoTwitterCallCreatePlayerFromTwitterAfterOAuth(int callbackId, String json) {
        TwitterApi.callCreatePlayerFromTwitterAfterOAuth();
        return 0;
    }

    /**
     * callbackId and json are ignored and no delegate is created, so this call returns 0 and sends
     * nothing back through the callback.
     */
    public static int sakashoTwitterCallLinkWithTwitterAfterOAuth(int callbackId, String json) {
        TwitterApi.callLinkWithTwitterAfterOAuth();
        return 0;
    }

    public static int sakashoTwitterGetTwitterLinkageStatus(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        TwitterApi.getTwitterLinkageStatus(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    public static int sakashoTwitterLinkWithTwitter(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject arg = new JSONObject(json);
            // isOverwritable is required, and a missing or non-boolean value is reported as
            // invalid JSON.
            boolean isOverwritable = arg.getBoolean("isOverwritable");
            TwitterApi.linkWithTwitter(isOverwritable, new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(json);
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoTwitterUnlinkTwitter(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        TwitterApi.unlinkTwitter(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

}
