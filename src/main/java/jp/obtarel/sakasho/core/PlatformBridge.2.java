package jp.obtarel.sakasho.core;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.delegate.PlatformDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import unnamed.InventoryApi;
import unnamed.LoginBonusApi;
import unnamed.PlayerApi;
import unnamed.AssetApi;
import unnamed.StringUtil;
import unnamed.JsonUtil;
import unnamed.ArgValidator;
import unnamed.ErrorResponder;
import unnamed.BodyCodec;
import unnamed.ErrorCode;

/* package */ class PlatformBridge {

	private static final String logTag = PlatformBridge.class.getSimpleName();

	/**
	 * プレイヤーデータ保存
	 */
	public static int sakashoPlayerDataSavePlayerData(int callback, String jsonArguments) {
		// GUIDの管理
		int requestId = 0;
		// A request id is drawn only for a positive callback. With 0 or a negative callback the id
		// stays 0, the call still goes out, and 0 is returned. Every method below follows this
		// pattern.
		if(callback > 0) {
			requestId = SakashoSystem.nextRequestId();
		}

		// 引数の解析
		try {
			JSONObject json = new JSONObject(jsonArguments);
			// A missing or non-array "names" leaves authority null, while an empty array gives a
			// zero-length array. The two cases are passed on as they are.
			JSONArray jsonAuthority = json.optJSONArray("names");
			String[] authority = null;
			if(jsonAuthority != null) {
				authority = new String[jsonAuthority.length()];
				for(int i = 0; i < authority.length; ++i) {
					// An element that can't be read as a string throws, and the call ends in the
					// system-error path.
					authority[i] = jsonAuthority.getString(i);
				}
			}

			String csvPlayerData = JsonUtil.optString(json, "playerData", null);
			// "replace" is required. If it is missing or not a boolean, the call throws and
			// reports a system error, not an invalid-argument error.
			boolean preserve = json.getBoolean("replace");
			JSONArray jsonSavedInventoryIds = json.optJSONArray("inventoryIds");
			int[] savedInventoryIds = null;
			if (jsonSavedInventoryIds != null) {
				savedInventoryIds = new int[jsonSavedInventoryIds.length()];
				for (int i = 0; i < savedInventoryIds.length; i++) {
					// An id that can't be read as an int throws, and the call ends in the
					// system-error path.
					savedInventoryIds[i] = jsonSavedInventoryIds.getInt(i);
				}
			}

			String sessionToken = JsonUtil.optString(json, "token", null);

			PlayerApi.updatePlayerData(
				authority,
				csvPlayerData,
				preserve,
				savedInventoryIds,
				sessionToken,
				new PlatformDelegate(callback, requestId));
		}
		catch(Exception e) {
			SakashoSystem.isDebug();
			String tag = logTag;
			new StringBuilder("System error. Invalid JSON: ").append(jsonArguments);

			// Any exception from parsing or from the call ends here. The error goes to the same
			// callback and request id, and that id is still returned.
			ErrorResponder.sendSystemError(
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
			JSONObject json = new JSONObject(jsonArguments);
			String key = JsonUtil.optString(json, "key", null);
			String equalTo = JsonUtil.optString(json, "equalTo", null);
			Integer from = JsonUtil.optInteger(json, "numberFrom");
			Integer to = JsonUtil.optInteger(json, "numberTo");
			String startsWith = JsonUtil.optString(json, "stringStartsWith", null);
			// Both flags are required, so a missing one is reported as a system error.
			boolean onlyFriends = json.getBoolean("onlyFriends");
			// This is inverted here and inverted again below, so exclude_account_ban is sent only
			// when "excludeAccountBan" is true.
			boolean checkAccountBan = !json.getBoolean("excludeAccountBan");

			JSONArray jsonAuthority = json.optJSONArray("names");
			String[] authority = null;
			if(jsonAuthority != null) {
				authority = new String[jsonAuthority.length()];
				for(int i = 0; i < authority.length; ++i) {
					authority[i] = jsonAuthority.getString(i);
				}
			}

			// "order", "page" and "ipp" are required and are appended without range checks.
			int orderBy = json.getInt("order");
			int page = json.getInt("page");
			int ipp = json.getInt("ipp");

			PlatformDelegate delegate = new PlatformDelegate(callback, requestId);

			StringBuilder queryBuilder = new StringBuilder();
			// For example, page 2 and ipp 20 give "/v2/player_search?page=2&ipp=20" before any
			// filters are added.
			queryBuilder.append("/v2/player_search")
				.append("?page=")
				.append(page)
				.append("&ipp=")
				.append(ipp);

			// This counts filter kinds. A range with from, to or both counts as one, so
			// "numberFrom" with "numberTo" still totals 1.
			int queryCount = 0;
			if (equalTo != null) {
				queryCount++;
				queryBuilder.append("&query=")
					.append(StringUtil.urlEncode(equalTo));
			}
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
			if (startsWith != null) {
				queryCount++;
				queryBuilder.append("&starts_with=")
					.append(StringUtil.urlEncode(startsWith));
			}

			// クエリが無い場合,２つ以上ある場合はエラー
			if (key == null || queryCount != 1) {
				// This is reached when key is missing or the filter count is not exactly 1, for
				// example equalTo with stringStartsWith (count 2). The partly built path is
				// dropped and no request is sent.
				ErrorResponder.sendError(
					delegate,
					ErrorCode.INVALID_ARGUMENT, null);
			}
			else {
				if (onlyFriends) {
					queryBuilder.append("&friend_only=1");
				}
				if (!checkAccountBan) {
					queryBuilder.append("&exclude_account_ban=1");
				}

				queryBuilder.append("&key=")
					.append(StringUtil.urlEncode(key));

				// Null or empty names add no namespaces parameter.
				if (authority != null && authority.length > 0) {
					queryBuilder.append("&namespaces=")
						.append(StringUtil.join(authority, ","));
				}

				// "order" is a bit set with two pairs: bits 1 and 2 select the key order, and bits
				// 4 and 8 select the updated-at order.
				final int descendingKey = 1;
				final int ascendingKey = 2;
				final int descendingUpdatedAt = 4;
				final int ascendingUpdatedAt = 8;

				// Within each pair the lower bit wins when both are set. For example, 5 gives
				// order_by_key=1 and order_by_updated_at=1, 10 gives 2 and 2, 3 gives only
				// order_by_key=1, and 0 adds no order parameter.
				if ((orderBy & descendingKey) != 0) {
					queryBuilder.append("&order_by_key=1");
				}
				else if ((orderBy & ascendingKey) != 0) {
					queryBuilder.append("&order_by_key=2");
				}

				if ((orderBy & descendingUpdatedAt) != 0) {
					queryBuilder.append("&order_by_updated_at=1");
				}
				else if ((orderBy & ascendingUpdatedAt) != 0) {
					queryBuilder.append("&order_by_updated_at=2");
				}

				new SakashoRequest()
					.setPath(queryBuilder.toString())
					.send(new CookedResponseDelegate(delegate));

			}
		}
		catch(Exception e) {
			SakashoSystem.isDebug();
			String tag = logTag;
			new StringBuilder("System error. Invalid JSON: ").append(jsonArguments);

			ErrorResponder.sendSystemError(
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
			JSONObject json = new JSONObject(jsonArguments);
			JSONArray jsonPlayerIds = json.optJSONArray("ids");
			int[] playerIds = null;
			if(jsonPlayerIds != null) {
				playerIds = new int[jsonPlayerIds.length()];
				for(int i = 0; i < playerIds.length; ++i) {
					playerIds[i] = jsonPlayerIds.getInt(i);
				}
			}

			JSONArray jsonAuthority = json.optJSONArray("names");
			String[] authority = null;
			if(jsonAuthority != null) {
				authority = new String[jsonAuthority.length()];
				for(int i = 0; i < authority.length; ++i) {
					authority[i] = jsonAuthority.getString(i);
				}
			}
			// Absent "ids" or "names" are passed on as null.
			PlayerApi.getPlayers(
				playerIds,
				authority,
				new PlatformDelegate(callback, requestId));
		}
		catch(Exception e) {
			SakashoSystem.isDebug();
			String tag = logTag;
			new StringBuilder("System error. Invalid JSON: ").append(jsonArguments);

			ErrorResponder.sendSystemError(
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
			JSONObject json = new JSONObject(jsonArguments);
			JSONArray jsonAuthority = json.optJSONArray("names");
			String[] authority = null;
			if(jsonAuthority != null) {
				authority = new String[jsonAuthority.length()];
				for(int i = 0; i < authority.length; ++i) {
					authority[i] = jsonAuthority.getString(i);
				}
			}

			PlatformDelegate delegate = new PlatformDelegate(callback, requestId);

			// 引数の妥当性チェック
			try {
				// Validation runs before any request. An IllegalArgumentException becomes
				// INVALID_ARGUMENT, and any other exception reaches the outer catch.
				ArgValidator.validateNames(authority);
			}
			catch (IllegalArgumentException e) {
				ErrorResponder.sendError(
					delegate,
					ErrorCode.INVALID_ARGUMENT, null);
				// This early return keeps the delete request from being sent after the error has
				// been reported.
				return requestId;
			}

			// 外部 API 呼び出し
			String names = StringUtil.join(authority, ",");

			// The names form one path segment. For example, ["a","b"] gives "/v1/player/a,b".
			new SakashoRequest()
				.setPath("/v1/player/" + names)
				.setMethod(3)
				.send(new CookedResponseDelegate(
					delegate));
		}
		catch(Exception e) {
			SakashoSystem.isDebug();
			String tag = logTag;
			new StringBuilder("System error. Invalid JSON: ").append(jsonArguments);

			ErrorResponder.sendSystemError(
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
			JSONObject json = new JSONObject(jsonArguments);
			String queryValue = JsonUtil.optString(json, "query", null);

			PlatformDelegate delegate = new PlatformDelegate(callback, requestId);

			// 引数の妥当性チェック
			try {
				// An IllegalArgumentException from validation reports INVALID_ARGUMENT and returns
				// before anything is sent.
				ArgValidator.validateQuery(queryValue);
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
			SakashoSystem.isDebug();
			String tag = logTag;
			new StringBuilder("System error. Invalid JSON: ").append(jsonArguments);

			ErrorResponder.sendSystemError(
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
			JSONObject json = new JSONObject(jsonArguments);
			JSONArray jsonInventoryIds = json.optJSONArray("ids");
			int[] inventoryIds = null;
			if(jsonInventoryIds != null) {
				inventoryIds = new int[jsonInventoryIds.length()];
				for(int i = 0; i < inventoryIds.length; ++i) {
					inventoryIds[i] = jsonInventoryIds.getInt(i);
				}
			}
			// Absent "ids" is passed on as null.
			InventoryApi.getInventoryRecords(
				inventoryIds,
				new PlatformDelegate(callback, requestId));
		}
		catch(Exception e) {
			SakashoSystem.isDebug();
			String tag = logTag;
			new StringBuilder("System error. Invalid JSON: ").append(jsonArguments);

			ErrorResponder.sendSystemError(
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
			JSONObject json = new JSONObject(jsonArguments);
			JSONArray jsonInventoryIds = json.optJSONArray("ids");
			int[] inventoryIds = null;
			if(jsonInventoryIds != null) {
				inventoryIds = new int[jsonInventoryIds.length()];
				for(int i = 0; i < inventoryIds.length; ++i) {
					inventoryIds[i] = jsonInventoryIds.getInt(i);
				}
			}
			// Absent "ids" is passed on as null.
			InventoryApi.receiveVirtualCurrency(
				inventoryIds,
				new PlatformDelegate(callback, requestId));
		}
		catch(Exception e) {
			SakashoSystem.isDebug();
			String tag = logTag;
			new StringBuilder("System error. Invalid JSON: ").append(jsonArguments);

			ErrorResponder.sendSystemError(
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
			JSONObject json = new JSONObject(jsonArguments);
			int page = json.getInt("page");
			int numberPerPage = json.getInt("ipp");
			boolean onlyUnreceived = json.getBoolean("onlyUnreceived");
			// "type" is required even when "types" is given. If it is missing, the call reports a
			// system error.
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
			queryBuilder.append("/v1/inventories")
				.append("?page=")
				.append(page)
				.append("&ipp=")
				.append(numberPerPage);

			// Query string.
			if (searchTypes != null && searchTypes.length > 0) {
				// A non-empty "types" array takes precedence over "type". If it covers all types,
				// no type parameter is sent.
				if (InventoryApi.isAllTypes(searchTypes)) {
					// SKIP: no query string.
				}
				// multi型引数
				else {
					// For example, types [1,3] append "&type=1,3".
					String searchTypeParam = BodyCodec.join(searchTypes, ",");
					queryBuilder.append("&type=")
						.append(searchTypeParam);
				}
			}
			else if (searchType >= 0) {
				// A negative "type" with no "types" adds no type filter.
				queryBuilder.append("&type=").append(searchType);
			}

			// When onlyUnreceived is true, nothing is appended. Only false is sent explicitly.
			if (!onlyUnreceived) {
				// TODO: true 以外の値でも本当に良いのか
				queryBuilder.append("&only_unreceived=false");
			}

			new SakashoRequest()
				.setPath(queryBuilder.toString())
				.send(new CookedResponseDelegate(delegate));
		}
		catch(Exception e) {
			SakashoSystem.isDebug();
			String tag = logTag;
			new StringBuilder("System error. Invalid JSON: ").append(jsonArguments);

			ErrorResponder.sendSystemError(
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
			JSONObject json = new JSONObject(jsonArguments);
			String listName = JsonUtil.optString(json, "name", null);
			// "name" is optional and is passed on as null when absent.
			AssetApi.getAssetList(
				listName,
				new PlatformDelegate(callback, requestId));
		}
		catch(Exception e) {
			SakashoSystem.isDebug();
			String tag = logTag;
			new StringBuilder("System error. Invalid JSON: ").append(jsonArguments);

			ErrorResponder.sendSystemError(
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
			String listName = JsonUtil.optString(json, "name", null);
			String currentAssetListJson = JsonUtil.optString(json, "currentAssetList", null);

			PlatformDelegate delegate = new PlatformDelegate(callback, requestId);
			// The list is fetched as in getAssetList. The wrapping delegate receives the caller's
			// current list, which may be null, together with the original delegate.
			AssetApi.getAssetList(
				listName,
				new AssetApi.AssetListDifferenceDelegate(currentAssetListJson, delegate));
		}
		catch(Exception e) {
			SakashoSystem.isDebug();
			String tag = logTag;
			new StringBuilder("System error. Invalid JSON: ").append(jsonArguments);

			ErrorResponder.sendSystemError(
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

		// The arguments are not read, and there is no try/catch here. An exception from building
		// or sending the request reaches the caller instead of the callback.
		PlatformDelegate delegate = new PlatformDelegate(callback, requestId);

		SakashoRequest request = new SakashoRequest();
		StringBuilder sb = new StringBuilder();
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
			int page = json.getInt("page");
			int numberPerPage = json.getInt("ipp");

			PlatformDelegate delegate = new PlatformDelegate(callback, requestId);
			// "page" and "ipp" are required. For example, page 1 and ipp 10 give
			// "/v1/login_bonuses?page=1&ipp=10".
			new SakashoRequest()
				.setPath("/v1" + "/login_bonuses" + "?page=" + page + "&ipp=" + numberPerPage)
				.send(new CookedResponseDelegate(delegate));
		}
		catch(Exception e) {
			SakashoSystem.isDebug();
			String tag = logTag;
			new StringBuilder("System error. Invalid JSON: ").append(jsonArguments);

			ErrorResponder.sendSystemError(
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

		// The arguments are ignored, and with no try/catch an exception from sending reaches the
		// caller.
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
			int[] bonusIds = null;
			if(jsonBonusIds != null) {
				bonusIds = new int[jsonBonusIds.length()];
				for(int i = 0; i < bonusIds.length; ++i) {
					bonusIds[i] = jsonBonusIds.getInt(i);
				}
			}
			PlatformDelegate delegate = new PlatformDelegate(callback, requestId);
			// Absent "ids" is passed on as null.
			LoginBonusApi.getLoginBonusStatuses(
				bonusIds,
				delegate);
		}
		catch(Exception e) {
			SakashoSystem.isDebug();
			String tag = logTag;
			new StringBuilder("System error. Invalid JSON: ").append(jsonArguments);

			ErrorResponder.sendSystemError(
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
			// Absent "ids" is passed on as null.
			LoginBonusApi.incrementLoginCounts(bonusIds, delegate);
		}
		catch(Exception e) {
			SakashoSystem.isDebug();
			String tag = logTag;
			new StringBuilder("System error. Invalid JSON: ").append(jsonArguments);

			ErrorResponder.sendSystemError(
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
			// All four keys are required. A missing one reports a system error.
			int loginBonusId = json.getInt("id");
			boolean head = json.getBoolean("allPrizes");
			int page = json.getInt("page");
			int numberPerPage = json.getInt("ipp");

			PlatformDelegate delegate = new PlatformDelegate(callback, requestId);
			StringBuilder sb = new StringBuilder();
			sb.append("/v1").append("/login_bonuses")
				.append('/').append(loginBonusId)
				.append("?")
				.append("page=").append(page)
				.append("&")
				.append("ipp=").append(numberPerPage);
			// When "allPrizes" is true, "&start=head" is added. For example, id 3, page 1 and ipp
			// 10 give "/v1/login_bonuses/3?page=1&ipp=10&start=head".
			if(head) {
				sb.append("&start=").append("head");
			}
			new SakashoRequest()
				.setPath(sb.toString())
				.send(new CookedResponseDelegate(delegate));
		}
		catch(Exception e) {
			SakashoSystem.isDebug();
			String tag = logTag;
			new StringBuilder("System error. Invalid JSON: ").append(jsonArguments);

			ErrorResponder.sendSystemError(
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
			// "page" and "ipp" are required, and a missing one reports a system error.
			int page = json.getInt("page");
			int numberPerPage = json.getInt("ipp");
			PlatformDelegate delegate = new PlatformDelegate(callback, requestId);
			new SakashoRequest()
				.setPath("/v1" + "/friends" + "?page=" + page + "&ipp=" + numberPerPage)
				.send(new CookedResponseDelegate(delegate));
		}
		catch(Exception e) {
			SakashoSystem.isDebug();
			String tag = logTag;
			new StringBuilder("System error. Invalid JSON: ").append(jsonArguments);

			ErrorResponder.sendSystemError(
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
			// Both "id" and "autoAcception" are required.
			int playerId = json.getInt("id");
			boolean autoAcception = json.getBoolean("autoAcception");
			PlatformDelegate delegate = new PlatformDelegate(callback, requestId);
			StringBuilder sb = new StringBuilder();
			sb.append("/v1").append("/friend_requests");
			sb.append("/" + playerId);
			// This is the only query parameter, so it starts with "?". It is omitted when the flag
			// is false.
			if(autoAcception) {
				sb.append("?auto_acception=true");
			}
			new SakashoRequest()
				.setPath(sb.toString())
				.setMethod(1)
				.send(new CookedResponseDelegate(delegate));
		}
		catch(Exception e) {
			SakashoSystem.isDebug();
			String tag = logTag;
			new StringBuilder("System error. Invalid JSON: ").append(jsonArguments);

			ErrorResponder.sendSystemError(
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
			// "page" and "ipp" are required, and a missing one reports a system error.
			int page = json.getInt("page");
			int numberPerPage = json.getInt("ipp");
			PlatformDelegate delegate = new PlatformDelegate(callback, requestId);
			new SakashoRequest()
				.setPath("/v1" + "/friend_requests" + "/received_request" + "?page=" + page + "&ipp=" + numberPerPage)
				.send(new CookedResponseDelegate(delegate));
		}
		catch(Exception e) {
			SakashoSystem.isDebug();
			String tag = logTag;
			new StringBuilder("System error. Invalid JSON: ").append(jsonArguments);

			ErrorResponder.sendSystemError(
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
			// "page" and "ipp" are required, and a missing one reports a system error.
			int page = json.getInt("page");
			int numberPerPage = json.getInt("ipp");
			PlatformDelegate delegate = new PlatformDelegate(callback, requestId);
			new SakashoRequest()
				.setPath("/v1" + "/friend_requests" + "/sent_request" + "?page=" + page + "&ipp=" + numberPerPage)
				.send(new CookedResponseDelegate(delegate));
		}
		catch(Exception e) {
			SakashoSystem.isDebug();
			String tag = logTag;
			new StringBuilder("System error. Invalid JSON: ").append(jsonArguments);

			ErrorResponder.sendSystemError(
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
			// "id" is required. For example, id 42 gives "/v1/friend_requests/42/acception".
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
			SakashoSystem.isDebug();
			String tag = logTag;
			new StringBuilder("System error. Invalid JSON: ").append(jsonArguments);

			ErrorResponder.sendSystemError(
				new PlatformDelegate(callback, requestId),
				"System error: Invalid JSON");
		}

		return requestId;
	}

}
