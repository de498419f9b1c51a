package jp.obtarel.sakasho.core;
import jp.obtarel.sakasho.core.delegate.PlatformDelegate;

import org.json.JSONArray;
import org.json.JSONObject;
import unnamed.BlacklistApi;
import unnamed.PlayerCounterApi;
import unnamed.PlayerCounterTarget;
import unnamed.PlayerCounterInfo;
import unnamed.NormalLotApi;
import unnamed.PlayerTokenApi;
import unnamed.PushRegistrar;
import unnamed.MasterGroup;
import unnamed.Opinion;
import unnamed.Bbs;
import unnamed.JsonUtil;
import unnamed.ErrorResponder;

/**
 * Static entry points that take a caller id and a JSON argument string. Each one reads its fields,
 * forwards them to a feature API with a PlatformDelegate(id, requestId), and returns the request
 * id synchronously. When reading or forwarding throws, the same delegate receives an error
 * instead, so each call yields one delegate outcome from this class.
 */
class PlatformBridge {
    private static final String logTag = PlatformBridge.class.getSimpleName();

    public static int sakashoSupportSiteGetQuestionnaireDetailURL(final int id, final String jsonArgument) {
        // The request id is drawn from SakashoSystem only when the caller passes a positive id.
        // For zero or negative ids it stays 0, so every such call returns 0 and its delegate
        // carries requestId 0. Callers that need to match replies to requests must pass id > 0.
        // The same rule opens every entry point in this class.
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            final String uniqueKey = JsonUtil.getString(json, "uniqueKey", null);
            PushRegistrar.getQuestionnaireDetail(uniqueKey, new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            // The catch covers every Exception raised inside the try, not only JSON parse errors.
            // An exception thrown synchronously by the downstream call (here PushRegistrar) is
            // also reported with the message "System error: Invalid JSON". The failure goes to a
            // delegate built from the same id and requestId as the success path, so the caller
            // receives it through the same channel.
            ErrorResponder.respondWithError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        // The request id is returned whether the call was dispatched or failed during parsing. The
        // return value alone never tells the caller which happened; only the delegate does.
        return requestId;
    }

    public static int sakashoSupportSiteGetInformationDetailURL(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            final String keyName = JsonUtil.getString(json, "keyName", null);
            PushRegistrar.getInformationDetail(keyName, new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            ErrorResponder.respondWithError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * jsonArgument is ignored here, and there is no try block. Nothing is parsed, so this method
     * never sends the "Invalid JSON" error response.
     */
    public static int sakashoSupportSiteGetInformationTopURL(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        PushRegistrar.getInformationTop(new PlatformDelegate(id, requestId));
        return requestId;
    }

    /**
     * jsonArgument is ignored. The call is forwarded without a catch, so anything the callee
     * throws propagates to the caller of this method.
     */
    public static int sakashoSupportSiteGetHierarchicalCategoryOpinionURL(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        PushRegistrar.getHierarchicalCategoryOpinion(new PlatformDelegate(id, requestId));
        return requestId;
    }

    /**
     * jsonArgument is ignored. Any exception from Opinion.getCategories propagates instead of
     * reaching the delegate.
     */
    public static int sakashoOpinionGetOpinionCategories(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        Opinion.getCategories(new PlatformDelegate(id, requestId));
        return requestId;
    }

    public static int sakashoOpinionPostOpinion(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            // categoryId is a boxed Integer from JsonUtil.getInteger and is passed to
            // Opinion.postOpinion as is, unlike the fields read with getInt, which must be
            // present.
            final Integer categoryId = JsonUtil.getInteger(json, "categoryId");
            final String message = JsonUtil.getString(json, "message", null);
            Opinion.postOpinion(categoryId, message, new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            ErrorResponder.respondWithError(new PlatformDelegate(id, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoBbsGetThreadCommentRecord(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            // json.getInt throws when the key is missing or its value cannot be read as an int. A
            // missing "threadId" or "commentIndex" therefore ends in the error response rather
            // than in a default value.
            final int threadId = json.getInt("threadId");
            final int commentIndex = json.getInt("commentIndex");
            Bbs.getThreadCommentRecord(threadId, commentIndex, new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            ErrorResponder.respondWithError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoBbsGetThreadComments(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            final int threadId = json.getInt("threadId");
            final int writerId = json.getInt("writerId");
            // json.getBoolean is strict. A missing "excludeDeleted" or a non-boolean value throws,
            // so this flag has no default.
            final boolean excludeDeleted = json.getBoolean("excludeDeleted");
            final int sortOrder = json.getInt("sortOrder");
            final int page = json.getInt("page");
            final int ipp = json.getInt("ipp");
            Bbs.getThreadComments(threadId, writerId, excludeDeleted, sortOrder, page, ipp,
                    new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            ErrorResponder.respondWithError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoBbsGetThreadCommentMarks(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            final int threadId = json.getInt("threadId");
            final int commentIndex = json.getInt("commentIndex");
            final int markType = json.getInt("markType");
            final int page = json.getInt("page");
            final int ipp = json.getInt("ipp");
            // This entry point forwards to Bbs.markThreadCommentList with paging. It does not call
            // markThreadComment; that call sits in sakashoBbsMarkThreadComment.
            Bbs.markThreadCommentList(threadId, commentIndex, markType, page, ipp, new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            ErrorResponder.respondWithError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoBbsGetThreads(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            final int op = json.getInt("op");
            final int threadOwnerId = json.getInt("threadOwnerId");
            // The thread group is read as a string through JsonUtil, while every other field here
            // goes through the strict getInt or getBoolean. A missing value for any of those
            // strict fields aborts the call.
            final String threadGroupString = JsonUtil.getString(json, "threadGroup", null);
            final boolean excludeBlockedThreads = json.getBoolean("excludeBlockedThreads");
            final int sortKey = json.getInt("sortKey");
            final int sortOrder = json.getInt("sortOrder");
            // "page" and "ipp" are forwarded unchecked. Any int range rule is left to
            // Bbs.getThreads.
            final int page = json.getInt("page");
            final int ipp = json.getInt("ipp");
            Bbs.getThreads(op, threadOwnerId, threadGroupString, excludeBlockedThreads, sortKey,
                    sortOrder, page, ipp, new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            ErrorResponder.respondWithError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoBbsCreateThread(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            final String title = JsonUtil.getString(json, "title", null);
            final String detail = JsonUtil.getString(json, "detail", null);
            final String threadGroupString = JsonUtil.getString(json, "threadGroup", null);
            final String extra = JsonUtil.getString(json, "extra", null);
            // The byte limits, maxComments, expireDays and threadScore are all required ints and
            // are forwarded without range checks. The order of minimum against maximum is not
            // checked here either.
            final int minCommentBytes = json.getInt("minCommentBytes");
            final int maxCommentBytes = json.getInt("maxCommentBytes");
            final int maxComments = json.getInt("maxComments");
            final int expireDays = json.getInt("expireDays");
            final int threadScore = json.getInt("threadScore");
            // optJSONArray yields null when "readPlayerIds" is absent or is not an array, and then
            // null is passed on. An empty JSON array becomes a zero-length int[], so the
            // downstream call can tell "not given" from "given but empty". A non-numeric element
            // makes getInt throw, and then no array is passed at all and the error response is
            // sent.
            int[] canReadPlayerIds = null;
            final JSONArray canReadPlayerIdsArray = json.optJSONArray("readPlayerIds");
            if (canReadPlayerIdsArray != null) {
                canReadPlayerIds = new int[canReadPlayerIdsArray.length()];
                for (int index=0; index<canReadPlayerIds.length; index++) {
                    canReadPlayerIds[index] = canReadPlayerIdsArray.getInt(index);
                }
            }
            // Same null-versus-empty rule as the read list, keyed by "writePlayerIds".
            int[] canWritePlayerIds = null;
            final JSONArray canWritePlayerIdsArray = json.optJSONArray("writePlayerIds");
            if (canWritePlayerIdsArray != null) {
                canWritePlayerIds = new int[canWritePlayerIdsArray.length()];
                for (int index=0; index<canWritePlayerIds.length; index++) {
                    canWritePlayerIds[index] = canWritePlayerIdsArray.getInt(index);
                }
            }
            // Same null-versus-empty rule, keyed by "updatePlayerIds".
            int[] canUpdatePlayerIds = null;
            final JSONArray canUpdatePlayerIdsArray = json.optJSONArray("updatePlayerIds");
            if (canUpdatePlayerIdsArray != null) {
                canUpdatePlayerIds = new int[canUpdatePlayerIdsArray.length()];
                for (int index=0; index<canUpdatePlayerIds.length; index++) {
                    canUpdatePlayerIds[index] = canUpdatePlayerIdsArray.getInt(index);
                }
            }
            // applyOwnerBlacklist is required and is read only after the three lists. If it is
            // missing, the whole request fails after the arrays were already built, and
            // Bbs.createThread is never reached.
            final int applyOwnerBlacklist = json.getInt("applyOwnerBlacklist");
            Bbs.createThread(title, detail, threadGroupString, extra, minCommentBytes, maxCommentBytes,
                    maxComments, expireDays, threadScore, canReadPlayerIds, canWritePlayerIds,
                    canUpdatePlayerIds, applyOwnerBlacklist, new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            ErrorResponder.respondWithError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoBbsCreateThreadComment(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            final int threadId = json.getInt("threadId");
            final String content = JsonUtil.getString(json, "content", null);
            final String nickname = JsonUtil.getString(json, "nickname", null);
            final String extra = JsonUtil.getString(json, "extra", null);
            // "replyTo" and "sage" are required even when the comment is not a reply, because
            // getInt and getBoolean throw when the key is absent.
            final int replyTo = json.getInt("replyTo");
            final boolean sage = json.getBoolean("sage");
            Bbs.createThreadComment(threadId, content, nickname, extra, replyTo, sage,
                    new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            ErrorResponder.respondWithError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoBbsUpdateThread(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            final int threadId = json.getInt("threadId");
            final String title = JsonUtil.getString(json, "title", null);
            final String detail = JsonUtil.getString(json, "detail", null);
            final String threadGroupString = JsonUtil.getString(json, "threadGroup", null);
            final String extra = JsonUtil.getString(json, "extra", null);
            final int minCommentBytes = json.getInt("minCommentBytes");
            final int maxCommentBytes = json.getInt("maxCommentBytes");
            final int maxComments = json.getInt("maxComments");
            final int expireDays = json.getInt("expireDays");
            final int threadScore = json.getInt("threadScore");
            // The lists follow the same rules as in sakashoBbsCreateThread: an absent key or a
            // non-array gives null, an empty array gives a zero-length int[], and a bad element
            // fails the whole request.
            int[] canReadPlayerIds = null;
            final JSONArray canReadPlayerIdsArray = json.optJSONArray("readPlayerIds");
            if (canReadPlayerIdsArray != null) {
                canReadPlayerIds = new int[canReadPlayerIdsArray.length()];
                for (int index=0; index<canReadPlayerIds.length; index++) {
                    canReadPlayerIds[index] = canReadPlayerIdsArray.getInt(index);
                }
            }
            int[] canWritePlayerIds = null;
            final JSONArray canWritePlayerIdsArray = json.optJSONArray("writePlayerIds");
            if (canWritePlayerIdsArray != null) {
                canWritePlayerIds = new int[canWritePlayerIdsArray.length()];
                for (int index=0; index<canWritePlayerIds.length; index++) {
                    canWritePlayerIds[index] = canWritePlayerIdsArray.getInt(index);
                }
            }
            int[] canUpdatePlayerIds = null;
            final JSONArray canUpdatePlayerIdsArray = json.optJSONArray("updatePlayerIds");
            if (canUpdatePlayerIdsArray != null) {
                canUpdatePlayerIds = new int[canUpdatePlayerIdsArray.length()];
                for (int index=0; index<canUpdatePlayerIds.length; index++) {
                    canUpdatePlayerIds[index] = canUpdatePlayerIdsArray.getInt(index);
                }
            }
            final int applyOwnerBlacklist = json.getInt("applyOwnerBlacklist");
            Bbs.updateThread(threadId, title, detail, threadGroupString, extra, minCommentBytes,
                    maxCommentBytes, maxComments, expireDays, threadScore, canReadPlayerIds,
                    canWritePlayerIds, canUpdatePlayerIds, applyOwnerBlacklist,
                    new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            ErrorResponder.respondWithError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoBbsUpdateThreadComment(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            final int threadId = json.getInt("threadId");
            final int commentIndex = json.getInt("commentIndex");
            final String content = JsonUtil.getString(json, "content", null);
            final String nickname = JsonUtil.getString(json, "nickname", null);
            final String extra = JsonUtil.getString(json, "extra", null);
            // "replyTo" and "sage" are required here as well, under the same rule as
            // sakashoBbsCreateThreadComment.
            final int replyTo = json.getInt("replyTo");
            final boolean sage = json.getBoolean("sage");
            Bbs.updateThreadComment(threadId, commentIndex, content, nickname, extra, replyTo, sage,
                    new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            ErrorResponder.respondWithError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoBbsMarkThreadComment(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            final int threadId = json.getInt("threadId");
            final int commentIndex = json.getInt("commentIndex");
            // markType is a required int passed through unchanged. The mark and unmark entry
            // points read the same three keys.
            final int markType = json.getInt("markType");
            Bbs.markThreadComment(threadId, commentIndex, markType, new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            ErrorResponder.respondWithError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoBbsUnmarkThreadComment(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            final int threadId = json.getInt("threadId");
            final int commentIndex = json.getInt("commentIndex");
            final int markType = json.getInt("markType");
            Bbs.unmarkThreadComment(threadId, commentIndex, markType, new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            ErrorResponder.respondWithError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoBbsDeleteThread(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            // Only "threadId" is needed. A missing or non-int value yields the error response, not
            // a delete of thread 0.
            final int threadId = json.getInt("threadId");
            Bbs.deleteThread(threadId, new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            ErrorResponder.respondWithError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoBbsDeleteThreadComment(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            // Both keys are required, so a delete is never sent with a partial address.
            final int threadId = json.getInt("threadId");
            final int commentIndex = json.getInt("commentIndex");
            Bbs.deleteThreadComment(threadId, commentIndex, new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            ErrorResponder.respondWithError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * jsonArgument is ignored. The token request takes no parameters, and any exception propagates
     * to the caller.
     */
    public static int sakashoGameServerLinkageGetLinkagePlayerToken(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        PlayerTokenApi.getPlayerToken(new PlatformDelegate(id, requestId));
        return requestId;
    }

    public static int sakashoNormalLotProductGetNormalLotItems(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            final int productId = json.getInt("productId");
            // productId and quantity are forwarded unchecked, so zero or negative quantities reach
            // NormalLotApi as given.
            final int quantity = json.getInt("quantity");
            NormalLotApi.requestNormalLotItem(productId, quantity, new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            ErrorResponder.respondWithError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoPlayerCounterGetPlayerCounterMasters(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            // The JSON key is "label", not "labelId". The boxed Integer is passed to
            // listMasterCounters as is, while "page" and "ipp" must be present as ints.
            final Integer labelId = JsonUtil.getInteger(json, "label");
            final int page = json.getInt("page");
            final int ipp = json.getInt("ipp");

            PlayerCounterApi.listMasterCounters(labelId, page, ipp, new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            ErrorResponder.respondWithError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoPlayerCounterGetPlayerCounters(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            final String playerCounterMasterName = JsonUtil.getString(json, "playerCounterMasterName", null);
            int[] targetPlayerIds = null;
            // A missing "playerIds" or a non-array value passes null as targetPlayerIds. An empty
            // array passes a zero-length int[].
            final JSONArray playerIds = json.optJSONArray("playerIds");
            if (playerIds != null) {
                targetPlayerIds = new int[playerIds.length()];
                for (int index = 0; index < targetPlayerIds.length; index++) {
                    targetPlayerIds[index] = playerIds.getInt(index);
                }
            }

            PlayerCounterApi.getMasterCountersForPlayers(playerCounterMasterName, targetPlayerIds, new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            ErrorResponder.respondWithError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoPlayerCounterUpdatePlayerCounter(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            final String playerCounterMasterName = JsonUtil.getString(json, "playerCounterMasterName", null);
            // Despite its name, targetPlayerIds holds the single int read from "playerId", not an
            // array. countDelta is also required, and both are checked before any update is sent.
            final int targetPlayerIds = json.getInt("playerId");
            final int countDelta = json.getInt("countDelta");

            PlayerCounterApi.updateMasterCount(playerCounterMasterName, targetPlayerIds, countDelta,
                    new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            ErrorResponder.respondWithError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    public static int sakashoPlayerCounterGetPlayersCounters(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            PlayerCounterTarget[] targets = null;
            // A missing "criteria" passes a null targets array to multiGetCounters. Each element
            // must be a JSON object, because getJSONObject throws otherwise and the whole request
            // fails.
            final JSONArray criteriaArray = json.optJSONArray("criteria");
            if (criteriaArray != null) {
                targets = new PlayerCounterTarget[criteriaArray.length()];
                for (int index=0; index<targets.length; index++) {
                    final PlayerCounterTarget target = new PlayerCounterTarget();
                    // Anything readFromJson throws also lands in the catch below. One bad
                    // criterion rejects the whole batch, so no partial target list is ever sent.
                    target.readFromJson(criteriaArray.getJSONObject(index));
                    targets[index] = target;
                }
            }
            PlayerCounterApi.multiGetCounters(targets, new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            ErrorResponder.respondWithError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoPlayerCounterUpdatePlayerCounters(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            PlayerCounterInfo[] playerCounterInfo = null;
            // A missing "playerCounterInfo" passes null to multiUpdateCounters. Every entry must
            // be an object with "playerId" and "countDelta" ints. A single malformed entry fails
            // the whole batch before any update is sent.
            final JSONArray array = json.optJSONArray("playerCounterInfo");
            if (array != null) {
                playerCounterInfo = new PlayerCounterInfo[array.length()];
                for (int index=0; index<playerCounterInfo.length; index++) {
                    final PlayerCounterInfo updateInfo = new PlayerCounterInfo();
                    final JSONObject updateJson = array.getJSONObject(index);
                    updateInfo.playerId = updateJson.getInt("playerId");
                    // Inside each entry the master name is read from "playerCounterMasterName"
                    // through JsonUtil, unlike playerId and countDelta, which must be present.
                    updateInfo.masterName = JsonUtil.getString(updateJson, "playerCounterMasterName", null);
                    updateInfo.countDelta = updateJson.getInt("countDelta");
                    playerCounterInfo[index] = updateInfo;
                }
            }
            PlayerCounterApi.multiUpdateCounters(playerCounterInfo, new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            ErrorResponder.respondWithError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * jsonArgument is ignored. An exception from MasterGroup.getMasterGroups propagates uncaught.
     */
    public static int sakashoMasterGroupGetMasterGroups(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        MasterGroup.getMasterGroups(new PlatformDelegate(id, requestId));
        return requestId;
    }

    public static int sakashoMasterGroupGetMasterGroupRecords(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            String[] masterGroupNames = null;
            // A missing "masterGroupNames" or a non-array value passes null. Elements are read
            // with getString.
            final JSONArray masterGroupNameArray = json.optJSONArray("masterGroupNames");
            if (masterGroupNameArray != null) {
                masterGroupNames = new String[masterGroupNameArray.length()];
                for (int index=0; index<masterGroupNames.length; index++) {
                    masterGroupNames[index] = masterGroupNameArray.getString(index);
                }
            }
            MasterGroup.getMasterGroupRecords(masterGroupNames, new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            ErrorResponder.respondWithError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoPlayerBlacklistGetBlacklist(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            // page and ipp are forwarded unchecked to getBlacklistPage.
            final int page = json.getInt("page");
            final int ipp = json.getInt("ipp");
            BlacklistApi.getBlacklistPage(page, ipp, new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            ErrorResponder.respondWithError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoPlayerBlacklistIsBlacklisted(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            final int playerId = json.getInt("playerId");
            BlacklistApi.checkBlacklisted(playerId, new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            ErrorResponder.respondWithError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
}
