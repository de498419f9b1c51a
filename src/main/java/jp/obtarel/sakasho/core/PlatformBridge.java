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

}
