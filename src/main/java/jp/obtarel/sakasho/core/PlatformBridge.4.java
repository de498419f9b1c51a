package jp.obtarel.sakasho.core;

import org.json.JSONArray;
import org.json.JSONObject;
import unnamed.LogUploader;
import unnamed.LogEntry;
import unnamed.PassphraseApi;
import unnamed.RankingApi;
import unnamed.RegularRankingApi;
import unnamed.PushNotificationApi;
import unnamed.GameIdValidator;
import unnamed.CommonTemplateApi;
import unnamed.InquiryApi;

/**
 * Static entry points, one for each C++ API named in the method docs. Each takes a callback handle
 * and a JSON request string. Methods that draw a request id return it so the caller can match it
 * to the later success or failure. The others always return 0. In methods with a try block, a
 * parse failure is reported through a PlatformDelegate instead of being thrown.
 */
class PlatformBridge {

    private static final String logTag = PlatformBridge.class.getSimpleName();
    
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
        
        // When callbackHandle is 0 or negative, the request id stays 0 and
        // SakashoSystem.nextRequestId is not called. The delegate is still built with that handle
        // and id 0. Only positive handles consume an id, and every method below repeats this rule.
        int requestId = 0;
        if (callbackHandle > 0) {
            requestId = jp.obtarel.sakasho.core.SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            // The try covers the API call as well as parsing. An exception thrown synchronously
            // from submitScore is therefore reported with the same "Invalid JSON" message. A null
            // or malformed jsonRequest, or a missing or non-numeric "id" or "score", throws before
            // submitScore runs, so no partial request is sent.
            JSONObject jsonReq = new JSONObject(jsonRequest);
            int i = jsonReq.getInt("id");
            double d = jsonReq.getDouble("score");
            // "extra" is read through JsonUtil with null as the fallback, while "id" and "score"
            // use the strict org.json getters. This matches the optional mark on "extra" in the
            // request description.
            String s = unnamed.JsonUtil.getString(jsonReq, "extra", null);
            RankingApi.submitScore(i, d, s, new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            jp.obtarel.sakasho.core.SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonRequest);
            // A new delegate is built with the same handle and id, so the failure reaches the
            // caller under the id this method returns.
            unnamed.ErrorResponder.reportError(new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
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
            requestId = jp.obtarel.sakasho.core.SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            // "id" is required. A missing or non-numeric id aborts before fetchRewards, and the
            // error is reported under the id returned below.
            int i = jsonReq.getInt("id");
            RankingApi.fetchRewards(i, new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            jp.obtarel.sakasho.core.SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonRequest);
            unnamed.ErrorResponder.reportError(new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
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
            requestId = jp.obtarel.sakasho.core.SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            String[] keys = null;
            // optJSONArray gives null when "keys" is absent or not an array, and keys then stays
            // null. An empty array gives a zero-length String[] instead, so these two cases reach
            // fetchRankingMasters differently.
            JSONArray keysArray = jsonReq.optJSONArray("keys");
            if (keysArray != null) {
                keys = new String[keysArray.length()];
                for (int i = 0; i < keys.length; i++) {
                    // An exception from any element sends control to the catch block.
                    // fetchRankingMasters is never called with a partly filled array.
                    keys[i] = keysArray.getString(i);
                }
            }
            
            RankingApi.fetchRankingMasters(keys, new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            jp.obtarel.sakasho.core.SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonRequest);
            unnamed.ErrorResponder.reportError(new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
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
            requestId = jp.obtarel.sakasho.core.SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            // "page" and "ipp" are both required. A missing key or non-numeric value throws, and
            // fetchCategories is not called. No range is checked here.
            int i = jsonReq.getInt("page");
            int i2 = jsonReq.getInt("ipp");
            RegularRankingApi.fetchCategories(i, i2, new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            jp.obtarel.sakasho.core.SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonRequest);
            unnamed.ErrorResponder.reportError(new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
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
            requestId = jp.obtarel.sakasho.core.SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            // "categoryId" is read leniently, but "sortOrderByTargetId", "page" and "ipp" are
            // required. A request missing only categoryId still reaches the API; one missing any
            // of the ints fails into the catch.
            String s = unnamed.JsonUtil.getString(jsonReq, "categoryId", null);
            int i = jsonReq.getInt("sortOrderByTargetId");
            int i2 = jsonReq.getInt("page");
            int i3 = jsonReq.getInt("ipp");
            RegularRankingApi.fetchCategoryRanking(s, i, i2, i3, new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            jp.obtarel.sakasho.core.SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonRequest);
            unnamed.ErrorResponder.reportError(new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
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
            requestId = jp.obtarel.sakasho.core.SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            // "categoryId" and "targetId" are read leniently. "page" and "ipp" are required, and a
            // missing one aborts before fetchCategoryRanks.
            String s = unnamed.JsonUtil.getString(jsonReq, "categoryId", null);
            String s2 = unnamed.JsonUtil.getString(jsonReq, "targetId", null);
            int i = jsonReq.getInt("page");
            int i2 = jsonReq.getInt("ipp");
            RegularRankingApi.fetchCategoryRanks(s, s2, i, i2, new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            jp.obtarel.sakasho.core.SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonRequest);
            unnamed.ErrorResponder.reportError(new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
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
            requestId = jp.obtarel.sakasho.core.SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            // The two string keys use the JsonUtil fallback, while "from" and "to" below are
            // strict.
            String s = unnamed.JsonUtil.getString(jsonReq, "categoryId", null);
            String s2 = unnamed.JsonUtil.getString(jsonReq, "targetId", null);
            int i = jsonReq.getInt("from");
            int i2 = jsonReq.getInt("to");
            // playerId is an Integer read through JsonUtil.getInteger, so it can be passed on as
            // null. "from" and "to" are required ints, and a missing one aborts before
            // fetchCategoryAround.
            Integer playerId = unnamed.JsonUtil.getInteger(jsonReq, "playerId");
            RegularRankingApi.fetchCategoryAround(s, s2, i, i2, playerId, new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            jp.obtarel.sakasho.core.SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonRequest);
            unnamed.ErrorResponder.reportError(new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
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
        
        // jsonRequest is never parsed here, so malformed JSON cannot fail this call. With no try
        // block, an exception from createPlayer propagates to the caller instead of being reported
        // through the delegate.
        int requestId = 0;
        if (callbackHandle > 0) {
            requestId = jp.obtarel.sakasho.core.SakashoSystem.nextRequestId();
        }
        
        GameIdValidator.createPlayer(new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId));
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
        
        // jsonRequest is ignored and there is no try block. An exception from the call below
        // propagates rather than going to the delegate.
        int requestId = 0;
        if (callbackHandle > 0) {
            requestId = jp.obtarel.sakasho.core.SakashoSystem.nextRequestId();
        }
        
        GameIdValidator.createPlayerSession(new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId));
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
            requestId = jp.obtarel.sakasho.core.SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            String s = unnamed.JsonUtil.getString(jsonReq, "passphrase", null);
            // "keepOtherPlayerDevices" must be present because getBoolean throws otherwise, while
            // "passphrase" falls back through JsonUtil. The API is reached only when the boolean
            // parses.
            boolean z = jsonReq.getBoolean("keepOtherPlayerDevices");
            GameIdValidator.createPlayerFromPassphrase(s, z, new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            jp.obtarel.sakasho.core.SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonRequest);
            unnamed.ErrorResponder.reportError(new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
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
        
        // No parsing and no try. The request string is ignored, and exceptions are not turned into
        // error callbacks.
        int requestId = 0;
        if (callbackHandle > 0) {
            requestId = jp.obtarel.sakasho.core.SakashoSystem.nextRequestId();
        }
        
        GameIdValidator.getPlayerStatus(new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId));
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
        
        // Neither argument is used and no delegate is created, so this call produces no callback.
        // It always returns 0.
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
        // Non-debug builds return 0 before any parsing, so malformed JSON is not reported there
        // either. This method never draws a request id, which is why the error delegate below is
        // built with id 0.
        if (!SakashoSystem.isDebugBuild()) return 0;
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            String s = unnamed.JsonUtil.getString(jsonReq, "deviceName", null);
            String s2 = unnamed.JsonUtil.getString(jsonReq, "gameId", null);
            GameIdValidator.setDeviceName(s, s2);
        } catch (Exception e) {
            jp.obtarel.sakasho.core.SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonRequest);
            unnamed.ErrorResponder.reportError(new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, 0), "System error: Invalid JSON");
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
        // Non-debug builds leave here before parsing and report nothing. No request id is drawn,
        // so any error callback below carries id 0 and the return value is 0 in every path.
        if (!SakashoSystem.isDebugBuild()) return 0;
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            String s = unnamed.JsonUtil.getString(jsonReq, "userToken", null);
            String s2 = unnamed.JsonUtil.getString(jsonReq, "gameId", null);
            GameIdValidator.setUserToken(s, s2);
        } catch (Exception e) {
            jp.obtarel.sakasho.core.SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonRequest);
            unnamed.ErrorResponder.reportError(new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, 0), "System error: Invalid JSON");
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
        
        int requestId = 0;
        if (callbackHandle > 0) {
            requestId = jp.obtarel.sakasho.core.SakashoSystem.nextRequestId();
        }
        // The request id is drawn before the debug check. In a non-debug build this method still
        // returns that id when callbackHandle is positive, but it creates no delegate and makes no
        // call for it. Moving the check above the draw would change the return value to 0 and stop
        // the id sequence from advancing.
        if (!SakashoSystem.isDebugBuild()) return requestId;
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            String s = unnamed.JsonUtil.getString(jsonReq, "gameId", null);
            GameIdValidator.getDeviceName(s, new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            jp.obtarel.sakasho.core.SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonRequest);
            unnamed.ErrorResponder.reportError(new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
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
            requestId = jp.obtarel.sakasho.core.SakashoSystem.nextRequestId();
        }
        // As in the device-name getter, the id is drawn before the debug check. A non-debug build
        // therefore returns a nonzero id for a positive handle, while this method builds no
        // delegate for it.
        if (!SakashoSystem.isDebugBuild()) return requestId;
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            String s = unnamed.JsonUtil.getString(jsonReq, "gameId", null);
            GameIdValidator.getUserToken(s, new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            jp.obtarel.sakasho.core.SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonRequest);
            unnamed.ErrorResponder.reportError(new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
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
            requestId = jp.obtarel.sakasho.core.SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            String s = unnamed.JsonUtil.getString(jsonReq, "accessToken", null);
            // "accessToken" is read leniently, but "keepOtherPlayerDevices" is strict. A missing
            // flag aborts before createPlayerFromFacebookToken.
            boolean z = jsonReq.getBoolean("keepOtherPlayerDevices");
            GameIdValidator.createPlayerFromFacebookToken(s, z, new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            jp.obtarel.sakasho.core.SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonRequest);
            unnamed.ErrorResponder.reportError(new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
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
            requestId = jp.obtarel.sakasho.core.SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            // "originalPlayerId" and "keepOtherPlayerDevices" are both required. If either is
            // missing, the call aborts before createPlayerFromPassphraseWithPlayerId, even though
            // "passphrase" between them is read leniently. The reads have no side effects, so
            // their order does not matter.
            int i = jsonReq.getInt("originalPlayerId");
            String s = unnamed.JsonUtil.getString(jsonReq, "passphrase", null);
            boolean z = jsonReq.getBoolean("keepOtherPlayerDevices");
            GameIdValidator.createPlayerFromPassphraseWithPlayerId(i, s, z, new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            jp.obtarel.sakasho.core.SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonRequest);
            unnamed.ErrorResponder.reportError(new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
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
            requestId = jp.obtarel.sakasho.core.SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            // The flag is the only key read, so any other keys in the request are ignored. A
            // missing flag is reported as invalid JSON.
            boolean z = jsonReq.getBoolean("keepOtherPlayerDevices");
            GameIdValidator.createPlayerFromTwitter(z, new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            jp.obtarel.sakasho.core.SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonRequest);
            unnamed.ErrorResponder.reportError(new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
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
            requestId = jp.obtarel.sakasho.core.SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            // The flag is the only key read. Without it, createPlayerFromLine is not called and
            // the error goes through a delegate with the same id.
            boolean z = jsonReq.getBoolean("keepOtherPlayerDevices");
            GameIdValidator.createPlayerFromLine(z, new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            jp.obtarel.sakasho.core.SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonRequest);
            unnamed.ErrorResponder.reportError(new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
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
            requestId = jp.obtarel.sakasho.core.SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            // The flag is the only key read. Without it, createPlayerFromFacebook is not called.
            boolean z = jsonReq.getBoolean("keepOtherPlayerDevices");
            GameIdValidator.createPlayerFromFacebook(z, new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            jp.obtarel.sakasho.core.SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonRequest);
            unnamed.ErrorResponder.reportError(new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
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
        
        // No parsing and no try. jsonRequest is ignored.
        int requestId = 0;
        if (callbackHandle > 0) {
            requestId = jp.obtarel.sakasho.core.SakashoSystem.nextRequestId();
        }
        
        GameIdValidator.activateDevice(new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId));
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
        
        // No parsing and no try. jsonRequest is ignored, and any exception from fetchPassphrase
        // propagates.
        int requestId = 0;
        if (callbackHandle > 0) {
            requestId = jp.obtarel.sakasho.core.SakashoSystem.nextRequestId();
        }
        
        PassphraseApi.fetchPassphrase(new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId));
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
            requestId = jp.obtarel.sakasho.core.SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            LogEntry[] e = null;
            // When "logData" is absent or not an array, e stays null and is passed to
            // LogUploader.upload as is. An empty array gives a zero-length LogEntry[] instead.
            JSONArray logDataArray = jsonReq.optJSONArray("logData");
            if (logDataArray != null) {
                e = new LogEntry[logDataArray.length()];
                for (int i = 0; i < e.length; i++) {
                    e[i] = new LogEntry();
                    // Every element must be a JSON object. One non-object element makes
                    // getJSONObject throw, and nothing is uploaded. Inside each object, "label"
                    // and "jsonData" are read through JsonUtil with null as the fallback.
                    JSONObject jsonLogData = logDataArray.getJSONObject(i);
                    e[i].label = unnamed.JsonUtil.getString(jsonLogData, "label", null);
                    e[i].jsonData = unnamed.JsonUtil.getString(jsonLogData, "jsonData", null);
                }
            }
            // "useNewEndpoint" is required and is read after the entries are built. If it is
            // missing, the parsed entries are discarded and upload is never called.
            boolean z = jsonReq.getBoolean("useNewEndpoint");
            
            LogUploader.upload(e, z, new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            jp.obtarel.sakasho.core.SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonRequest);
            unnamed.ErrorResponder.reportError(new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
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
            requestId = jp.obtarel.sakasho.core.SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            // "name" is read through JsonUtil with a null fallback, so a request without it still
            // reaches getCommonTemplate.
            String s = unnamed.JsonUtil.getString(jsonReq, "name", null);
            CommonTemplateApi.getCommonTemplate(s, new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            jp.obtarel.sakasho.core.SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonRequest);
            unnamed.ErrorResponder.reportError(new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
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
        
        // No parsing and no try. jsonRequest is ignored.
        int requestId = 0;
        if (callbackHandle > 0) {
            requestId = jp.obtarel.sakasho.core.SakashoSystem.nextRequestId();
        }
        
        PushNotificationApi.register(new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId));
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
        // No id is drawn here, so the delegate always carries request id 0 and the method returns
        // 0 whatever callbackHandle is. There is no try block, so an exception from the call
        // propagates to the caller.
        PushNotificationApi.unregister(new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, 0));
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
        
        // No parsing and no try. jsonRequest is ignored.
        int requestId = 0;
        if (callbackHandle > 0) {
            requestId = jp.obtarel.sakasho.core.SakashoSystem.nextRequestId();
        }
        
        PushNotificationApi.getRegistrationStatus(new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId));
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
            // Parsing runs before PushNotificationApi.onStart. Malformed JSON therefore stops the
            // call and is reported through a delegate with request id 0.
            JSONObject jsonReq = new JSONObject(jsonRequest);
            String s = unnamed.JsonUtil.getString(jsonReq, "deviceToken", null);
            PushNotificationApi.onStart();
        } catch (Exception e) {
            jp.obtarel.sakasho.core.SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonRequest);
            unnamed.ErrorResponder.reportError(new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, 0), "System error: Invalid JSON");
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
            requestId = jp.obtarel.sakasho.core.SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            int[] recipientIds = null;
            // recipientIds stays null when the key is absent or not an array. An empty array gives
            // a zero-length int[] instead, so the two cases reach sendToRecipients differently. A
            // non-numeric element makes getInt throw and aborts the whole send.
            JSONArray recipientIdsArray = jsonReq.optJSONArray("recipientIds");
            if (recipientIdsArray != null) {
                recipientIds = new int[recipientIdsArray.length()];
                for (int i = 0; i < recipientIds.length; i++) {
                    recipientIds[i] = recipientIdsArray.getInt(i);
                }
            }
            // Every key in this request is read through JsonUtil rather than a strict org.json
            // getter, "message" included. The only strict reads in this method are the elements of
            // recipientIds.
            String s = unnamed.JsonUtil.getString(jsonReq, "message", null);
            // timeToLive and iOSBadgeNumber are held as Integer, not int, so the value handed on
            // can be null. This matches their optional mark.
            Integer timeToLive = unnamed.JsonUtil.getInteger(jsonReq, "timeToLive");
            String s2 = unnamed.JsonUtil.getString(jsonReq, "iOSCategory", null);
            Integer iOSBadgeNumber = unnamed.JsonUtil.getInteger(jsonReq, "iOSBadgeNumber");
            String s3 = unnamed.JsonUtil.getString(jsonReq, "iOSSoundPath", null);
            String s4 = unnamed.JsonUtil.getString(jsonReq, "androidMessageTitle", null);
            String s5 = unnamed.JsonUtil.getString(jsonReq, "androidCollapseKey", null);
            String s6 = unnamed.JsonUtil.getString(jsonReq, "androidLargeIconName", null);
            String s7 = unnamed.JsonUtil.getString(jsonReq, "androidLargeIconUrl", null);
            String s8 = unnamed.JsonUtil.getString(jsonReq, "androidSmallIconName", null);
            String s9 = unnamed.JsonUtil.getString(jsonReq, "extras", null);
            // The arguments are matched by position only. In order: s is message, then timeToLive,
            // s2 iOSCategory, iOSBadgeNumber, s3 iOSSoundPath, s4 androidMessageTitle, s5
            // androidCollapseKey, s6 androidLargeIconName, s7 androidLargeIconUrl, s8
            // androidSmallIconName, s9 extras. This follows the order of the request description.
            // Swapping two String arguments still compiles, so the order must be kept by hand.
            PushNotificationApi.sendToRecipients(recipientIds, s, timeToLive, s2, iOSBadgeNumber, s3, s4, s5, s6, s7, s8, s9, new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            jp.obtarel.sakasho.core.SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonRequest);
            unnamed.ErrorResponder.reportError(new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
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
            requestId = jp.obtarel.sakasho.core.SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            String s = unnamed.JsonUtil.getString(jsonReq, "message", null);
            Integer timeToLive = unnamed.JsonUtil.getInteger(jsonReq, "timeToLive");
            String s2 = unnamed.JsonUtil.getString(jsonReq, "iOSCategory", null);
            Integer iOSBadgeNumber = unnamed.JsonUtil.getInteger(jsonReq, "iOSBadgeNumber");
            String s3 = unnamed.JsonUtil.getString(jsonReq, "iOSSoundPath", null);
            String s4 = unnamed.JsonUtil.getString(jsonReq, "androidMessageTitle", null);
            String s5 = unnamed.JsonUtil.getString(jsonReq, "androidCollapseKey", null);
            String s6 = unnamed.JsonUtil.getString(jsonReq, "androidLargeIconName", null);
            String s7 = unnamed.JsonUtil.getString(jsonReq, "androidLargeIconUrl", null);
            String s8 = unnamed.JsonUtil.getString(jsonReq, "androidSmallIconName", null);
            String s9 = unnamed.JsonUtil.getString(jsonReq, "extras", null);
            // Same positional order as the recipient send, without the recipient list. s through
            // s9 must stay aligned with message, the iOS fields, the Android fields and extras.
            PushNotificationApi.sendToFriends(s, timeToLive, s2, iOSBadgeNumber, s3, s4, s5, s6, s7, s8, s9, new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            jp.obtarel.sakasho.core.SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonRequest);
            unnamed.ErrorResponder.reportError(new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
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
            requestId = jp.obtarel.sakasho.core.SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            String s = unnamed.JsonUtil.getString(jsonReq, "message", null);
            Integer timeToLive = unnamed.JsonUtil.getInteger(jsonReq, "timeToLive");
            String s2 = unnamed.JsonUtil.getString(jsonReq, "iOSCategory", null);
            Integer iOSBadgeNumber = unnamed.JsonUtil.getInteger(jsonReq, "iOSBadgeNumber");
            String s3 = unnamed.JsonUtil.getString(jsonReq, "iOSSoundPath", null);
            String s4 = unnamed.JsonUtil.getString(jsonReq, "androidMessageTitle", null);
            String s5 = unnamed.JsonUtil.getString(jsonReq, "androidCollapseKey", null);
            String s6 = unnamed.JsonUtil.getString(jsonReq, "androidLargeIconName", null);
            String s7 = unnamed.JsonUtil.getString(jsonReq, "androidLargeIconUrl", null);
            String s8 = unnamed.JsonUtil.getString(jsonReq, "androidSmallIconName", null);
            String s9 = unnamed.JsonUtil.getString(jsonReq, "extras", null);
            // Same positional order as the friends send. Any new field has to be inserted at the
            // matching position in both the reads and the call.
            PushNotificationApi.sendToAll(s, timeToLive, s2, iOSBadgeNumber, s3, s4, s5, s6, s7, s8, s9, new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            jp.obtarel.sakasho.core.SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonRequest);
            unnamed.ErrorResponder.reportError(new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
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
        // Both arguments are ignored and no delegate is created. There is no callback for this
        // call, and it always returns 0.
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
            requestId = jp.obtarel.sakasho.core.SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            // "page" and "ipp" are both required and are passed on without a range check.
            int i = jsonReq.getInt("page");
            int i2 = jsonReq.getInt("ipp");
            InquiryApi.getInquiryResponses(i, i2, new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            jp.obtarel.sakasho.core.SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonRequest);
            unnamed.ErrorResponder.reportError(new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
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
            requestId = jp.obtarel.sakasho.core.SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            // "uid" is required. A missing or non-numeric uid aborts before getInquiryResponse.
            int i = jsonReq.getInt("uid");
            InquiryApi.getInquiryResponse(i, new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            jp.obtarel.sakasho.core.SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonRequest);
            unnamed.ErrorResponder.reportError(new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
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
            requestId = jp.obtarel.sakasho.core.SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            int i = jsonReq.getInt("uid");
            // "uid" and "state" are both required. The state value is passed on as is, with no
            // range checked here.
            int i2 = jsonReq.getInt("state");
            InquiryApi.setInquiryResponseStatus(i, i2, new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            jp.obtarel.sakasho.core.SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonRequest);
            unnamed.ErrorResponder.reportError(new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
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
            requestId = jp.obtarel.sakasho.core.SakashoSystem.nextRequestId();
        }
        
        // JSON文字列からパラメータを取り出す。
        try {
            JSONObject jsonReq = new JSONObject(jsonRequest);
            // "uid" is required. If it is missing, deleteInquiryResponse is never called.
            int i = jsonReq.getInt("uid");
            InquiryApi.deleteInquiryResponse(i, new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId));
        } catch (Exception e) {
            jp.obtarel.sakasho.core.SakashoSystem.getLogger();
            String tag = logTag;
            new StringBuilder("System error. Invalid JSON: ").append(jsonRequest);
            unnamed.ErrorResponder.reportError(new jp.obtarel.sakasho.core.delegate.PlatformDelegate(callbackHandle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
}
