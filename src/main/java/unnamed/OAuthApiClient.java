/*
 * Sends requests to a remote API with an Authorization header, and wraps JSON-RPC calls on top.
 * sendRequest adds either an OAuth 1 signature built by buildAuthorization or a bearer token, plus
 * Accept-Language, then hands off to BaseApiClient. addHeaders adds session and store-visit
 * headers when they are set. callJsonRpc builds a JSON-RPC 2.0 POST and wraps the caller's
 * handler, so a "result" member reaches its onUnexpectedResponse and an "error" member becomes an
 * ApiError.
 */
package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class OAuthApiClient extends BaseApiClient {

	private Credentials credentials;
	private Signer signer;
	private String sessionId;

	private int	oauthVersion;
	private String bearerToken;
	private boolean	useOAuth;

	private String	storeVisitId;
	private String carrier;

	public OAuthApiClient(Credentials credentials, CookieStore cookieStore, int oauthVersion,
						String consumerKey, String consumerSecret, String accessToken, String accessTokenSecret,
						String storeVisitId, String carrier) throws InvalidCredentialsException {
		// Requires non-null credentials with a non-empty consumerKey and consumerSecret; access
		// token values are optional. For example a key of "k" with an empty secret throws.
		boolean validInit = credentials != null &&
				((credentials.consumerKey != null ||
				credentials.consumerSecret != null ||
				(credentials.accessToken != null && credentials.accessToken.length() != 0) ||
				(credentials.accessTokenSecret != null && credentials.accessTokenSecret.length() != 0)) &&
				credentials.consumerKey != null && credentials.consumerKey.length() != 0 &&
				credentials.consumerSecret != null && credentials.consumerSecret.length() != 0);

		if(!validInit) {
			throw new InvalidCredentialsException();
		}

		this.credentials = credentials;
		this.signer = new Signer(credentials);
		this.sessionId = null;

		setUserAgent(ClientInfo.userAgentPrefix + "-android/1.42.0");

		this.useOAuth = true;
		// Set to 1 so sendRequest takes the buildAuthorization signing branch.
		this.oauthVersion = 1;

		this.storeVisitId = null;
		this.carrier = carrier;
	}

	@Override
	final void addHeaders(HttpUriRequest req) {
		super.addHeaders(req);
		// sessionId and storeVisitId start as null here, so neither header is added until they are
		// set.
		if(sessionId != null) {
			req.addHeader("X-Stat-Session", sessionId);
		}
		if(storeVisitId != null) {
			String logMessage = "Sending X-Bank-StoreVisitId: " + storeVisitId;
			req.addHeader("X-Bank-StoreVisitId", storeVisitId);
		}
	}

	private String buildAuthorization(RequestParams params)
	{
		// Copies the list so adding the carrier and body pairs does not change params' own list,
		// which buildRequest later encodes into the URL query.
		ArrayList<StringPair<String, String>> signedParams = new ArrayList<StringPair<String, String>>(params.getParams());

		try{
			signedParams.add(new StringPair<String, String>("xoauth_mobile_carrier", URLEncoder.encode(carrier, "UTF-8")));
		}catch (UnsupportedEncodingException e){
		}

		// add body if it exists and is url-encoded.
		if (params.getEntity() != null && params.getEntity() instanceof UrlEncodedFormEntity) {
			UrlEncodedFormEntity entity = (UrlEncodedFormEntity) params.getEntity();
			try {
				for (NameValuePair param : URLEncodedUtils.parse(entity)) {
					// A null value becomes "" so every signed pair has a value.
					signedParams.add(new StringPair<String, String>(param.getName(), param.getValue() == null ? "" : param.getValue()));
				}
			} catch (IOException e) {
				// Rethrown unchecked because buildAuthorization declares no exceptions;
				// sendRequest aborts before the request is sent.
				throw new RuntimeException("Unable to read request body", e);
			}
		}
		// Signs against baseUrl plus suffix, the same prefix buildRequest uses before appending
		// the query.
		return signer.sign(params.getMethod(), baseUrl + params.getUrlSuffix(), signedParams, params.getEntity());
	}

	@Override
	public final void sendRequest(RequestParams params,  ResponseHandler responseHandler) {
		signer = new Signer(credentials);
		StringBuilder logMessage;

		if (useOAuth) {
			String authorization;

			// Version 2 sends the stored bearerToken. Any version other than 1 or 2 is reset to 1,
			// which also affects later calls.
			if (oauthVersion == 2) {
				authorization = "bearer: " + bearerToken;
			}  else {
				if (oauthVersion != 1) {
					logMessage = new StringBuilder().append("Unimplemented oauth version used: ").append(oauthVersion).append(". Default to v1");
					oauthVersion = 1;
				}

				authorization = buildAuthorization(params);
			}

			params.addHeader("Authorization", authorization);

			// Setup locale headers.
			logMessage = new StringBuilder().append("Authorization Header: ").append(authorization);

			String locale = Locale.getDefault().getLanguage();
			logMessage = new StringBuilder().append("RalnevanHttpClient - Using locale: ").append(locale);
			// The default locale can report an empty language, in which case "en" is sent.
			if (locale.length() == 0) {
				locale = "en";
			}
			params.addHeader("Accept-Language", locale);
		} else {
			signer.sign(baseUrl+params.getUrlSuffix(), params);
		}

		super.sendRequest(params, responseHandler);
	}

	public final void callJsonRpc(String method, JSONObject params, final JsonResponseHandler callback){
		// Check network state
		if (this.context != null && !NetworkUtils.isOnline(context)) {
			callback.onResult(new ApiError(ErrorCode.NETWORK_UNAVAILABLE), new JSONObject());
			return;
		}

		JSONObject requestBody = new JSONObject();
		try{
			requestBody.put("jsonrpc", "2.0");
			requestBody.put("method", method);
			// The id is Unix time in whole seconds as a string, e.g. 1700000000123 ms gives
			// "1700000000", so two calls in the same second share an id.
			requestBody.put("id", Long.toString((new Date()).getTime()/1000));
			requestBody.put("params", params);
			RequestParams requestParams = new RequestParams();
			// The JsonEntity constructor can throw UnsupportedEncodingException, handled below.
			JsonEntity entity = new JsonEntity(requestBody.toString());
			requestParams.setEntity(entity);

			requestParams.setMethod("POST");

			StringBuilder requestBodyLog = new StringBuilder().append("requestBody - ").append(requestBody.toString());

			JsonResponseHandler responseHandler = new JsonResponseHandler() {
				@Override
				public final void onUnexpectedResponse(JSONObject response) {
					// A null result is passed as null, an object result as that inner object, and
					// a non-object result such as a number or array as the whole response.
					if (response.has("result")) {
						if (response.isNull("result")) {
							callback.onUnexpectedResponse(null);
						} else {
							JSONObject result = response.optJSONObject("result");
							if (result != null) {
								callback.onUnexpectedResponse(result);
							} else {
								callback.onUnexpectedResponse(response);
							}
						}
					} else {
						// JSON-RPC error objects reach this branch because isError's getBoolean
						// fails on an object value and returns false.
						if (response.has("error")) {
							StringBuilder error = new StringBuilder().append("The request returns some error:").append(response.optString("error"));
							if (response != null) {
								String errorMessage = null;
								int code = 0;
								// JSON-RPC codes are mapped: -32603 becomes 500, other negatives
								// such as -32601 become 400, 0 or a missing code becomes 200, and
								// positives are kept. A string error leaves code 0 and a null
								// message.
								JSONObject jsonObject = response.optJSONObject("error");
								if (jsonObject != null) {
									code = jsonObject.optInt("code");
									errorMessage = jsonObject.optString("message");
									if (code <= 0) {
										if (code < 0) {
											if (code == -32603) {
												code = 500;
											} else {
												code = 400;
											}
										} else{
											code = 200 ;
										}							 
									}
								}
								callback.onResult(new ApiError(code, errorMessage), null);
							}
						} else {
							callback.onResult(new ApiError(0, "no result"), null);
						}
					}
				}

				@Override
				public final void onResult(ApiError error, JSONObject response) {
					callback.onResult(error, response);
				}

				@Override
				public final void onFinish(){
					super.onFinish();
					// super.onFinish runs first, then the caller's handler gets one finish per
					// request.
					callback.onFinish();
				}

			};

			sendRequest(requestParams, responseHandler);
		} catch (JSONException e) {
			callback.onResult(new ApiError(ErrorCode.BAD_REQUEST), null);
		} catch (UnsupportedEncodingException ee) {
			callback.onResult(new ApiError(ErrorCode.BAD_REQUEST), null);
		}

	}
}
