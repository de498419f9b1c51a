/*
 * Exposes SDK features as static entry points that take a callback id and a JSON argument string
 * and return an int request id. Most of them get a request id from SakashoSystem.nextRequestId
 * only when the callback id is positive, and parse their arguments with org.json. They then either
 * forward the arguments to a feature class with a PlatformDelegate bound to both ids, or build a
 * SakashoRequest path, method code and body themselves and send it through a
 * CookedResponseDelegate that wraps that delegate. Exceptions inside a try block, and rejected
 * arguments, are reported through ErrorResponder on a delegate with the same ids. The system and
 * login entry points pass straight through.
 */
package jp.obtarel.sakasho.core;

import android.app.Activity;

import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.delegate.PlatformDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.ArgValidator;
import unnamed.ErrorCode;
import unnamed.ErrorResponder;
import unnamed.JsonUtil;
import unnamed.MasterDataService;
import unnamed.NativeLibraryLoader;
import unnamed.PaymentApi;
import unnamed.StringUtil;
import unnamed.LogUploader;
import unnamed.LogEntry;
import unnamed.PassphraseApi;
import unnamed.RankingApi;
import unnamed.RegularRankingApi;
import unnamed.PushNotificationApi;
import unnamed.GameIdValidator;
import unnamed.CommonTemplateApi;
import unnamed.InquiryApi;
import unnamed.InventoryApi;
import unnamed.LoginBonusApi;
import unnamed.PlayerApi;
import unnamed.AssetApi;
import unnamed.BodyCodec;
import unnamed.FacebookLinkApi;
import unnamed.FacebookApi;
import unnamed.MessageQueueApi;
import unnamed.BlacklistApi;
import unnamed.PlayerCounterApi;
import unnamed.PlayerCounterTarget;
import unnamed.PlayerCounterInfo;
import unnamed.NormalLotApi;
import unnamed.PlayerTokenApi;
import unnamed.SupportSiteApi;
import unnamed.MasterGroup;
import unnamed.Opinion;
import unnamed.Bbs;
import unnamed.VotingApi;
import unnamed.GuildMemberApi;
import unnamed.RaidBossApi;
import unnamed.TwitterApi;
import unnamed.AdApi;
import unnamed.LineLinkage;
import unnamed.SharedResourceApi;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import jp.obtarel.sakasho.core.shimeharitsuru.SakashoNgWords;
import unnamed.AchievementApi;
import unnamed.HadoopLogSender;
import unnamed.HadoopLogEntry;
import unnamed.RepeatedAchievementApi;
import unnamed.BirthdayApi;
import unnamed.ItemSetApi;

/**
 * Package-private holder of static methods only. The private constructor below keeps it from being
 * instantiated, so every call goes through the class itself and no state is kept here between
 * calls.
 */
class PlatformBridge {

    private static final String logTag = "PlatformBridge";

    /**
     * インスタンスを生成させないためコンストラクタをprivateにします。
     */
    private PlatformBridge() {
    }

    /**
     * Returns whatever SakashoRequest.getRequestData yields, typed only as Object. No callback id
     * is involved, so nothing is issued from the request id counter.
     */
    public static Object getSakashoRequestData() {
		return SakashoRequest.getRequestData();
    }

    /**
     * Unlike the callback entry points, this takes the Activity and the six setup values directly
     * and returns SakashoSystem.initialize's boolean as is. No JSON is parsed and no request id is
     * issued.
     */
    public static boolean sakashoSystemInitialize(Activity activity, String appName, String appVersionName, int serverType, String gameId, String commonKey) {
        return SakashoSystem.initialize(activity, appName, appVersionName, serverType, gameId, commonKey);
    }
    
    /**
     * Forwards the server mode, client credentials, redirect URL and Activity to
     * SakashoSystem.initRalnevan in the same order they arrive. Nothing is returned to the caller.
     */
    public static void sakashoSystemInitializeRalnevan(int serverMode, String clientId, String clientSecret, String redirectUrl, Activity activity) {
        SakashoSystem.initRalnevan(serverMode, clientId, clientSecret, redirectUrl, activity);
    }
    
    /**
     * The finish entry point maps to SakashoSystem.reset, not to a method named finish. Search for
     * reset when tracing what shutdown does.
     */
    public static void sakashoSystemFinish() {
        SakashoSystem.reset();
    }
    
    /**
     * Pause maps to SakashoSystem.deactivate, and resume below maps to activate. Callers are
     * expected to pair the two around lifecycle changes.
     */
    public static void sakashoSystemPause() {
        SakashoSystem.deactivate();
    }
    
    /**
     * Counterpart of the pause call above. It hands control to SakashoSystem.activate with no
     * arguments.
     */
    public static void sakashoSystemResume() {
        SakashoSystem.activate();
    }
    
    /**
     * Stores the given game id through SakashoSystem.setOverrideGameId. The getter below reads
     * SakashoSystem.getCurrentGameId, which is a different method name.
     */
    public static void sakashoSystemSetActiveGameId(String gameId) {
        SakashoSystem.setOverrideGameId(gameId);
    }
    
    /**
     * Returns the game id from SakashoSystem.getCurrentGameId. A value set through the override
     * call above is handled inside SakashoSystem, not here.
     */
    public static String sakashoSystemGetConnectingGameId() {
        return SakashoSystem.getCurrentGameId();
    }
    
    /**
     * The handle is passed to SakashoSystem.addActiveId unchanged. Nothing here checks whether it
     * matches a request id issued earlier.
     */
    public static void sakashoSystemCancelAPICall(int handle) {
        SakashoSystem.addActiveId(handle);
    }
    
    /**
     * Each enabling call creates a new NativeLibraryLoader and gives it to
     * SakashoSystem.setLogger. Disabling passes null.
     */
    public static void sakashoSystemSetLogger(boolean enabled) {
        SakashoSystem.setLogger((enabled) ? new NativeLibraryLoader() : null);
    }
    
    /**
     * Reads neither the delegate id nor the JSON text, and returns the literal 0, so callers get
     * no request id to match.
     */
    public static int sakashoLoginSetRalnevanPlatformListener(int delegateId, String argsJson) {
        SakashoLogin.setRalnevanPlatformListener();
        return 0;
    }
    
    /**
     * The login calls build their PlatformDelegate with request id 0 whatever delegateId is, and
     * return 0. Results from SakashoLogin therefore arrive with request id 0.
     */
    public static int sakashoLoginMakeSureLogin(int delegateId, String argsJson) {
        SakashoLogin.makeSureLogin(new PlatformDelegate(delegateId, 0));
        return 0;
    }
    
    /**
     * Same shape as the call above: a delegate with request id 0, no JSON parsing, and a return
     * value of 0.
     */
    public static int sakashoLoginCreateSession(int delegateId, String argsJson) {
        SakashoLogin.createSession(new PlatformDelegate(delegateId, 0));
        return 0;
    }
    
    /**
     * Registers handlers through SakashoLogin.setLoginHandlers with a request-id-0 delegate.
     * argsJson is not read.
     */
    public static int sakashoLoginSetLoginHandlers(int delegateId, String argsJson) {
        SakashoLogin.setLoginHandlers(new PlatformDelegate(delegateId, 0));
        return 0;
    }
    
    /**
     * Logout attempt with a delegate carrying request id 0. Nothing is parsed, so no error path
     * exists here.
     */
    public static int sakashoLoginTryToLogout(int delegateId, String argsJson) {
        SakashoLogin.tryToLogout(new PlatformDelegate(delegateId, 0));
        return 0;
    }
    
    /**
     * Session invalidation follows the same pass-through pattern as the other login calls, and
     * returns 0.
     */
    public static int sakashoLoginInvalidateSession(int delegateId, String argsJson) {
        SakashoLogin.invalidateSession(new PlatformDelegate(delegateId, 0));
        return 0;
    }
    
    /**
     * Template for most entry points below: issue a request id, parse, convert optional arrays,
     * call the feature class with a PlatformDelegate, and report any exception through
     * ErrorResponder with the same ids.
     */
    public static int sakashoMasterGetMasters(int delegateId, String argsJson) {
        // Only a positive delegateId consumes a value from the counter. With delegateId 7 the next
        // id is taken. With 0 or -3 the request id is 0 and the counter is left untouched, yet the
        // call still runs.
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(argsJson);
            // optJSONArray returns null both when "names" is absent and when it holds a non-array
            // value. In both cases names stays null and is passed on as null.
            JSONArray namesArr = args.optJSONArray("names");
            String names[] = null;
            if (namesArr != null) {
                // A present array gives a String[] of the same length, so an empty JSON array
                // becomes a zero-length array rather than null.
                names = new String[namesArr.length()];
                for (int i = 0; i < names.length; i += 1) {
                    names[i] = namesArr.getString(i);
                }
            }
            // The PlatformDelegate carries both ids, so the result can be matched to the request
            // id returned below.
            MasterDataService.getMasters(names, new PlatformDelegate(delegateId, requestId));
        } catch (Exception e) {
            // Any exception from parsing or from the MasterDataService call lands here. A fresh
            // delegate with the same ids reports it under one fixed message.
            ErrorResponder.sendError(new PlatformDelegate(delegateId, requestId), "System error: Invalid JSON");
        }
        // The returned id is 0 when no callback was given, and is also returned when the error
        // path ran.
        return requestId;
    }
    
    /**
     * Reads an optional table name and a required integer id, then asks MasterDataService for that
     * single record.
     */
    public static int sakashoMasterGetMasterRecord(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(argsJson);
            String tableName = JsonUtil.getString(args, "name", null);
            // "id" is required and must be an int, so a missing id ends in the catch. "name" is
            // read through JsonUtil.getString with null as the default.
            int id = args.getInt("id");
            
            // tableName may be null here when "name" was absent, and it is passed on unchecked.
            MasterDataService.getMasterRecord(tableName, id, new PlatformDelegate(delegateId, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(delegateId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    
    /**
     * Uses the two-argument JsonUtil.getString, not the form with an explicit null default that
     * the neighbouring methods use.
     */
    public static int sakashoMasterGetDistributionSchedulesInternal(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(argsJson);
            String label = JsonUtil.getString(args, "label");
            
            // The label goes to MasterDataService.getDistributionSchedules together with the
            // delegate for this request id.
            MasterDataService.getDistributionSchedules(label, new PlatformDelegate(delegateId, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(delegateId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    
    /**
     * Both arguments are optional: a missing "name" gives null, and a missing or non-array "ids"
     * gives a null int array.
     */
    public static int sakashoMasterGetMasterRecords(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(argsJson);
            String tableName = JsonUtil.getString(args, "name", null);
            JSONArray idsArr = args.optJSONArray("ids");
            int ids[] = null;
            if (idsArr != null) {
                ids = new int[idsArr.length()];
                for (int i = 0; i < ids.length; i += 1) {
                    // getInt fails on a non-numeric element, and one bad element sends the whole
                    // call to the catch block.
                    ids[i] = idsArr.getInt(i);
                }
            }
            MasterDataService.getMasterRecords(tableName, ids, new PlatformDelegate(delegateId, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(delegateId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    
    /**
     * getBoolean makes "onlyPermitted" required. Boolean.valueOf boxes it because
     * getMastersWithGlob takes a Boolean.
     */
    public static int sakashoMasterGetMastersWithGlob(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(argsJson);
            String query = JsonUtil.getString(args, "query", null);
            // A missing or non-boolean "onlyPermitted" throws here, so no glob query is made and
            // the error callback runs instead.
            Boolean onlyPermitted = Boolean.valueOf(args.getBoolean("onlyPermitted"));
            
            MasterDataService.getMastersWithGlob(query, onlyPermitted, new PlatformDelegate(delegateId, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(delegateId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    
    /**
     * Builds the request path in place instead of calling a feature class. page 2 and ipp 20 give
     * "/v2/information?page=2&ipp=20".
     */
    public static int sakashoInformationGetInformation(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(argsJson);
            int page = args.getInt("page");
            int perPage = args.getInt("ipp");
            PlatformDelegate delegate = new PlatformDelegate(delegateId, requestId);
            // CookedResponseDelegate wraps the PlatformDelegate, so the HTTP response is handed to
            // the callback through that wrapper.
            new SakashoRequest().setPath("/v2/information" + "?page=" + page + "&ipp=" + perPage).send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(delegateId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    
    /**
     * The integer id is appended as decimal text. An id of 15 gives the path "/v2/information/15".
     */
    public static int sakashoInformationGetInformationRecord(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(argsJson);
            int id = args.getInt("id");
            PlatformDelegate delegate = new PlatformDelegate(delegateId, requestId);
            new SakashoRequest().setPath("/v2/information/" + id).send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(delegateId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    
    /**
     * Fetches information records by unique keys joined into one path segment, after ArgValidator
     * has accepted the key array.
     */
    public static int sakashoInformationGetInformationRecords(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(argsJson);
            JSONArray uniqueKeysArray = args.optJSONArray("uniqueKeys");
            String[] uniqueKeys = null;
            if (uniqueKeysArray != null) {
                uniqueKeys = new String[uniqueKeysArray.length()];
                for (int i = 0; i < uniqueKeys.length; i += 1) {
                    uniqueKeys[i] = uniqueKeysArray.getString(i);
                }
            }
            PlatformDelegate delegate = new PlatformDelegate(delegateId, requestId);
            try {
                // Validation runs on the array as parsed, which may be null when "uniqueKeys" was
                // absent.
                ArgValidator.validate(uniqueKeys);
            } catch (IllegalArgumentException ex) {
                // A rejected array is reported with ErrorCode.INVALID_ARGUMENT and a null detail,
                // not with the JSON message.
                ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
                // This return is inside the outer try, so the outer catch does not also run, and
                // no request is sent.
                return requestId;
            }
            // The keys are joined with "," into one segment. Keys "a" and "b" end up as
            // "/v2/information/key/" followed by the joined text.
            String commaSeparated = StringUtil.join(uniqueKeys, ",");
            new SakashoRequest().setPath("/v2/information/key/" + commaSeparated).send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(delegateId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    
    /**
     * The JSON key "round" fills lotBoxCount. The key names differ from the parameter names
     * PaymentApi receives.
     */
    public static int sakashoPaymentGetLotBoxMaster(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(argsJson);
            int lotBoxMasterId = args.getInt("id");
            int lotBoxCount = args.getInt("round");
            PlatformDelegate delegate = new PlatformDelegate(delegateId, requestId);
            // Both integers are required. A missing "id" or "round" ends in the catch before
            // PaymentApi is reached.
            PaymentApi.getLotBoxMaster(lotBoxMasterId, lotBoxCount, delegate);
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(delegateId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    
    /**
     * The single required integer "id" is the lot box master id passed to PaymentApi.getPlayerBox.
     */
    public static int sakashoPaymentGetLotBoxForPlayer(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject opt = new JSONObject(argsJson);
            int lotBoxMasterId = opt.getInt("id");
            PaymentApi.getPlayerBox(lotBoxMasterId, new PlatformDelegate(delegateId, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(delegateId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    
    /**
     * Same argument shape as the call above, but it calls PaymentApi.upgradePlayerBox.
     */
    public static int sakashoPaymentUpgradeLotBoxForPlayer(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject opt = new JSONObject(argsJson);
            int lotBoxMasterId = opt.getInt("id");
            PaymentApi.upgradePlayerBox(lotBoxMasterId, new PlatformDelegate(delegateId, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(delegateId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    
    /**
     * Only "masterGroupName" and "label" are optional here. Every key read with getInt is required, and a
     * missing one sends the "Invalid JSON" error.
     */
    public static int sakashoPaymentGetProducts(int delegateId, String argsJson) {
        // Arguments reach PaymentApi.getProducts in this order: currencyId, the boxed label,
        // productType, masterGroup, page, ipp.
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(argsJson);
            int currencyId = args.getInt("currencyId");
            // JsonUtil.getInteger yields a boxed Integer, so an absent label can be passed on as
            // null instead of a default number.
            Integer label = JsonUtil.getInteger(args, "label");
            int productType = args.getInt("productType");
            String masterGroup = JsonUtil.getString(args, "masterGroupName", null);
            int page = args.getInt("page");
            int ipp = args.getInt("ipp");
            PaymentApi.getProducts(currencyId, label, productType, masterGroup, page, ipp, new PlatformDelegate(delegateId, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(delegateId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    
    /**
     * The JSON key "currencyId" fills the receiveCurrencyId parameter. All three integers are
     * required.
     */
    public static int sakashoPaymentPurchase(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(argsJson);
            int productId = args.getInt("productId");
            int quantity = args.getInt("quantity");
            int receiveCurrencyId = args.getInt("currencyId");
            PlatformDelegate delegate = new PlatformDelegate(delegateId, requestId);
            // The purchase request leaves this class through PaymentApi.purchaseCurrency with the
            // prepared delegate.
            PaymentApi.purchaseCurrency(productId, quantity, receiveCurrencyId, delegate);
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(delegateId, requestId), "System error: Invalid JSON");
        }
        return requestId;    
    }

    /**
     * Balances for several virtual currencies. A missing "ids" passes null to
     * PaymentApi.getVirtualCurrencyBalances.
     */
    public static int sakashoPaymentGetRemainingForCurrencyIds(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject opt = new JSONObject(argsJson);
            JSONArray idsArray = opt.optJSONArray("ids");
            int[] ids = null;
            if (idsArray != null) {
                ids = new int[idsArray.length()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = idsArray.getInt(i);
                }
            }
            PaymentApi.getVirtualCurrencyBalances(ids, new PlatformDelegate(delegateId, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(delegateId, requestId), "System error: Invalid JSON");
        }
        return requestId;   
    }
    
    /**
     * No JSON is read and there is no try block, so an exception thrown by PaymentApi.recover
     * propagates to the caller.
     */
    public static int sakashoPaymentRunRecoveryProcess(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        PlatformDelegate delegate = new PlatformDelegate(delegateId, requestId);
        // The three recovery-style entry points map to different PaymentApi calls: this one to
        // recover, the status call below to recoverForced, and the next one to recoverWithRetry.
        PaymentApi.recover(delegate);
        return requestId;
    }

    /**
     * Combines a purchase with saving player data. The three integers and "replace" are required,
     * while "names" and "playerData" are optional.
     */
    public static int sakashoPaymentPurchaseAndSave(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(argsJson);
            int productId = args.getInt("productId");
            int quantity = args.getInt("quantity");
            int currencyId = args.getInt("currencyId");
            JSONArray namesArr = args.optJSONArray("names");
            String[] names = null;
            if (namesArr != null) {
                names = new String[namesArr.length()];
                for (int i = 0; i < names.length; i += 1) {
                    names[i] = namesArr.getString(i);
                }
            }
            // playerData stays a JSON string here and is handed on unparsed.
            String json = JsonUtil.getString(args, "playerData", null);
            boolean replace = args.getBoolean("replace");
            PlatformDelegate delegate = new PlatformDelegate(delegateId, requestId);
            // Arguments are matched by position: productId, quantity, currencyId, names, the
            // saved-data text, replace, then the delegate.
            PaymentApi.purchaseCurrencyWithSavedData(productId, quantity, currencyId, names, json, replace, delegate);
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(delegateId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    
    /**
     * Group keys are integers. An empty array gives a zero-length int array, and an absent key
     * gives null.
     */
    public static int sakashoPaymentGetGroupedProductBoughtCount(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject opt = new JSONObject(argsJson);
            JSONArray groupKeysArray = opt.optJSONArray("groupKeys");
            int [] groupKeys = null;
            if (groupKeysArray != null) {
                groupKeys = new int[groupKeysArray.length()];
                for (int i = 0; i < groupKeys.length; i ++) {
                    groupKeys[i] = groupKeysArray.getInt(i);
                }
            }
            PaymentApi.getProductsBoughtQuantityByGroup(groupKeys, new PlatformDelegate(delegateId, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(delegateId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * The purchasing-status entry point calls PaymentApi.recoverForced. No arguments are parsed
     * and no try block guards the call.
     */
    public static int sakashoPaymentGetPurchasingStatus(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        PlatformDelegate delegate = new PlatformDelegate(delegateId, requestId);
        PaymentApi.recoverForced(delegate);
        return requestId;
    }

    /**
     * Retry-based recovery through PaymentApi.recoverWithRetry. Like the other two recovery calls,
     * it reads no JSON.
     */
    public static int sakashoPaymentRecover(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        PlatformDelegate delegate = new PlatformDelegate(delegateId, requestId);
        PaymentApi.recoverWithRetry(delegate);
        return requestId;
    }

    /**
     * Paged campaign list. page 1 and ipp 10 give "/v1/campaign?page=1&ipp=10".
     */
    public static int sakashoCampaignGetCampaigns(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(argsJson);
            int page = args.getInt("page");
            int perPage = args.getInt("ipp");
            PlatformDelegate delegate = new PlatformDelegate(delegateId, requestId);
            new SakashoRequest().setPath("/v1/campaign" + "?page=" + page + "&ipp=" + perPage).send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(delegateId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    
    /**
     * Single campaign by integer id, for example "/v1/campaign/4".
     */
    public static int sakashoCampaignGetCampaignRecord(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(argsJson);
            int id = args.getInt("id");
            PlatformDelegate delegate = new PlatformDelegate(delegateId, requestId);
            new SakashoRequest().setPath("/v1/campaign/" + id).send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(delegateId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    
    /**
     * Redeems a serial code by sending a JSON body to the campaign's path with method code 2.
     */
    public static int sakashoCampaignUseCampaignSerialCode(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(argsJson);
            int id = args.getInt("id");
            String serialCode = JsonUtil.getString(args, "serialCode", null);
            int serialCodeGroupId = args.getInt("serialCodeGroupId");
            PlatformDelegate delegate = new PlatformDelegate(delegateId, requestId);
            // Adding the char '/' to a String yields text, so id 4 gives "/v1/campaign/4".
            String path = "/v1/campaign" + '/' + id;
            JSONObject serialArgs = new JSONObject();
			try {
                // With org.json, putting a null value removes the key. An absent "serialCode"
                // therefore leaves serial_code out of the body instead of sending null.
                serialArgs.put("serial_code", serialCode);
                serialArgs.put("serial_code_group_id", serialCodeGroupId);
			} catch (JSONException e) {
				// The wrapped RuntimeException is caught by the outer catch, so the caller still
				// gets the "Invalid JSON" message.
				throw new RuntimeException("System error", e);
			}
            // The body is the serialized JSONObject wrapped in CookedRequestBody, and the response
            // returns through CookedResponseDelegate.
            new SakashoRequest().setPath(path).setMethod(2).setBody(new CookedRequestBody(serialArgs.toString())).send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(delegateId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    
    /**
     * Looks up campaigns by name. The names are validated, then joined with "," into the last path
     * segment.
     */
    public static int sakashoCampaignGetCampaignRecordsFromNames(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(argsJson);
            JSONArray campaignNamesArray = args.optJSONArray("campaignNames");
            String[] campaignNames = null;
            if (campaignNamesArray != null) {
                campaignNames = new String[campaignNamesArray.length()];
                for (int i = 0; i < campaignNames.length; i += 1) {
                    campaignNames[i] = campaignNamesArray.getString(i);
                }
            }
            PlatformDelegate delegate = new PlatformDelegate(delegateId, requestId);
            try {
                // A null or rejected name array stops here with INVALID_ARGUMENT, and no request
                // is sent.
                ArgValidator.validate(campaignNames);
            } catch (IllegalArgumentException ex) {
                ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }
            String commaSeparated = StringUtil.join(campaignNames, ",");
            new SakashoRequest().setPath("/v1/campaign/names/" + commaSeparated).send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(delegateId, requestId), "System error: Invalid JSON");
        }
        return requestId;    
    }
    
    /**
     * Loads named player data. "withToken" is required, and the names are validated before the
     * path is built.
     */
    public static int sakashoPlayerDataLoadPlayerData(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(argsJson);
            JSONArray namesArr = args.optJSONArray("names");
            String names[] = null;
            if (namesArr != null) {
                names = new String[namesArr.length()];
                for (int i = 0; i < names.length; i += 1) {
                    names[i] = namesArr.getString(i);
                }
            }
            // Read before validation, so a missing flag fails as invalid JSON even when the names
            // are fine.
            boolean withToken = args.getBoolean("withToken");
            
            PlatformDelegate delegate = new PlatformDelegate(delegateId, requestId);
            
            try {
                ArgValidator.validate(names);
            } catch (IllegalArgumentException ex) {
                ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }
            
            StringBuilder sb = new StringBuilder();
            sb.append("/v1/player/");
            // The validated names are joined with "," directly after "/v1/player/".
            sb.append(StringUtil.join(names, ","));
            // Only a true flag changes the path. Names "a" and "b" with withToken true give
            // "/v1/player/" plus the joined names plus "?with_token=1".
            if (withToken) {
                sb.append("?with_token=1");
            }
            new SakashoRequest().setPath(sb.toString()).send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(delegateId, requestId), "System error: Invalid JSON");
        }
        return requestId;  
    }

    /**
     * ランキングスコアを登録する
     *
     * <p>C++ API: {@link sakasho::ranking::updateRankingScore}</p>
     *
     * @param callbackHandle Javaのコールバックを指し示すポインタ
     * @param jsonRequest    以下のキーを含むJSON形式のランキング登録情報 {
     *                          "id": int,
     *                          "score": double,
     *                          "extra": String /* optional *\/
     *                       }
     * @return success/failureを返すコールバックに渡される未使用のリクエストID.
     * @see sakasho::ranking::updateRankingScore
     */
    public static int sakashoRankingUpdateRankingScore(int callbackHandle, String jsonRequest) {
        
        // The same request id rule as the rest of the file, written as an if. A callbackHandle of
        // 0 leaves requestId at 0.
        int requestId = 0;
        if (callbackHandle > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            int rankingId = jsonReq.getInt("id");
            // The score is read as a double, so fractional scores pass through unrounded.
            double score = jsonReq.getDouble("score");
            // The optional extra text defaults to null and goes to RankingApi.submitScore as the
            // third argument.
            String extra = JsonUtil.getString(jsonReq, "extra", null);
            // The ranking id, score, extra and delegate reach RankingApi.submitScore in that
            // order.
            RankingApi.submitScore(rankingId, score, extra, new PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * ランキング報酬を取得する
     *
     * <p>C++ API: {@link sakasho::ranking::claimRankingRewards}</p>
     *
     * @param callbackHandle Javaのコールバックを指し示すポインタ
     * @param jsonRequest    ランキング情報 {
     *                          "id": int,
     *                       }
     * @return success/failureを返すコールバックに渡される未使用のリクエストID.
     * @see sakasho::ranking::claimRankingRewards
     */
    public static int sakashoRankingClaimRankingRewards(int callbackHandle, String jsonRequest) {
        
        int requestId = 0;
        if (callbackHandle > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            // Claiming rewards needs only the integer ranking id. RankingApi.fetchRewards performs
            // the claim.
            int rankingId = jsonReq.getInt("id");
            RankingApi.fetchRewards(rankingId, new PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * ランキングマスタデータを取得する
     *
     * <p>C++ API: {@link sakasho::ranking::getRankingRecordsByKeys}</p>
     *
     * @param callbackHandle Javaのコールバックを指し示すポインタ
     * @param jsonRequest    ランキングマスタ情報 {
     *                          "keys": String[] /* optional *\/
     *                       }
     * @return success/failureを返すコールバックに渡される未使用のリクエストID.
     * @see sakasho::ranking::getRankingRecordsByKeys
     */
    public static int sakashoRankingGetRankingRecordsByKeys(int callbackHandle, String jsonRequest) {
        
        int requestId = 0;
        if (callbackHandle > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            // keys stays null when "keys" is absent, which asks RankingApi.fetchRankingMasters
            // without a key filter.
            String[] keys = null;
            JSONArray keysArray = jsonReq.optJSONArray("keys");
            if (keysArray != null) {
                keys = new String[keysArray.length()];
                for (int i = 0; i < keys.length; i++) {
                    // Each element is read as a string into the same index.
                    keys[i] = keysArray.getString(i);
                }
            }
            
            RankingApi.fetchRankingMasters(keys, new PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * レギュラーランキングカテゴリ一覧を取得する
     *
     * <p>C++ API: {@link sakasho::regularRanking::getRegularRankingCategories}</p>
     *
     * @param callbackHandle Javaのコールバックを指し示すポインタ
     * @param jsonRequest    以下のキーを含むJSON形式のレギュラーランキングカテゴリ情報 {
     *                          "page": int,
     *                          "ipp": int,
     *                       }
     * @return success/failureを返すコールバックに渡される未使用のリクエストID.
     * @see sakasho::regularRanking::getRegularRankingCategories
     */
    public static int sakashoRegularRankingGetRegularRankingCategories(int callbackHandle, String jsonRequest) {
        
        int requestId = 0;
        if (callbackHandle > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            // Category listing is paged by the required "page" and "ipp" integers.
            int page = jsonReq.getInt("page");
            int perPage = jsonReq.getInt("ipp");
            RegularRankingApi.fetchCategories(page, perPage, new PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * レギュラーランキング情報一覧を取得する
     *
     * <p>C++ API: {@link sakasho::regularRanking::getRegularRankings}</p>
     *
     * @param callbackHandle Javaのコールバックを指し示すポインタ
     * @param jsonRequest    以下のキーを含むJSON形式のレギュラーランキング検索情報 {
     *                          "categoryId": String,
     *                          "sortOrderByTargetId": int,
     *                          "page": int,
     *                          "ipp": int,
     *                       }
     * @return success/failureを返すコールバックに渡される未使用のリクエストID.
     * @see sakasho::regularRanking::getRegularRankings
     */
    public static int sakashoRegularRankingGetRegularRankings(int callbackHandle, String jsonRequest) {
        
        int requestId = 0;
        if (callbackHandle > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            // categoryId is a nullable string, while the three integers after it are required.
            String categoryId = JsonUtil.getString(jsonReq, "categoryId", null);
            int sortOrderByTargetId = jsonReq.getInt("sortOrderByTargetId");
            int page = jsonReq.getInt("page");
            int perPage = jsonReq.getInt("ipp");
            // Argument order for fetchCategoryRanking: category, sort target, page, items per
            // page, delegate.
            RegularRankingApi.fetchCategoryRanking(categoryId, sortOrderByTargetId, page, perPage, new PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * レギュラーランキングのランキング情報をランキング順で取得する
     *
     * <p>C++ API: {@link sakasho::regularRanking::getRegularRankingTopRanks}</p>
     *
     * @param callbackHandle Javaのコールバックを指し示すポインタ
     * @param jsonRequest    以下のキーを含むJSON形式のレギュラーランキング検索情報 {
     *                          "categoryId": String,
     *                          "targetId": String,
     *                          "page": int,
     *                          "ipp": int,
     *                       }
     * @return success/failureを返すコールバックに渡される未使用のリクエストID.
     * @see sakasho::regularRanking::getRegularRankingTopRanks
     */
    public static int sakashoRegularRankingGetRegularRankingTopRanks(int callbackHandle, String jsonRequest) {
        
        int requestId = 0;
        if (callbackHandle > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            // Both identifiers are optional strings, while paging stays mandatory.
            String categoryId = JsonUtil.getString(jsonReq, "categoryId", null);
            String targetId = JsonUtil.getString(jsonReq, "targetId", null);
            int page = jsonReq.getInt("page");
            int perPage = jsonReq.getInt("ipp");
            // Top ranks are requested through RegularRankingApi.fetchCategoryRanks.
            RegularRankingApi.fetchCategoryRanks(categoryId, targetId, page, perPage, new PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * 指定されたplayerIdの前後のレギュラーランキング情報を取得する
     *
     * <p>C++ API: {@link sakasho::regularRanking::getRegularRankingRanksAroundTarget}</p>
     *
     * @param callbackHandle Javaのコールバックを指し示すポインタ
     * @param jsonRequest    以下のキーを含むJSON形式のレギュラーランキング検索情報 {
     *                          "categoryId": String,
     *                          "targetId": String,
     *                          "from": int,
     *                          "to": int,
     *                          "playerId": int /* optional *\/
     *                       }
     * @return success/failureを返すコールバックに渡される未使用のリクエストID.
     * @see sakasho::regularRanking::getRegularRankingRanksAroundTarget
     */
    public static int sakashoRegularRankingGetRegularRankingRanksAroundTarget(int callbackHandle, String jsonRequest) {
        
        int requestId = 0;
        if (callbackHandle > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            String categoryId = JsonUtil.getString(jsonReq, "categoryId", null);
            String targetId = JsonUtil.getString(jsonReq, "targetId", null);
            // "from" and "to" are required integers giving the range around the target.
            int from = jsonReq.getInt("from");
            int to = jsonReq.getInt("to");
            // playerId is optional and boxed, so null reaches fetchCategoryAround when it is
            // absent.
            Integer playerId = JsonUtil.getInteger(jsonReq, "playerId");
            RegularRankingApi.fetchCategoryAround(categoryId, targetId, from, to, playerId, new PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * 新規ユーザを作成する
     *
     * <p>C++ API: {@link sakasho::userToken::createPlayer}</p>
     *
     * @param callbackHandle Javaのコールバックを指し示すポインタ
     * @param jsonRequest    未使用のJSONリクエスト.
     * @return success/failureを返すコールバックに渡される未使用のリクエストID.
     * @see sakasho::userToken::createPlayer
     */
    public static int sakashoUserTokenCreatePlayer(int callbackHandle, String jsonRequest) {
        
        // Player creation reads no JSON and has no try block. Any exception from
        // GameIdValidator.createPlayer reaches the caller.
        int requestId = 0;
        if (callbackHandle > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        
        // The delegate carries the issued request id, so the result can be matched by the caller.
        GameIdValidator.createPlayer(new PlatformDelegate(callbackHandle, requestId));
        return requestId;
    }

    /**
     * プレイヤーセッションを作成する
     *
     * <p>C++ API: {@link sakasho::userToken::createPlayerSession}</p>
     *
     * @param callbackHandle Javaのコールバックを指し示すポインタ
     * @param jsonRequest    未使用のJSONリクエスト.
     * @return success/failureを返すコールバックに渡される未使用のリクエストID.
     * @see sakasho::userToken::createPlayerSession
     */
    public static int sakashoUserTokenCreatePlayerSession(int callbackHandle, String jsonRequest) {
        
        // Session creation follows the same no-argument pattern as createPlayer above.
        int requestId = 0;
        if (callbackHandle > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        
        GameIdValidator.createPlayerSession(new PlatformDelegate(callbackHandle, requestId));
        return requestId;
    }

    /**
     * パスコードでユーザーを作成する
     *
     * <p>C++ API: {@link sakasho::userToken::createPlayerFromPassphrase}</p>
     *
     * @param callbackHandle Javaのコールバックを指し示すポインタ
     * @param jsonRequest    以下のキーを含むJSON形式のパスフレーズ情報 {
     *                          "passphrase": String,
     *                          "keepOtherPlayerDevices": bool,
     *                       }
     * @return success/failureを返すコールバックに渡される未使用のリクエストID.
     * @see sakasho::userToken::createPlayerFromPassphrase
     */
    public static int sakashoUserTokenCreatePlayerFromPassphrase(int callbackHandle, String jsonRequest) {
        
        int requestId = 0;
        if (callbackHandle > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            // The passphrase may be null, while "keepOtherPlayerDevices" must be a boolean or the
            // call fails as invalid JSON.
            String passphrase = JsonUtil.getString(jsonReq, "passphrase", null);
            boolean keepOtherPlayerDevices = jsonReq.getBoolean("keepOtherPlayerDevices");
            // Passphrase, the device-keeping flag and the delegate are passed to GameIdValidator
            // in that order.
            GameIdValidator.createPlayerFromPassphrase(passphrase, keepOtherPlayerDevices, new PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * ユーザの状態を取得する
     *
     * <p>C++ API: {@link sakasho::userToken::getPlayerStatus}</p>
     *
     * @param callbackHandle Javaのコールバックを指し示すポインタ
     * @param jsonRequest    未使用のJSONリクエスト.
     * @return success/failureを返すコールバックに渡される未使用のリクエストID.
     * @see sakasho::userToken::getPlayerStatus
     */
    public static int sakashoUserTokenGetPlayerStatus(int callbackHandle, String jsonRequest) {
        
        // Player status lookup without arguments. The delegate carries the issued request id.
        int requestId = 0;
        if (callbackHandle > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        
        GameIdValidator.getPlayerStatus(new PlatformDelegate(callbackHandle, requestId));
        return requestId;
    }

    /**
     * 端末ログインデータを全て消去する
     *
     * <p>C++ API: {@link sakasho::userToken::clearDeviceLoginData}</p>
     *
     * @param callbackHandle Javaのコールバックを指し示すポインタ
     * @param jsonRequest    未使用のJSONリクエスト.
     * @return 常に0
     * @see sakasho::userToken::clearDeviceLoginData
     */
    public static int sakashoUserTokenClearDeviceLoginData(int callbackHandle, String jsonRequest) {
        
        // No request id is issued and no delegate is made. The device login data is cleared
        // synchronously, and 0 is returned.
        int requestId = 0;
        GameIdValidator.clearDeviceLoginData();
        return requestId;
    }

    /**
     * ゲーム内端末名を設定する
     *
     * <p>C++ API: {@link sakasho::userToken::setDeviceName}</p>
     *   デバッグ用APIなので、デバッグビルドのみ有効
     * @param callbackHandle Javaのコールバックを指し示すポインタ
     * @param jsonRequest    以下のキーを含むJSON形式の端末情報 {
     *                          "deviceName": String,
     *                          "gameId": String /* optional *\/
     *                       }
     * @return 常に0
     * @see sakasho::userToken::setDeviceName
     */
    public static int sakashoUserTokenSetDeviceName(int callbackHandle, String jsonRequest) {
        // Outside a debug build the call returns 0 before parsing, so nothing is set and no
        // callback runs.
        if (!SakashoSystem.isDebugBuild()) return 0;
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            String deviceName = JsonUtil.getString(jsonReq, "deviceName", null);
            String gameId = JsonUtil.getString(jsonReq, "gameId", null);
            // Device name and optional game id go to GameIdValidator.setDeviceName, which takes no
            // delegate.
            GameIdValidator.setDeviceName(deviceName, gameId);
        } catch (Exception e) {
            // Only the parse failure reaches a callback, with request id 0.
            ErrorResponder.sendError(new PlatformDelegate(callbackHandle, 0), "System error: Invalid JSON");
        }
        return 0;
    }

    /**
     * ゲーム内ユーザートークンを設定する
     *
     * <p>C++ API: {@link sakasho::userToken::setUserToken}</p>
     *   デバッグ用APIなので、デバッグビルドのみ有効
     * @param callbackHandle Javaのコールバックを指し示すポインタ
     * @param jsonRequest    以下のキーを含むJSON形式のユーザー情報 {
     *                          "userToken": String,
     *                          "gameId": String /* optional *\/
     *                       }
     * @return 常に0
     * @see sakasho::userToken::setUserToken
     */
    public static int sakashoUserTokenSetUserToken(int callbackHandle, String jsonRequest) {
        // Same debug-only gate as the device name setter. A release build ignores the request
        // entirely.
        if (!SakashoSystem.isDebugBuild()) return 0;
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            String userToken = JsonUtil.getString(jsonReq, "userToken", null);
            String gameId = JsonUtil.getString(jsonReq, "gameId", null);
            // Sets the user token for the optional game id, with no delegate and no request id.
            GameIdValidator.setUserToken(userToken, gameId);
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackHandle, 0), "System error: Invalid JSON");
        }
        return 0;
    }

    /**
     * 現在の端末名を取得する
     *
     * <p>C++ API: {@link sakasho::userToken::getDeviceName}</p>
     *   デバッグ用APIなので、デバッグビルドのみ有効
     * @param callbackHandle Javaのコールバックを指し示すポインタ
     * @param jsonRequest    以下のキーを含むJSON形式のゲーム情報 {
     *                          "gameId": String /* optional *\/
     *                       }
     * @return success/failureを返すコールバックに渡される未使用のリクエストID.
     * @see sakasho::userToken::getDeviceName
     */
    public static int sakashoUserTokenGetDeviceName(int callbackHandle, String jsonRequest) {
        
        // In this getter the request id is issued before the debug check below.
        int requestId = 0;
        if (callbackHandle > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        if (!SakashoSystem.isDebugBuild()) return requestId;
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            String gameId = JsonUtil.getString(jsonReq, "gameId", null);
            // The optional game id may be null and is passed on as is.
            GameIdValidator.getDeviceName(gameId, new PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * 現在のユーザートークンを取得する
     *
     * <p>C++ API: {@link sakasho::userToken::getUserToken}</p>
     *   デバッグ用APIなので、デバッグビルドのみ有効
     * @param callbackHandle Javaのコールバックを指し示すポインタ
     * @param jsonRequest    以下のキーを含むJSON形式のユーザー情報 {
     *                          "gameId": String /* optional *\/
     *                       }
     * @return success/failureを返すコールバックに渡される未使用のリクエストID.
     * @see sakasho::userToken::getUserToken
     */
    public static int sakashoUserTokenGetUserToken(int callbackHandle, String jsonRequest) {
        
        int requestId = 0;
        if (callbackHandle > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        if (!SakashoSystem.isDebugBuild()) return requestId;
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            String gameId = JsonUtil.getString(jsonReq, "gameId", null);
            // Token retrieval for the optional game id. The result goes to the delegate built with
            // the issued id.
            GameIdValidator.getUserToken(gameId, new PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Facebookの認証情報でユーザーを作成する
     *
     * <p>C++ API: {@link sakasho::userToken::createPlayerFromFacebookToken}</p>
     *
     * @param callbackHandle Javaのコールバックを指し示すポインタ
     * @param jsonRequest    以下のキーを含むJSON形式のトークン情報 {
     *                          "accessToken": String,
     *                          "keepOtherPlayerDevices": bool,
     *                       }
     * @return success/failureを返すコールバックに渡される未使用のリクエストID.
     * @see sakasho::userToken::createPlayerFromFacebookToken
     */
    public static int sakashoUserTokenCreatePlayerFromFacebookToken(int callbackHandle, String jsonRequest) {
        
        int requestId = 0;
        if (callbackHandle > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            // The access token string may be null. The boolean flag is required.
            String accessToken = JsonUtil.getString(jsonReq, "accessToken", null);
            boolean keepOtherPlayerDevices = jsonReq.getBoolean("keepOtherPlayerDevices");
            // Token, flag and delegate go to GameIdValidator.createPlayerFromFacebookToken.
            GameIdValidator.createPlayerFromFacebookToken(accessToken, keepOtherPlayerDevices, new PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * パスコードから指定したプレイヤーIDのユーザーを作成する
     *
     * <p>C++ API: {@link sakasho::userToken::createPlayerFromPassphraseWithPlayerId}</p>
     *
     * @param callbackHandle Javaのコールバックを指し示すポインタ
     * @param jsonRequest    以下のキーを含むJSON形式のパスフレーズ情報 {
     *                          "passphrase": String,
     *                          "originalPlayerId": int,
     *                          "keepOtherPlayerDevices": bool,
     *                       }
     * @return success/failureを返すコールバックに渡される未使用のリクエストID.
     * @see sakasho::userToken::createPlayerFromPassphraseWithPlayerId
     */
    public static int sakashoUserTokenCreatePlayerFromPassphraseWithPlayerId(int callbackHandle, String jsonRequest) {
        
        int requestId = 0;
        if (callbackHandle > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            // The integer "originalPlayerId" is read first, so its absence fails before the
            // passphrase is read.
            int originalPlayerId = jsonReq.getInt("originalPlayerId");
            String passphrase = JsonUtil.getString(jsonReq, "passphrase", null);
            boolean keepOtherPlayerDevices = jsonReq.getBoolean("keepOtherPlayerDevices");
            // Argument order: original player id, passphrase, device-keeping flag, delegate.
            GameIdValidator.createPlayerFromPassphraseWithPlayerId(originalPlayerId, passphrase, keepOtherPlayerDevices, new PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Twitterの認証情報で認証する
     *
     * <p>C++ API: {@link sakasho::userToken::createPlayerFromTwitter}</p>
     *
     * @param callbackHandle Javaのコールバックを指し示すポインタ
     * @param jsonRequest    以下のキーを含むJSON形式のtwitter情報 {
     *                          "keepOtherPlayerDevices": bool,
     *                       }
     * @return success/failureを返すコールバックに渡される未使用のリクエストID.
     * @see sakasho::userToken::createPlayerFromTwitter
     */
    public static int sakashoUserTokenCreatePlayerFromTwitter(int callbackHandle, String jsonRequest) {
        
        int requestId = 0;
        if (callbackHandle > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            // The only argument is the required device-keeping flag.
            boolean keepOtherPlayerDevices = jsonReq.getBoolean("keepOtherPlayerDevices");
            // The result for this entry point comes back through
            // GameIdValidator.createPlayerFromTwitter.
            GameIdValidator.createPlayerFromTwitter(keepOtherPlayerDevices, new PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * LINEの認証情報で認証する
     *
     * <p>C++ API: {@link sakasho::userToken::createPlayerFromLine}</p>
     *
     * @param callbackHandle Javaのコールバックを指し示すポインタ
     * @param jsonRequest    以下のキーを含むJSON形式のLINE情報 {
     *                          "keepOtherPlayerDevices": bool,
     *                       }
     * @return success/failureを返すコールバックに渡される未使用のリクエストID.
     * @see sakasho::userToken::createPlayerFromLine
     */
    public static int sakashoUserTokenCreatePlayerFromLine(int callbackHandle, String jsonRequest) {
        
        int requestId = 0;
        if (callbackHandle > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            // The flag is the only key read. Without it, createPlayerWithLine is not called and
            // the error goes through a delegate with the same id.
            boolean keepOtherPlayerDevices = jsonReq.getBoolean("keepOtherPlayerDevices");
            // Player creation for this provider goes through LineLinkage, not GameIdValidator.
            LineLinkage.createPlayerWithLine(keepOtherPlayerDevices, new PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * facebookの認証情報で認証する
     *
     * <p>C++ API: {@link sakasho::userToken::createPlayerFromFacebook}</p>
     *
     * @param callbackHandle Javaのコールバックを指し示すポインタ
     * @param jsonRequest    以下のキーを含むJSON形式のfacebook情報 {
     *                          "keepOtherPlayerDevices": bool,
     *                       }
     * @return success/failureを返すコールバックに渡される未使用のリクエストID.
     * @see sakasho::userToken::createPlayerFromFacebook
     */
    public static int sakashoUserTokenCreatePlayerFromFacebook(int callbackHandle, String jsonRequest) {
        
        int requestId = 0;
        if (callbackHandle > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            // The flag is the only key read. Without it, createPlayerWithFacebook is not called.
            boolean keepOtherPlayerDevices = jsonReq.getBoolean("keepOtherPlayerDevices");
            // This entry point delegates to FacebookLinkApi, unlike the token-based variant above
            // that uses GameIdValidator.
            FacebookLinkApi.createPlayerWithFacebook(keepOtherPlayerDevices, new PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * ユーザーを再度認証する
     *
     * <p>C++ API: {@link sakasho::userToken::activateDevice}</p>
     *
     * @param callbackHandle Javaのコールバックを指し示すポインタ
     * @param jsonRequest    未使用のJSONリクエスト.
     * @return success/failureを返すコールバックに渡される未使用のリクエストID.
     * @see sakasho::userToken::activateDevice
     */
    public static int sakashoUserTokenActivateDevice(int callbackHandle, String jsonRequest) {
        
        int requestId = 0;
        if (callbackHandle > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        
        // ActivateDevice maps to GameIdValidator.reauthenticate. No JSON is read.
        GameIdValidator.reauthenticate(new PlatformDelegate(callbackHandle, requestId));
        return requestId;
    }

    /**
     * 現在のパスコードを取得する
     *
     * <p>C++ API: {@link sakasho::passphrase::getPassphrase}</p>
     *
     * @param callbackHandle Javaのコールバックを指し示すポインタ
     * @param jsonRequest    未使用のJSONリクエスト.
     * @return success/failureを返すコールバックに渡される未使用のリクエストID.
     * @see sakasho::passphrase::getPassphrase
     */
    public static int sakashoPassphraseGetPassphrase(int callbackHandle, String jsonRequest) {
        
        int requestId = 0;
        if (callbackHandle > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        
        // The passphrase is fetched with no arguments, and the result arrives through the
        // delegate.
        PassphraseApi.fetchPassphrase(new PlatformDelegate(callbackHandle, requestId));
        return requestId;
    }

    /**
     * ログを送信する
     *
     * <p>C++ API: {@link sakasho::log::sendLogInternal}</p>
     *
     * @param callbackHandle Javaのコールバックを指し示すポインタ
     * @param jsonRequest    以下のキーを含むJSON形式のログ情報 {
     *                          "logData": LogEntry[] /* optional *\/,
     *                          "useNewEndpoint": bool
     *                       }
     * @return success/failureを返すコールバックに渡される未使用のリクエストID.
     * @see sakasho::log::sendLogInternal
     */
    public static int sakashoLogSendLogInternal(int callbackHandle, String jsonRequest) {
        
        int requestId = 0;
        if (callbackHandle > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            LogEntry[] logData = null;
            // When "logData" is absent or not an array, logData stays null and is passed to
            // LogUploader.upload as is. An empty array gives a zero-length LogEntry[] instead.
            JSONArray logDataArray = jsonReq.optJSONArray("logData");
            if (logDataArray != null) {
                logData = new LogEntry[logDataArray.length()];
                for (int i = 0; i < logData.length; i++) {
                    // A new LogEntry is made per index before reading, so each slot is filled even
                    // when both fields are null.
                    logData[i] = new LogEntry();
                    // getJSONObject throws when an element is not an object, and that sends the
                    // whole upload to the catch.
                    JSONObject jsonLogData = logDataArray.getJSONObject(i);
                    logData[i].label = JsonUtil.getString(jsonLogData, "label", null);
                    logData[i].jsonData = JsonUtil.getString(jsonLogData, "jsonData", null);
                }
            }
            // The endpoint flag is required and is read after the entries, so a bad entry fails
            // first.
            boolean useNewEndpoint = jsonReq.getBoolean("useNewEndpoint");
            
            // Entries, flag and delegate go to LogUploader.upload.
            LogUploader.upload(logData, useNewEndpoint, new PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * コモンテンプレートを取得する
     *
     * <p>C++ API: {@link sakasho::commonTemplate::getCommonTemplate}</p>
     *
     * @param callbackHandle Javaのコールバックを指し示すポインタ
     * @param jsonRequest    以下のキーを含むJSON形式のコモンテンプレートの検索情報 {
     *                          "name": String
     *                       }
     * @return success/failureを返すコールバックに渡される未使用のリクエストID.
     * @see sakasho::commonTemplate::getCommonTemplate
     */
    public static int sakashoCommonTemplateGetCommonTemplate(int callbackHandle, String jsonRequest) {
        
        int requestId = 0;
        if (callbackHandle > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            // The template name may be null and goes straight to
            // CommonTemplateApi.getCommonTemplate.
            String templateName = JsonUtil.getString(jsonReq, "name", null);
            CommonTemplateApi.getCommonTemplate(templateName, new PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * プッシュ通知の拒否を行う
     *
     * <p>C++ API: {@link sakasho::pushNotification::blockPushNotifications}</p>
     *
     * @param callbackHandle Javaのコールバックを指し示すポインタ
     * @param jsonRequest    未使用のJSONリクエスト.
     * @return success/failureを返すコールバックに渡される未使用のリクエストID.
     * @see sakasho::pushNotification::blockPushNotifications
     */
    public static int sakashoPushNotificationBlockPushNotifications(int callbackHandle, String jsonRequest) {
        
        int requestId = 0;
        if (callbackHandle > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        
        // This entry point calls PushNotificationApi.register with the issued request id. No JSON
        // is read.
        PushNotificationApi.register(new PlatformDelegate(callbackHandle, requestId));
        return requestId;
    }

    /**
     * プッシュ通知の受け入れを行う
     *
     * <p>C++ API: {@link sakasho::pushNotification::acceptPushNotifications}</p>
     *
     * @param callbackHandle Javaのコールバックを指し示すポインタ
     * @param jsonRequest    未使用のJSONリクエスト.
     * @return 常に0
     * @see sakasho::pushNotification::acceptPushNotifications
     */
    public static int sakashoPushNotificationAcceptPushNotifications(int callbackHandle, String jsonRequest) {
        
        int requestId = 0;
        // No request id is issued. The delegate carries 0, the call goes to
        // PushNotificationApi.unregister, and 0 is returned.
        PushNotificationApi.unregister(new PlatformDelegate(callbackHandle, 0));
        return requestId;
    }

    /**
     * プッシュ通知の通知設定状態を取得する
     *
     * <p>C++ API: {@link sakasho::pushNotification::getPushNotificationStatus}</p>
     *
     * @param callbackHandle Javaのコールバックを指し示すポインタ
     * @param jsonRequest    未使用のJSONリクエスト.
     * @return success/failureを返すコールバックに渡される未使用のリクエストID.
     * @see sakasho::pushNotification::getPushNotificationStatus
     */
    public static int sakashoPushNotificationGetPushNotificationStatus(int callbackHandle, String jsonRequest) {
        
        int requestId = 0;
        if (callbackHandle > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        
        PushNotificationApi.getRegistrationStatus(new PlatformDelegate(callbackHandle, requestId));
        return requestId;
    }

    /**
     * プッシュ通知のデバイストークン設定要求を処理する（トークンの値は渡さない）
     *
     * <p>C++ API: {@link sakasho::pushNotification::setPushNotificationDeviceTokenInternal}</p>
     *
     * @param callbackHandle Javaのコールバックを指し示すポインタ
     * @param jsonRequest    以下のキーを含むJSON形式のデバイストークン情報 {
     *                          "deviceToken": String
     *                       }
     * @return 常に0
     * @see sakasho::pushNotification::setPushNotificationDeviceTokenInternal
     */
    public static int sakashoPushNotificationSetPushNotificationDeviceTokenInternal(int callbackHandle, String jsonRequest) {
        
        int requestId = 0;
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            String deviceToken = JsonUtil.getString(jsonReq, "deviceToken", null);
            // The parsed token is not handed on. PushNotificationApi.onStart runs with no
            // arguments once the JSON parses.
            PushNotificationApi.onStart();
        } catch (Exception e) {
            // A parse failure is the only error path, and it reports on a delegate with request id
            // 0.
            ErrorResponder.sendError(new PlatformDelegate(callbackHandle, 0), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * 条件を指定してプッシュ通知を送信する
     *
     * <p>C++ API: {@link sakasho::pushNotification::sendPushNotification}</p>
     *
     * @param callbackHandle Javaのコールバックを指し示すポインタ
     * @param jsonRequest    以下のキーを含むJSON形式のプッシュ通知情報 {
     *                          "recipientIds": int[] /* optional *\/,
     *                          "message": String,
     *                          "timeToLive": int /* optional *\/,
     *                          "iOSCategory": String /* optional *\/,
     *                          "iOSBadgeNumber": int /* optional *\/,
     *                          "iOSSoundPath": String /* optional *\/,
     *                          "androidMessageTitle": String /* optional *\/,
     *                          "androidCollapseKey": String /* optional *\/,
     *                          "androidLargeIconName": String /* optional *\/,
     *                          "androidLargeIconUrl": String /* optional *\/,
     *                          "androidSmallIconName": String /* optional *\/,
     *                          "extras": String /* optional *\/
     *                       }
     * @return success/failureを返すコールバックに渡される未使用のリクエストID.
     * @see sakasho::pushNotification::sendPushNotification
     */
    public static int sakashoPushNotificationSendPushNotification(int callbackHandle, String jsonRequest) {
        
        int requestId = 0;
        if (callbackHandle > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            // recipientIds stays null when the key is absent, and is passed on as null.
            int[] recipientIds = null;
            JSONArray recipientIdsArray = jsonReq.optJSONArray("recipientIds");
            if (recipientIdsArray != null) {
                recipientIds = new int[recipientIdsArray.length()];
                for (int i = 0; i < recipientIds.length; i++) {
                    // Each recipient id is read with getInt, so one non-numeric element fails the
                    // whole send.
                    recipientIds[i] = recipientIdsArray.getInt(i);
                }
            }
            // The message is read as an optional string, like the fields after it, and none of
            // them is checked here.
            String message = JsonUtil.getString(jsonReq, "message", null);
            // The two numeric options are boxed Integers, so an absent value arrives as null.
            Integer timeToLive = JsonUtil.getInteger(jsonReq, "timeToLive");
            String iOSCategory = JsonUtil.getString(jsonReq, "iOSCategory", null);
            Integer iOSBadgeNumber = JsonUtil.getInteger(jsonReq, "iOSBadgeNumber");
            String iOSSoundPath = JsonUtil.getString(jsonReq, "iOSSoundPath", null);
            String androidMessageTitle = JsonUtil.getString(jsonReq, "androidMessageTitle", null);
            String androidCollapseKey = JsonUtil.getString(jsonReq, "androidCollapseKey", null);
            String androidLargeIconName = JsonUtil.getString(jsonReq, "androidLargeIconName", null);
            String androidLargeIconUrl = JsonUtil.getString(jsonReq, "androidLargeIconUrl", null);
            String androidSmallIconName = JsonUtil.getString(jsonReq, "androidSmallIconName", null);
            String extras = JsonUtil.getString(jsonReq, "extras", null);
            // The arguments are matched by position only. In order: message, then timeToLive,
            // iOSCategory, iOSBadgeNumber, iOSSoundPath, androidMessageTitle,
            // androidCollapseKey, androidLargeIconName, androidLargeIconUrl,
            // androidSmallIconName, extras. This follows the order of the request description.
            // Swapping two String arguments still compiles, so the order must be kept by hand.
            PushNotificationApi.sendToRecipients(recipientIds, message, timeToLive, iOSCategory, iOSBadgeNumber, iOSSoundPath, androidMessageTitle, androidCollapseKey, androidLargeIconName, androidLargeIconUrl, androidSmallIconName, extras, new PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * フレンドに対してのプッシュ通知を送信する
     *
     * <p>C++ API: {@link sakasho::pushNotification::sendPushNotificationToFriends}</p>
     *
     * @param callbackHandle Javaのコールバックを指し示すポインタ
     * @param jsonRequest    以下のキーを含むJSON形式のプッシュ通知情報 {
     *                          "message": String,
     *                          "timeToLive": int /* optional *\/,
     *                          "iOSCategory": String /* optional *\/,
     *                          "iOSBadgeNumber": int /* optional *\/,
     *                          "iOSSoundPath": String /* optional *\/,
     *                          "androidMessageTitle": String /* optional *\/,
     *                          "androidCollapseKey": String /* optional *\/,
     *                          "androidLargeIconName": String /* optional *\/,
     *                          "androidLargeIconUrl": String /* optional *\/,
     *                          "androidSmallIconName": String /* optional *\/,
     *                          "extras": String /* optional *\/
     *                       }
     * @return success/failureを返すコールバックに渡される未使用のリクエストID.
     * @see sakasho::pushNotification::sendPushNotificationToFriends
     */
    public static int sakashoPushNotificationSendPushNotificationToFriends(int callbackHandle, String jsonRequest) {
        
        int requestId = 0;
        if (callbackHandle > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            // The fields are read exactly as in the recipient send, minus the recipient array.
            String message = JsonUtil.getString(jsonReq, "message", null);
            Integer timeToLive = JsonUtil.getInteger(jsonReq, "timeToLive");
            String iOSCategory = JsonUtil.getString(jsonReq, "iOSCategory", null);
            Integer iOSBadgeNumber = JsonUtil.getInteger(jsonReq, "iOSBadgeNumber");
            String iOSSoundPath = JsonUtil.getString(jsonReq, "iOSSoundPath", null);
            String androidMessageTitle = JsonUtil.getString(jsonReq, "androidMessageTitle", null);
            String androidCollapseKey = JsonUtil.getString(jsonReq, "androidCollapseKey", null);
            String androidLargeIconName = JsonUtil.getString(jsonReq, "androidLargeIconName", null);
            String androidLargeIconUrl = JsonUtil.getString(jsonReq, "androidLargeIconUrl", null);
            String androidSmallIconName = JsonUtil.getString(jsonReq, "androidSmallIconName", null);
            String extras = JsonUtil.getString(jsonReq, "extras", null);
            // Same positional order as the recipient send, without the recipient list. The strings
            // must stay aligned with message, the iOS fields, the Android fields and extras.
            PushNotificationApi.sendToFriends(message, timeToLive, iOSCategory, iOSBadgeNumber, iOSSoundPath, androidMessageTitle, androidCollapseKey, androidLargeIconName, androidLargeIconUrl, androidSmallIconName, extras, new PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * すべてのユーザーに対してのプッシュ通知を送信する
     *
     * <p>C++ API: {@link sakasho::pushNotification::sendPushNotificationToAllUsers}</p>
     *
     * @param callbackHandle Javaのコールバックを指し示すポインタ
     * @param jsonRequest    以下のキーを含むJSON形式のプッシュ通知情報 {
     *                          "message": String,
     *                          "timeToLive": int /* optional *\/,
     *                          "iOSCategory": String /* optional *\/,
     *                          "iOSBadgeNumber": int /* optional *\/,
     *                          "iOSSoundPath": String /* optional *\/,
     *                          "androidMessageTitle": String /* optional *\/,
     *                          "androidCollapseKey": String /* optional *\/,
     *                          "androidLargeIconName": String /* optional *\/,
     *                          "androidLargeIconUrl": String /* optional *\/,
     *                          "androidSmallIconName": String /* optional *\/,
     *                          "extras": String /* optional *\/
     *                       }
     * @return success/failureを返すコールバックに渡される未使用のリクエストID.
     * @see sakasho::pushNotification::sendPushNotificationToAllUsers
     */
    public static int sakashoPushNotificationSendPushNotificationToAllUsers(int callbackHandle, String jsonRequest) {
        
        int requestId = 0;
        if (callbackHandle > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            // The broadcast variant reads the same eleven fields in the same order.
            String message = JsonUtil.getString(jsonReq, "message", null);
            Integer timeToLive = JsonUtil.getInteger(jsonReq, "timeToLive");
            String iOSCategory = JsonUtil.getString(jsonReq, "iOSCategory", null);
            Integer iOSBadgeNumber = JsonUtil.getInteger(jsonReq, "iOSBadgeNumber");
            String iOSSoundPath = JsonUtil.getString(jsonReq, "iOSSoundPath", null);
            String androidMessageTitle = JsonUtil.getString(jsonReq, "androidMessageTitle", null);
            String androidCollapseKey = JsonUtil.getString(jsonReq, "androidCollapseKey", null);
            String androidLargeIconName = JsonUtil.getString(jsonReq, "androidLargeIconName", null);
            String androidLargeIconUrl = JsonUtil.getString(jsonReq, "androidLargeIconUrl", null);
            String androidSmallIconName = JsonUtil.getString(jsonReq, "androidSmallIconName", null);
            String extras = JsonUtil.getString(jsonReq, "extras", null);
            // Argument order matches sendToFriends, so a change to one signature must be carried
            // into the other two.
            PushNotificationApi.sendToAll(message, timeToLive, iOSCategory, iOSBadgeNumber, iOSSoundPath, androidMessageTitle, androidCollapseKey, androidLargeIconName, androidLargeIconUrl, androidSmallIconName, extras, new PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * プッシュ通知設定を登録する
     *
     * <p>C++ API: {@link sakasho::pushNotification::registerPushNotificationSettings}</p>
     *
     * @param callbackHandle Javaのコールバックを指し示すポインタ
     * @param jsonRequest    未使用のJSONリクエスト.
     * @return 常に0
     * @see sakasho::pushNotification::registerPushNotificationSettings
     */
    public static int sakashoPushNotificationRegisterPushNotificationSettings(int callbackHandle, String jsonRequest) {
        
        int requestId = 0;
        // Settings registration calls PushNotificationApi.onStop with no delegate, and returns 0.
        PushNotificationApi.onStop();
        return requestId;
    }

    /**
     * 問い合わせ回答の一覧を取得する
     *
     * <p>C++ API: {@link sakasho::inquiry::getInquiryResponses}</p>
     *
     * @param callbackHandle Javaのコールバックを指し示すポインタ
     * @param jsonRequest    以下のキーを含むJSON形式の問い合わせ回答一覧情報 {
     *                          "page": int,
     *                          "ipp": int,
     *                       }
     * @return success/failureを返すコールバックに渡される未使用のリクエストID.
     * @see sakasho::inquiry::getInquiryResponses
     */
    public static int sakashoInquiryGetInquiryResponses(int callbackHandle, String jsonRequest) {
        
        int requestId = 0;
        if (callbackHandle > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            // Inquiry responses are paged by required "page" and "ipp".
            int page = jsonReq.getInt("page");
            int perPage = jsonReq.getInt("ipp");
            InquiryApi.getInquiryResponses(page, perPage, new PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * 問い合わせ回答の詳細を取得する
     *
     * <p>C++ API: {@link sakasho::inquiry::getInquiryResponse}</p>
     *
     * @param callbackHandle Javaのコールバックを指し示すポインタ
     * @param jsonRequest    以下のキーを含むJSON形式の問い合わせ回答情報 {
     *                          "uid": int,
     *                       }
     * @return success/failureを返すコールバックに渡される未使用のリクエストID.
     * @see sakasho::inquiry::getInquiryResponse
     */
    public static int sakashoInquiryGetInquiryResponse(int callbackHandle, String jsonRequest) {
        
        int requestId = 0;
        if (callbackHandle > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            // "uid" is required and identifies a single response.
            int uid = jsonReq.getInt("uid");
            InquiryApi.getInquiryResponse(uid, new PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * 問い合わせ回答の状態を設定する
     *
     * <p>C++ API: {@link sakasho::inquiry::setInquiryResponseStatus}</p>
     *
     * @param callbackHandle Javaのコールバックを指し示すポインタ
     * @param jsonRequest    以下のキーを含むJSON形式の問い合わせ回答状態情報 {
     *                          "uid": int,
     *                          "state": int,
     *                       }
     * @return success/failureを返すコールバックに渡される未使用のリクエストID.
     * @see sakasho::inquiry::setInquiryResponseStatus
     */
    public static int sakashoInquirySetInquiryResponseStatus(int callbackHandle, String jsonRequest) {
        
        int requestId = 0;
        if (callbackHandle > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            int uid = jsonReq.getInt("uid");
            // Both "uid" and "state" are required integers, passed on in that order.
            int state = jsonReq.getInt("state");
            InquiryApi.setInquiryResponseStatus(uid, state, new PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * 問い合わせ回答を削除する
     *
     * <p>C++ API: {@link sakasho::inquiry::deleteInquiryResponse}</p>
     *
     * @param callbackHandle Javaのコールバックを指し示すポインタ
     * @param jsonRequest    以下のキーを含むJSON形式の問い合わせ回答情報 {
     *                          "uid": int,
     *                       }
     * @return success/failureを返すコールバックに渡される未使用のリクエストID.
     * @see sakasho::inquiry::deleteInquiryResponse
     */
    public static int sakashoInquiryDeleteInquiryResponse(int callbackHandle, String jsonRequest) {
        
        int requestId = 0;
        if (callbackHandle > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            // Deletion is addressed by the same integer "uid".
            int uid = jsonReq.getInt("uid");
            InquiryApi.deleteInquiryResponse(uid, new PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

	/**
	 * プレイヤーデータ保存
	 */
	public static int sakashoPlayerDataSavePlayerData(int callback, String jsonArguments) {
		// GUIDの管理
		int requestId = 0;
		// Same rule as elsewhere: only a positive callback consumes a request id.
		if(callback > 0) {
			requestId = SakashoSystem.nextRequestId();
		}

		// 引数の解析
		try {
			JSONObject json = new JSONObject(jsonArguments);
			// A missing or non-array "names" leaves names null, while an empty array gives a
			// zero-length array. The two cases are passed on as they are.
			JSONArray jsonNames = json.optJSONArray("names");
			String[] names = null;
			if(jsonNames != null) {
				// A present "names" array becomes a String[] of the same length, with each entry
				// read as a string.
				names = new String[jsonNames.length()];
				for(int i = 0; i < names.length; ++i) {
					names[i] = jsonNames.getString(i);
				}
			}

			// The player data stays a JSON string and is not parsed here.
			String playerData = JsonUtil.getString(json, "playerData", null);
			// "replace" is the only required value in this call, and a missing one ends in the
			// catch.
			boolean replace = json.getBoolean("replace");
			// Inventory ids are optional. As with the names, absent gives null and empty gives a
			// zero-length array.
			JSONArray jsonSavedInventoryIds = json.optJSONArray("inventoryIds");
			int[] savedInventoryIds = null;
			if (jsonSavedInventoryIds != null) {
				savedInventoryIds = new int[jsonSavedInventoryIds.length()];
				for (int i = 0; i < savedInventoryIds.length; i++) {
					savedInventoryIds[i] = jsonSavedInventoryIds.getInt(i);
				}
			}

			// The optional token defaults to null.
			String token = JsonUtil.getString(json, "token", null);

			// Arguments by position: names, playerData, replace, inventory ids, token, delegate.
			PlayerApi.updatePlayerData(
				names,
				playerData,
				replace,
				savedInventoryIds,
				token,
				new PlatformDelegate(callback, requestId));
		}
		catch(Exception e) {

			// Any failure above, including one thrown by PlayerApi, is reported under the invalid
			// JSON message.
			ErrorResponder.sendError(
				new PlatformDelegate(callback, requestId),
				"System error: Invalid JSON");
		}

		return requestId;
	}
	/**
	 * プレイヤー検索
	 */
	public static int sakashoPlayerDataSearchForPlayer(int callback, String jsonArguments) {
		// GUIDの管理
		int requestId = 0;
		if(callback > 0) {
			requestId = SakashoSystem.nextRequestId();
		}

		// 引数の解析
		try {
			// Builds the player search query by hand. Exactly one of the three query kinds may be
			// given, and a key is required.
			JSONObject json = new JSONObject(jsonArguments);
			String key = JsonUtil.getString(json, "key", null);
			String equalTo = JsonUtil.getString(json, "equalTo", null);
			// Bounds of the numeric range are boxed, so each bound can be left out on its own.
			Integer from = JsonUtil.getInteger(json, "numberFrom");
			Integer to = JsonUtil.getInteger(json, "numberTo");
			String startsWith = JsonUtil.getString(json, "stringStartsWith", null);
			// Both flags are required booleans, and a missing one fails as invalid JSON.
			boolean onlyFriends = json.getBoolean("onlyFriends");
			// checkAccountBan is the negation of excludeAccountBan, so excludeAccountBan true
			// gives checkAccountBan false, which later adds exclude_account_ban=1.
			boolean checkAccountBan = !json.getBoolean("excludeAccountBan");

			JSONArray jsonNames = json.optJSONArray("names");
			String[] names = null;
			if(jsonNames != null) {
				names = new String[jsonNames.length()];
				for(int i = 0; i < names.length; ++i) {
					names[i] = jsonNames.getString(i);
				}
			}

			// "order" is a bit set tested against the four constants further down.
			int orderBy = json.getInt("order");
			int page = json.getInt("page");
			int ipp = json.getInt("ipp");

			PlatformDelegate delegate = new PlatformDelegate(callback, requestId);

			StringBuilder queryBuilder = new StringBuilder();
			// Paging comes first. page 0 and ipp 50 start the path as
			// "/v2/player_search?page=0&ipp=50".
			queryBuilder.append("/v2/player_search")
				.append("?page=")
				.append(page)
				.append("&ipp=")
				.append(ipp);

			// Counts how many query kinds were supplied. Valid input brings it to exactly 1.
			int queryCount = 0;
			// The equality value is URL-encoded before being appended.
			if (equalTo != null) {
				queryCount++;
				queryBuilder.append("&query=")
					.append(StringUtil.urlEncode(equalTo));
			}
			// A range counts once however many bounds it has. "numberFrom" 10 and "numberTo" 20
			// add "&from=10&to=20" and raise the count by 1.
			if (from != null || to != null) {
				queryCount++;
				if (from != null) {
					queryBuilder.append("&from=")
						.append(from);
				}
				if (to != null) {
					queryBuilder.append("&to=")
						.append(to);
				}
			}
			// The prefix query is the third kind. It is also URL-encoded.
			if (startsWith != null) {
				queryCount++;
				queryBuilder.append("&starts_with=")
					.append(StringUtil.urlEncode(startsWith));
			}

			// クエリが無い場合,２つ以上ある場合はエラー
			if (key == null || queryCount != 1) {
				// For example, equalTo together with numberFrom gives count 2 and lands here, and
				// so does a null key. The text already built is dropped.
				ErrorResponder.sendError(
					delegate,
					ErrorCode.INVALID_ARGUMENT, null);
			}
			else {
				// Optional filters are appended only once the query has been accepted.
				if (onlyFriends) {
					queryBuilder.append("&friend_only=1");
				}
				if (!checkAccountBan) {
					queryBuilder.append("&exclude_account_ban=1");
				}

				// The key is required here and is URL-encoded.
				queryBuilder.append("&key=")
					.append(StringUtil.urlEncode(key));

				// An empty names array adds nothing, the same as an absent one.
				if (names != null && names.length > 0) {
					queryBuilder.append("&namespaces=")
						.append(StringUtil.join(names, ","));
				}

				// Local bit values for "order". Key ordering uses bits 1 and 2, and update-time
				// ordering uses bits 4 and 8.
				final int descendingKey = 1;
				final int ascendingKey = 2;
				final int descendingUpdatedAt = 4;
				final int ascendingUpdatedAt = 8;

				// Descending wins when both key bits are set. An order of 3 gives order_by_key=1
				// only.
				if ((orderBy & descendingKey) != 0) {
					queryBuilder.append("&order_by_key=1");
				}
				else if ((orderBy & ascendingKey) != 0) {
					queryBuilder.append("&order_by_key=2");
				}

				// The update-time bits are tested on their own. An order of 5 adds both
				// order_by_key=1 and order_by_updated_at=1, while 10 adds order_by_key=2 and
				// order_by_updated_at=2.
				if ((orderBy & descendingUpdatedAt) != 0) {
					queryBuilder.append("&order_by_updated_at=1");
				}
				else if ((orderBy & ascendingUpdatedAt) != 0) {
					queryBuilder.append("&order_by_updated_at=2");
				}

				// The completed query is sent as a path with no explicit method code.
				new SakashoRequest()
					.setPath(queryBuilder.toString())
					.send(new CookedResponseDelegate(delegate));

			}
		}
		catch(Exception e) {

			ErrorResponder.sendError(
				new PlatformDelegate(callback, requestId),
				"System error: Invalid JSON");
		}

		return requestId;
	}
	/**
	 * プレイヤーデータ取得
	 */
	public static int sakashoPlayerDataGetPlayerData(int callback, String jsonArguments) {
		// GUIDの管理
		int requestId = 0;
		if(callback > 0) {
			requestId = SakashoSystem.nextRequestId();
		}

		// 引数の解析
		try {
			// Player lookup by ids, names or both. Each array is independently null when absent.
			JSONObject json = new JSONObject(jsonArguments);
			JSONArray jsonPlayerIds = json.optJSONArray("ids");
			int[] playerIds = null;
			if(jsonPlayerIds != null) {
				playerIds = new int[jsonPlayerIds.length()];
				for(int i = 0; i < playerIds.length; ++i) {
					playerIds[i] = jsonPlayerIds.getInt(i);
				}
			}

			JSONArray jsonNames = json.optJSONArray("names");
			String[] names = null;
			if(jsonNames != null) {
				names = new String[jsonNames.length()];
				for(int i = 0; i < names.length; ++i) {
					names[i] = jsonNames.getString(i);
				}
			}
			// Null arrays are passed to PlayerApi.getPlayers unchanged.
			PlayerApi.getPlayers(
				playerIds,
				names,
				new PlatformDelegate(callback, requestId));
		}
		catch(Exception e) {

			ErrorResponder.sendError(
				new PlatformDelegate(callback, requestId),
				"System error: Invalid JSON");
		}

		return requestId;
	}
	/**
	 * プレイヤーデータ削除
	 */
	public static int sakashoPlayerDataDeletePlayerData(int callback, String jsonArguments) {
		// GUIDの管理
		int requestId = 0;
		if(callback > 0) {
			requestId = SakashoSystem.nextRequestId();
		}

		// 引数の解析
		try {
			// Deletes named player data. The names are validated, then joined into the path.
			JSONObject json = new JSONObject(jsonArguments);
			JSONArray jsonNames = json.optJSONArray("names");
			String[] names = null;
			if(jsonNames != null) {
				names = new String[jsonNames.length()];
				for(int i = 0; i < names.length; ++i) {
					names[i] = jsonNames.getString(i);
				}
			}

			PlatformDelegate delegate = new PlatformDelegate(callback, requestId);

			// 引数の妥当性チェック
			try {
				// Runs before the path is built, so a rejected array sends INVALID_ARGUMENT and no
				// request.
				ArgValidator.validate(names);
			}
			catch (IllegalArgumentException e) {
				ErrorResponder.sendError(
					delegate,
					ErrorCode.INVALID_ARGUMENT, null);
				return requestId;
			}

			// 外部 API 呼び出し
			String commaSeparated = StringUtil.join(names, ",");

			// The delete is sent to "/v1/player/" plus the joined names with method code 3.
			new SakashoRequest()
				.setPath("/v1/player/" + commaSeparated)
				.setMethod(3)
				.send(new CookedResponseDelegate(
					delegate));
		}
		catch(Exception e) {

			ErrorResponder.sendError(
				new PlatformDelegate(callback, requestId),
				"System error: Invalid JSON");
		}

		return requestId;
	}
	/**
	 * GLOB検索プレイヤーデータ読込
	 */
	public static int sakashoPlayerDataLoadPlayerDataWithGlob(int callback, String jsonArguments) {
		// GUID の管理
		int requestId = 0;
		if(callback > 0) {
			requestId = SakashoSystem.nextRequestId();
		}

		// 引数の解析
		try {
			// Loads player data matching a query string. ArgValidator checks the query before it
			// goes into the path.
			JSONObject json = new JSONObject(jsonArguments);
			String queryValue = JsonUtil.getString(json, "query", null);

			PlatformDelegate delegate = new PlatformDelegate(callback, requestId);

			// 引数の妥当性チェック
			try {
				// This is the String overload of validate, used on a value that may be null.
				ArgValidator.validate(queryValue);
			}
			catch (IllegalArgumentException e) {
				ErrorResponder.sendError(
					delegate,
					ErrorCode.INVALID_ARGUMENT, null);
				return requestId;
			}

			// 外部 API 呼び出し
			new SakashoRequest()
				.setPath("/v1/player?query=" + queryValue)
				.setMethod(0)
				.send(new CookedResponseDelegate(
					delegate));
		}
		catch(Exception e) {

			ErrorResponder.sendError(
				new PlatformDelegate(callback, requestId),
				"System error: Invalid JSON");
		}

		return requestId;
	}

	/**
	 * 各受取レコード取得
	 */
	public static int sakashoInventoryGetInventoryRecords(int callback, String jsonArguments) {
		// GUIDの管理
		int requestId = 0;
		if(callback > 0) {
			requestId = SakashoSystem.nextRequestId();
		}

		// 引数の解析
		try {
			// Fetches inventory records. A missing "ids" passes null to
			// InventoryApi.getInventoryRecords.
			JSONObject json = new JSONObject(jsonArguments);
			JSONArray jsonInventoryIds = json.optJSONArray("ids");
			int[] inventoryIds = null;
			if(jsonInventoryIds != null) {
				inventoryIds = new int[jsonInventoryIds.length()];
				for(int i = 0; i < inventoryIds.length; ++i) {
					inventoryIds[i] = jsonInventoryIds.getInt(i);
				}
			}
			InventoryApi.getInventoryRecords(
				inventoryIds,
				new PlatformDelegate(callback, requestId));
		}
		catch(Exception e) {

			ErrorResponder.sendError(
				new PlatformDelegate(callback, requestId),
				"System error: Invalid JSON");
		}

		return requestId;
	}
	/**
	 * アイテムを受取状態にする
	 */
	public static int sakashoInventoryReceiveVirtualCurrencyFromInventory(int callback, String jsonArguments) {
		// GUIDの管理
		int requestId = 0;
		if(callback > 0) {
			requestId = SakashoSystem.nextRequestId();
		}

		// 引数の解析
		try {
			// Reads the same "ids" shape as the records call, but calls
			// InventoryApi.receiveVirtualCurrency.
			JSONObject json = new JSONObject(jsonArguments);
			JSONArray jsonInventoryIds = json.optJSONArray("ids");
			int[] inventoryIds = null;
			if(jsonInventoryIds != null) {
				inventoryIds = new int[jsonInventoryIds.length()];
				for(int i = 0; i < inventoryIds.length; ++i) {
					inventoryIds[i] = jsonInventoryIds.getInt(i);
				}
			}
			InventoryApi.receiveVirtualCurrency(
				inventoryIds,
				new PlatformDelegate(callback, requestId));
		}
		catch(Exception e) {

			ErrorResponder.sendError(
				new PlatformDelegate(callback, requestId),
				"System error: Invalid JSON");
		}

		return requestId;
	}
	/**
	 * 受取フラグ確認
	 */
	public static int sakashoInventoryGetInventories(int callback, String jsonArguments) {
		// GUIDの管理
		int requestId = 0;
		if(callback > 0) {
			requestId = SakashoSystem.nextRequestId();
		}

		// 引数の解析
		try {
			// Builds the inventory listing query. The type filter comes from either the "types"
			// array or the single "type" integer.
			JSONObject json = new JSONObject(jsonArguments);
			int page = json.getInt("page");
			int numberPerPage = json.getInt("ipp");
			boolean onlyUnreceived = json.getBoolean("onlyUnreceived");
			// "type" is required even when "types" is supplied, because getInt throws on an absent
			// key.
			int searchType = json.getInt("type");

			JSONArray jsonSearchTypes = json.optJSONArray("types");
			int[] searchTypes = null;
			if (jsonSearchTypes != null) {
				searchTypes = new int[jsonSearchTypes.length()];
				for (int i = 0; i < searchTypes.length; i++) {
					searchTypes[i] = jsonSearchTypes.getInt(i);
				}
			}

			PlatformDelegate delegate = new PlatformDelegate(callback, requestId);

			StringBuilder queryBuilder = new StringBuilder();
			// Paging opens the query, for example "/v1/inventories?page=1&ipp=30".
			queryBuilder.append("/v1/inventories")
				.append("?page=")
				.append(page)
				.append("&ipp=")
				.append(numberPerPage);

			// Query string.
			if (searchTypes != null && searchTypes.length > 0) {
				// When InventoryApi.isAllTypes accepts the array, no type parameter is added at
				// all.
				if (InventoryApi.isAllTypes(searchTypes)) {
					// SKIP: no query string.
				}
				// multi型引数
				else {
					// Otherwise the type codes are joined with "," by BodyCodec.join into a single
					// type parameter.
					String searchTypeParam = BodyCodec.join(searchTypes, ",");
					queryBuilder.append("&type=")
						.append(searchTypeParam);
				}
			}
			else if (searchType >= 0) {
				// Reached only when "types" is absent or empty. A type of 2 adds "&type=2", and a
				// negative type adds no filter.
				queryBuilder.append("&type=").append(searchType);
			}

			// Only false changes the query. A true value appends nothing.
			if (!onlyUnreceived) {
				// TODO: true 以外の値でも本当に良いのか
				queryBuilder.append("&only_unreceived=false");
			}

			// The listing is sent without an explicit method code.
			new SakashoRequest()
				.setPath(queryBuilder.toString())
				.send(new CookedResponseDelegate(delegate));
		}
		catch(Exception e) {

			ErrorResponder.sendError(
				new PlatformDelegate(callback, requestId),
				"System error: Invalid JSON");
		}

		return requestId;
	}

	/**
	 * アセットリストの取得
	 */
	public static int sakashoAssetGetAssetList(int callback, String jsonArguments) {
		// GUIDの管理
		int requestId = 0;
		if(callback > 0) {
			requestId = SakashoSystem.nextRequestId();
		}

		// 引数の解析
		try {
			// The list name may be null and is passed to AssetApi.getAssetList.
			JSONObject json = new JSONObject(jsonArguments);
			String listName = JsonUtil.getString(json, "name", null);
			AssetApi.getAssetList(
				listName,
				new PlatformDelegate(callback, requestId));
		}
		catch(Exception e) {

			ErrorResponder.sendError(
				new PlatformDelegate(callback, requestId),
				"System error: Invalid JSON");
		}

		return requestId;
	}
	/**
	 * アセットリストの差分のみ取得
	 */
	public static int sakashoAssetGetAssetListDifference(int callback, String jsonArguments) {
		// GUIDの管理
		int requestId = 0;
		if(callback > 0) {
			requestId = SakashoSystem.nextRequestId();
		}

		// 引数の解析
		try {
			JSONObject json = new JSONObject(jsonArguments);
			String listName = JsonUtil.getString(json, "name", null);
			// currentAssetList is kept as a JSON string and handed to the difference delegate.
			String currentAssetListJson = JsonUtil.getString(json, "currentAssetList", null);

			PlatformDelegate delegate = new PlatformDelegate(callback, requestId);
			// The same getAssetList call is used as for the full list. Only the delegate differs:
			// AssetListDifferenceDelegate wraps the PlatformDelegate together with the current
			// list.
			AssetApi.getAssetList(
				listName,
				new AssetApi.AssetListDifferenceDelegate(currentAssetListJson, delegate));
		}
		catch(Exception e) {

			ErrorResponder.sendError(
				new PlatformDelegate(callback, requestId),
				"System error: Invalid JSON");
		}

		return requestId;
	}
	/**
	 * アセットのベースURLの取得
	 */
	public static int sakashoAssetGetBaseUrl(int callback, String jsonArguments) {
		// GUIDの管理
		int requestId = 0;
		if(callback > 0) {
			requestId = SakashoSystem.nextRequestId();
		}

		// No JSON is read. The delegate is created outside any try block.
		PlatformDelegate delegate = new PlatformDelegate(callback, requestId);

		SakashoRequest request = new SakashoRequest();
		StringBuilder sb = new StringBuilder();
		// The four appends produce "/v2/assets/url/base".
		sb.append("/v2");
		sb.append("/assets");
		sb.append("/url");
		sb.append("/base");
		request
			.setPath(sb.toString())
			.send(new CookedResponseDelegate(delegate));

		return requestId;
	}

	/**
	 * ログインボーナス一覧取得
	 */
	public static int sakashoLoginBonusGetLoginBonuses(int callback, String jsonArguments) {
		// GUIDの管理
		int requestId = 0;
		if(callback > 0) {
			requestId = SakashoSystem.nextRequestId();
		}

		// 引数の解析
		try {
			JSONObject json = new JSONObject(jsonArguments);
			// Both paging values are required. page 1 and ipp 10 give
			// "/v1/login_bonuses?page=1&ipp=10".
			int page = json.getInt("page");
			int numberPerPage = json.getInt("ipp");

			PlatformDelegate delegate = new PlatformDelegate(callback, requestId);
			new SakashoRequest()
				.setPath("/v1" + "/login_bonuses" + "?page=" + page + "&ipp=" + numberPerPage)
				.send(new CookedResponseDelegate(delegate));
		}
		catch(Exception e) {

			ErrorResponder.sendError(
				new PlatformDelegate(callback, requestId),
				"System error: Invalid JSON");
		}

		return requestId;
	}
	/**
	 * ログインボーナス加算
	 */
	public static int sakashoLoginBonusIncrementLoginCount(int callback, String jsonArguments) {
		// GUIDの管理
		int requestId = 0;
		if(callback > 0) {
			requestId = SakashoSystem.nextRequestId();
		}

		// No arguments are read. The increment is sent with method code 1 and no body.
		PlatformDelegate delegate = new PlatformDelegate(callback, requestId);
		new SakashoRequest()
			.setPath("/v1/login_bonuses")
			.setMethod(1)
			.send(new CookedResponseDelegate(delegate));

		return requestId;
	}
	/**
	 * ログインボーナスの状態取得
	 */
	public static int sakashoLoginBonusGetLoginBonusStatuses(int callback, String jsonArguments) {
		// GUIDの管理
		int requestId = 0;
		if(callback > 0) {
			requestId = SakashoSystem.nextRequestId();
		}

		// 引数の解析
		try {
			JSONObject json = new JSONObject(jsonArguments);
			JSONArray jsonBonusIds = json.optJSONArray("ids");
			// Bonus ids are optional ints passed to LoginBonusApi.getLoginBonusStatuses.
			int[] bonusIds = null;
			if(jsonBonusIds != null) {
				bonusIds = new int[jsonBonusIds.length()];
				for(int i = 0; i < bonusIds.length; ++i) {
					bonusIds[i] = jsonBonusIds.getInt(i);
				}
			}
			PlatformDelegate delegate = new PlatformDelegate(callback, requestId);
			LoginBonusApi.getLoginBonusStatuses(
				bonusIds,
				delegate);
		}
		catch(Exception e) {

			ErrorResponder.sendError(
				new PlatformDelegate(callback, requestId),
				"System error: Invalid JSON");
		}

		return requestId;
	}
	/**
	 * 複数のログインボーナス加算
	 */
	public static int sakashoLoginBonusIncrementLoginCountIntArray(int callback, String jsonArguments) {
		// GUIDの管理
		int requestId = 0;
		if(callback > 0) {
			requestId = SakashoSystem.nextRequestId();
		}

		// 引数の解析
		try {
			JSONObject json = new JSONObject(jsonArguments);
			JSONArray jsonBonusIds = json.optJSONArray("ids");
			int[] bonusIds = null;
			if(jsonBonusIds != null) {
				bonusIds = new int[jsonBonusIds.length()];
				for(int i = 0; i < bonusIds.length; ++i) {
					bonusIds[i] = jsonBonusIds.getInt(i);
				}
			}
			PlatformDelegate delegate = new PlatformDelegate(callback, requestId);
			// This variant increments several bonuses through LoginBonusApi.incrementLoginCounts
			// instead of building a path itself.
			LoginBonusApi.incrementLoginCounts(bonusIds, delegate);
		}
		catch(Exception e) {

			ErrorResponder.sendError(
				new PlatformDelegate(callback, requestId),
				"System error: Invalid JSON");
		}

		return requestId;
	}
	/**
	 * ログインボーナス報酬一覧取得
	 */
	public static int sakashoLoginBonusGetLoginBonusRecord(int callback, String jsonArguments) {
		// GUIDの管理
		int requestId = 0;
		if(callback > 0) {
			requestId = SakashoSystem.nextRequestId();
		}

		// 引数の解析
		try {
			JSONObject json = new JSONObject(jsonArguments);
			// Four required values. "allPrizes" decides whether start=head is added.
			int loginBonusId = json.getInt("id");
			boolean head = json.getBoolean("allPrizes");
			int page = json.getInt("page");
			int numberPerPage = json.getInt("ipp");

			PlatformDelegate delegate = new PlatformDelegate(callback, requestId);
			StringBuilder sb = new StringBuilder();
			// id 3, page 1 and ipp 10 give "/v1/login_bonuses/3?page=1&ipp=10".
			sb.append("/v1").append("/login_bonuses")
				.append('/').append(loginBonusId)
				.append("?")
				.append("page=").append(page)
				.append("&")
				.append("ipp=").append(numberPerPage);
			// When "allPrizes" is true, "&start=head" follows the paging parameters.
			if(head) {
				sb.append("&start=").append("head");
			}
			new SakashoRequest()
				.setPath(sb.toString())
				.send(new CookedResponseDelegate(delegate));
		}
		catch(Exception e) {

			ErrorResponder.sendError(
				new PlatformDelegate(callback, requestId),
				"System error: Invalid JSON");
		}

		return requestId;
	}

	/**
	 * 自身の友達の一覧を取得
	 */
	public static int sakashoFriendGetFriends(int callback, String jsonArguments) {
		// GUIDの管理
		int requestId = 0;
		if(callback > 0) {
			requestId = SakashoSystem.nextRequestId();
		}

		// 引数の解析
		try {
			JSONObject json = new JSONObject(jsonArguments);
			// Friend list paging, for example "/v1/friends?page=2&ipp=20".
			int page = json.getInt("page");
			int numberPerPage = json.getInt("ipp");
			PlatformDelegate delegate = new PlatformDelegate(callback, requestId);
			new SakashoRequest()
				.setPath("/v1" + "/friends" + "?page=" + page + "&ipp=" + numberPerPage)
				.send(new CookedResponseDelegate(delegate));
		}
		catch(Exception e) {

			ErrorResponder.sendError(
				new PlatformDelegate(callback, requestId),
				"System error: Invalid JSON");
		}

		return requestId;
	}

	/**
	 * フレンドリクエストを送る
	 */
	public static int sakashoFriendSendFriendRequest(int callback, String jsonArguments) {
		// GUIDの管理
		int requestId = 0;
		if(callback > 0) {
			requestId = SakashoSystem.nextRequestId();
		}

		// 引数の解析
		try {
			JSONObject json = new JSONObject(jsonArguments);
			// The target player id is required. "autoAcception" adds a query flag when true.
			int playerId = json.getInt("id");
			boolean autoAcception = json.getBoolean("autoAcception");
			PlatformDelegate delegate = new PlatformDelegate(callback, requestId);
			StringBuilder sb = new StringBuilder();
			sb.append("/v1").append("/friend_requests");
			sb.append("/" + playerId);
			// For id 42 with the flag set, the path becomes
			// "/v1/friend_requests/42?auto_acception=true".
			if(autoAcception) {
				sb.append("?auto_acception=true");
			}
			// A friend request is sent with method code 1 and no body.
			new SakashoRequest()
				.setPath(sb.toString())
				.setMethod(1)
				.send(new CookedResponseDelegate(delegate));
		}
		catch(Exception e) {

			ErrorResponder.sendError(
				new PlatformDelegate(callback, requestId),
				"System error: Invalid JSON");
		}

		return requestId;
	}
	/**
	 * 自身へのフレンドリクエスト受信一覧を取得
	 */
	public static int sakashoFriendGetReceivedRequests(int callback, String jsonArguments) {
		// GUIDの管理
		int requestId = 0;
		if(callback > 0) {
			requestId = SakashoSystem.nextRequestId();
		}

		// 引数の解析
		try {
			JSONObject json = new JSONObject(jsonArguments);
			// Received requests use the same paging shape under "/received_request".
			int page = json.getInt("page");
			int numberPerPage = json.getInt("ipp");
			PlatformDelegate delegate = new PlatformDelegate(callback, requestId);
			new SakashoRequest()
				.setPath("/v1" + "/friend_requests" + "/received_request" + "?page=" + page + "&ipp=" + numberPerPage)
				.send(new CookedResponseDelegate(delegate));
		}
		catch(Exception e) {

			ErrorResponder.sendError(
				new PlatformDelegate(callback, requestId),
				"System error: Invalid JSON");
		}

		return requestId;
	}

	/**
	 * 自身の送信済みフレンドリクエスト一覧を取得
	 */
	public static int sakashoFriendGetSentRequests(int callback, String jsonArguments) {
		// GUIDの管理
		int requestId = 0;
		if(callback > 0) {
			requestId = SakashoSystem.nextRequestId();
		}

		// 引数の解析
		try {
			JSONObject json = new JSONObject(jsonArguments);
			// Sent requests use the same paging shape under "/sent_request".
			int page = json.getInt("page");
			int numberPerPage = json.getInt("ipp");
			PlatformDelegate delegate = new PlatformDelegate(callback, requestId);
			new SakashoRequest()
				.setPath("/v1" + "/friend_requests" + "/sent_request" + "?page=" + page + "&ipp=" + numberPerPage)
				.send(new CookedResponseDelegate(delegate));
		}
		catch(Exception e) {

			ErrorResponder.sendError(
				new PlatformDelegate(callback, requestId),
				"System error: Invalid JSON");
		}

		return requestId;
	}

	/**
	 * 自身に向けられたフレンドリクエストを承認
	 */
	public static int sakashoFriendAcceptFriendRequest(int callback, String jsonArguments) {
		// GUIDの管理
		int requestId = 0;
		if(callback > 0) {
			requestId = SakashoSystem.nextRequestId();
		}

		// 引数の解析
		try {
			JSONObject json = new JSONObject(jsonArguments);
			// Acceptance posts nothing. Id 42 gives "/v1/friend_requests/42/acception" with method
			// code 2.
			int playerId = json.getInt("id");
			PlatformDelegate delegate = new PlatformDelegate(callback, requestId);
			StringBuilder sb = new StringBuilder();
			sb.append("/v1").append("/friend_requests");
			sb.append("/" + playerId);
			sb.append("/acception");
			new SakashoRequest()
				.setPath(sb.toString())
				.setMethod(2)
				.send(new CookedResponseDelegate(delegate));
		}
		catch(Exception e) {

			ErrorResponder.sendError(
				new PlatformDelegate(callback, requestId),
				"System error: Invalid JSON");
		}

		return requestId;
	}

    /**
     * Refusal for a single request. Id 42 gives "/v1/friend_requests/42/refusal" with method code
     * 2.
     */
    public static int sakashoFriendRefuseFriendRequest(int callbackId, String jsonString) {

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
                    .send(new CookedResponseDelegate(delegate));

        } catch (Exception e) {
            // The catch rebuilds a delegate with the same two ids, because the one in the try may
            // not exist yet.
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }

        return requestId;
    }

    /**
     * Blocking uses the same path shape ending in "/block" and the same method code 2.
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
                    .send(new CookedResponseDelegate(delegate));

        } catch (Exception e) {
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }

        return requestId;
    }

    /**
     * Unblocking differs from blocking only in the final "/unblock" segment.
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
                    .send(new CookedResponseDelegate(delegate));

        } catch (Exception e) {
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }

        return requestId;
    }

    /**
     * Deletes a request by id with method code 3, for example "/v1/friend_requests/42".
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
                    .send(new CookedResponseDelegate(delegate));

        } catch (Exception e) {
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }

        return requestId;
    }

    /**
     * Removes a friend with method code 3 at "/v1/friends/" plus the id.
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
                    .send(new CookedResponseDelegate(delegate));

        } catch (Exception e) {
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }

        return requestId;
    }

    /**
     * Sends the new friend limit as a JSON body to "/v1/friends/limit" with method code 2.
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
            try {
                // The limit goes into the body under "friend_limit", for example
                // {"friend_limit":50}.
                body.put("friend_limit", friendLimit);
            } catch (JSONException e) {
                // A JSONException here reports its own message text instead of the fixed invalid
                // JSON message.
                ErrorResponder.sendError(delegate, e.getMessage());
                return requestId;
            }

            new SakashoRequest()
                    .setPath(path.toString())
                    .setMethod(2)
                    .setBody(new CookedRequestBody(body.toString()))
                    .send(new CookedResponseDelegate(delegate));

        } catch (Exception e) {
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }

        return requestId;
    }

    /**
     * Reads no JSON and has no try block. It sends the limit query to "/v1/friends/limit".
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

        new SakashoRequest()
                .setPath(path.toString())
                .send(new CookedResponseDelegate(delegate));

        return requestId;
    }

    public static int sakashoFriendGetBlockedRequests(int callbackId, String jsonString) {

        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            // Blocked requests are paged: page 1 and ipp 10 give
            // "/v1/friend_requests/blocked_request?page=1&ipp=10".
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
                    .send(new CookedResponseDelegate(delegate));

        } catch (Exception e) {
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }

        return requestId;
    }

    public static int sakashoFriendSetFriendsFavoriteValue(int callbackId, String jsonString) {

        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            // Reads the key "playerIds". The refusal method below reads "player_ids".
            JSONArray playerIdsJSONArray = json.optJSONArray("playerIds");
            int[] playerIds = null;
            if (playerIdsJSONArray != null) {
                playerIds = new int[playerIdsJSONArray.length()];
                for (int i = 0; i < playerIds.length; i++) {
                    playerIds[i] = playerIdsJSONArray.getInt(i);
                }
            }
            // The favorite value is a required integer and goes into the body unchanged.
            int favorite = json.getInt("favorite");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

            // A missing list becomes an empty array, so validate always receives a non-null
            // array in this method.
            if (playerIds == null) {
                playerIds = new int[0];
            }

            StringBuilder path = new StringBuilder();
            try {
                // Validation runs before the path is built, so rejected ids never reach the URL.
                ArgValidator.validate(playerIds);
            } catch (IllegalArgumentException e) {
                ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }

            path.append("/v1/friends");
            // Ids joined by BodyCodec.join, for example "/v1/friends/" plus the joined ids plus
            // "/favorite".
            path.append("/"); path.append(BodyCodec.join(playerIds, ","));
            path.append("/favorite");

            JSONObject body = new JSONObject();
            try {
                // The body holds only "favorite", and the request uses method code 2.
                body.put("favorite", favorite);
            } catch (JSONException e) {
                ErrorResponder.sendError(delegate, e.getMessage());
                return requestId;
            }

            new SakashoRequest()
                    .setPath(path.toString())
                    .setMethod(2)
                    .setBody(new CookedRequestBody(body.toString()))
                    .send(new CookedResponseDelegate(delegate));

        } catch (Exception e) {
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }

        return requestId;
    }
    public static int sakashoFriendRefuseFriendsRequest(int callbackId, String jsonString) {

        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            // This refusal takes several ids under the snake-case key "player_ids".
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
                // validate can receive null here.
                ArgValidator.validate(playerIds);
            } catch (IllegalArgumentException e) {
                ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }

            path.append("/v1/friend_requests");
            // The joined ids form one segment before "/refusal", and the request is sent with
            // method code 2 and no body.
            path.append("/"); path.append(BodyCodec.join(playerIds, ","));
            path.append("/refusal");

            new SakashoRequest()
                    .setPath(path.toString())
                    .setMethod(2)
                    .send(new CookedResponseDelegate(delegate));

        } catch (Exception e) {
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }

        return requestId;
    }

    /**
     * Sets the friend limit and saves player data in one request.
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
            String playerData = JsonUtil.getString(json, "playerData", null);
            // "replace" later chooses the method code: 2 when true, 4 when false.
            boolean replace = json.getBoolean("replace");
            int limit = json.getInt("limit");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

            try {
                ArgValidator.validate(names);
            } catch (IllegalArgumentException e) {
                ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }

            StringBuilder path = new StringBuilder();
            path.append("/v1/player");
            // Validated names are joined with "," into the path segment after "/v1/player/".
            path.append("/"); path.append(StringUtil.join(names, ","));
            path.append("/friends");
            path.append("/limit");
            path.append("?");
            // The dont_delete=true flag is fixed and appended to every request from this method.
            path.append("dont_delete=true");

            JSONObject playerDataJson;
            try {
                // The saved data is parsed so that it is nested as an object in the body, not as a
                // string.
                playerDataJson = new JSONObject(playerData);
            } catch (JSONException e) {
                // A parse failure here reports ErrorCode.INVALID_JSON rather than the text message
                // used by the outer catch.
                ErrorResponder.sendError(delegate, ErrorCode.INVALID_JSON, null);
                return requestId;
            }
            JSONObject body = new JSONObject();
            try {
                // The body pairs the limit with the parsed data, for example
                // {"friend_limit":50,"player_saved_data":{...}}.
                body.put("friend_limit", limit);
                body.put("player_saved_data", playerDataJson);
            } catch (JSONException e) {
                ErrorResponder.sendError(delegate, e.getMessage());
                return requestId;
            }

            // The method code depends on replace, as described above, and the body goes in a
            // CookedRequestBody.
            new SakashoRequest()
                    .setPath(path.toString())
                    .setMethod(replace ? 2 : 4)
                    .setBody(new CookedRequestBody(body.toString()))
                    .send(new CookedResponseDelegate(delegate));

        } catch (Exception e) {
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }

        return requestId;
    }


    public static int sakashoInviteCodeGetInviteCode(int callbackId, String jsonString) {

        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        // No arguments are read. The invite code is fetched from "/v1/invite_code".
        PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

        StringBuilder path = new StringBuilder();
        path.append("/v1/invite_code");

        new SakashoRequest()
                .setPath(path.toString())
                .send(new CookedResponseDelegate(delegate));

        return requestId;
    }

    public static int sakashoInviteCodeUseInviteCode(int callbackId, String jsonString) {

        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            // The invite code may be null. put then drops the key, leaving an empty body.
            String inviteCode = JsonUtil.getString(json, "inviteCode", null);

            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

            JSONObject body = new JSONObject();
            try {
                body.put("invite_code", inviteCode);
            } catch (JSONException e) {
                // A JSON build failure uses the short "System error" message.
                ErrorResponder.sendError(delegate, "System error");
                return requestId;
            }

            StringBuilder path = new StringBuilder();
            path.append("/v1/invite_code");

            // Redemption uses the same path as the fetch, but with method code 2 and a body.
            new SakashoRequest()
                    .setPath(path.toString())
                    .setMethod(2)
                    .setBody(new CookedRequestBody(body.toString()))
                    .send(new CookedResponseDelegate(delegate));

        } catch (Exception e) {
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }

        return requestId;
    }

    public static int sakashoMessageQueueDeleteMessageQueues(int callbackId, String jsonString) {

        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            // Message queue ids are optional ints passed to MessageQueueApi.deleteMessageQueues.
            JSONArray mqidsJSONArray = json.optJSONArray("ids");
            int[] mqids = null;
            if (mqidsJSONArray != null) {
                mqids = new int[mqidsJSONArray.length()];
                for (int i = 0; i < mqids.length; i++) {
                    mqids[i] = mqidsJSONArray.getInt(i);
                }
            }

            MessageQueueApi.deleteMessageQueues(mqids, new PlatformDelegate(callbackId, requestId));

        } catch (Exception e) {
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }

        return requestId;
    }

    public static int sakashoMessageQueueDeleteMessageQueuesAndSave(int callbackId, String jsonString) {

        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            // Reads ids, names, a save-data string and a token. All four are optional.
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
            String playerSaveData = JsonUtil.getString(json, "playerSaveData", null);
            String token = JsonUtil.getString(json, "token", null);

            // Arguments by position: ids, names, save data, token, delegate.
            MessageQueueApi.deleteMessageQueuesAndSave(ids, names, playerSaveData, token,
                    new PlatformDelegate(callbackId, requestId));

        } catch (Exception e) {
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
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
            // label is optional and ipp is required. No page parameter is sent.
            Integer label = JsonUtil.getInteger(json, "label");
            int ipp = json.getInt("ipp");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

            StringBuilder path = new StringBuilder();
            path.append("/v1/message_queues");
            // ipp 20 with label 3 gives "/v1/message_queues?ipp=20&label=3". Without a label it
            // ends after the ipp value.
            path.append("?ipp="); path.append(ipp);
            if (label != null) {
                path.append("&label="); path.append(label);
            }

            new SakashoRequest()
                    .setPath(path.toString())
                    .send(new CookedResponseDelegate(delegate));

        } catch (Exception e) {
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }

        return requestId;
    }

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
            // Message and expiry are optional strings, while "serverDeleteFlag" is a required
            // boolean.
            String message = JsonUtil.getString(json, "message", null);
            Integer label = JsonUtil.getInteger(json, "label");
            String expiredAt = JsonUtil.getString(json, "expiredAt", null);
            boolean serverDeleteFlag = json.getBoolean("serverDeleteFlag");

            // Arguments by position: recipients, message, label, expiry, delete flag, delegate.
            MessageQueueApi.sendMessageQueues(playerIds,
                    message, label, expiredAt, serverDeleteFlag,
                    new PlatformDelegate(callbackId, requestId));

        } catch (Exception e) {
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }

        return requestId;
    }

    public static int sakashoMessageQueueSendMessageQueuesAndSave(int callbackId, String jsonString) {

        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            // Reads the recipient ids from "playerIds", the same key as the plain send.
            JSONArray idsJSONArray = json.optJSONArray("playerIds");
            int[] playerIds = null;
            if (idsJSONArray != null) {
                playerIds = new int[idsJSONArray.length()];
                for (int i = 0; i < playerIds.length; i++) {
                    playerIds[i] = idsJSONArray.getInt(i);
                }
            }
            String message = JsonUtil.getString(json, "message", null);
            Integer label = JsonUtil.getInteger(json, "label");
            String expiredAt = JsonUtil.getString(json, "expiredAt", null);
            boolean serverDeleteFlag = json.getBoolean("serverDeleteFlag");
            JSONArray namesJSONArray = json.optJSONArray("names");
            String[] names = null;
            if (namesJSONArray != null) {
                names = new String[namesJSONArray.length()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = namesJSONArray.getString(i);
                }
            }
            String playerSaveData = JsonUtil.getString(json, "playerSaveData", null);
            String token = JsonUtil.getString(json, "token", null);

            // Adds names, save data and token after the five send arguments.
            MessageQueueApi.sendMessageQueuesAndSave(playerIds,
                    message, label, expiredAt, serverDeleteFlag,
                    names, playerSaveData, token,
                    new PlatformDelegate(callbackId, requestId));

        } catch (Exception e) {
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }

        return requestId;
    }

    /**
     * jsonString is never read. Neither this nor the linkage-status call has a try block, so an
     * exception from FacebookLinkApi reaches the caller.
     */
    public static int sakashoFacebookUnlinkFacebook(int callbackId, String jsonString) {

        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        // The delegate is built with the issued request id and passed directly to
        // FacebookLinkApi.unlinkFacebook.
        FacebookLinkApi.unlinkFacebook(new PlatformDelegate(callbackId, requestId));

        return requestId;
    }

    public static int sakashoFacebookGetFacebookLinkageStatus(int callbackId, String jsonString) {

        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        // Linkage status check with no arguments and no try block, like the unlink call above.
        FacebookLinkApi.checkFacebookLinkage(new PlatformDelegate(callbackId, requestId));

        return requestId;
    }

    public static int sakashoFacebookLinkWithFacebook(int callbackId, String jsonString) {

        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            String accessToken = JsonUtil.getString(json, "accessToken", null);
            // "isOverwritable" is required. The access token may be null.
            boolean isOverwritable = json.getBoolean("isOverwritable");

            // This link call goes to FacebookApi, not FacebookLinkApi.
            FacebookApi.linkWithFacebook(accessToken, isOverwritable, new PlatformDelegate(callbackId, requestId));

        } catch (Exception e) {
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }

        return requestId;
    }

    public static int sakashoRankingGetRankings(int callbackId, String jsonString) {

        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

        // No JSON is read. The whole ranking list is fetched through RankingApi.fetchRankings.
        RankingApi.fetchRankings(delegate);

        return requestId;
    }

    public static int sakashoRankingGetRankingRecord(int callbackId, String jsonString) {

        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            // A single ranking by required id.
            int rankingId = json.getInt("id");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            RankingApi.fetchRanking(rankingId, delegate);

        } catch (Exception e) {
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }

        return requestId;
    }

    public static int sakashoRankingGetRanksAroundSelf(int callbackId, String jsonString) {

        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            int id = json.getInt("id");
            // Four required integers: id, type, and the "from" and "to" offsets around the
            // player's own rank.
            int type = json.getInt("type");
            int fromOffset = json.getInt("from");
            int toOffset = json.getInt("to");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            // Offsets are passed through unchanged, with no check that from is at most to.
            RankingApi.fetchRankAround(id, type, fromOffset, toOffset, delegate);

        } catch (Exception e) {
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }

        return requestId;
    }

    public static int sakashoRankingGetTopRanks(int callbackId, String jsonString) {

        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            int rankingId = json.getInt("id");
            // Top ranks take id, type and paging, in that order.
            int type = json.getInt("type");
            int page = json.getInt("page");
            int ipp = json.getInt("ipp");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            RankingApi.fetchRankTop(rankingId, type, page, ipp, delegate);

        } catch (Exception e) {
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }

        return requestId;
    }


    public static int sakashoSupportSiteGetQuestionnaireDetailURL(final int id, final String jsonArgument) {
        // Same request id rule in a final local, keyed on the first parameter here named id.
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            // The questionnaire key may be null and goes to SupportSiteApi.getQuestionnaireDetail.
            final String uniqueKey = JsonUtil.getString(json, "uniqueKey", null);
            SupportSiteApi.getQuestionnaireDetail(uniqueKey, new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            // The catch covers every Exception raised inside the try, not only JSON parse errors.
            // An exception thrown synchronously by the downstream call (here SupportSiteApi) is
            // also reported with the message "System error: Invalid JSON". The failure goes to a
            // delegate built from the same id and requestId as the success path, so the caller
            // receives it through the same channel.
            ErrorResponder.sendError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoSupportSiteGetInformationDetailURL(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            // Reads the key named "keyName" for the information detail URL.
            final String keyName = JsonUtil.getString(json, "keyName", null);
            SupportSiteApi.getInformationDetail(keyName, new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoSupportSiteGetInformationTopURL(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        // No arguments are read, and no try block surrounds the call.
        SupportSiteApi.getInformationTop(new PlatformDelegate(id, requestId));
        return requestId;
    }

    public static int sakashoSupportSiteGetHierarchicalCategoryOpinionURL(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        // The hierarchical opinion URL request takes only the delegate.
        SupportSiteApi.getHierarchicalCategoryOpinion(new PlatformDelegate(id, requestId));
        return requestId;
    }

    public static int sakashoOpinionGetOpinionCategories(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        // The opinion category list takes no arguments.
        Opinion.getCategories(new PlatformDelegate(id, requestId));
        return requestId;
    }

    public static int sakashoOpinionPostOpinion(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            // The category id is boxed, so an absent "categoryId" reaches Opinion.postOpinion as
            // null.
            final Integer categoryId = JsonUtil.getInteger(json, "categoryId");
            final String message = JsonUtil.getString(json, "message", null);
            Opinion.postOpinion(categoryId, message, new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(id, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoBbsGetThreadCommentRecord(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            // A single comment is addressed by thread id and comment index, both required.
            final int threadId = json.getInt("threadId");
            final int commentIndex = json.getInt("commentIndex");
            Bbs.getThreadCommentRecord(threadId, commentIndex, new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoBbsGetThreadComments(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            // Six required values. writerId and sortOrder are plain ints, so no filter can be
            // omitted.
            final int threadId = json.getInt("threadId");
            final int writerId = json.getInt("writerId");
            final boolean excludeDeleted = json.getBoolean("excludeDeleted");
            final int sortOrder = json.getInt("sortOrder");
            final int page = json.getInt("page");
            final int ipp = json.getInt("ipp");
            // Argument order: thread, writer, exclude-deleted flag, sort order, page, ipp,
            // delegate.
            Bbs.getThreadComments(threadId, writerId, excludeDeleted, sortOrder, page, ipp,
                    new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoBbsGetThreadCommentMarks(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            final int threadId = json.getInt("threadId");
            final int commentIndex = json.getInt("commentIndex");
            // Lists the marks of one mark type on a comment, paged.
            final int markType = json.getInt("markType");
            final int page = json.getInt("page");
            final int ipp = json.getInt("ipp");
            Bbs.markThreadCommentList(threadId, commentIndex, markType, page, ipp, new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoBbsGetThreads(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            // Every numeric and boolean option is required. Only "threadGroup" may be absent.
            final int op = json.getInt("op");
            final int threadOwnerId = json.getInt("threadOwnerId");
            final String threadGroupString = JsonUtil.getString(json, "threadGroup", null);
            final boolean excludeBlockedThreads = json.getBoolean("excludeBlockedThreads");
            final int sortKey = json.getInt("sortKey");
            final int sortOrder = json.getInt("sortOrder");
            final int page = json.getInt("page");
            final int ipp = json.getInt("ipp");
            // Eight values plus the delegate are passed by position to Bbs.getThreads.
            Bbs.getThreads(op, threadOwnerId, threadGroupString, excludeBlockedThreads, sortKey,
                    sortOrder, page, ipp, new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoBbsCreateThread(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            // The four strings are optional, while the five integers after them are required.
            final String title = JsonUtil.getString(json, "title", null);
            final String detail = JsonUtil.getString(json, "detail", null);
            final String threadGroupString = JsonUtil.getString(json, "threadGroup", null);
            final String extra = JsonUtil.getString(json, "extra", null);
            final int minCommentBytes = json.getInt("minCommentBytes");
            final int maxCommentBytes = json.getInt("maxCommentBytes");
            final int maxComments = json.getInt("maxComments");
            final int expireDays = json.getInt("expireDays");
            final int threadScore = json.getInt("threadScore");
            int[] canReadPlayerIds = null;
            final JSONArray canReadPlayerIdsArray = json.optJSONArray("readPlayerIds");
            // Read, write and update permissions each come from their own optional int array.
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
            // "applyOwnerBlacklist" is read last, so its absence is found only after all three
            // arrays have been parsed.
            final int applyOwnerBlacklist = json.getInt("applyOwnerBlacklist");
            // Thirteen values go by position. Swapping the three int arrays would still compile.
            Bbs.createThread(title, detail, threadGroupString, extra, minCommentBytes, maxCommentBytes,
                    maxComments, expireDays, threadScore, canReadPlayerIds, canWritePlayerIds,
                    canUpdatePlayerIds, applyOwnerBlacklist, new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoBbsCreateThreadComment(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            final int threadId = json.getInt("threadId");
            // Content, nickname and extra are optional, while the reply target and "sage" are
            // required.
            final String content = JsonUtil.getString(json, "content", null);
            final String nickname = JsonUtil.getString(json, "nickname", null);
            final String extra = JsonUtil.getString(json, "extra", null);
            final int replyTo = json.getInt("replyTo");
            final boolean sage = json.getBoolean("sage");
            Bbs.createThreadComment(threadId, content, nickname, extra, replyTo, sage,
                    new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoBbsUpdateThread(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            // Reads the same fields as thread creation, plus the thread id, which is passed first.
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
            // The argument order is the creation order with threadId in front.
            Bbs.updateThread(threadId, title, detail, threadGroupString, extra, minCommentBytes,
                    maxCommentBytes, maxComments, expireDays, threadScore, canReadPlayerIds,
                    canWritePlayerIds, canUpdatePlayerIds, applyOwnerBlacklist,
                    new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoBbsUpdateThreadComment(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            // A comment update is addressed by thread id and comment index, then takes the same
            // fields as comment creation.
            final int threadId = json.getInt("threadId");
            final int commentIndex = json.getInt("commentIndex");
            final String content = JsonUtil.getString(json, "content", null);
            final String nickname = JsonUtil.getString(json, "nickname", null);
            final String extra = JsonUtil.getString(json, "extra", null);
            final int replyTo = json.getInt("replyTo");
            final boolean sage = json.getBoolean("sage");
            Bbs.updateThreadComment(threadId, commentIndex, content, nickname, extra, replyTo, sage,
                    new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoBbsMarkThreadComment(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            final int threadId = json.getInt("threadId");
            final int commentIndex = json.getInt("commentIndex");
            // Marking and unmarking read the same three integers and differ only in the Bbs method
            // called.
            final int markType = json.getInt("markType");
            Bbs.markThreadComment(threadId, commentIndex, markType, new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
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
            // Unmark counterpart of the mark call above.
            Bbs.unmarkThreadComment(threadId, commentIndex, markType, new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoBbsDeleteThread(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            // A thread is deleted by its required id alone.
            final int threadId = json.getInt("threadId");
            Bbs.deleteThread(threadId, new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoBbsDeleteThreadComment(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            // A comment is deleted by thread id and comment index.
            final int threadId = json.getInt("threadId");
            final int commentIndex = json.getInt("commentIndex");
            Bbs.deleteThreadComment(threadId, commentIndex, new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoGameServerLinkageGetLinkagePlayerToken(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        // The player token is fetched with no arguments and no try block.
        PlayerTokenApi.getPlayerToken(new PlatformDelegate(id, requestId));
        return requestId;
    }

    public static int sakashoNormalLotProductGetNormalLotItems(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            final int productId = json.getInt("productId");
            final int quantity = json.getInt("quantity");
            // The product id and quantity are required, and are passed to
            // NormalLotApi.requestNormalLotItem.
            NormalLotApi.requestNormalLotItem(productId, quantity, new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoPlayerCounterGetPlayerCounterMasters(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            // The label is optional and boxed, while paging is required.
            final Integer labelId = JsonUtil.getInteger(json, "label");
            final int page = json.getInt("page");
            final int ipp = json.getInt("ipp");

            PlayerCounterApi.listMasterCounters(labelId, page, ipp, new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoPlayerCounterGetPlayerCounters(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            // The master name may be null, and the player id array may be null.
            final String playerCounterMasterName = JsonUtil.getString(json, "playerCounterMasterName", null);
            int[] targetPlayerIds = null;
            final JSONArray playerIds = json.optJSONArray("playerIds");
            if (playerIds != null) {
                targetPlayerIds = new int[playerIds.length()];
                for (int index = 0; index < targetPlayerIds.length; index++) {
                    targetPlayerIds[index] = playerIds.getInt(index);
                }
            }

            PlayerCounterApi.getMasterCountersForPlayers(playerCounterMasterName, targetPlayerIds, new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoPlayerCounterUpdatePlayerCounter(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            final String playerCounterMasterName = JsonUtil.getString(json, "playerCounterMasterName", null);
            // targetPlayerId holds the single int read from "playerId", not an
            // array. countDelta is also required, and both are checked before any update is sent.
            final int targetPlayerId = json.getInt("playerId");
            // countDelta is passed to updateMasterCount unchanged, negative values included.
            final int countDelta = json.getInt("countDelta");

            PlayerCounterApi.updateMasterCount(playerCounterMasterName, targetPlayerId, countDelta,
                    new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    public static int sakashoPlayerCounterGetPlayersCounters(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            PlayerCounterTarget[] targets = null;
            final JSONArray criteriaArray = json.optJSONArray("criteria");
            if (criteriaArray != null) {
                targets = new PlayerCounterTarget[criteriaArray.length()];
                for (int index=0; index<targets.length; index++) {
                    final PlayerCounterTarget target = new PlayerCounterTarget();
                    // Each criterion object fills its own PlayerCounterTarget through
                    // readFromJson, and any exception there fails the whole call.
                    target.readFromJson(criteriaArray.getJSONObject(index));
                    targets[index] = target;
                }
            }
            PlayerCounterApi.multiGetCounters(targets, new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoPlayerCounterUpdatePlayerCounters(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            PlayerCounterInfo[] playerCounterInfo = null;
            final JSONArray array = json.optJSONArray("playerCounterInfo");
            if (array != null) {
                playerCounterInfo = new PlayerCounterInfo[array.length()];
                for (int index=0; index<playerCounterInfo.length; index++) {
                    final PlayerCounterInfo updateInfo = new PlayerCounterInfo();
                    final JSONObject updateJson = array.getJSONObject(index);
                    // Each element needs integer "playerId" and "countDelta". The master name is
                    // optional.
                    updateInfo.playerId = updateJson.getInt("playerId");
                    updateInfo.masterName = JsonUtil.getString(updateJson, "playerCounterMasterName", null);
                    updateInfo.countDelta = updateJson.getInt("countDelta");
                    playerCounterInfo[index] = updateInfo;
                }
            }
            // A missing "playerCounterInfo" array passes null to multiUpdateCounters.
            PlayerCounterApi.multiUpdateCounters(playerCounterInfo, new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoMasterGroupGetMasterGroups(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        // Master groups are listed with no arguments.
        MasterGroup.getMasterGroups(new PlatformDelegate(id, requestId));
        return requestId;
    }

    public static int sakashoMasterGroupGetMasterGroupRecords(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            String[] masterGroupNames = null;
            // Group names are optional. Null means no name list.
            final JSONArray masterGroupNameArray = json.optJSONArray("masterGroupNames");
            if (masterGroupNameArray != null) {
                masterGroupNames = new String[masterGroupNameArray.length()];
                for (int index=0; index<masterGroupNames.length; index++) {
                    masterGroupNames[index] = masterGroupNameArray.getString(index);
                }
            }
            MasterGroup.getMasterGroupRecords(masterGroupNames, new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoPlayerBlacklistGetBlacklist(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            final int page = json.getInt("page");
            final int ipp = json.getInt("ipp");
            // The blacklist is paged by required "page" and "ipp".
            BlacklistApi.getBlacklistPage(page, ipp, new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoPlayerBlacklistIsBlacklisted(final int id, final String jsonArgument) {
        final int requestId = (id > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            final JSONObject json = new JSONObject(jsonArgument);
            final int playerId = json.getInt("playerId");
            // Checks one player id against the blacklist.
            BlacklistApi.checkBlacklisted(playerId, new PlatformDelegate(id, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(id, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /////////////////////////////
    // Blacklist ////////////////
    /////////////////////////////

    public static int sakashoPlayerBlacklistIsOnBlacklistOf(final int callbackId, final String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(json);
            // This entry point calls BlacklistApi.getBlacklistEntry with the required "playerId"
            // read inline.
            BlacklistApi.getBlacklistEntry(args.getInt("playerId"), new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoPlayerBlacklistAddToBlacklist(final int callbackId, final String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            // The object is parsed and the array read in one expression. A parse error still
            // reaches the catch.
            JSONArray array = new JSONObject(json).optJSONArray("playerIds");
            int[] playerIds = null;
            if (array != null) {
                playerIds = new int[array.length()];
                for (int i = 0; i < playerIds.length; i++) {
                    playerIds[i] = array.getInt(i);
                }
            }
            // The ids go to addToBlacklist, null when "playerIds" is absent.
            BlacklistApi.addToBlacklist(playerIds, new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoPlayerBlacklistRemoveFromBlacklist(final int callbackId, final String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONArray array = new JSONObject(json).optJSONArray("playerIds");
            int[] playerIds = null;
            if (array != null) {
                playerIds = new int[array.length()];
                for (int i = 0; i < playerIds.length; i++) {
                    playerIds[i] = array.getInt(i);
                }
            }
            // Removal mirrors addition, key for key.
            BlacklistApi.removeFromBlacklist(playerIds, new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /////////////////////////////
    // Voting ///////////////////
    /////////////////////////////

    public static int sakashoVotingGetActiveSchedules(final int callbackId, final String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        // The active voting schedules are fetched with no arguments.
        VotingApi.getVotingSchedules(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    public static int sakashoVotingGetActiveSchedulesByKeys(final int callbackId, final String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONArray array = new JSONObject(json).optJSONArray("uniqueKeys");
            String[] uniqueKeys = null;
            if (array != null) {
                uniqueKeys = new String[array.length()];
                for (int i = 0; i < uniqueKeys.length; i++) {
                    uniqueKeys[i] = array.getString(i);
                }
            }
            // The unique keys may be null and go to getVotingSchedulesByKeys.
            VotingApi.getVotingSchedulesByKeys(uniqueKeys, new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoVotingGetVoteCounts(final int callbackId, final String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(json);
            // The time bounds are read as ints in Unix time, and both are required. The key may be
            // null.
            VotingApi.getVotingCounts(JsonUtil.getString(args, "uniqueKey", null), args.getInt("fromDatetimeUnixtime"), args.getInt("toDatetimeUnixtime"), new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoVotingVote(final int callbackId, final String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(json);
            // Argument order: schedule key, box key, currency id, number of votes, delegate.
            VotingApi.vote(JsonUtil.getString(args, "uniqueKey", null), JsonUtil.getString(args, "boxKey", null), args.getInt("currencyId"), args.getInt("numOfVotes"), new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoVotingGetMyVoteCounts(final int callbackId, final String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(json);
            // The caller's own vote counts for one schedule key.
            VotingApi.getMyVotingCounts(JsonUtil.getString(args, "uniqueKey", null), new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /////////////////////////////
    // Guild ////////////////////
    /////////////////////////////

    public static int sakashoGuildGetGuildRecord(final int callbackId, final String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(json);
            // This call reads "guildId". Guild id 9 gives "/v1/guild/9" with method code 0.
            int guildId = args.getInt("guildId");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            String path = "/" + guildId;
            new SakashoRequest()
                .setPath("/v1/guild" + path)
                .setMethod(0)
                .send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoGuildSendGuildRequest(final int callbackId, final String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(json);
            // This call reads the snake-case key "guild_id", not "guildId".
            int guildId = args.getInt("guild_id");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            String path = "/" + guildId;
            // A join request for guild 9 goes to "/v1/guild/request/9" with method code 1 and no
            // body.
            new SakashoRequest()
                .setPath("/v1/guild/request" + path)
                .setMethod(1)
                .send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoGuildDeleteGuildRequest(final int callbackId, final String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        // Cancels the caller's pending request: no arguments, method code 3, and no try block.
        PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
        new SakashoRequest()
            .setPath("/v1/guild/request")
            .setMethod(3)
            .send(new CookedResponseDelegate(delegate));
        return requestId;
    }

    public static int sakashoGuildCreateGuild(final int callbackId, final String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(json);
            String guildName = JsonUtil.getString(args, "name", null);
            String guildDescribe = JsonUtil.getString(args, "description", null);
            // "policyId" is required. Name and description are optional strings until validate
            // checks them.
            int policyId = args.getInt("policyId");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            try {
                // Both strings are validated. Either one failing sends INVALID_ARGUMENT and no
                // request.
                ArgValidator.validate(guildName);
                ArgValidator.validate(guildDescribe);
            } catch (IllegalArgumentException e) {
                ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }

            JSONObject requestBody = new JSONObject();
            try {
                // Body keys are snake case, for example
                // {"name":"x","description":"y","policy_id":2}.
                requestBody.put("name", guildName);
                requestBody.put("description", guildDescribe);
                requestBody.put("policy_id", policyId);
            } catch (JSONException e) {
                // A failure while building the body uses its own message.
                ErrorResponder.sendError(delegate, "Can't make JSON.");
                return requestId;
            }
            // Creation uses method code 1 on "/v1/guild".
            new SakashoRequest()
                .setPath("/v1/guild")
                .setMethod(1)
                .setBody(new CookedRequestBody(requestBody.toString()))
                .send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoGuildClaimGuildPoint(final int callbackId, final String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
        // Claims guild points with method code 1 and no arguments.
        new SakashoRequest()
            .setPath("/v1/guild/claim_point")
            .setMethod(1)
            .send(new CookedResponseDelegate(delegate));
        return requestId;
    }

    public static int sakashoGuildGetMyGuildStatus(final int callbackId, final String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
        // Reads the caller's guild status with method code 0.
        new SakashoRequest()
            .setPath("/v1/guild/me/status")
            .setMethod(0)
            .send(new CookedResponseDelegate(delegate));
        return requestId;
    }

    public static int sakashoGuildGetGuildPolicyRecords(final int callbackId, final String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
        // Lists guild policies with method code 0.
        new SakashoRequest()
            .setPath("/v1/guild/policies")
            .setMethod(0)
            .send(new CookedResponseDelegate(delegate));
        return requestId;
    }

    public static int sakashoGuildGetGuildMembers(final int callbackId, final String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(json);
            int guildId = args.getInt("guildId");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            // Members of guild 9 are read from "/v1/guild/9/members".
            String path = "/" + guildId;
            new SakashoRequest()
                .setPath("/v1/guild" + path + "/members")
                .setMethod(0)
                .send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoGuildDonateGuildPoint(final int callbackId, final String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(json);
            int point = args.getInt("point");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            JSONObject requestBody = new JSONObject();
            try {
                // The point amount is the only body field, for example {"point":100}.
                requestBody.put("point", point);
            } catch (JSONException e) {
                ErrorResponder.sendError(delegate, "Can't make JSON.");
                return requestId;
            }
            new SakashoRequest()
                .setPath("/v1/guild/donate_point")
                .setMethod(1)
                .setBody(new CookedRequestBody(requestBody.toString()))
                .send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoGuildLeaveGuild(final int callbackId, final String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
        // Leaves the guild with method code 1 and no body.
        new SakashoRequest()
            .setPath("/v1/guild/leave")
            .setMethod(1)
            .send(new CookedResponseDelegate(delegate));
        return requestId;
    }

    public static int sakashoGuildSetDenyGuildMasterFlag(final int callbackId, final String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(json);
            boolean denyFlag = args.getBoolean("denyFlag");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            JSONObject requestBody = new JSONObject();
            try {
                // The flag is sent as a JSON boolean under "deny_flag".
                requestBody.put("deny_flag", denyFlag);
            } catch (JSONException e) {
                ErrorResponder.sendError(delegate, "Can't make JSON.");
                return requestId;
            }
            new SakashoRequest()
                .setPath("/v1/guild/deny_guild_master_flag")
                .setMethod(1)
                .setBody(new CookedRequestBody(requestBody.toString()))
                .send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoGuildAcceptGuildRequest(final int callbackId, final String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(json);
            // Reads the snake-case key "player_id". Player 5 gives
            // "/v1/guild/request/5/acceptance".
            int playerId = args.getInt("player_id");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            String path = "/" + playerId;
            new SakashoRequest()
                .setPath("/v1/guild/request" + path + "/acceptance")
                .setMethod(1)
                .send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoGuildRejectGuildRequest(final int callbackId, final String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(json);
            // Rejection differs from acceptance only in the "/rejection" suffix.
            int playerId = args.getInt("player_id");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            String path = "/" + playerId;
            new SakashoRequest()
                .setPath("/v1/guild/request" + path + "/rejection")
                .setMethod(1)
                .send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoGuildDeleteGuildMember(final int callbackId, final String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(json);
            // This call reads the camel-case "playerId". Player 5 gives "/v1/guild/member/5" with
            // method code 3.
            int playerId = args.getInt("playerId");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            String path = "/" + playerId;
            new SakashoRequest()
                .setPath("/v1/guild/member" + path)
                .setMethod(3)
                .send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoGuildArrangeGuildMemberOrder(final int callbackId, final String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(json);
            JSONArray array = args.optJSONArray("memberPlayerIds");
            int[] memberPlayerIds = null;
            if (array != null) {
                memberPlayerIds = new int[array.length()];
                for (int i = 0; i < memberPlayerIds.length; i++) {
                    memberPlayerIds[i] = array.getInt(i);
                }
            }
            // "index" is required and read after the member array, then both go to
            // GuildMemberApi.arrangeMemberOrder.
            int index = args.getInt("index");

            GuildMemberApi.arrangeMemberOrder(memberPlayerIds, index, new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoGuildUpdateGuild(final int callbackId, final String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(json);
            String guildName = JsonUtil.getString(args, "name", null);
            String guildDescribe = JsonUtil.getString(args, "description", null);
            int policyId = args.getInt("policyId");
            // The update also requires "isRecruiting", which creation does not read.
            boolean guildIsRecruiting = args.getBoolean("isRecruiting");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            try {
                ArgValidator.validate(guildName);
                ArgValidator.validate(guildDescribe);
            } catch (IllegalArgumentException e) {
                ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }

            JSONObject requestBody = new JSONObject();
            try {
                requestBody.put("name", guildName);
                requestBody.put("description", guildDescribe);
                requestBody.put("policy_id", policyId);
                // The extra "is_recruiting" field is the only body difference from creation.
                requestBody.put("is_recruiting", guildIsRecruiting);
            } catch (JSONException e) {
                ErrorResponder.sendError(delegate, "Can't make JSON.");
                return requestId;
            }
            // The update uses method code 2, while creation uses 1.
            new SakashoRequest()
                .setPath("/v1/guild")
                .setMethod(2)
                .setBody(new CookedRequestBody(requestBody.toString()))
                .send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoGuildResignGuildMaster(final int callbackId, final String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
        // Resigning as master uses method code 1 with no body.
        new SakashoRequest()
            .setPath("/v1/guild/resign/master")
            .setMethod(1)
            .send(new CookedResponseDelegate(delegate));
        return requestId;
    }

    public static int sakashoGuildDeleteGuild(final int callbackId, final String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
        // Guild deletion posts to "/v1/guild/delete" with method code 1, not method code 3.
        new SakashoRequest()
            .setPath("/v1/guild" + "/delete")
            .setMethod(1)
            .send(new CookedResponseDelegate(delegate));
        return requestId;
    }

    public static int sakashoGuildSearchGuilds(final int callbackId, final String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(json);
            String guildName = JsonUtil.getString(args, "name", null);
            // JsonUtil.getInteger gives null for an absent filter, and a null filter adds no query
            // parameter at all.
            Integer pointFrom = JsonUtil.getInteger(args, "pointFrom");
            Integer pointTo = JsonUtil.getInteger(args, "pointTo");
            Integer guildPolicyId = JsonUtil.getInteger(args, "guildPolicyId");
            Integer masterPlayerId = JsonUtil.getInteger(args, "masterPlayerId");
            Integer sortKey = JsonUtil.getInteger(args, "sortKey");
            Integer sortOrder = JsonUtil.getInteger(args, "sortOrder");
            // Paging is required while every filter is optional.
            int page = args.getInt("page");
            int ipp = args.getInt("ipp");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            StringBuilder sb = new StringBuilder();
            sb.append("/v1/guild/search");
            sb.append("?page=");
            sb.append(page);
            sb.append("&ipp=");
            sb.append(ipp);
            if (guildName != null) {
                sb.append("&name=");
                // Only the name is URL-encoded. The numeric filters are appended as decimal text.
                sb.append(StringUtil.urlEncode(guildName));
            }
            // page 1, ipp 20, pointFrom 100 and sortOrder 2 give
            // "/v1/guild/search?page=1&ipp=20&point_from=100&sort_order=2".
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
            ErrorResponder.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    // callbackId が 0 より大きい場合のみ request_id を発行する。
    public static int sakashoGuildGetMyGuildMembers(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
        new SakashoRequest()
            .setPath("/v1/guild/me/members")
            .setMethod(0)
            .send(new CookedResponseDelegate(delegate));
        return requestId;
    }

    public static int sakashoGuildGetMyGuildRecord(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
        // The caller's own guild record comes from "/v1/guild/me" with method code 0.
        new SakashoRequest()
            .setPath("/v1/guild/me")
            .setMethod(0)
            .send(new CookedResponseDelegate(delegate));
        return requestId;
    }

    public static int sakashoGuildGetPlayerGuildRecords(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject arg = new JSONObject(json);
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
                // The int array overload of validate runs on ids that may be null.
                ArgValidator.validate(playerIds);
            } catch (IllegalArgumentException e) {
                ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }

            // The ids are joined by BodyCodec.join after validation, forming the last path
            // segment.
            String commaSeparated = BodyCodec.join(playerIds, ",");

            new SakashoRequest()
                .setPath("/v1/guild/players/" + commaSeparated)
                .setMethod(0)
                .send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoGuildGetGuildRequests(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject arg = new JSONObject(json);
            int page = arg.getInt("page");
            int ipp = arg.getInt("ipp");
            // All three are required. page 1, ipp 10 and sortOrder 0 give
            // "/v1/guild/requests?page=1&ipp=10&sort_order=0".
            int sortOrder = arg.getInt("sortOrder");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            new SakashoRequest()
                .setPath("/v1/guild/requests?page=" + page + "&ipp=" + ipp + "&sort_order=" + sortOrder)
                .setMethod(0)
                .send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoGuildGetGuildRecords(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject arg = new JSONObject(json);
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
                // Guild ids are validated before they are joined into "/v1/guild/multiple/".
                ArgValidator.validate(guildIds);
            } catch (IllegalArgumentException e) {
                ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }

            String commaSeparated = BodyCodec.join(guildIds, ",");

            new SakashoRequest()
                .setPath("/v1/guild/multiple/" + commaSeparated)
                .setMethod(0)
                .send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoGuildRejectGuildRequests(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject arg = new JSONObject(json);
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

            String commaSeparated = BodyCodec.join(playerIds, ",");

            // A bulk rejection puts the joined ids between "/v1/guild/request/multiple/" and
            // "/rejection", with method code 1.
            new SakashoRequest()
                .setPath("/v1/guild/request/multiple/" + commaSeparated + "/rejection")
                .setMethod(1)
                .send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }
        return requestId;
    }
    public static int sakashoRaidbossAttackRaidbossAndSave(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject arg = new JSONObject(json);
            // Six attack parameters are required integers, read in the order they are later
            // passed.
            int entityId = arg.getInt("entityId");
            int damage = arg.getInt("damage");
            int attackPlayerCount = arg.getInt("attackPlayerCount");
            int effectId = arg.getInt("effectId");
            int numberOfTimes = arg.getInt("numberOfTimes");
            int durationSeconds = arg.getInt("durationSeconds");
            // The response namespaces and the save namespaces are two separate optional arrays.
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
            // JsonUtil.getString is given null as its default here, so an absent playerData
            // reaches RaidBossApi as null.
            String playerData = JsonUtil.getString(arg, "playerData", null);

            boolean replace = arg.getBoolean("replace");

            // Ten values go by position. The two String arrays have the same type, so swapping
            // them would still compile.
            RaidBossApi.sendRaidBossAttack(
                    entityId, damage, attackPlayerCount, effectId,
                    numberOfTimes, durationSeconds, namespacesForResponse, namespacesForSave, playerData, replace,
                    new PlatformDelegate(callbackId, requestId)
            );
        } catch (Exception e) {
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoRaidbossEncounterRaidboss(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject arg = new JSONObject(json);
            String uniqueKey = JsonUtil.getString(arg, "uniqueKey", null);
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

            try {
                // The unique key must pass validate before the encounter body is built.
                ArgValidator.validate(uniqueKey);
            } catch (IllegalArgumentException e) {
                ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }

            JSONObject body = new JSONObject();
            try {
                // Encounter body: {"unique_key": key}, posted with method code 1.
                body.put("unique_key", uniqueKey);
            } catch (JSONException e) {
                ErrorResponder.sendError(delegate, "Can't make JSON.");
                return requestId;
            }

            new SakashoRequest()
                    .setPath("/v1/raidboss")
                    .setMethod(1)
                    .setBody(new CookedRequestBody(body.toString()))
                    .send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoRaidbossGetMyRaidbossCounts(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
        // The caller's raid boss counts, with no arguments.
        new SakashoRequest()
            .setPath("/v1/raidboss/me/counts")
            .setMethod(0)
            .send(new CookedResponseDelegate(delegate));
        return requestId;
    }

    public static int sakashoRaidbossGetMyRaidbosses(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
        // The caller's raid bosses, with method code 0.
        new SakashoRequest()
            .setPath("/v1/raidboss/me")
            .setMethod(0)
            .send(new CookedResponseDelegate(delegate));
        return requestId;
    }

    public static int sakashoRaidbossSetRaidbossRewardsReceivedAndSave(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject arg = new JSONObject(json);
            int entityId = arg.getInt("entityId");
            // This call reads "names", where the attack call reads namespace keys.
            JSONArray namespaces_list = arg.optJSONArray("names");
            String[] names = null;
            if (namespaces_list != null) {
                names = new String[namespaces_list.length()];
                for (int i = 0; i < names.length; ++i) {
                    names[i] = namespaces_list.getString(i);
                }
            }
            String playerData = JsonUtil.getString(arg, "playerData", null);

            boolean replace = arg.getBoolean("replace");

            // Arguments by position: entity id, names, save data, replace, delegate.
            RaidBossApi.sendRaidBossReceived(
                    entityId, names, playerData, replace,
                    new PlatformDelegate(callbackId, requestId)
            );
        } catch (Exception e) {
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoRaidbossGetRaidboss(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject arg = new JSONObject(json);
            // "playerCount" is required, but a negative value leaves the player_count parameter
            // out.
            int entityId = arg.getInt("entityId");
            int playerCount = arg.getInt("playerCount");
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
                // The namespaces must pass validate, because they always end up in the query.
                ArgValidator.validate(namespaces);
            } catch (IllegalArgumentException e) {
                ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }

            StringBuilder url = new StringBuilder();
            url.append("/v1/raidboss");
            // Entity 7 gives "/v1/raidboss/7".
            url.append("/" + entityId);
            // With playerCount 3, "?player_count=3" follows, and the namespaces come after "&".
            if (playerCount >= 0) {
                url.append("?player_count=");
                url.append(playerCount);
            }
            // player_count が無い場合は namespaces がクエリの先頭になる
            url.append(playerCount >= 0 ? "&namespaces=" : "?namespaces=").append(StringUtil.join(namespaces, ","));

            new SakashoRequest()
                .setPath(url.toString())
                .setMethod(0)
                .send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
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
            // The friend and other player counts are required, as are both search bounds.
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
            String searchKey = JsonUtil.getString(arg, "searchKey", null);
            int searchNumberFrom = arg.getInt("searchNumberFrom");
            int searchNumberTo = arg.getInt("searchNumberTo");

            // Seven values by position, with the search key between the namespaces and the numeric
            // bounds.
            RaidBossApi.requestRaidBossHelp(
                    entityId, friendPlayerCount, otherPlayerCount, namespaces, searchKey, searchNumberFrom, searchNumberTo,
                    new PlatformDelegate(callbackId, requestId)
            );
        } catch (Exception e) {
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoStepUpLotGetStepUpLotRecords(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
        // Lists step-up lots with method code 0 and no arguments.
        new SakashoRequest()
            .setPath("/v1/step_up_lot")
            .setMethod(0)
            .send(new CookedResponseDelegate(delegate));
        return requestId;
    }

    public static int sakashoStepUpLotGetStepUpLotDetail(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject arg = new JSONObject(json);
            String key = JsonUtil.getString(arg, "key", null);
            int itemProbabilityDisplayDigit = arg.getInt("itemProbabilityDisplayDigit");
            int groupKeyProbabilityDisplayDigit = arg.getInt("groupKeyProbabilityDisplayDigit");

            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

            try {
                // The key must pass validate before the digit range is checked.
                ArgValidator.validate(key);
            } catch (IllegalArgumentException e) {
                ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }

            // Each digit count must lie in 0..8 inclusive. A value of 9 or -1 for either one sends
            // INVALID_ARGUMENT.
            if (!(0 <= itemProbabilityDisplayDigit && itemProbabilityDisplayDigit <= 8 && 0 <= groupKeyProbabilityDisplayDigit && groupKeyProbabilityDisplayDigit <= 8)) {
                ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }

            // The key is URL-encoded into its own segment.
            String keySegment = "/" + StringUtil.urlEncode(key);

            // Key "k", with digits 2 and 3, gives "/v3/step_up_lot/" plus the encoded key plus
            // "/detail?item_probability_display_digit=2&group_key_probability_display_digit=3".
            new SakashoRequest()
                .setPath("/v3/step_up_lot" + keySegment + "/detail?item_probability_display_digit=" + itemProbabilityDisplayDigit + "&group_key_probability_display_digit=" + groupKeyProbabilityDisplayDigit)
                .setMethod(0)
                .send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoStepUpLotPurchase(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject arg = new JSONObject(json);
            String key = JsonUtil.getString(arg, "key", null);
            String hash = JsonUtil.getString(arg, "hash", null);

            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

            try {
                // Both the key and the hash must pass validate.
                ArgValidator.validate(key);
                ArgValidator.validate(hash);
            } catch (IllegalArgumentException e) {
                ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }

            String keySegment = "/" + StringUtil.urlEncode(key);
            String hashSegment = "/" + StringUtil.urlEncode(hash);

            // The purchase uses two URL-encoded segments under "/v1/step_up_lot" with method code
            // 2.
            new SakashoRequest()
                .setPath("/v1/step_up_lot" + keySegment + hashSegment)
                .setMethod(2)
                .send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoAdSendLaunchEvent(int callbackId, String json) {
        // The ad event calls issue no request id and pass no delegate to AdApi, so only a JSON
        // failure produces a callback, with id 0.
        int requestId = 0;
        try {
            JSONObject arg = new JSONObject(json);
            String payloadJson = JsonUtil.getString(arg, "payloadJson", null);
            // The payload stays an unparsed string and may be null.
            AdApi.sendLaunchEvent(payloadJson);
        } catch (Exception e) {
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoAdSendResumeEvent(int callbackId, String json) {
        int requestId = 0;
        try {
            JSONObject arg = new JSONObject(json);
            String payloadJson = JsonUtil.getString(arg, "payloadJson", null);
            // The resume event has the same shape as the launch event.
            AdApi.sendResumeEvent(payloadJson);
        } catch (Exception e) {
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoAdSendAnalyticsEvent(int callbackId, String json) {
        int requestId = 0;
        try {
            JSONObject arg = new JSONObject(json);
            String eventId = JsonUtil.getString(arg, "eventId", null);
            String payloadJson = JsonUtil.getString(arg, "payloadJson", null);

            // Event id first, then payload, both optional strings.
            AdApi.sendAnalyticsEvent(eventId, payloadJson);
        } catch (Exception e) {
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoAdSetLaunchURL(int callbackId, String json) {
        int requestId = 0;
        try {
            JSONObject arg = new JSONObject(json);
            String url = JsonUtil.getString(arg, "url", null);
            // The launch URL is stored through AdApi.setLaunchUrl with no callback.
            AdApi.setLaunchUrl(url);
        } catch (Exception e) {
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoAdSendLaunchEventWithoutBrowserTracking(int callbackId, String json) {
        int requestId = 0;
        try {
            JSONObject arg = new JSONObject(json);
            String payloadJson = JsonUtil.getString(arg, "payloadJson", null);
            // A launch event variant with the same single payload argument.
            AdApi.sendLaunchEventWithoutBrowserTracking(payloadJson);
        } catch (Exception e) {
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoAdSendLaunchEventWithFOX(int callbackId, String json) {
        int requestId = 0;
        try {
            JSONObject arg = new JSONObject(json);
            String payloadJson = JsonUtil.getString(arg, "payloadJson", null);
            // Another launch event variant. Again no delegate is involved.
            AdApi.sendLaunchEventWithFox(payloadJson);
        } catch (Exception e) {
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoAdGetDUID(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        // Unlike the other ad calls, the DUID lookup issues a request id and passes a delegate.
        AdApi.getDuid(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    public static int sakashoAdSetLaunchURLWithFOX(int callbackId, String json) {
        int requestId = 0;
        try {
            JSONObject arg = new JSONObject(json);
            String url = JsonUtil.getString(arg, "url", null);
            // Sets the URL on this variant of the launch URL call, with no delegate.
            AdApi.setLaunchUrlWithFox(url);
        } catch (Exception e) {
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoAdSendResumeEventWithFOX(int callbackId, String json) {
        int requestId = 0;
        try {
            JSONObject arg = new JSONObject(json);
            String payloadJson = JsonUtil.getString(arg, "payloadJson", null);
            // A resume event variant with only the payload string.
            AdApi.sendResumeEventWithFox(payloadJson);
        } catch (Exception e) {
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoQuestionnaireGetQuestionnaireList(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
        // The questionnaire list is fetched from "/v1/questionnaire" with method code 0.
        new SakashoRequest()
            .setPath("/v1/questionnaire")
            .setMethod(0)
            .send(new CookedResponseDelegate(delegate));
        return requestId;
    }

    public static int sakashoTwitterCallCreatePlayerFromTwitterAfterOAuth(int callbackId, String json) {
        // Reads neither argument and returns 0. The call continues the flow after OAuth with no
        // delegate.
        TwitterApi.callCreatePlayerFromTwitterAfterOAuth();
        return 0;
    }

    public static int sakashoTwitterCallLinkWithTwitterAfterOAuth(int callbackId, String json) {
        // The link counterpart of the call above, also returning 0.
        TwitterApi.callLinkWithTwitterAfterOAuth();
        return 0;
    }

    public static int sakashoTwitterGetTwitterLinkageStatus(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        // Linkage status is reported through a delegate with the issued request id.
        TwitterApi.getTwitterLinkageStatus(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    public static int sakashoTwitterLinkWithTwitter(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject arg = new JSONObject(json);
            // "isOverwritable" is required, or the link is not attempted.
            boolean isOverwritable = arg.getBoolean("isOverwritable");
            TwitterApi.linkWithTwitter(isOverwritable, new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            ErrorResponder.sendError(delegate, "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoTwitterUnlinkTwitter(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        // Unlinking takes only the delegate.
        TwitterApi.unlinkTwitter(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

	public static int sakashoLineCallCreatePlayerFromLineAfterOAuth(int callbackId,
			String jsonArgs) {
		// Continues player creation after OAuth, with no delegate, and returns 0.
		LineLinkage.createPlayerAfterOAuth();
		return 0;
	}

	public static int sakashoTwitterClearCallback(int callbackId, String jsonArgs) {
		// Clears the stored callback inside TwitterApi, and returns 0.
		TwitterApi.clearCallback();
		return 0;
	}

	public static int sakashoLineCallLinkWithLineAfterOAuth(int callbackId,
			String jsonArgs) {
		// The link step after OAuth for LineLinkage, returning 0.
		LineLinkage.linkWithLineAfterOAuth();
		return 0;
	}

	public static int sakashoLineGetLineLinkageStatus(int callbackId, String jsonArgs) {
		int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
		// The LineLinkage status check uses the issued request id.
		LineLinkage.checkLineLinkage(new PlatformDelegate(callbackId,
				requestId));
		return requestId;
	}

	public static int sakashoLineLinkWithLine(int callbackId, String jsonArgs) {
		int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;

		// Preset to false, but the value used is the one read inside the try.
		boolean isOverwritable = false;
		try {
			JSONObject json = new JSONObject(jsonArgs);
			isOverwritable = json.getBoolean("isOverwritable");
			LineLinkage.linkWithLine(isOverwritable, new PlatformDelegate(
					callbackId, requestId));
		} catch (Exception e) {
			ErrorResponder
					.sendError(new PlatformDelegate(callbackId, requestId),
							"System error: Invalid JSON");
		}

		return requestId;
	}

	public static int sakashoLineUnlinkLine(int callbackId, String jsonArgs) {
		int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
		// Unlinking through LineLinkage with the issued request id.
		LineLinkage.unlinkLine(new PlatformDelegate(callbackId, requestId));
		return requestId;
	}

	public static int sakashoLineClearCallback(int callbackId, String jsonArgs) {
		// Clears the LineLinkage callback, and returns 0.
		LineLinkage.clearCallback();
		return 0;
	}

	public static int sakashoSharedResourceCreateResource(int callbackId,
			String jsonArgs) {
		int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
		try {
			JSONObject jo = new JSONObject(jsonArgs);
			// Type and duration are required ints. The resource value must pass validate.
			int type = jo.getInt("type");
			String resourceValue = JsonUtil.getString(jo,
					"resourceValue", null);
			int effectiveSeconds = jo.getInt("effectiveSeconds");
			PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
			try {
				ArgValidator.validate(resourceValue);
			} catch (IllegalArgumentException ex) {
				ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
				return requestId;
			}
			// The appends produce "/v1/shared_resources".
			String url = new StringBuilder().append("/").append("v1").append(
					"/").append("shared_resources").toString();
			JSONObject body = new JSONObject();
			try {
				// Body keys are snake case: type, resource_value, effective_seconds.
				body.put("type", type);
				body.put("resource_value", resourceValue);
				body.put("effective_seconds", effectiveSeconds);
			} catch (JSONException ex) {
				ErrorResponder.sendError(delegate, "Can't make JSON.");
				return requestId;
			}

			// Creation uses method code 1 with the serialized body.
			new SakashoRequest().setPath(url).setMethod(1)
					.setBody(new CookedRequestBody(body.toString()))
					.send(new CookedResponseDelegate(delegate));
		} catch (Exception e) {
			ErrorResponder
					.sendError(new PlatformDelegate(callbackId, requestId),
							"System error: Invalid JSON");
		}
		return requestId;
	}

	public static int sakashoSharedResourceSendMessage(int callbackId, String jsonArgs) {
		int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
		try {
			JSONObject jo = new JSONObject(jsonArgs);
			// The resource id is required. The message must pass validate before the body is
			// built.
			int resourceId = jo.getInt("resourceId");
			String messageValue = JsonUtil.getString(jo,
					"messageValue", null);
			PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
			try {
				ArgValidator.validate(messageValue);
			} catch (IllegalArgumentException ex) {
				ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
				return requestId;
			}
			// Resource 12 gives "/v1/shared_resources/12/messages".
			String url = new StringBuilder().append("/").append("v1").append(
					"/").append("shared_resources").append("/" + resourceId)
					.append("/").append("messages").toString();
			JSONObject body = new JSONObject();
			try {
				// The body holds only "message_value", posted with method code 1.
				body.put("message_value", messageValue);
			} catch (JSONException ex) {
				ErrorResponder.sendError(delegate, "Can't make JSON.");
				return requestId;
			}

			new SakashoRequest().setPath(url).setMethod(1)
					.setBody(new CookedRequestBody(body.toString()))
					.send(new CookedResponseDelegate(delegate));
		} catch (Exception e) {
			ErrorResponder
					.sendError(new PlatformDelegate(callbackId, requestId),
							"System error: Invalid JSON");
		}

		return requestId;
	}

	public static int sakashoSharedResourceGetMessages(int callbackId, String jsonArgs) {
		int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
		try {
			JSONObject jo = new JSONObject(jsonArgs);
			// Four required ints. Resource 12, order 1, page 0 and ipp 20 give
			// "/v1/shared_resources/12/messages?search_order=1&page=0&ipp=20".
			int resourceId = jo.getInt("resourceId");
			int searchOrder = jo.getInt("searchOrder");
			int page = jo.getInt("page");
			int ipp = jo.getInt("ipp");
			PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
			String url = new StringBuilder().append("/").append("v1").append(
					"/").append("shared_resources")
					.append("/" + resourceId).append("/").append("messages")
					.append("?").append("search_order").append("=").append(
							searchOrder).append("&").append("page").append("=")
					.append(page).append("&").append("ipp").append("=").append(
							ipp).toString();

			new SakashoRequest().setPath(url).setMethod(0)
					.send(new CookedResponseDelegate(delegate));
		} catch (Exception e) {
			ErrorResponder
					.sendError(new PlatformDelegate(callbackId, requestId),
							"System error: Invalid JSON");
		}

		return requestId;
	}

	public static int sakashoSharedResourceSearchResources(int callbackId,
			String jsonArgs) {
		int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
		try {
			JSONObject jo = new JSONObject(jsonArgs);
			// Five required ints plus a resource value that validate must accept.
			int type = jo.getInt("type");
			String resourceValue = JsonUtil.getString(jo,
					"resourceValue", null);
			int searchOp = jo.getInt("searchOp");
			int searchOrder = jo.getInt("searchOrder");
			int page = jo.getInt("page");
			int ipp = jo.getInt("ipp");
			PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
			try {
				ArgValidator.validate(resourceValue);
			} catch (IllegalArgumentException ex) {
				ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
				return requestId;
			}
			// Only resource_value is URL-encoded. The query has the fixed order type,
			// resource_value, search_op, search_order, page, ipp.
			String url = new StringBuilder().append("/").append("v1").append(
					"/").append("shared_resources").append("/").append("search")
					.append("?").append("type").append("=").append(type)
					.append("&").append("resource_value").append("=").append(
							StringUtil.urlEncode(resourceValue)).append("&").append("search_op")
					.append("=").append(searchOp).append("&").append(
							"search_order").append("=").append(searchOrder)
					.append("&").append("page").append("=").append(page)
					.append("&").append("ipp").append("=").append(ipp).toString();

			new SakashoRequest().setPath(url).setMethod(0)
					.send(new CookedResponseDelegate(delegate));
		} catch (Exception e) {
			ErrorResponder
					.sendError(new PlatformDelegate(callbackId, requestId),
							"System error: Invalid JSON");
		}

		return requestId;
	}

	public static int sakashoSharedResourceGetResourcesByIds(int callbackId,
			String jsonArgs) {
		int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
		try {
			JSONObject jo = new JSONObject(jsonArgs);
			int[] resourceIds = null;
			JSONArray jsonArray = jo.optJSONArray("resourceIds");
			if (jsonArray != null) {
				resourceIds = new int[jsonArray.length()];
				for (int i = 0; i < resourceIds.length; i++) {
					resourceIds[i] = jsonArray.getInt(i);
				}
			}
			PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
			try {
				// Ids are validated before being joined into "/v1/shared_resources/" plus the
				// joined ids.
				ArgValidator.validate(resourceIds);
			} catch (IllegalArgumentException ex) {
				ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
				return requestId;
			}

			String url = new StringBuilder().append("/").append("v1").append(
					"/").append("shared_resources").append("/").append(
					BodyCodec.join(resourceIds, ",")).toString();

			new SakashoRequest().setPath(url).setMethod(0)
					.send(new CookedResponseDelegate(delegate));
		} catch (Exception e) {
			ErrorResponder
					.sendError(new PlatformDelegate(callbackId, requestId),
							"System error: Invalid JSON");
		}

		return requestId;
	}

	public static int sakashoSharedResourceGetResourcesByPlayerIds(int callbackId,
			String jsonArgs) {
		int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
		try {
			JSONObject jo = new JSONObject(jsonArgs);
			int[] playerIds = null;
			JSONArray jsonArray = jo.optJSONArray("playerIds");
			if (jsonArray != null) {
				playerIds = new int[jsonArray.length()];
				for (int i = 0; i < playerIds.length; i++) {
					playerIds[i] = jsonArray.getInt(i);
				}
			}
			PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
			try {
				// Player ids are validated, then joined under "/v1/shared_resources/player_ids/".
				ArgValidator.validate(playerIds);
			} catch (IllegalArgumentException ex) {
				ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
				return requestId;
			}

			String url = new StringBuilder().append("/").append("v1").append(
					"/").append("shared_resources").append("/").append(
					"player_ids").append("/").append(
					BodyCodec.join(playerIds, ",")).toString();

			new SakashoRequest().setPath(url).setMethod(0)
					.send(new CookedResponseDelegate(delegate));
		} catch (Exception e) {
			ErrorResponder
					.sendError(new PlatformDelegate(callbackId, requestId),
							"System error: Invalid JSON");
		}
		return requestId;
	}

	public static int sakashoSharedResourceCreateResourceWithUniqueKey(int callbackId,
			String jsonArgs) {
		int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
		try {
			JSONObject jo = new JSONObject(jsonArgs);
			int type = jo.getInt("type");
			String uniqueKey = JsonUtil.getString(jo, "uniqueKey",
					null);
			String resourceValue = JsonUtil.getString(jo,
					"resourceValue", null);
			int effectiveSeconds = jo.getInt("effectiveSeconds");
			PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
			try {
				// Both the unique key and the resource value must pass validate.
				ArgValidator.validate(uniqueKey);
				ArgValidator.validate(resourceValue);
			} catch (IllegalArgumentException ex) {
				ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
				return requestId;
			}
			String url = new StringBuilder().append("/").append("v1").append(
					"/").append("shared_resources").append("/").append(
					"with_unique_key").toString();
			JSONObject body = new JSONObject();
			try {
				// The body adds "unique_key" to the fields sent by plain creation.
				body.put("type", type);
				body.put("unique_key", uniqueKey);
				body.put("resource_value", resourceValue);
				body.put("effective_seconds", effectiveSeconds);
			} catch (JSONException ex) {
				ErrorResponder.sendError(delegate, "Can't make JSON.");
				return requestId;
			}

			// This posts to "/v1/shared_resources/with_unique_key" with method code 1.
			new SakashoRequest().setPath(url).setMethod(1)
					.setBody(new CookedRequestBody(body.toString()))
					.send(new CookedResponseDelegate(delegate));
		} catch (Exception e) {
			ErrorResponder
					.sendError(new PlatformDelegate(callbackId, requestId),
							"System error: Invalid JSON");
		}
		return requestId;
	}

	public static int sakashoSharedResourceGetResourcesByUniqueKeys(int callbackId,
			String jsonArgs) {
		int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
		try {
			JSONObject jo = new JSONObject(jsonArgs);
			int type = jo.getInt("type");
			String[] uniqueKeys = null;
			// If "uniqueKeys" is absent or not an array, uniqueKeys stays null and the decision is
			// left to validate.
			JSONArray jsonArray = jo.optJSONArray("uniqueKeys");
			if (jsonArray != null) {
				uniqueKeys = new String[jsonArray.length()];
				for (int i = 0; i < uniqueKeys.length; i++) {
					uniqueKeys[i] = jsonArray.getString(i);
				}
			}
			PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
			try {
				ArgValidator.validate(uniqueKeys);
			} catch (IllegalArgumentException ex) {
				ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
				return requestId;
			}

			// Type 1 gives "/v1/shared_resources/unique_keys/1/" followed by the keys joined with
			// ",".
			String url = new StringBuilder().append("/").append("v1").append(
					"/").append("shared_resources").append("/").append(
					"unique_keys").append("/").append(type).append("/").append(
					StringUtil.join(uniqueKeys, ",")).toString();

			new SakashoRequest().setPath(url).setMethod(0)
					.send(new CookedResponseDelegate(delegate));
		} catch (Exception e) {
			ErrorResponder
					.sendError(new PlatformDelegate(callbackId, requestId),
							"System error: Invalid JSON");
		}

		return requestId;
	}

	public static int sakashoSharedResourceSendMessageAndSave(int callbackId,
			String jsonArgs) {
		int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
		try {
			JSONObject jo = new JSONObject(jsonArgs);
			// The resource id is required. The message, names and save data are optional, and
			// "replace" is required.
			int resourceId = jo.getInt("resourceId");
			String messageValue = JsonUtil.getString(jo,
					"messageValue", null);
			String[] names = null;
			JSONArray jsonArray = jo.optJSONArray("names");
			if (jsonArray != null) {
				names = new String[jsonArray.length()];
				for (int i = 0; i < names.length; i++) {
					names[i] = jsonArray.getString(i);
				}
			}
			String playerData = JsonUtil.getString(jo, "playerData",
					null);
			boolean replace = jo.getBoolean("replace");
			PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
			// Arguments by position: resource id, message, names, save data, replace, delegate.
			SharedResourceApi.sendMessageAndSave(resourceId, messageValue,
					names, playerData, replace, delegate);
		} catch (Exception e) {
			ErrorResponder
					.sendError(new PlatformDelegate(callbackId, requestId),
							"System error: Invalid JSON");
		}

		return requestId;
	}

	public static int sakashoFacebookWithBrowserCallCreatePlayerFromFacebookAfterOAuth(
			int callbackId, String jsonArgs) {
		try {
			JSONObject jo = new JSONObject(jsonArgs);
			// The code hash may be null. This call issues no request id and returns 0.
			String codeHash = JsonUtil.getString(jo, "codeHash", null);
			FacebookLinkApi.createPlayerFromFacebook(codeHash);
		} catch (Exception e) {
			// The only callback here reports a parse failure with request id 0.
			ErrorResponder.sendError(
					new PlatformDelegate(callbackId, 0),
					"System error: Invalid JSON");
		}
		return 0;
	}

	public static int sakashoFacebookWithBrowserCallLinkWithFacebookAfterOAuth(
			int callbackId, String jsonArgs) {
		try {
			JSONObject jo = new JSONObject(jsonArgs);
			String codeHash = JsonUtil.getString(jo, "codeHash", null);
			// The link step after browser OAuth passes only the code hash.
			FacebookLinkApi.linkFacebookAfterOAuth(codeHash);
		} catch (Exception e) {
			ErrorResponder.sendError(
					new PlatformDelegate(callbackId, 0),
					"System error: Invalid JSON");
		}

		return 0;
	}

	public static int sakashoFacebookWithBrowserClearCallback(int callbackId,
			String jsonArgs) {
		// Clears the FacebookLinkApi callback, and returns 0.
		FacebookLinkApi.clearCallback();
		return 0;
	}

	public static int sakashoFacebookWithBrowserGetFacebookLinkageStatus(
			int callbackId, String jsonArgs) {
		int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
		// The same status call as the plain linkage status entry point, with the issued request
		// id.
		FacebookLinkApi.checkFacebookLinkage(new PlatformDelegate(
				callbackId, requestId));
		return requestId;
	}

	public static int sakashoFacebookWithBrowserLinkWithFacebook(int callbackId,
			String jsonArgs) {
		int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
		boolean isOverwritable = false;
		try {
			JSONObject jo = new JSONObject(jsonArgs);
			isOverwritable = jo.getBoolean("isOverwritable");
			// The browser link goes to FacebookLinkApi.authorizeFacebook with the required flag.
			FacebookLinkApi.authorizeFacebook(isOverwritable,
					new PlatformDelegate(callbackId, requestId));
		} catch (Exception e) {
			ErrorResponder
					.sendError(new PlatformDelegate(callbackId, requestId),
							"System error: Invalid JSON");
		}

		return requestId;
	}

	public static int sakashoFacebookWithBrowserUnlinkFacebook(int callbackId,
			String jsonArgs) {
		int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
		// Browser unlinking calls the same FacebookLinkApi.unlinkFacebook as the plain unlink
		// entry point.
		FacebookLinkApi.unlinkFacebook(new PlatformDelegate(callbackId, requestId));
		return requestId;
	}

	public static int sakashoMultiVcStepUpLotGetStepUpLotDetail(int callbackId,
			String jsonArgs) {
		int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
		try {
			JSONObject jo = new JSONObject(jsonArgs);
			String key = JsonUtil.getString(jo, "key", null);
			// Both digit counts are required, and only the key is validated. The digits go into
			// the query as read.
			int itemProbabilityDisplayDigit = jo
					.getInt("itemProbabilityDisplayDigit");
			int groupKeyProbabilityDisplayDigit = jo
					.getInt("groupKeyProbabilityDisplayDigit");
			PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
			try {
				ArgValidator.validate(key);
			} catch (IllegalArgumentException ex) {
				ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
				return requestId;
			}
			// The key is URL-encoded into "/v1/multi_vc_step_up_lot/" plus the key plus
			// "/detail?", followed by the two digit parameters.
			String url = new StringBuilder().append("/").append("v1").append(
					"/").append("multi_vc_step_up_lot").append("/").append(StringUtil.urlEncode(key))
					.append("/").append("detail").append("?").append(
							"item_probability_display_digit").append("=")
					.append(itemProbabilityDisplayDigit).append("&").append(
							"group_key_probability_display_digit").append("=")
					.append(groupKeyProbabilityDisplayDigit).toString();

			new SakashoRequest().setPath(url).setMethod(0)
					.send(new CookedResponseDelegate(delegate));
		} catch (Exception e) {
			ErrorResponder
					.sendError(new PlatformDelegate(callbackId, requestId),
							"System error: Invalid JSON");
		}

		return requestId;
	}

	public static int sakashoMultiVcStepUpLotGetStepUpLotRecords(int callbackId,
			String jsonArgs) {
		int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
		PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
		// Lists the multi-currency lots from "/v1/multi_vc_step_up_lot" with method code 0.
		String url = new StringBuilder().append("/").append("v1").append("/")
				.append("multi_vc_step_up_lot").toString();

		new SakashoRequest().setPath(url).setMethod(0)
				.send(new CookedResponseDelegate(delegate));

		return requestId;
	}

	public static int sakashoMultiVcStepUpLotPurchase(int callbackId, String jsonArgs) {
		int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
		try {
			JSONObject jo = new JSONObject(jsonArgs);
			String key = JsonUtil.getString(jo, "key", null);
			String hash = JsonUtil.getString(jo, "hash", null);
			// Reads the snake-case key "virtual_currency_id" and appends it after the hash
			// segment.
			int virtualCurrencyId = jo.getInt("virtual_currency_id");
			PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
			try {
				ArgValidator.validate(key);
				ArgValidator.validate(hash);
			} catch (IllegalArgumentException ex) {
				ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
				return requestId;
			}
			// Key "k", hash "h" and currency 3 give "/v1/multi_vc_step_up_lot/" plus the encoded
			// key, then the encoded hash, then "/3".
			String url = new StringBuilder().append("/").append("v1").append(
					"/").append("multi_vc_step_up_lot").append("/").append(StringUtil.urlEncode(key))
					.append("/").append(StringUtil.urlEncode(hash)).append("/").append(
							virtualCurrencyId).toString();

			new SakashoRequest().setPath(url).setMethod(2)
					.send(new CookedResponseDelegate(delegate));
		} catch (Exception e) {
			ErrorResponder
					.sendError(new PlatformDelegate(callbackId, requestId),
							"System error: Invalid JSON");
		}

		return requestId;
	}

	public static int sakashoPlayerLocaleSetLocale(int callbackId, String jsonArgs) {
		int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
		try {
			JSONObject jo = new JSONObject(jsonArgs);
			String country = JsonUtil.getString(jo, "country", null);
			String language = JsonUtil.getString(jo, "language", null);
			PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
			try {
				// Country and language must both pass validate.
				ArgValidator.validate(country);
				ArgValidator.validate(language);
			} catch (IllegalArgumentException ex) {
				ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
				return requestId;
			}

			// The appends produce "/v1/players/@me/player_locale".
			String url = new StringBuilder().append("/").append("v1").append(
					"/").append("players").append("/").append("@me").append(
					"/").append("player_locale").toString();
			JSONObject body = new JSONObject();
			try {
				body.put("country", country);
				body.put("language", language);
			} catch (JSONException ex) {
				ErrorResponder.sendError(delegate, "Can't make JSON.");
				return requestId;
			}

			// The locale is posted as {"country":...,"language":...} with method code 1.
			new SakashoRequest().setPath(url).setMethod(1)
					.setBody(new CookedRequestBody(body.toString()))
					.send(new CookedResponseDelegate(delegate));

		} catch (Exception e) {
			ErrorResponder
					.sendError(new PlatformDelegate(callbackId, requestId),
							"System error: Invalid JSON");
		}

		return requestId;
	}

	public static int sakashoPlayerLocaleGetLocale(int callbackId, String jsonArgs) {
		int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
		PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
		// Reading the locale uses the same path with method code 0.
		String url = new StringBuilder().append("/").append("v1").append("/")
				.append("players").append("/").append("@me").append("/")
				.append("player_locale").toString();

		new SakashoRequest().setPath(url).setMethod(0)
				.send(new CookedResponseDelegate(delegate));

		return requestId;
	}

// Inquiry API
    public static int sakashoInquirySendInquiry(int callbackId, String jsonText)
    {
        int requestId;
        // A request ID is issued only when a callback is registered
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        } else {
            requestId = 0;
        }
        try {
            // The subject and body are optional strings, and the reply target is a boxed Integer
            // that is null when absent.
            JSONObject args = new JSONObject(jsonText);
            InquiryApi.sendInquiry(
                    JsonUtil.getString(args, "subject", null),
                    JsonUtil.getString(args, "body", null),
                    JsonUtil.getInteger(args, "inReplyToUid"),
                    new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackId, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoInquiryGetInquiryResponsesNumber(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        } else {
            requestId = 0;
        }
        try {
            // The JSON is parsed inline, and the optional "searchQuery" is the only value read.
            InquiryApi.getInquiryResponsesNumber(
                    JsonUtil.getString(new JSONObject(jsonText), "searchQuery", null),
                    new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackId, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

// NgWords API
    public static int sakashoNgWordsGetNgWords(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        } else {
            requestId = 0;
        }
        // The NG word list is fetched with no arguments.
        SakashoNgWords.getNgWords(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    public static int sakashoNgWordsValidate(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        } else {
            requestId = 0;
        }
        try {
            // optJSONObject returns null both when "targets" is absent and when it holds a
            // non-object value, and the map then stays null.
            JSONObject targetsObject = new JSONObject(jsonText).optJSONObject("targets");
            Map<String, String> targets = null;
            if (targetsObject != null) {
                targets = new HashMap<String, String>();
                // Every key of the targets object is visited. The HashMap does not keep the JSON
                // key order.
                Iterator<String> it = targetsObject.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = JsonUtil.getString(targetsObject, key, null);
                    // Entries for which JsonUtil.getString yields null are left out. A targets
                    // object where only "a" yields a string gives a map with the single entry "a".
                    if (value != null) {
                        targets.put(key, value);
                    }
                }
            }
            SakashoNgWords.validate(targets,
                    new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackId, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoNgWordsInitializeMorphEngine(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        } else {
            requestId = 0;
        }
        try {
            JSONObject args = new JSONObject(jsonText);
            // Two dictionary paths and the NG word text, all optional strings, are passed in that
            // order.
            SakashoNgWords.initializeMorphEngine(
                    JsonUtil.getString(args, "systemDicPath", null),
                    JsonUtil.getString(args, "userDicPath", null),
                    JsonUtil.getString(args, "ngWords", null),
                    new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackId, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoNgWordsValidateAtClientSide(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        } else {
            requestId = 0;
        }
        try {
            // Validates one text on the client side. "text" may be null.
            SakashoNgWords.validateAtClientSide(
                    JsonUtil.getString(new JSONObject(jsonText), "text", null),
                    new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackId, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

    // HadoopLogSender API
    public static int sakashoHadoopLogSendLogToHadoop(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        } else {
            requestId = 0;
        }
        try {
            JSONArray logDataArray = new JSONObject(jsonText).optJSONArray("logData");
            HadoopLogEntry[] logData = null;
            if (logDataArray != null) {
                logData = new HadoopLogEntry[logDataArray.length()];
                for (int i = 0; i < logData.length; i++) {
                    HadoopLogEntry element = new HadoopLogEntry();
                    // Each element fills its own HadoopLogEntry through readFrom, and a non-object
                    // element fails the whole send.
                    element.readFrom(logDataArray.getJSONObject(i));
                    logData[i] = element;
                }
            }
            // A missing "logData" passes null to HadoopLogSender.sendLog.
            HadoopLogSender.sendLog(logData, new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackId, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

// Birthday API
    public static int sakashoBirthdaySetBirthday(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        } else {
            requestId = 0;
        }
        try {
            JSONObject args = new JSONObject(jsonText);
            // The year and month are required ints, evaluated in argument order, so a missing
            // "year" fails before "month" is read.
            BirthdayApi.setBirthday(
                    args.getInt("year"),
                    args.getInt("month"),
                    new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackId, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoBirthdayGetAgeZone(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        } else {
            requestId = 0;
        }
        // The age zone is fetched with no arguments.
        BirthdayApi.getAgeZone(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    public static int sakashoBirthdayJudgeAgeMatching(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        } else {
            requestId = 0;
        }
        try {
            // This call reads the snake-case key "player_ids".
            JSONArray playerIdsArray = new JSONObject(jsonText).optJSONArray("player_ids");
            int[] playerIds = null;
            if (playerIdsArray != null) {
                playerIds = new int[playerIdsArray.length()];
                for (int i = 0; i < playerIds.length; i++) {
                    playerIds[i] = playerIdsArray.getInt(i);
                }
            }
            BirthdayApi.judgeAgeMatching(playerIds,
                    new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackId, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

// Achievement API
    public static int sakashoAchievementGetAchievements(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        } else {
            requestId = 0;
        }
        // Achievements are listed with no arguments.
        AchievementApi.getAchievements(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    public static int sakashoAchievementGetAchievementRecords(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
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
            // The keys may be null and are passed to AchievementApi.getAchievementRecords.
            AchievementApi.getAchievementRecords(keys,
                    new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackId, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoAchievementClaimAchievementPrizes(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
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
            // Prize claims take the same optional key array.
            AchievementApi.claimAchievementPrizes(keys,
                    new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackId, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoAchievementClaimAchievementPrizesAndSave(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        } else {
            requestId = 0;
        }
        try {
            JSONObject args = new JSONObject(jsonText);
            // This plain achievement entry point ends in
            // RepeatedAchievementApi.updatePlayerAchievements, the same call as the
            // repeated-achievement save below.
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
            // Java evaluates the arguments left to right, so a missing "asReceived" throws before
            // "replace" is read.
            RepeatedAchievementApi.updatePlayerAchievements(keys, names,
                    JsonUtil.getString(args, "playerData", null),
                    args.getBoolean("asReceived"),
                    args.getBoolean("replace"),
                    new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackId, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

// RepeatedAchievement API
    public static int sakashoRepeatedAchievementGetAchievements(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        } else {
            requestId = 0;
        }
        // Repeated achievements are listed through listRepeatedAchievements.
        RepeatedAchievementApi.listRepeatedAchievements(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    public static int sakashoRepeatedAchievementGetAchievementRecords(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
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
            // Repeated records by optional keys.
            RepeatedAchievementApi.getRepeatedAchievements(keys,
                    new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackId, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoRepeatedAchievementClaimAchievementPrizes(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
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
            // The repeated claim maps to RepeatedAchievementApi.incrementRepeatedAchievements.
            RepeatedAchievementApi.incrementRepeatedAchievements(keys,
                    new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackId, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoRepeatedAchievementClaimAchievementPrizesAndSave(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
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
            // Reads the arguments exactly as the achievement save above and makes the same call.
            RepeatedAchievementApi.updatePlayerAchievements(keys, names,
                    JsonUtil.getString(args, "playerData", null),
                    args.getBoolean("asReceived"),
                    args.getBoolean("replace"),
                    new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackId, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

// ItemSet API
    public static int sakashoItemSetGetItemSetRecord(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        } else {
            requestId = 0;
        }
        try {
            JSONObject args = new JSONObject(jsonText);
            // The item set name and the two required digit counts are passed on with no range
            // check here.
            ItemSetApi.requestItemSetItems(
                    JsonUtil.getString(args, "itemSetName", null),
                    args.getInt("itemProbabilityDisplayDigit"),
                    args.getInt("groupKeyProbabilityDisplayDigit"),
                    new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackId, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

// SupportSite API
    public static int sakashoSupportSiteGetToken(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        } else {
            requestId = 0;
        }
        // The support site token is fetched with no arguments and no try block.
        SupportSiteApi.getToken(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    public static int sakashoSupportSiteGetInformationURL(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        } else {
            requestId = 0;
        }
        // Each URL getter below that takes no arguments passes only the delegate and has no try
        // block.
        SupportSiteApi.getInformationUrl(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    public static int sakashoSupportSiteGetInquiryURL(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        } else {
            requestId = 0;
        }
        // Inquiry URL, no arguments.
        SupportSiteApi.getInquiryUrl(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    public static int sakashoSupportSiteGetOpinionURL(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        } else {
            requestId = 0;
        }
        // Opinion URL, no arguments.
        SupportSiteApi.getOpinionUrl(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    public static int sakashoSupportSiteGetCampaignURL(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        } else {
            requestId = 0;
        }
        // Campaign URL, no arguments.
        SupportSiteApi.getCampaignUrl(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    public static int sakashoSupportSiteGetInviteCodeURL(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        } else {
            requestId = 0;
        }
        // Invite code URL, no arguments.
        SupportSiteApi.getInviteCodeUrl(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    public static int sakashoSupportSiteGetMyInviteCodeURL(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        } else {
            requestId = 0;
        }
        // The caller's own invite code URL, no arguments.
        SupportSiteApi.getMyInviteCodeUrl(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    public static int sakashoSupportSiteGetCommonTemplateURL(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        } else {
            requestId = 0;
        }
        try {
            // The template name, which may be null, is read inline from the parsed JSON.
            SupportSiteApi.getCommonTemplateUrl(
                    JsonUtil.getString(new JSONObject(jsonText), "name", null),
                    new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackId, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoSupportSiteGetRemainingForCurrencyIdsURL(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        } else {
            requestId = 0;
        }
        try {
            // Currency ids are optional. A missing array passes null to
            // getRemainingForCurrencyIdsUrl.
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
            ErrorResponder.sendError(new PlatformDelegate(callbackId, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoSupportSiteGetConstrainedPlayerDataURL(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        } else {
            requestId = 0;
        }
        // Constrained player data URL, no arguments.
        SupportSiteApi.getConstrainedPlayerDataUrl(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    public static int sakashoSupportSiteGetConstrainedPlayerDataEditURL(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        } else {
            requestId = 0;
        }
        try {
            // The edit URL takes an optional label.
            SupportSiteApi.getConstrainedPlayerDataEditUrl(
                    JsonUtil.getString(new JSONObject(jsonText), "label", null),
                    new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackId, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoSupportSiteGetCustomizedInformationURL(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        } else {
            requestId = 0;
        }
        // Customized information URL, no arguments.
        SupportSiteApi.getCustomizedInformationUrl(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    public static int sakashoSupportSiteGetOriginalTemplateURL(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        } else {
            requestId = 0;
        }
        try {
            // The original template URL takes an optional name.
            SupportSiteApi.getOriginalTemplateUrl(
                    JsonUtil.getString(new JSONObject(jsonText), "name", null),
                    new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackId, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoSupportSiteGetViolationReportURL(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        } else {
            requestId = 0;
        }
        try {
            JSONObject args = new JSONObject(jsonText);
            // The offender's player id is a required int, while the name and extra content are
            // optional strings.
            SupportSiteApi.getViolationReportUrl(
                    args.getInt("offenderPlayerId"),
                    JsonUtil.getString(args, "offenderPlayerName", null),
                    JsonUtil.getString(args, "violationContentExtra", null),
                    new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackId, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoSupportSiteGetGuildBbsThreadURL(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        } else {
            requestId = 0;
        }
        // Guild board thread URL, no arguments.
        SupportSiteApi.getGuildBbsThreadUrl(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    public static int sakashoSupportSiteSetLocaleAndTimeZone(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        } else {
            requestId = 0;
        }
        try {
            JSONObject args = new JSONObject(jsonText);
            // Locale then time zone, both optional strings, in that order.
            SupportSiteApi.setLocaleAndTimeZone(
                    JsonUtil.getString(args, "locale", null),
                    JsonUtil.getString(args, "timeZone", null),
                    new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            ErrorResponder.sendError(new PlatformDelegate(callbackId, requestId),
                    "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoSupportSiteGetLocaleAndTimeZone(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        } else {
            requestId = 0;
        }
        // Reads back the locale and time zone with no arguments.
        SupportSiteApi.getLocaleAndTimeZone(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    public static int sakashoSupportSiteGetQuestionnaireListURL(int callbackId, String jsonText)
    {
        int requestId;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        } else {
            requestId = 0;
        }
        // Questionnaire list URL, no arguments.
        SupportSiteApi.getQuestionnaireListUrl(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }
}
