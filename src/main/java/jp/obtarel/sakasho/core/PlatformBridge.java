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
import unnamed.RaidBossApi;
import unnamed.TwitterApi;
import unnamed.BodyCodec;
import unnamed.AdApi;
import unnamed.FacebookLinkApi;
import unnamed.LineLinkage;
import unnamed.SharedResourceApi;

/**
 * Static entry points that take their arguments as a delegate id plus a JSON string. Each request
 * method parses the string here and hands results back through PlatformDelegate. The int it
 * returns is the request id those callbacks carry.
 */
class PlatformBridge {

    private static final String logTag = "PlatformBridge";

    /**
     * インスタンスを生成させないためコンストラクタをprivateにします。
     */
    private PlatformBridge() {
    }

    public static Object getSakashoRequestData() {
		return SakashoRequest.getRequestData();
    }

    public static boolean sakashoSystemInitialize(Activity activity, String appName, String sdkVersionName, int runMode, String gameId, String gameSecret) {
        return SakashoSystem.initialize2(activity, appName, sdkVersionName, runMode, gameId, gameSecret);
    }
    
    public static void sakashoSystemInitializeRalnevan(int runMode, String gameId, String gameSecret, String urlScheme, Activity activity) {
        SakashoSystem.initRalnevan(runMode, gameId, gameSecret, urlScheme, activity);
    }
    
    public static void sakashoSystemFinish() {
        SakashoSystem.reset();
    }
    
    public static void sakashoSystemPause() {
        SakashoSystem.deactivate();
    }
    
    public static void sakashoSystemResume() {
        SakashoSystem.activate();
    }
    
    public static void sakashoSystemSetActiveGameId(String gameId) {
        SakashoSystem.setOverrideGameId(gameId);
    }
    
    public static String sakashoSystemGetConnectingGameId() {
        return SakashoSystem.getCurrentGameId();
    }
    
    public static void sakashoSystemCancelAPICall(int handle) {
        SakashoSystem.addActiveId(handle);
    }
    
    /**
     * true installs a new NativeLibraryLoader as the logger on every call, and false sets the
     * logger to null.
     */
    public static void sakashoSystemSetLogger(boolean enabled) {
        SakashoSystem.setLogger((enabled) ? new NativeLibraryLoader() : null);
    }
    
    /**
     * Both arguments are ignored, and 0 is always returned.
     */
    public static int sakashoLoginSetRalnevanPlatformListener(int delegateId, String argsJson) {
        SakashoLogin.setRalnevanPlatformListener();
        return 0;
    }
    
    /**
     * Login calls draw no request id. The delegate is built with requestId 0, the method always
     * returns 0, and argsJson is ignored.
     */
    public static int sakashoLoginMakeSureLogin(int delegateId, String argsJson) {
        SakashoLogin.makeSureLogin(new PlatformDelegate(delegateId, 0));
        return 0;
    }
    
    public static int sakashoLoginCreateSession(int delegateId, String argsJson) {
        SakashoLogin.createSession(new PlatformDelegate(delegateId, 0));
        return 0;
    }
    
    public static int sakashoLoginSetLoginHandlers(int delegateId, String argsJson) {
        SakashoLogin.setLoginHandlers(new PlatformDelegate(delegateId, 0));
        return 0;
    }
    
    public static int sakashoLoginTryToLogout(int delegateId, String argsJson) {
        SakashoLogin.tryToLogout(new PlatformDelegate(delegateId, 0));
        return 0;
    }
    
    public static int sakashoLoginInvalidateSession(int delegateId, String argsJson) {
        SakashoLogin.invalidateSession(new PlatformDelegate(delegateId, 0));
        return 0;
    }
    
    public static int sakashoMasterGetMasters(int delegateId, String argsJson) {
        // Only a positive delegateId draws a fresh id from SakashoSystem. Zero or a negative id
        // yields 0 and consumes no id. Every PlatformDelegate built in the method gets this same
        // value, and it is also returned, so success and error callbacks for one call carry the id
        // the caller received.
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(argsJson);
            // optJSONArray gives null when "names" is absent or is not an array, and names is then
            // passed on as null. An empty JSON array gives a zero-length array instead. An element
            // that getString cannot read throws and goes to the catch below.
            JSONArray namesArr = args.optJSONArray("names");
            String names[] = null;
            if (namesArr != null) {
                names = new String[namesArr.length()];
                for (int i = 0; i < names.length; i += 1) {
                    names[i] = namesArr.getString(i);
                }
            }
            MasterDataService.getMasters(names, new PlatformDelegate(delegateId, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorResponder.sendError(new PlatformDelegate(delegateId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    
    public static int sakashoMasterGetMasterRecord(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(argsJson);
            String tableName = JsonUtil.getOptionalString(args, "name", null);
            // "id" is required and must be an int, so a missing id ends in the catch. "name" is
            // read through getOptionalString with null as the default.
            int id = args.getInt("id");
            
            MasterDataService.getMasterRecord(tableName, id, new PlatformDelegate(delegateId, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorResponder.sendError(new PlatformDelegate(delegateId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    
    public static int sakashoMasterGetDistributionSchedulesInternal(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(argsJson);
            // "label" is read with JsonUtil.getString, unlike the optional reads in the
            // neighbouring methods.
            String label = JsonUtil.getString(args, "label");
            
            MasterDataService.getDistributionSchedules(label, new PlatformDelegate(delegateId, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorResponder.sendError(new PlatformDelegate(delegateId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    
    public static int sakashoMasterGetMasterRecords(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(argsJson);
            String tableName = JsonUtil.getOptionalString(args, "name", null);
            // The same null rule applies as for names: a missing "ids" passes null, and an empty
            // array passes a zero-length int[]. An element that is not a number makes getInt
            // throw.
            JSONArray idsArr = args.optJSONArray("ids");
            int ids[] = null;
            if (idsArr != null) {
                ids = new int[idsArr.length()];
                for (int i = 0; i < ids.length; i += 1) {
                    ids[i] = idsArr.getInt(i);
                }
            }
            MasterDataService.getMasterRecords(tableName, ids, new PlatformDelegate(delegateId, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorResponder.sendError(new PlatformDelegate(delegateId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    
    public static int sakashoMasterGetMastersWithGlob(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(argsJson);
            String label = JsonUtil.getOptionalString(args, "query", null);
            // "onlyPermitted" is required, and a missing value makes getBoolean throw into the
            // catch. It is boxed to Boolean for getMastersWithGlob.
            Boolean onlyPermitted = Boolean.valueOf(args.getBoolean("onlyPermitted"));
            
            MasterDataService.getMastersWithGlob(label, onlyPermitted, new PlatformDelegate(delegateId, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorResponder.sendError(new PlatformDelegate(delegateId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    
    public static int sakashoInformationGetInformation(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(argsJson);
            int page = args.getInt("page");
            int perPage = args.getInt("ipp");
            PlatformDelegate delegate = new PlatformDelegate(delegateId, requestId);
            // Both "page" and "ipp" are required, and getInt throws when either is missing. With
            // page=2 and ipp=20 the path is "/v2/information?page=2&ipp=20".
            new SakashoRequest().path("/v2/information" + "?page=" + page + "&ipp=" + perPage).send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorResponder.sendError(new PlatformDelegate(delegateId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    
    public static int sakashoInformationGetInformationRecord(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(argsJson);
            int id = args.getInt("id");
            PlatformDelegate delegate = new PlatformDelegate(delegateId, requestId);
            new SakashoRequest().path("/v2/information/" + id).send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorResponder.sendError(new PlatformDelegate(delegateId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    
    public static int sakashoInformationGetInformationRecords(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(argsJson);
            // A missing "uniqueKeys" leaves the array null, which is then handed to
            // ArgValidator.validate.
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
                // Validation runs before the keys are joined into the path. A rejected list is
                // answered with ErrorCode.INVALID_ARGUMENT and no request is sent. The early
                // return bypasses the outer catch, so the delegate receives exactly one error.
                ArgValidator.validate(uniqueKeys);
            } catch (IllegalArgumentException ex) {
                ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }
            // All keys go into one path segment, e.g. ["a","b"] gives "/v2/information/key/a,b".
            String commaSeparated = StringUtil.join(uniqueKeys, ",");
            new SakashoRequest().path("/v2/information/key/" + commaSeparated).send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorResponder.sendError(new PlatformDelegate(delegateId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    
    public static int sakashoPaymentGetLotBoxMaster(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(argsJson);
            int lotBoxMasterId = args.getInt("id");
            // Both "id" and "round" are required, and "round" is passed on as lotBoxCount.
            int lotBoxCount = args.getInt("round");
            PlatformDelegate data = new PlatformDelegate(delegateId, requestId);
            PaymentApi.getLotBoxMaster(lotBoxMasterId, lotBoxCount, data);
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorResponder.sendError(new PlatformDelegate(delegateId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    
    public static int sakashoPaymentGetLotBoxForPlayer(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject opt = new JSONObject(argsJson);
            int lotBoxMasterId = opt.getInt("id");
            PaymentApi.getPlayerBox(lotBoxMasterId, new PlatformDelegate(delegateId, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorResponder.sendError(new PlatformDelegate(delegateId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    
    public static int sakashoPaymentUpgradeLotBoxForPlayer(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject opt = new JSONObject(argsJson);
            int lotBoxMasterId = opt.getInt("id");
            PaymentApi.upgradePlayerBox(lotBoxMasterId, new PlatformDelegate(delegateId, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorResponder.sendError(new PlatformDelegate(delegateId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    
    /**
     * Only "masterGroupName" and "label" are optional here. Every key read with getInt is required, and a
     * missing one sends the "Invalid JSON" error.
     */
    public static int sakashoPaymentGetProducts(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(argsJson);
            int currencyId = args.getInt("currencyId");
            Integer label = JsonUtil.optInteger(args, "label");
            int productType = args.getInt("productType");
            String masterGroup = JsonUtil.getOptionalString(args, "masterGroupName", null);
            int page = args.getInt("page");
            int ipp = args.getInt("ipp");
            PaymentApi.getProducts(currencyId, label, productType, masterGroup, page, ipp, new PlatformDelegate(delegateId, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorResponder.sendError(new PlatformDelegate(delegateId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    
    /**
     * All three ints are required, and "currencyId" is passed as the currency to receive.
     */
    public static int sakashoPaymentPurchase(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(argsJson);
            int productId = args.getInt("productId");
            int quantity = args.getInt("quantity");
            int receiveCurrencyId = args.getInt("currencyId");
            PlatformDelegate data = new PlatformDelegate(delegateId, requestId);
            PaymentApi.purchaseCurrency(productId, quantity, receiveCurrencyId, data);
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorResponder.sendError(new PlatformDelegate(delegateId, requestId), "System error: Invalid JSON");
        }
        return requestId;    
    }

    public static int sakashoPaymentGetRemainingForCurrencyIds(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject opt = new JSONObject(argsJson);
            // A missing "ids" passes null to getVirtualCurrencyBalances, and an empty array passes
            // a zero-length int[].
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
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorResponder.sendError(new PlatformDelegate(delegateId, requestId), "System error: Invalid JSON");
        }
        return requestId;   
    }
    
    /**
     * No JSON is parsed here and there is no try block. argsJson is ignored, and an exception from
     * PaymentApi.recover reaches the caller instead of the delegate.
     */
    public static int sakashoPaymentRunRecoveryProcess(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        PlatformDelegate delegate = new PlatformDelegate(delegateId, requestId);
        PaymentApi.recover(delegate);
        return requestId;
    }

    public static int sakashoPaymentPurchaseAndSave(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(argsJson);
            int productId = args.getInt("productId");
            int quantity = args.getInt("quantity");
            int currencyId = args.getInt("currencyId");
            // "names" is optional, and the array stays null when it is absent. "playerData" is
            // also optional, while "replace" must be present.
            JSONArray idsArr = args.optJSONArray("names");
            String[] names = null;
            if (idsArr != null) {
                names = new String[idsArr.length()];
                for (int i = 0; i < names.length; i += 1) {
                    names[i] = idsArr.getString(i);
                }
            }
            String json = JsonUtil.getOptionalString(args, "playerData", null);
            boolean replace = args.getBoolean("replace");
            PlatformDelegate data = new PlatformDelegate(delegateId, requestId);
            PaymentApi.purchaseCurrencyWithSavedData(productId, quantity, currencyId, names, json, replace, data);
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorResponder.sendError(new PlatformDelegate(delegateId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    
    public static int sakashoPaymentGetGroupedProductBoughtCount(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject opt = new JSONObject(argsJson);
            // Group keys are ints. A missing "groupKeys" passes null, and a non-numeric element
            // throws into the catch.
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
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorResponder.sendError(new PlatformDelegate(delegateId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * argsJson is unused. This calls PaymentApi.recoverForced with no try block, so its exceptions
     * reach the caller.
     */
    public static int sakashoPaymentGetPurchasingStatus(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        PlatformDelegate delegate = new PlatformDelegate(delegateId, requestId);
        PaymentApi.recoverForced(delegate);
        return requestId;
    }

    /**
     * argsJson is unused. This calls PaymentApi.recoverWithRetry, and exceptions are not caught
     * here.
     */
    public static int sakashoPaymentRecover(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        PlatformDelegate delegate = new PlatformDelegate(delegateId, requestId);
        PaymentApi.recoverWithRetry(delegate);
        return requestId;
    }

    public static int sakashoCampaignGetCampaigns(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(argsJson);
            int page = args.getInt("page");
            // Both keys are required. Page 1 with 10 per page gives "/v1/campaign?page=1&ipp=10".
            int perPage = args.getInt("ipp");
            PlatformDelegate delegate = new PlatformDelegate(delegateId, requestId);
            new SakashoRequest().path("/v1/campaign" + "?page=" + page + "&ipp=" + perPage).send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorResponder.sendError(new PlatformDelegate(delegateId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    
    public static int sakashoCampaignGetCampaignRecord(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(argsJson);
            int id = args.getInt("id");
            PlatformDelegate delegate = new PlatformDelegate(delegateId, requestId);
            new SakashoRequest().path("/v1/campaign/" + id).send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorResponder.sendError(new PlatformDelegate(delegateId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    
    public static int sakashoCampaignUseCampaignSerialCode(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(argsJson);
            int id = args.getInt("id");
            String serialCode = JsonUtil.getOptionalString(args, "serialCode", null);
            int serialCodeGroupId = args.getInt("serialCodeGroupId");
            PlatformDelegate delegate = new PlatformDelegate(delegateId, requestId);
            // The char '/' joins as text because the left operand is already a String. For
            // example, id 7 gives "/v1/campaign/7".
            String path = "/v1/campaign" + '/' + id;
            JSONObject serialArgs = new JSONObject();
			// JSONObject.put with a null value removes the key, so a null serialCode leaves only
			// "serial_code_group_id" in the body. A JSONException here is rethrown as a
			// RuntimeException, and the outer catch turns that into the same "Invalid JSON" error.
			try {
                serialArgs.put("serial_code", serialCode);
                serialArgs.put("serial_code_group_id", serialCodeGroupId);
			} catch (JSONException e) {
				throw new RuntimeException("System error", e);
			}
            new SakashoRequest().path(path).method(2).body(new CookedRequestBody(serialArgs.toString())).send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorResponder.sendError(new PlatformDelegate(delegateId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    
    public static int sakashoCampaignGetCampaignRecordsFromNames(int delegateId, String argsJson) {
        int requestId = (delegateId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject args = new JSONObject(argsJson);
            // A missing "campaignNames" leaves the array null before validation.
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
                ArgValidator.validate(campaignNames);
            } catch (IllegalArgumentException ex) {
                ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }
            // Names are comma-joined into the path, e.g. ["x","y"] gives "/v1/campaign/names/x,y".
            String commaSeparated = StringUtil.join(campaignNames, ",");
            new SakashoRequest().path("/v1/campaign/names/" + commaSeparated).send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorResponder.sendError(new PlatformDelegate(delegateId, requestId), "System error: Invalid JSON");
        }
        return requestId;    
    }
    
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
            // "withToken" is required even when the caller wants no token, and a missing value
            // throws into the catch.
            boolean withToken = args.getBoolean("withToken");
            
            PlatformDelegate delegate = new PlatformDelegate(delegateId, requestId);
            
            try {
                // The same validation rule applies as for information keys: a rejected list sends
                // INVALID_ARGUMENT and returns before any request is built.
                ArgValidator.validate(names);
            } catch (IllegalArgumentException ex) {
                ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }
            
            StringBuilder sb = new StringBuilder();
            sb.append("/v1/player/");
            sb.append(StringUtil.join(names, ","));
            // with_token is the only query parameter, so it starts with "?". For example, names
            // ["a","b"] with withToken true give "/v1/player/a,b?with_token=1".
            if (withToken) {
                sb.append("?with_token=1");
            }
            new SakashoRequest().path(sb.toString()).send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorResponder.sendError(new PlatformDelegate(delegateId, requestId), "System error: Invalid JSON");
        }
        return requestId;  
    }

	// ---- moved from PlatformBridge.8.java ----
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

	// ---- moved from PlatformBridge.9.java ----
	public static int sakashoLineCallCreatePlayerFromLineAfterOAuth(int callbackId,
			String jsonArgs) {
		LineLinkage.createPlayerAfterOAuth();
		return 0;
	}

	public static int sakashoTwitterClearCallback(int callbackId, String jsonArgs) {
		TwitterApi.clearCallback();
		return 0;
	}

	public static int sakashoLineCallLinkWithLineAfterOAuth(int callbackId,
			String jsonArgs) {
		LineLinkage.linkWithLineAfterOAuth();
		return 0;
	}

	public static int sakashoLineGetLineLinkageStatus(int callbackId, String jsonArgs) {
		// A request id is drawn only when the caller supplied a positive callback id. Otherwise 0
		// is returned and passed to the delegate, so no id is used up for fire-and-forget calls.
		int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
		LineLinkage.checkLineLinkage(new PlatformDelegate(callbackId,
				requestId));
		return requestId;
	}

	public static int sakashoLineLinkWithLine(int callbackId, String jsonArgs) {
		int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;

		boolean isOverwritable = false;
		// getBoolean throws when "isOverwritable" is missing or not a boolean. That lands in the
		// catch below, so linkWithLine is never reached with the false default.
		try {
			JSONObject json = new JSONObject(jsonArgs);
			isOverwritable = json.getBoolean("isOverwritable");
			LineLinkage.linkWithLine(isOverwritable, new PlatformDelegate(
					callbackId, requestId));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			String tag = logTag;
			new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
			// The error goes through a new delegate with the same callbackId/requestId pair, so
			// the caller still receives a response for the id it was given.
			ErrorResponder
					.respondError(new PlatformDelegate(callbackId, requestId),
							"System error: Invalid JSON");
		}

		return requestId;
	}

	public static int sakashoLineUnlinkLine(int callbackId, String jsonArgs) {
		int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
		LineLinkage.getLineLinkage(new PlatformDelegate(callbackId, requestId));
		return requestId;
	}

	public static int sakashoLineClearCallback(int callbackId, String jsonArgs) {
		LineLinkage.clearCallback();
		return 0;
	}

	public static int sakashoSharedResourceCreateResource(int callbackId,
			String jsonArgs) {
		int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
		try {
			// Any failure in this outer block reports "Invalid JSON". That includes unparsable
			// text, a missing "type" or "effectiveSeconds", and any unchecked exception from the
			// steps below.
			JSONObject jo = new JSONObject(jsonArgs);
			int type = jo.getInt("type");
			String resourceValue = JsonUtil.getStringOrDefault(jo,
					"resourceValue", null);
			int effectiveSeconds = jo.getInt("effectiveSeconds");
			PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
			// A validation failure answers with INVALID_ARGUMENT and returns early. No request is
			// sent and the generic JSON error is not raised as well.
			try {
				ArgValidator.validate(resourceValue);
			} catch (IllegalArgumentException ex) {
				ErrorResponder.respondError(delegate, ErrorCode.INVALID_ARGUMENT, null);
				return requestId;
			}
			String url = new StringBuilder().append("/").append("v1").append(
					"/").append("shared_resources").toString();
			JSONObject body = new JSONObject();
			// A failure while building the body has its own message, "Can't make JSON.", so it can
			// be told apart from bad input arguments.
			try {
				body.put("type", type);
				body.put("resource_value", resourceValue);
				body.put("effective_seconds", effectiveSeconds);
			} catch (JSONException ex) {
				ErrorResponder.respondError(delegate, "Can't make JSON.");
				return requestId;
			}

			// The body keys are snake_case, while the incoming argument keys are camelCase, so
			// each value is copied across by hand.
			new SakashoRequest().setPath(url).setMethod(1)
					.setBody(new CookedRequestBody(body.toString()))
					.send(new CookedResponseDelegate(delegate));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			String tag = logTag;
			new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
			ErrorResponder
					.respondError(new PlatformDelegate(callbackId, requestId),
							"System error: Invalid JSON");
		}
		return requestId;
	}

	public static int sakashoSharedResourceSendMessage(int callbackId, String jsonArgs) {
		int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
		try {
			JSONObject jo = new JSONObject(jsonArgs);
			int resourceId = jo.getInt("resourceId");
			String messageValue = JsonUtil.getStringOrDefault(jo,
					"messageValue", null);
			PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
			try {
				ArgValidator.validate(messageValue);
			} catch (IllegalArgumentException ex) {
				ErrorResponder.respondError(delegate, ErrorCode.INVALID_ARGUMENT, null);
				return requestId;
			}
			// Example: resourceId 42 gives "/v1/shared_resources/42/messages".
			String url = new StringBuilder().append("/").append("v1").append(
					"/").append("shared_resources").append("/" + resourceId)
					.append("/").append("messages").toString();
			JSONObject body = new JSONObject();
			try {
				body.put("message_value", messageValue);
			} catch (JSONException ex) {
				ErrorResponder.respondError(delegate, "Can't make JSON.");
				return requestId;
			}

			new SakashoRequest().setPath(url).setMethod(1)
					.setBody(new CookedRequestBody(body.toString()))
					.send(new CookedResponseDelegate(delegate));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			String tag = logTag;
			new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
			ErrorResponder
					.respondError(new PlatformDelegate(callbackId, requestId),
							"System error: Invalid JSON");
		}

		return requestId;
	}

	public static int sakashoSharedResourceGetMessages(int callbackId, String jsonArgs) {
		int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
		try {
			JSONObject jo = new JSONObject(jsonArgs);
			int resourceId = jo.getInt("resourceId");
			int searchOrder = jo.getInt("searchOrder");
			int page = jo.getInt("page");
			int ipp = jo.getInt("ipp");
			PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
			// Every paging field is required, because getInt throws on a missing key. Example:
			// resourceId 7, searchOrder 1, page 2, ipp 20 gives
			// "/v1/shared_resources/7/messages?search_order=1&page=2&ipp=20".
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
			SakashoSystem.getLogger();
			String tag = logTag;
			new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
			ErrorResponder
					.respondError(new PlatformDelegate(callbackId, requestId),
							"System error: Invalid JSON");
		}

		return requestId;
	}

	public static int sakashoSharedResourceSearchResources(int callbackId,
			String jsonArgs) {
		int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
		try {
			JSONObject jo = new JSONObject(jsonArgs);
			int type = jo.getInt("type");
			String resourceValue = JsonUtil.getStringOrDefault(jo,
					"resourceValue", null);
			int searchOp = jo.getInt("searchOp");
			int searchOrder = jo.getInt("searchOrder");
			int page = jo.getInt("page");
			int ipp = jo.getInt("ipp");
			PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
			try {
				ArgValidator.validate(resourceValue);
			} catch (IllegalArgumentException ex) {
				ErrorResponder.respondError(delegate, ErrorCode.INVALID_ARGUMENT, null);
				return requestId;
			}
			// The parameter order here fixes the query string. Example: type 1, resourceValue
			// "abc", searchOp 0, searchOrder 1, page 1, ipp 10 gives
			// "/v1/shared_resources/search?type=1&resource_value=abc&search_op=0&search_order=1&page=1&ipp=10".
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
			SakashoSystem.getLogger();
			String tag = logTag;
			new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
			ErrorResponder
					.respondError(new PlatformDelegate(callbackId, requestId),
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
			// optJSONArray yields null when "resourceIds" is absent or not an array. In that case
			// resourceIds stays null and is handed to the validator as is.
			JSONArray jsonArray = jo.optJSONArray("resourceIds");
			if (jsonArray != null) {
				resourceIds = new int[jsonArray.length()];
				for (int i = 0; i < resourceIds.length; i++) {
					// A non-integer element throws here and is reported through the outer "Invalid
					// JSON" path, not as INVALID_ARGUMENT.
					resourceIds[i] = jsonArray.getInt(i);
				}
			}
			PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
			try {
				ArgValidator.validate(resourceIds);
			} catch (IllegalArgumentException ex) {
				ErrorResponder.respondError(delegate, ErrorCode.INVALID_ARGUMENT, null);
				return requestId;
			}

			// The ids become a single path segment separated by commas. Example: [3, 5, 8] gives
			// "/v1/shared_resources/3,5,8".
			String url = new StringBuilder().append("/").append("v1").append(
					"/").append("shared_resources").append("/").append(
					BodyCodec.join(resourceIds, ",")).toString();

			new SakashoRequest().setPath(url).setMethod(0)
					.send(new CookedResponseDelegate(delegate));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			String tag = logTag;
			new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
			ErrorResponder
					.respondError(new PlatformDelegate(callbackId, requestId),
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
				ArgValidator.validate(playerIds);
			} catch (IllegalArgumentException ex) {
				ErrorResponder.respondError(delegate, ErrorCode.INVALID_ARGUMENT, null);
				return requestId;
			}

			// Same shape as the id lookup, under a "player_ids" segment. Example: [10, 11] gives
			// "/v1/shared_resources/player_ids/10,11".
			String url = new StringBuilder().append("/").append("v1").append(
					"/").append("shared_resources").append("/").append(
					"player_ids").append("/").append(
					BodyCodec.join(playerIds, ",")).toString();

			new SakashoRequest().setPath(url).setMethod(0)
					.send(new CookedResponseDelegate(delegate));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			String tag = logTag;
			new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
			ErrorResponder
					.respondError(new PlatformDelegate(callbackId, requestId),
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
			String uniqueKey = JsonUtil.getStringOrDefault(jo, "uniqueKey",
					null);
			String resourceValue = JsonUtil.getStringOrDefault(jo,
					"resourceValue", null);
			int effectiveSeconds = jo.getInt("effectiveSeconds");
			PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
			try {
				// Both strings must pass validation before anything is sent. The first failure
				// ends the method with INVALID_ARGUMENT.
				ArgValidator.validate(uniqueKey);
				ArgValidator.validate(resourceValue);
			} catch (IllegalArgumentException ex) {
				ErrorResponder.respondError(delegate, ErrorCode.INVALID_ARGUMENT, null);
				return requestId;
			}
			String url = new StringBuilder().append("/").append("v1").append(
					"/").append("shared_resources").append("/").append(
					"with_unique_key").toString();
			JSONObject body = new JSONObject();
			try {
				body.put("type", type);
				body.put("unique_key", uniqueKey);
				body.put("resource_value", resourceValue);
				body.put("effective_seconds", effectiveSeconds);
			} catch (JSONException ex) {
				ErrorResponder.respondError(delegate, "Can't make JSON.");
				return requestId;
			}

			new SakashoRequest().setPath(url).setMethod(1)
					.setBody(new CookedRequestBody(body.toString()))
					.send(new CookedResponseDelegate(delegate));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			String tag = logTag;
			new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
			ErrorResponder
					.respondError(new PlatformDelegate(callbackId, requestId),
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
			// left to validateStrings.
			JSONArray jsonArray = jo.optJSONArray("uniqueKeys");
			if (jsonArray != null) {
				uniqueKeys = new String[jsonArray.length()];
				for (int i = 0; i < uniqueKeys.length; i++) {
					uniqueKeys[i] = jsonArray.getString(i);
				}
			}
			PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
			try {
				ArgValidator.validateStrings(uniqueKeys);
			} catch (IllegalArgumentException ex) {
				ErrorResponder.respondError(delegate, ErrorCode.INVALID_ARGUMENT, null);
				return requestId;
			}

			// The type comes before the joined keys in the path. Example: type 2 with keys ["a",
			// "b"] gives "/v1/shared_resources/unique_keys/2/a,b".
			String url = new StringBuilder().append("/").append("v1").append(
					"/").append("shared_resources").append("/").append(
					"unique_keys").append("/").append(type).append("/").append(
					StringUtil.join(uniqueKeys, ",")).toString();

			new SakashoRequest().setPath(url).setMethod(0)
					.send(new CookedResponseDelegate(delegate));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			String tag = logTag;
			new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
			ErrorResponder
					.respondError(new PlatformDelegate(callbackId, requestId),
							"System error: Invalid JSON");
		}

		return requestId;
	}

	public static int sakashoSharedResourceSendMessageAndSave(int callbackId,
			String jsonArgs) {
		int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
		try {
			JSONObject jo = new JSONObject(jsonArgs);
			int resourceId = jo.getInt("resourceId");
			String messageValue = JsonUtil.getStringOrDefault(jo,
					"messageValue", null);
			// "names" is optional and passed on as null when absent. Unlike the other
			// shared-resource calls, this method does no argument validation and sends nothing
			// itself; both are left to SharedResourceApi.sendMessageAndSave.
			String[] names = null;
			JSONArray jsonArray = jo.optJSONArray("names");
			if (jsonArray != null) {
				names = new String[jsonArray.length()];
				for (int i = 0; i < names.length; i++) {
					names[i] = jsonArray.getString(i);
				}
			}
			String playerData = JsonUtil.getStringOrDefault(jo, "playerData",
					null);
			// "replace" is required; if it is missing, the call ends in the "Invalid JSON"
			// response.
			boolean replace = jo.getBoolean("replace");
			PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
			SharedResourceApi.sendMessageAndSave(resourceId, messageValue,
					names, playerData, replace, delegate);
		} catch (Exception e) {
			SakashoSystem.getLogger();
			String tag = logTag;
			new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
			ErrorResponder
					.respondError(new PlatformDelegate(callbackId, requestId),
							"System error: Invalid JSON");
		}

		return requestId;
	}

	/**
	 * OAuth completion calls never draw a request id. They always return 0, and their error
	 * delegate is built with request id 0.
	 */
	public static int sakashoFacebookWithBrowserCallCreatePlayerFromFacebookAfterOAuth(
			int callbackId, String jsonArgs) {
		try {
			JSONObject jo = new JSONObject(jsonArgs);
			String codeHash = JsonUtil.getStringOrDefault(jo, "codeHash", null);
			// A missing "codeHash" is passed on as null rather than rejected here.
			FacebookLinkApi.createPlayerFromFacebook(codeHash);
		} catch (Exception e) {
			SakashoSystem.getLogger();
			String tag = logTag;
			new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
			ErrorResponder.respondError(
					new PlatformDelegate(callbackId, 0),
					"System error: Invalid JSON");
		}
		return 0;
	}

	public static int sakashoFacebookWithBrowserCallLinkWithFacebookAfterOAuth(
			int callbackId, String jsonArgs) {
		try {
			JSONObject jo = new JSONObject(jsonArgs);
			String codeHash = JsonUtil.getStringOrDefault(jo, "codeHash", null);
			FacebookLinkApi.linkFacebookAfterOAuth(codeHash);
		} catch (Exception e) {
			SakashoSystem.getLogger();
			String tag = logTag;
			new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
			ErrorResponder.respondError(
					new PlatformDelegate(callbackId, 0),
					"System error: Invalid JSON");
		}

		return 0;
	}

	public static int sakashoFacebookWithBrowserClearCallback(int callbackId,
			String jsonArgs) {
		// Clearing callbacks takes no arguments and does not answer through a delegate; the
		// callbackId and jsonArgs are not read.
		FacebookLinkApi.clearCallback();
		return 0;
	}

	public static int sakashoFacebookWithBrowserGetFacebookLinkageStatus(
			int callbackId, String jsonArgs) {
		int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
		FacebookLinkApi.linkFacebookWithBrowser(new PlatformDelegate(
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
			FacebookLinkApi.authorizeFacebook(isOverwritable,
					new PlatformDelegate(callbackId, requestId));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			String tag = logTag;
			new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
			ErrorResponder
					.respondError(new PlatformDelegate(callbackId, requestId),
							"System error: Invalid JSON");
		}

		return requestId;
	}

	public static int sakashoFacebookWithBrowserUnlinkFacebook(int callbackId,
			String jsonArgs) {
		int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
		FacebookLinkApi.linkFacebook(new PlatformDelegate(callbackId, requestId));
		return requestId;
	}

	public static int sakashoMultiVcStepUpLotGetStepUpLotDetail(int callbackId,
			String jsonArgs) {
		// Both display-digit fields are required. A missing one ends in the "Invalid JSON"
		// response, before the key is checked.
		int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
		try {
			JSONObject jo = new JSONObject(jsonArgs);
			String key = JsonUtil.getStringOrDefault(jo, "key", null);
			int itemProbabilityDisplayDigit = jo
					.getInt("itemProbabilityDisplayDigit");
			int groupKeyProbabilityDisplayDigit = jo
					.getInt("groupKeyProbabilityDisplayDigit");
			PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
			try {
				ArgValidator.validate(key);
			} catch (IllegalArgumentException ex) {
				ErrorResponder.respondError(delegate, ErrorCode.INVALID_ARGUMENT, null);
				return requestId;
			}
			// Example: key "k1" with digits 2 and 3 gives
			// "/v1/multi_vc_step_up_lot/k1/detail?item_probability_display_digit=2&group_key_probability_display_digit=3".
			String url = new StringBuilder().append("/").append("v1").append(
					"/").append("multi_vc_step_up_lot").append("/").append(StringUtil.escape(key))
					.append("/").append("detail").append("?").append(
							"item_probability_display_digit").append("=")
					.append(itemProbabilityDisplayDigit).append("&").append(
							"group_key_probability_display_digit").append("=")
					.append(groupKeyProbabilityDisplayDigit).toString();

			new SakashoRequest().setPath(url).setMethod(0)
					.send(new CookedResponseDelegate(delegate));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			String tag = logTag;
			new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
			ErrorResponder
					.respondError(new PlatformDelegate(callbackId, requestId),
							"System error: Invalid JSON");
		}

		return requestId;
	}

	public static int sakashoMultiVcStepUpLotGetStepUpLotRecords(int callbackId,
			String jsonArgs) {
		// jsonArgs is not read, so there is no parsing step and no "Invalid JSON" path in this
		// method.
		int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
		PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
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
			String key = JsonUtil.getStringOrDefault(jo, "key", null);
			String hash = JsonUtil.getStringOrDefault(jo, "hash", null);
			// This argument key is snake_case, unlike the camelCase keys read elsewhere, so
			// callers must send exactly "virtual_currency_id".
			int virtualCurrencyId = jo.getInt("virtual_currency_id");
			PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
			try {
				ArgValidator.validate(key);
				ArgValidator.validate(hash);
			} catch (IllegalArgumentException ex) {
				ErrorResponder.respondError(delegate, ErrorCode.INVALID_ARGUMENT, null);
				return requestId;
			}
			// key, hash and currency id each fill one path segment, in that order. Example: "k1",
			// "h9", 4 gives "/v1/multi_vc_step_up_lot/k1/h9/4".
			String url = new StringBuilder().append("/").append("v1").append(
					"/").append("multi_vc_step_up_lot").append("/").append(StringUtil.escape(key))
					.append("/").append(StringUtil.escape(hash)).append("/").append(
							virtualCurrencyId).toString();

			// This is the only call here that uses method code 2, and it sends no body.
			new SakashoRequest().setPath(url).setMethod(2)
					.send(new CookedResponseDelegate(delegate));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			String tag = logTag;
			new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
			ErrorResponder
					.respondError(new PlatformDelegate(callbackId, requestId),
							"System error: Invalid JSON");
		}

		return requestId;
	}

	public static int sakashoPlayerLocaleSetLocale(int callbackId, String jsonArgs) {
		int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
		try {
			JSONObject jo = new JSONObject(jsonArgs);
			String country = JsonUtil.getStringOrDefault(jo, "country", null);
			String language = JsonUtil.getStringOrDefault(jo, "language", null);
			PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
			try {
				// Both country and language must pass validation. If either fails, the locale is
				// not sent.
				ArgValidator.validate(country);
				ArgValidator.validate(language);
			} catch (IllegalArgumentException ex) {
				ErrorResponder.respondError(delegate, ErrorCode.INVALID_ARGUMENT, null);
				return requestId;
			}

			// "@me" addresses the current player, so no player id is taken from the arguments.
			String url = new StringBuilder().append("/").append("v1").append(
					"/").append("players").append("/").append("@me").append(
					"/").append("player_locale").toString();
			JSONObject body = new JSONObject();
			try {
				body.put("country", country);
				body.put("language", language);
			} catch (JSONException ex) {
				ErrorResponder.respondError(delegate, "Can't make JSON.");
				return requestId;
			}

			new SakashoRequest().setPath(url).setMethod(1)
					.setBody(new CookedRequestBody(body.toString()))
					.send(new CookedResponseDelegate(delegate));

		} catch (Exception e) {
			SakashoSystem.getLogger();
			String tag = logTag;
			new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
			ErrorResponder
					.respondError(new PlatformDelegate(callbackId, requestId),
							"System error: Invalid JSON");
		}

		return requestId;
	}

	public static int sakashoPlayerLocaleGetLocale(int callbackId, String jsonArgs) {
		// jsonArgs is ignored here; the request reads the current player's locale from the same
		// path the setter writes to.
		int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
		PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
		String url = new StringBuilder().append("/").append("v1").append("/")
				.append("players").append("/").append("@me").append("/")
				.append("player_locale").toString();

		new SakashoRequest().setPath(url).setMethod(0)
				.send(new CookedResponseDelegate(delegate));

		return requestId;
	}
}
