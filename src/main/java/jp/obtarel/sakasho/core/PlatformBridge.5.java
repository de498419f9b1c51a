package jp.obtarel.sakasho.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import jp.obtarel.sakasho.core.delegate.PlatformDelegate;
import jp.obtarel.sakasho.core.shimeharitsuru.SakashoNgWords;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AchievementApi;
import unnamed.HadoopLogSender;
import unnamed.HadoopLogEntry;
import unnamed.RepeatedAchievementApi;
import unnamed.BirthdayApi;
import unnamed.ItemSetApi;
import unnamed.SupportSiteApi;
import unnamed.InquiryApi;
import unnamed.JsonUtil;
import unnamed.ErrorResponder;

/**
 * Entry points that take a callback id and the call's arguments as JSON text. Each one returns the
 * request id it issued, or 0 when callbackId is 0 or negative, and passes both ids to a
 * PlatformDelegate so the result can be routed back. Methods that take no arguments ignore
 * jsonText and never parse it.
 */
class PlatformBridge
{
// Internal constants
    private static final String logTag = PlatformBridge.class.getSimpleName();

// Inquiry API
    public static int sakashoInquirySendInquiry(int callbackId, String jsonText)
    {
        // The id is fixed before any parsing so that a parse failure can still be reported under
        // the same id this method returns.
        int requestId;
        // A request ID is issued only when a callback is registered
        if (callbackId > 0) {
            requestId = SakashoSystem.issueRequestId();
        } else {
            requestId = 0;
        }
        try {
            JSONObject args = new JSONObject(jsonText);
            // "subject" and "body" are read with null as the fallback, so absent keys reach
            // sendInquiry as null instead of failing here.
            InquiryApi.sendInquiry(
                    JsonUtil.getString(args, "subject", null),
                    JsonUtil.getString(args, "body", null),
                    JsonUtil.getOptional(args, "inReplyToUid"),
                    new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            SakashoSystem.isDebugEnabled();
            String tag = PlatformBridge.logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonText);
            // Any exception in the try ends here, including a missing required key or one thrown
            // by InquiryApi itself. The failure goes out through a new delegate with the same
            // callback and request ids. The method still returns requestId, so the return value
            // never signals the failure.
            ErrorResponder.respondError(new PlatformDelegate(callbackId, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Reads only "searchQuery" and ignores other keys in the object. Text that is not a JSON
     * object takes the error path.
     */
    public static int sakashoInquiryGetInquiryResponsesNumber(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.issueRequestId();
        } else {
            requestId = 0;
        }
        try {
            InquiryApi.getInquiryResponsesNumber(
                    JsonUtil.getString(new JSONObject(jsonText), "searchQuery", null),
                    new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            SakashoSystem.isDebugEnabled();
            String tag = PlatformBridge.logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonText);
            ErrorResponder.respondError(new PlatformDelegate(callbackId, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

// NgWords API
    public static int sakashoNgWordsGetNgWords(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.issueRequestId();
        } else {
            requestId = 0;
        }
        // No arguments are read. jsonText may hold anything because it is never parsed, and this
        // path has no error branch.
        SakashoNgWords.getNgWords(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    /**
     * Expects {"targets": {...}}, whose members map names to string values.
     */
    public static int sakashoNgWordsValidate(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.issueRequestId();
        } else {
            requestId = 0;
        }
        try {
            // optJSONObject yields null when "targets" is absent or is not an object, and validate
            // then receives a null map rather than an empty one. An empty object gives an empty
            // map.
            JSONObject targetsArray = new JSONObject(jsonText).optJSONObject("targets");
            Map<String, String> targets = null;
            if (targetsArray != null) {
                targets = new HashMap<String, String>();
                Iterator<String> it = targetsArray.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    // Members whose value getString returns as null, given the null fallback, are
                    // dropped, so the map can hold fewer entries than the JSON object. HashMap
                    // does not keep the member order.
                    String value = JsonUtil.getString(targetsArray, key, null);
                    if (value != null) {
                        targets.put(key, value);
                    }
                }
            }
            SakashoNgWords.validate(targets,
                    new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            SakashoSystem.isDebugEnabled();
            String tag = PlatformBridge.logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonText);
            ErrorResponder.respondError(new PlatformDelegate(callbackId, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * All three values are optional at this layer. A missing key becomes null and does not trigger
     * the error path.
     */
    public static int sakashoNgWordsInitializeMorphEngine(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.issueRequestId();
        } else {
            requestId = 0;
        }
        try {
            JSONObject args = new JSONObject(jsonText);
            SakashoNgWords.initializeMorphEngine(
                    JsonUtil.getString(args, "systemDicPath", null),
                    JsonUtil.getString(args, "userDicPath", null),
                    JsonUtil.getString(args, "ngWords", null),
                    new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            SakashoSystem.isDebugEnabled();
            String tag = PlatformBridge.logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonText);
            ErrorResponder.respondError(new PlatformDelegate(callbackId, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoNgWordsValidateAtClientSide(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.issueRequestId();
        } else {
            requestId = 0;
        }
        try {
            // Only "text" is read. Whether null text is accepted is left to validateAtClientSide.
            SakashoNgWords.validateAtClientSide(
                    JsonUtil.getString(new JSONObject(jsonText), "text", null),
                    new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            SakashoSystem.isDebugEnabled();
            String tag = PlatformBridge.logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonText);
            ErrorResponder.respondError(new PlatformDelegate(callbackId, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

    // HadoopLogSender API
    public static int sakashoHadoopLogSendLogToHadoop(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.issueRequestId();
        } else {
            requestId = 0;
        }
        try {
            // A missing or non-array "logData" passes null to sendLog, while [] passes a
            // zero-length array.
            JSONArray logDataArray = new JSONObject(jsonText).optJSONArray("logData");
            HadoopLogEntry[] logData = null;
            if (logDataArray != null) {
                logData = new HadoopLogEntry[logDataArray.length()];
                for (int i = 0; i < logData.length; i++) {
                    HadoopLogEntry element = new HadoopLogEntry();
                    // Each element must be a JSON object. Any other element throws, so sendLog is
                    // not called at all, even for the entries that did parse.
                    element.readFrom(logDataArray.getJSONObject(i));
                    logData[i] = element;
                }
            }
            HadoopLogSender.sendLog(logData, new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            SakashoSystem.isDebugEnabled();
            String tag = PlatformBridge.logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonText);
            ErrorResponder.respondError(new PlatformDelegate(callbackId, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

// Birthday API
    public static int sakashoBirthdaySetBirthday(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.issueRequestId();
        } else {
            requestId = 0;
        }
        try {
            JSONObject args = new JSONObject(jsonText);
            // "year" and "month" are required integers. Unlike the optional strings elsewhere, a
            // missing key makes getInt throw and sends the call to the error response.
            BirthdayApi.setBirthday(
                    args.getInt("year"),
                    args.getInt("month"),
                    new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            SakashoSystem.isDebugEnabled();
            String tag = PlatformBridge.logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonText);
            ErrorResponder.respondError(new PlatformDelegate(callbackId, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoBirthdayGetAgeZone(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.issueRequestId();
        } else {
            requestId = 0;
        }
        // jsonText is unused, as in the other argument-free methods.
        BirthdayApi.getAgeZone(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    public static int sakashoBirthdayJudgeAgeMatching(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.issueRequestId();
        } else {
            requestId = 0;
        }
        try {
            // The key is "player_ids", with an underscore, unlike the camel-case keys the other
            // methods read.
            JSONArray playerIdsArray = new JSONObject(jsonText).optJSONArray("player_ids");
            int[] playerIds = null;
            if (playerIdsArray != null) {
                playerIds = new int[playerIdsArray.length()];
                for (int i = 0; i < playerIds.length; i++) {
                    // Every element must be readable as an int, and one bad element fails the
                    // whole call. For example, {"player_ids":[10,11]} gives int[]{10, 11}, and {}
                    // gives null.
                    playerIds[i] = playerIdsArray.getInt(i);
                }
            }
            BirthdayApi.judgeAgeMatching(playerIds,
                    new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            SakashoSystem.isDebugEnabled();
            String tag = PlatformBridge.logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonText);
            ErrorResponder.respondError(new PlatformDelegate(callbackId, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

// Achievement API
    public static int sakashoAchievementGetAchievements(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.issueRequestId();
        } else {
            requestId = 0;
        }
        AchievementApi.getAchievements(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    public static int sakashoAchievementGetAchievementRecords(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.issueRequestId();
        } else {
            requestId = 0;
        }
        try {
            // An absent "keys" gives null, and [] gives a zero-length array. Callees can therefore
            // tell "not sent" apart from "sent empty".
            JSONArray keysArray = new JSONObject(jsonText).optJSONArray("keys");
            String[] keys = null;
            if (keysArray != null) {
                keys = new String[keysArray.length()];
                for (int i = 0; i < keys.length; i++) {
                    keys[i] = keysArray.getString(i);
                }
            }
            AchievementApi.getAchievementRecords(keys,
                    new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            SakashoSystem.isDebugEnabled();
            String tag = PlatformBridge.logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonText);
            ErrorResponder.respondError(new PlatformDelegate(callbackId, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoAchievementClaimAchievementPrizes(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.issueRequestId();
        } else {
            requestId = 0;
        }
        try {
            // Same parsing as getAchievementRecords. A non-string element that getString rejects
            // fails the whole claim before any request is made.
            JSONArray keysArray = new JSONObject(jsonText).optJSONArray("keys");
            String[] keys = null;
            if (keysArray != null) {
                keys = new String[keysArray.length()];
                for (int i = 0; i < keys.length; i++) {
                    keys[i] = keysArray.getString(i);
                }
            }
            AchievementApi.claimAchievementPrizes(keys,
                    new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            SakashoSystem.isDebugEnabled();
            String tag = PlatformBridge.logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonText);
            ErrorResponder.respondError(new PlatformDelegate(callbackId, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * "keys" and "names" are parsed independently, and their lengths are not checked against each
     * other here. Either one may be null when absent.
     */
    public static int sakashoAchievementClaimAchievementPrizesAndSave(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.issueRequestId();
        } else {
            requestId = 0;
        }
        try {
            JSONObject args = new JSONObject(jsonText);
            JSONArray keysArray = args.optJSONArray("keys");
            String[] keys;
            if (keysArray != null) {
                keys = new String[keysArray.length()];
                for (int i = 0; i < keys.length; i++) {
                    keys[i] = keysArray.getString(i);
                }
            } else {
                keys = null;
            }
            JSONArray namesArray = args.optJSONArray("names");
            String[] names;
            if (namesArray != null) {
                names = new String[namesArray.length()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = namesArray.getString(i);
                }
            } else {
                names = null;
            }
            AchievementApi.claimAchievementPrizesAndSave(keys, names,
                    JsonUtil.getString(args, "playerData", null),
                    args.getBoolean("asReceived"),
                    args.getBoolean("replace"),
                    new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            SakashoSystem.isDebugEnabled();
            String tag = PlatformBridge.logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonText);
            ErrorResponder.respondError(new PlatformDelegate(callbackId, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

// RepeatedAchievement API
    public static int sakashoRepeatedAchievementGetAchievements(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.issueRequestId();
        } else {
            requestId = 0;
        }
        RepeatedAchievementApi.getAchievements(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    /**
     * Same input rules as the Achievement counterpart, but routed to RepeatedAchievementApi.
     */
    public static int sakashoRepeatedAchievementGetAchievementRecords(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.issueRequestId();
        } else {
            requestId = 0;
        }
        try {
            JSONArray keysArray = new JSONObject(jsonText).optJSONArray("keys");
            String[] keys = null;
            if (keysArray != null) {
                keys = new String[keysArray.length()];
                for (int i = 0; i < keys.length; i++) {
                    keys[i] = keysArray.getString(i);
                }
            }
            RepeatedAchievementApi.getAchievementRecords(keys,
                    new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            SakashoSystem.isDebugEnabled();
            String tag = PlatformBridge.logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonText);
            ErrorResponder.respondError(new PlatformDelegate(callbackId, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Same input rules as the Achievement counterpart, but routed to RepeatedAchievementApi.
     */
    public static int sakashoRepeatedAchievementClaimAchievementPrizes(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.issueRequestId();
        } else {
            requestId = 0;
        }
        try {
            JSONArray keysArray = new JSONObject(jsonText).optJSONArray("keys");
            String[] keys = null;
            if (keysArray != null) {
                keys = new String[keysArray.length()];
                for (int i = 0; i < keys.length; i++) {
                    keys[i] = keysArray.getString(i);
                }
            }
            RepeatedAchievementApi.claimAchievementPrizes(keys,
                    new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            SakashoSystem.isDebugEnabled();
            String tag = PlatformBridge.logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonText);
            ErrorResponder.respondError(new PlatformDelegate(callbackId, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Mirrors the Achievement claim-and-save method: optional "keys", "names" and "playerData",
     * plus required "asReceived" and "replace".
     */
    public static int sakashoRepeatedAchievementClaimAchievementPrizesAndSave(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.issueRequestId();
        } else {
            requestId = 0;
        }
        try {
            JSONObject args = new JSONObject(jsonText);
            JSONArray keysArray = args.optJSONArray("keys");
            String[] keys;
            if (keysArray != null) {
                keys = new String[keysArray.length()];
                for (int i = 0; i < keys.length; i++) {
                    keys[i] = keysArray.getString(i);
                }
            } else {
                keys = null;
            }
            JSONArray namesArray = args.optJSONArray("names");
            String[] names;
            if (namesArray != null) {
                names = new String[namesArray.length()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = namesArray.getString(i);
                }
            } else {
                names = null;
            }
            RepeatedAchievementApi.claimAchievementPrizesAndSave(keys, names,
                    JsonUtil.getString(args, "playerData", null),
                    args.getBoolean("asReceived"),
                    args.getBoolean("replace"),
                    new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            SakashoSystem.isDebugEnabled();
            String tag = PlatformBridge.logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonText);
            ErrorResponder.respondError(new PlatformDelegate(callbackId, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

// ItemSet API
    public static int sakashoItemSetGetItemSetRecord(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.issueRequestId();
        } else {
            requestId = 0;
        }
        try {
            JSONObject args = new JSONObject(jsonText);
            // "itemSetName" is optional, but both display-digit counts are required ints. Leaving
            // either one out fails the whole call.
            ItemSetApi.getItemSetRecord(
                    JsonUtil.getString(args, "itemSetName", null),
                    args.getInt("itemProbabilityDisplayDigit"),
                    args.getInt("groupKeyProbabilityDisplayDigit"),
                    new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            SakashoSystem.isDebugEnabled();
            String tag = PlatformBridge.logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonText);
            ErrorResponder.respondError(new PlatformDelegate(callbackId, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

// SupportSite API
    public static int sakashoSupportSiteGetToken(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.issueRequestId();
        } else {
            requestId = 0;
        }
        // The argument-free support-site getters in this section all ignore jsonText and have no
        // error branch.
        SupportSiteApi.getToken(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    public static int sakashoSupportSiteGetInformationURL(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.issueRequestId();
        } else {
            requestId = 0;
        }
        SupportSiteApi.getInformationUrl(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    public static int sakashoSupportSiteGetInquiryURL(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.issueRequestId();
        } else {
            requestId = 0;
        }
        SupportSiteApi.getInquiryUrl(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    public static int sakashoSupportSiteGetOpinionURL(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.issueRequestId();
        } else {
            requestId = 0;
        }
        SupportSiteApi.getOpinionUrl(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    public static int sakashoSupportSiteGetCampaignURL(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.issueRequestId();
        } else {
            requestId = 0;
        }
        SupportSiteApi.getCampaignUrl(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    public static int sakashoSupportSiteGetInviteCodeURL(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.issueRequestId();
        } else {
            requestId = 0;
        }
        SupportSiteApi.getInviteCodeUrl(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    public static int sakashoSupportSiteGetMyInviteCodeURL(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.issueRequestId();
        } else {
            requestId = 0;
        }
        SupportSiteApi.getMyInviteCodeUrl(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    public static int sakashoSupportSiteGetCommonTemplateURL(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.issueRequestId();
        } else {
            requestId = 0;
        }
        try {
            // Only "name" is read. A missing name reaches the API as null.
            SupportSiteApi.getCommonTemplateUrl(
                    JsonUtil.getString(new JSONObject(jsonText), "name", null),
                    new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            SakashoSystem.isDebugEnabled();
            String tag = PlatformBridge.logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonText);
            ErrorResponder.respondError(new PlatformDelegate(callbackId, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoSupportSiteGetRemainingForCurrencyIdsURL(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.issueRequestId();
        } else {
            requestId = 0;
        }
        try {
            // Handled like "player_ids": absent gives null, and every element must be readable as
            // an int. For example, {"ids":[1,2,3]} gives int[]{1, 2, 3}.
            JSONArray idsArray = new JSONObject(jsonText).optJSONArray("ids");
            int[] ids = null;
            if (idsArray != null) {
                ids = new int[idsArray.length()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = idsArray.getInt(i);
                }
            }
            SupportSiteApi.getRemainingForCurrencyIdsUrl(ids,
                    new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            SakashoSystem.isDebugEnabled();
            String tag = PlatformBridge.logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonText);
            ErrorResponder.respondError(new PlatformDelegate(callbackId, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoSupportSiteGetConstrainedPlayerDataURL(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.issueRequestId();
        } else {
            requestId = 0;
        }
        SupportSiteApi.getConstrainedPlayerDataUrl(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    public static int sakashoSupportSiteGetConstrainedPlayerDataEditURL(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.issueRequestId();
        } else {
            requestId = 0;
        }
        try {
            // Only "label" is read. A missing label reaches the API as null.
            SupportSiteApi.getConstrainedPlayerDataEditUrl(
                    JsonUtil.getString(new JSONObject(jsonText), "label", null),
                    new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            SakashoSystem.isDebugEnabled();
            String tag = PlatformBridge.logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonText);
            ErrorResponder.respondError(new PlatformDelegate(callbackId, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoSupportSiteGetCustomizedInformationURL(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.issueRequestId();
        } else {
            requestId = 0;
        }
        SupportSiteApi.getCustomizedInformationUrl(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    public static int sakashoSupportSiteGetOriginalTemplateURL(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.issueRequestId();
        } else {
            requestId = 0;
        }
        try {
            // Only "name" is read, the same as for the common template.
            SupportSiteApi.getOriginalTemplateUrl(
                    JsonUtil.getString(new JSONObject(jsonText), "name", null),
                    new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            SakashoSystem.isDebugEnabled();
            String tag = PlatformBridge.logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonText);
            ErrorResponder.respondError(new PlatformDelegate(callbackId, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoSupportSiteGetViolationReportURL(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.issueRequestId();
        } else {
            requestId = 0;
        }
        try {
            JSONObject args = new JSONObject(jsonText);
            // "offenderPlayerId" is required, and a missing one fails the call. The name and the
            // extra content are optional strings.
            SupportSiteApi.getViolationReportUrl(
                    args.getInt("offenderPlayerId"),
                    JsonUtil.getString(args, "offenderPlayerName", null),
                    JsonUtil.getString(args, "violationContentExtra", null),
                    new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            SakashoSystem.isDebugEnabled();
            String tag = PlatformBridge.logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonText);
            ErrorResponder.respondError(new PlatformDelegate(callbackId, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoSupportSiteGetGuildBbsThreadURL(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.issueRequestId();
        } else {
            requestId = 0;
        }
        SupportSiteApi.getGuildBbsThreadUrl(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    public static int sakashoSupportSiteSetLocaleAndTimeZone(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.issueRequestId();
        } else {
            requestId = 0;
        }
        try {
            JSONObject args = new JSONObject(jsonText);
            // "locale" and "timeZone" are optional strings. They are passed on as given, with no
            // format check here.
            SupportSiteApi.setLocaleAndTimeZone(
                    JsonUtil.getString(args, "locale", null),
                    JsonUtil.getString(args, "timeZone", null),
                    new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            SakashoSystem.isDebugEnabled();
            String tag = PlatformBridge.logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonText);
            ErrorResponder.respondError(new PlatformDelegate(callbackId, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoSupportSiteGetLocaleAndTimeZone(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.issueRequestId();
        } else {
            requestId = 0;
        }
        SupportSiteApi.getLocaleAndTimeZone(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    public static int sakashoSupportSiteGetQuestionnaireListURL(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.issueRequestId();
        } else {
            requestId = 0;
        }
        SupportSiteApi.getQuestionnaireListUrl(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }
}
