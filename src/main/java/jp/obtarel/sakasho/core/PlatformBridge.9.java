package jp.obtarel.sakasho.core;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.delegate.PlatformDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.FacebookLinkApi;
import unnamed.LineLinkage;
import unnamed.TwitterApi;
import unnamed.SharedResourceApi;
import unnamed.StringUtil;
import unnamed.JsonUtil;
import unnamed.ArgValidator;
import unnamed.ErrorResponder;
import unnamed.BodyCodec;
import unnamed.ErrorCode;

/**
 * Static entry points that take a callback id and a JSON argument string, and return the request
 * id the caller uses to match the later response. Results and errors always go to a
 * PlatformDelegate built from the same id pair rather than being thrown back to the caller.
 */
class PlatformBridge {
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
							resourceValue).append("&").append("search_op")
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
					"/").append("multi_vc_step_up_lot").append("/").append(key)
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
					"/").append("multi_vc_step_up_lot").append("/").append(key)
					.append("/").append(hash).append("/").append(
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

	/**
	 * Used as the log tag by every error path above.
	 */
	private static final String logTag = PlatformBridge.class.getSimpleName();
}
