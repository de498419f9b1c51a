package jp.obtarel.sakasho.core;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.delegate.PlatformDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.BlacklistApi;
import unnamed.VotingApi;
import unnamed.GuildMemberApi;
import unnamed.StringUtil;
import unnamed.JsonUtil;
import unnamed.ArgValidator;
import unnamed.ErrorResponder;
import unnamed.ErrorCode;

/**
 * Static entry points that each take a caller callback id and a JSON argument string. Each returns
 * the request id used to tag the reply, and every outcome, success or error, goes back through a
 * PlatformDelegate built from that same callback id and request id.
 */
class PlatformBridge {
    private static final String TAG;

    /////////////////////////////
    // Blacklist ////////////////
    /////////////////////////////

    public static int sakashoPlayerBlacklistIsOnBlacklistOf(final int callbackId, final String json) {
        // A request id is drawn only when the caller passed a positive callback id. Otherwise 0 is
        // used and returned, so every later reply for that call is tagged 0.
        int n = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject j = new JSONObject(json);
            // playerId is required. A missing key or a non-int value fails the call with the
            // Invalid JSON error, and no request is sent.
            BlacklistApi.isOnBlacklistOf(j.getInt("playerId"), new PlatformDelegate(callbackId, n));
        } catch (Exception e) {
            SakashoSystem.isDebug();
            String tag = TAG;
            new StringBuilder("System error. Invalid JSON: ").append(json);
            // This catch also takes exceptions thrown by the API call itself, not only by parsing.
            // Any of them reaches the caller as this one fixed message, under the same callback id
            // and request id as a normal reply would.
            ErrorResponder.respondWithMessage(new PlatformDelegate(callbackId, n), "System error: Invalid JSON");
        }
        return n;
    }

    public static int sakashoPlayerBlacklistAddToBlacklist(final int callbackId, final String json) {
        int n = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            // optJSONArray gives null when the key is absent or is not an array. In that case
            // null, not an empty array, is passed on. An element that cannot be read as an int
            // throws, and the error goes to the delegate.
            JSONArray array = new JSONObject(json).optJSONArray("playerIds");
            int[] playerIds = null;
            if (array != null) {
                playerIds = new int[array.length()];
                for (int i = 0; i < playerIds.length; i++) {
                    playerIds[i] = array.getInt(i);
                }
            }
            BlacklistApi.addToBlacklist(playerIds, new PlatformDelegate(callbackId, n));
        } catch (Exception e) {
            SakashoSystem.isDebug();
            String tag = TAG;
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorResponder.respondWithMessage(new PlatformDelegate(callbackId, n), "System error: Invalid JSON");
        }
        return n;
    }

    public static int sakashoPlayerBlacklistRemoveFromBlacklist(final int callbackId, final String json) {
        int n = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONArray array = new JSONObject(json).optJSONArray("playerIds");
            int[] playerIds = null;
            if (array != null) {
                playerIds = new int[array.length()];
                for (int i = 0; i < playerIds.length; i++) {
                    playerIds[i] = array.getInt(i);
                }
            }
            BlacklistApi.removeFromBlacklist(playerIds, new PlatformDelegate(callbackId, n));
        } catch (Exception e) {
            SakashoSystem.isDebug();
            String tag = TAG;
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorResponder.respondWithMessage(new PlatformDelegate(callbackId, n), "System error: Invalid JSON");
        }
        return n;
    }

    /////////////////////////////
    // Voting ///////////////////
    /////////////////////////////

    public static int sakashoVotingGetActiveSchedules(final int callbackId, final String json) {
        int n = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        // The json argument is ignored and nothing is caught. An exception from the API call
        // reaches the caller instead of the delegate.
        VotingApi.getActiveSchedules(new PlatformDelegate(callbackId, n));
        return n;
    }

    public static int sakashoVotingGetActiveSchedulesByKeys(final int callbackId, final String json) {
        int n = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            // When uniqueKeys is absent or is not an array, null is passed on instead of an empty
            // array.
            JSONArray array = new JSONObject(json).optJSONArray("uniqueKeys");
            String[] uniqueKeys = null;
            if (array != null) {
                uniqueKeys = new String[array.length()];
                for (int i = 0; i < uniqueKeys.length; i++) {
                    uniqueKeys[i] = array.getString(i);
                }
            }
            VotingApi.getActiveSchedulesByKeys(uniqueKeys, new PlatformDelegate(callbackId, n));
        } catch (Exception e) {
            SakashoSystem.isDebug();
            String tag = TAG;
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorResponder.respondWithMessage(new PlatformDelegate(callbackId, n), "System error: Invalid JSON");
        }
        return n;
    }

    public static int sakashoVotingGetVoteCounts(final int callbackId, final String json) {
        int n = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject j = new JSONObject(json);
            // uniqueKey is optional and falls back to null. Both time bounds are required, and a
            // missing bound or one that cannot be read as an int raises the Invalid JSON error.
            VotingApi.getVoteCounts(JsonUtil.optString(j, "uniqueKey", null), j.getInt("fromDatetimeUnixtime"), j.getInt("toDatetimeUnixtime"), new PlatformDelegate(callbackId, n));
        } catch (Exception e) {
            SakashoSystem.isDebug();
            String tag = TAG;
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorResponder.respondWithMessage(new PlatformDelegate(callbackId, n), "System error: Invalid JSON");
        }
        return n;
    }

    public static int sakashoVotingVote(final int callbackId, final String json) {
        int n = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject j = new JSONObject(json);
            // uniqueKey and boxKey are optional. currencyId and numOfVotes are required ints.
            VotingApi.vote(JsonUtil.optString(j, "uniqueKey", null), JsonUtil.optString(j, "boxKey", null), j.getInt("currencyId"), j.getInt("numOfVotes"), new PlatformDelegate(callbackId, n));
        } catch (Exception e) {
            SakashoSystem.isDebug();
            String tag = TAG;
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorResponder.respondWithMessage(new PlatformDelegate(callbackId, n), "System error: Invalid JSON");
        }
        return n;
    }

    public static int sakashoVotingGetMyVoteCounts(final int callbackId, final String json) {
        int n = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject j = new JSONObject(json);
            VotingApi.getMyVoteCounts(JsonUtil.optString(j, "uniqueKey", null), new PlatformDelegate(callbackId, n));
        } catch (Exception e) {
            SakashoSystem.isDebug();
            String tag = TAG;
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorResponder.respondWithMessage(new PlatformDelegate(callbackId, n), "System error: Invalid JSON");
        }
        return n;
    }

    /////////////////////////////
    // Guild ////////////////////
    /////////////////////////////

    public static int sakashoGuildGetGuildRecord(final int callbackId, final String json) {
        int n = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject j = new JSONObject(json);
            // guildId is required and becomes a single path segment.
            int guildId = j.getInt("guildId");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, n);
            // The guild id is an int, so the path segment needs no escaping. A negative id still
            // produces a segment such as "/-5".
            String path = "/" + guildId;
            new SakashoRequest()
                .setPath("/v1/guild" + path)
                .setMethod(0)
                .send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.isDebug();
            String tag = TAG;
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorResponder.respondWithMessage(new PlatformDelegate(callbackId, n), "System error: Invalid JSON");
        }
        return n;
    }

    public static int sakashoGuildSendGuildRequest(final int callbackId, final String json) {
        int n = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject j = new JSONObject(json);
            // This call reads the key "guild_id", not "guildId" as the other guild calls do. A
            // caller that sends the camel-case key gets the Invalid JSON error.
            int guildId = j.getInt("guild_id");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, n);
            String path = "/" + guildId;
            new SakashoRequest()
                .setPath("/v1/guild/request" + path)
                .setMethod(1)
                .send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.isDebug();
            String tag = TAG;
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorResponder.respondWithMessage(new PlatformDelegate(callbackId, n), "System error: Invalid JSON");
        }
        return n;
    }

    /**
     * There is no try block here, so any exception from building or sending the request goes to
     * the caller of this method instead of being reported through the delegate. The json argument
     * is ignored.
     */
    public static int sakashoGuildDeleteGuildRequest(final int callbackId, final String json) {
        int n = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        PlatformDelegate delegate = new PlatformDelegate(callbackId, n);
        new SakashoRequest()
            .setPath("/v1/guild/request")
            .setMethod(3)
            .send(new CookedResponseDelegate(delegate));
        return n;
    }

    public static int sakashoGuildCreateGuild(final int callbackId, final String json) {
        int n = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject j = new JSONObject(json);
            String guildName = JsonUtil.optString(j, "name", null);
            String guildDescribe = JsonUtil.optString(j, "description", null);
            // policyId is required, while name and description may be absent. It is sent in the
            // body as "policy_id".
            int policyId = j.getInt("policyId");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, n);
            // This inner catch handles validation failures on their own. They are reported as
            // INVALID_ARGUMENT and the method returns early, instead of falling through to the
            // generic Invalid JSON handler below.
            try {
                ArgValidator.validate(guildName);
                ArgValidator.validate(guildDescribe);
            } catch (IllegalArgumentException e) {
                ErrorResponder.respondWithCode(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return n;
            }

            // With org.json, put with a null value leaves the key out of the object. A name or
            // description the validator lets through as null is therefore left out of the body
            // instead of being sent as null.
            JSONObject requestBody = new JSONObject();
            try {
                requestBody.put("name", guildName);
                requestBody.put("description", guildDescribe);
                requestBody.put("policy_id", policyId);
            } catch (JSONException e) {
                ErrorResponder.respondWithMessage(delegate, "Can't make JSON.");
                return n;
            }
            new SakashoRequest()
                .setPath("/v1/guild")
                .setMethod(1)
                .setBody(new CookedRequestBody(requestBody.toString()))
                .send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.isDebug();
            String tag = TAG;
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorResponder.respondWithMessage(new PlatformDelegate(callbackId, n), "System error: Invalid JSON");
        }
        return n;
    }

    public static int sakashoGuildClaimGuildPoint(final int callbackId, final String json) {
        int n = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        PlatformDelegate delegate = new PlatformDelegate(callbackId, n);
        new SakashoRequest()
            .setPath("/v1/guild/claim_point")
            .setMethod(1)
            .send(new CookedResponseDelegate(delegate));
        return n;
    }

    public static int sakashoGuildGetMyGuildStatus(final int callbackId, final String json) {
        int n = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        PlatformDelegate delegate = new PlatformDelegate(callbackId, n);
        new SakashoRequest()
            .setPath("/v1/guild/me/status")
            .setMethod(0)
            .send(new CookedResponseDelegate(delegate));
        return n;
    }

    public static int sakashoGuildGetGuildPolicyRecords(final int callbackId, final String json) {
        int n = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        PlatformDelegate delegate = new PlatformDelegate(callbackId, n);
        new SakashoRequest()
            .setPath("/v1/guild/policies")
            .setMethod(0)
            .send(new CookedResponseDelegate(delegate));
        return n;
    }

    public static int sakashoGuildGetGuildMembers(final int callbackId, final String json) {
        int n = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject j = new JSONObject(json);
            // The guild id forms the middle segment of the members path. For example, guild 12
            // gives "/v1/guild/12/members".
            int guildId = j.getInt("guildId");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, n);
            String path = "/" + guildId;
            new SakashoRequest()
                .setPath("/v1/guild" + path + "/members")
                .setMethod(0)
                .send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.isDebug();
            String tag = TAG;
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorResponder.respondWithMessage(new PlatformDelegate(callbackId, n), "System error: Invalid JSON");
        }
        return n;
    }

    public static int sakashoGuildDonateGuildPoint(final int callbackId, final String json) {
        int n = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject j = new JSONObject(json);
            // point is required and must read as an int. It is sent in the body, not in the path.
            int point = j.getInt("point");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, n);
            JSONObject requestBody = new JSONObject();
            try {
                requestBody.put("point", point);
            } catch (JSONException e) {
                ErrorResponder.respondWithMessage(delegate, "Can't make JSON.");
                return n;
            }
            new SakashoRequest()
                .setPath("/v1/guild/donate_point")
                .setMethod(1)
                .setBody(new CookedRequestBody(requestBody.toString()))
                .send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.isDebug();
            String tag = TAG;
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorResponder.respondWithMessage(new PlatformDelegate(callbackId, n), "System error: Invalid JSON");
        }
        return n;
    }

    public static int sakashoGuildLeaveGuild(final int callbackId, final String json) {
        int n = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        PlatformDelegate delegate = new PlatformDelegate(callbackId, n);
        new SakashoRequest()
            .setPath("/v1/guild/leave")
            .setMethod(1)
            .send(new CookedResponseDelegate(delegate));
        return n;
    }

    public static int sakashoGuildSetDenyGuildMasterFlag(final int callbackId, final String json) {
        int n = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject j = new JSONObject(json);
            // getBoolean throws when denyFlag is missing or is not a boolean, or a "true"/"false"
            // string. The JSON key is sent to the server as "deny_flag".
            boolean b = j.getBoolean("denyFlag");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, n);
            JSONObject requestBody = new JSONObject();
            try {
                requestBody.put("deny_flag", b);
            } catch (JSONException e) {
                ErrorResponder.respondWithMessage(delegate, "Can't make JSON.");
                return n;
            }
            new SakashoRequest()
                .setPath("/v1/guild/deny_guild_master_flag")
                .setMethod(1)
                .setBody(new CookedRequestBody(requestBody.toString()))
                .send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.isDebug();
            String tag = TAG;
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorResponder.respondWithMessage(new PlatformDelegate(callbackId, n), "System error: Invalid JSON");
        }
        return n;
    }

    public static int sakashoGuildAcceptGuildRequest(final int callbackId, final String json) {
        int n = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject j = new JSONObject(json);
            // The key read here is "player_id". The member delete call reads "playerId", so
            // callers must send the exact key each call expects.
            int playerId = j.getInt("player_id");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, n);
            String path = "/" + playerId;
            new SakashoRequest()
                .setPath("/v1/guild/request" + path + "/acceptance")
                .setMethod(1)
                .send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.isDebug();
            String tag = TAG;
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorResponder.respondWithMessage(new PlatformDelegate(callbackId, n), "System error: Invalid JSON");
        }
        return n;
    }

    public static int sakashoGuildRejectGuildRequest(final int callbackId, final String json) {
        int n = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject j = new JSONObject(json);
            // The key read here is "player_id", the same as for acceptance and unlike the member
            // delete call.
            int playerId = j.getInt("player_id");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, n);
            String path = "/" + playerId;
            new SakashoRequest()
                .setPath("/v1/guild/request" + path + "/rejection")
                .setMethod(1)
                .send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.isDebug();
            String tag = TAG;
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorResponder.respondWithMessage(new PlatformDelegate(callbackId, n), "System error: Invalid JSON");
        }
        return n;
    }

    public static int sakashoGuildDeleteGuildMember(final int callbackId, final String json) {
        int n = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject j = new JSONObject(json);
            // The key read here is the camel-case "playerId".
            int playerId = j.getInt("playerId");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, n);
            String path = "/" + playerId;
            new SakashoRequest()
                .setPath("/v1/guild/member" + path)
                .setMethod(3)
                .send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.isDebug();
            String tag = TAG;
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorResponder.respondWithMessage(new PlatformDelegate(callbackId, n), "System error: Invalid JSON");
        }
        return n;
    }

    public static int sakashoGuildArrangeGuildMemberOrder(final int callbackId, final String json) {
        int n = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject j = new JSONObject(json);
            // A missing or non-array memberPlayerIds passes null to arrangeMemberOrder.
            JSONArray array = j.optJSONArray("memberPlayerIds");
            int[] memberPlayerIds = null;
            if (array != null) {
                memberPlayerIds = new int[array.length()];
                for (int i = 0; i < memberPlayerIds.length; i++) {
                    memberPlayerIds[i] = array.getInt(i);
                }
            }
            // index is required even though memberPlayerIds may be absent. The array is read
            // first, so a bad element fails before index is checked.
            int index = j.getInt("index");

            GuildMemberApi.arrangeMemberOrder(memberPlayerIds, index, new PlatformDelegate(callbackId, n));
        } catch (Exception e) {
            SakashoSystem.isDebug();
            String tag = TAG;
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorResponder.respondWithMessage(new PlatformDelegate(callbackId, n), "System error: Invalid JSON");
        }
        return n;
    }

    public static int sakashoGuildUpdateGuild(final int callbackId, final String json) {
        int n = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject j = new JSONObject(json);
            String guildName = JsonUtil.optString(j, "name", null);
            String guildDescribe = JsonUtil.optString(j, "description", null);
            int policyId = j.getInt("policyId");
            // isRecruiting is required here, while name and description may be absent. A missing
            // or non-boolean flag fails the whole call before any validation is done.
            boolean guildIsRecruiting = j.getBoolean("isRecruiting");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, n);
            try {
                ArgValidator.validate(guildName);
                ArgValidator.validate(guildDescribe);
            } catch (IllegalArgumentException e) {
                ErrorResponder.respondWithCode(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return n;
            }

            JSONObject requestBody = new JSONObject();
            try {
                requestBody.put("name", guildName);
                requestBody.put("description", guildDescribe);
                requestBody.put("policy_id", policyId);
                requestBody.put("is_recruiting", guildIsRecruiting);
            } catch (JSONException e) {
                ErrorResponder.respondWithMessage(delegate, "Can't make JSON.");
                return n;
            }
            // This uses the same path as guild creation but a different method value. The body
            // also carries "is_recruiting".
            new SakashoRequest()
                .setPath("/v1/guild")
                .setMethod(2)
                .setBody(new CookedRequestBody(requestBody.toString()))
                .send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.isDebug();
            String tag = TAG;
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorResponder.respondWithMessage(new PlatformDelegate(callbackId, n), "System error: Invalid JSON");
        }
        return n;
    }

    public static int sakashoGuildResignGuildMaster(final int callbackId, final String json) {
        int n = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        PlatformDelegate delegate = new PlatformDelegate(callbackId, n);
        new SakashoRequest()
            .setPath("/v1/guild/resign/master")
            .setMethod(1)
            .send(new CookedResponseDelegate(delegate));
        return n;
    }

    public static int sakashoGuildDeleteGuild(final int callbackId, final String json) {
        int n = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        PlatformDelegate delegate = new PlatformDelegate(callbackId, n);
        // The two literals join to "/v1/guild/delete". No guild id is sent, so the target comes
        // from the server side.
        new SakashoRequest()
            .setPath("/v1/guild" + "/delete")
            .setMethod(1)
            .send(new CookedResponseDelegate(delegate));
        return n;
    }

    public static int sakashoGuildSearchGuilds(final int callbackId, final String json) {
        int n = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject j = new JSONObject(json);
            String guildName = JsonUtil.optString(j, "name", null);
            // optInteger gives null for an absent filter, and a null filter adds no query
            // parameter at all.
            Integer pointFrom = JsonUtil.optInteger(j, "pointFrom");
            Integer pointTo = JsonUtil.optInteger(j, "pointTo");
            Integer guildPolicyId = JsonUtil.optInteger(j, "guildPolicyId");
            Integer masterPlayerId = JsonUtil.optInteger(j, "masterPlayerId");
            Integer sortKey = JsonUtil.optInteger(j, "sortKey");
            Integer sortOrder = JsonUtil.optInteger(j, "sortOrder");
            // page and ipp are required even though every filter is optional. If either is
            // missing, no request is sent.
            int page = j.getInt("page");
            int ipp = j.getInt("ipp");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, n);
            // page and ipp are required and always come first, so every optional filter can start
            // with "&". For example, page 1, ipp 20 and sortKey 3 give
            // "/v1/guild/search?page=1&ipp=20&sort_key=3".
            StringBuilder sb = new StringBuilder();
            sb.append("/v1/guild/search");
            sb.append("?page=");
            sb.append(page);
            sb.append("&ipp=");
            sb.append(ipp);
            if (guildName != null) {
                sb.append("&name=");
                // Only the name is passed through urlEncode, because it is free text. The other
                // filters are integers, and their decimal form needs no escaping.
                sb.append(StringUtil.urlEncode(guildName));
            }
            if (pointFrom != null) {
                sb.append("&point_from=");
                sb.append(pointFrom);
            }
            if (pointTo != null) {
                sb.append("&point_to=");
                sb.append(pointTo);
            }
            if (guildPolicyId != null) {
                sb.append("&guild_policy_id=");
                sb.append(guildPolicyId);
            }
            if (masterPlayerId != null) {
                sb.append("&master_player_id=");
                sb.append(masterPlayerId);
            }
            if (sortKey != null) {
                sb.append("&sort_key=");
                sb.append(sortKey);
            }
            if (sortOrder != null) {
                sb.append("&sort_order=");
                sb.append(sortOrder);
            }
            new SakashoRequest()
                .setPath(sb.toString())
                .setMethod(0)
                .send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.isDebug();
            String tag = TAG;
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorResponder.respondWithMessage(new PlatformDelegate(callbackId, n), "System error: Invalid JSON");
        }
        return n;
    }
}
