package jp.obtarel.sakasho.core.network;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONObject;

import unnamed.BodyCodec;
import unnamed.EmptyRequestBody;
import unnamed.ErrorCode;
import unnamed.HttpClient;
import unnamed.HttpClientFactory;
import unnamed.LoginRetryCallback;
import unnamed.RequestBody;
import unnamed.ResponseCallback;
import unnamed.HttpResponseHandler;
import unnamed.ResponseHeader;

/**
 * One request to the Sakasho API, built by chained calls and then sent.
 *
 * <p>Methods: 0 GET (the default), 1 POST, 2 PUT, 3 DELETE, 4 merge update. The transport has no
 * PATCH, so 4, and a DELETE that carries a body, go as a POST naming the method in
 * X-HTTP-Method-Override. A POST or PUT without a body sends an empty one.</p>
 *
 * <p>send sends through LoginRetryCallback, so a 401 logs in again and sends the request once
 * more; sendWithoutRetry sends as it is (the login flow and that replay).</p>
 */
public class SakashoRequest {
    private static HttpClient client;
    private static String apiBaseUrl;
    private static String gameId;
    private static JSONObject commonParams;
    /** The logged-in player's id, 0 without a session. */
    private static int playerId;
    /** The last answer of each request sent with a cache key. */
    private static final Map<String, byte[]> cache = new HashMap<>();

    private String path;
    private int method;
    private RequestBody body;
    private String resultJsonMask;
    private boolean useCache;
    private String cacheKey;

    /**
     * Creates the transport (trusting the keystore shipped as the asset sakasho/truststore.bks),
     * with its cookie store and User-Agent, and keeps what every request sends. Bodies go as the
     * UTF-8 JSON they are, so the emoji map is not needed here.
     */
    public static void initialize(Context context, String gameId, String userAgent, JSONObject commonParams, String apiBaseUrl, byte[] emojiMap) {
        try (InputStream in = context.getAssets().open("sakasho/truststore.bks")) {
            ByteArrayOutputStream keyStore = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                keyStore.write(buffer, 0, n);
            }
            client = HttpClientFactory.getInstance().createClient(context, keyStore.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException("Can't create the HTTP client", e);
        }
        client.initCookieStore(context);
        client.setUserAgent(userAgent);
        SakashoRequest.gameId = gameId;
        SakashoRequest.commonParams = commonParams;
        SakashoRequest.apiBaseUrl = apiBaseUrl.endsWith("/") ? apiBaseUrl.substring(0, apiBaseUrl.length() - 1) : apiBaseUrl;
    }

    /** The transport's cookie store, which holds the session the native core shares. */
    public static Object getRequestData() {
        return client.getCookieStore();
    }

    /** Sets the logged-in player's id; 0 after a logout. */
    public static void setSessionState(int playerId) {
        SakashoRequest.playerId = playerId;
    }

    /** The logged-in player's id, 0 without a session. */
    public static int getPlayerId() {
        return playerId;
    }

    /** The session id (the player_session_id cookie), or null. */
    public static String getSessionId() {
        return client.getSessionId();
    }

    /** Drops the session cookie and the session state. */
    public static void clearSession() {
        client.clearSession();
    }

    public SakashoRequest setPath(String path) {
        this.path = path;
        return this;
    }

    public SakashoRequest setMethod(int method) {
        this.method = method;
        return this;
    }

    public SakashoRequest setBody(RequestBody body) {
        this.body = body;
        return this;
    }

    /** A JSON mask that narrows the answer, sent to the server in X-Sakasho-Result-Json-Mask. */
    public SakashoRequest setResultJsonMask(String resultJsonMask) {
        this.resultJsonMask = resultJsonMask;
        return this;
    }

    /**
     * With true, the answer is kept under the cache key, and when no server answers, the kept
     * answer is given, marked with X-Sakasho-Cached-Response.
     */
    public SakashoRequest setUseCache(boolean useCache) {
        this.useCache = useCache;
        return this;
    }

    public SakashoRequest setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return this;
    }

    /** Marks the request that opens a session; it is sent like any other. */
    public SakashoRequest setStartsSession(boolean startsSession) {
        return this;
    }

    /** Sends; a 401 logs in again and sends once more. */
    public void send(ResponseCallback callback) {
        sendWithoutRetry(new LoginRetryCallback(callback, this, playerId));
    }

    /** Sends as it is. */
    public void sendWithoutRetry(final ResponseCallback callback) {
        Map<String, String> headers = new HashMap<>();
        String activeGameId = SakashoSystem.getOverrideGameId();
        headers.put("X-Sakasho-Game-Id", activeGameId != null ? activeGameId : gameId);
        headers.put("X-Sakasho-Common-Params", String.valueOf(commonParams));
        if (resultJsonMask != null) {
            headers.put("X-Sakasho-Result-Json-Mask", resultJsonMask);
        }
        final String key = useCache ? cacheKey : null;
        HttpResponseHandler handler = new HttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, ResponseHeader[] responseHeaders, byte[] responseBody) {
                byte[] answer = responseBody != null ? responseBody : BodyCodec.EMPTY_BODY;
                if (key != null) {
                    cache.put(key, answer);
                }
                callback.onSuccess(statusCode, responseHeaders, answer);
            }

            @Override
            public void onFailure(int statusCode, ResponseHeader[] responseHeaders, byte[] responseBody, Throwable error) {
                if (statusCode == 0 && key != null && cache.containsKey(key)) {
                    callback.onSuccess(200, new ResponseHeader[] { new ResponseHeader("X-Sakasho-Cached-Response", key) }, cache.get(key));
                    return;
                }
                ErrorCode code = statusCode == 401 ? ErrorCode.UNAUTHORIZED
                        : statusCode == 0 ? ErrorCode.NETWORK_UNAVAILABLE
                        : statusCode < 500 ? ErrorCode.BAD_REQUEST : ErrorCode.SERVER_ERROR;
                callback.onError(statusCode, code.getCode(), responseBody != null ? responseBody : BodyCodec.EMPTY_BODY);
            }
        };
        String url = apiBaseUrl + path;
        RequestBody sent = body != null ? body : new EmptyRequestBody();
        if (method == 4 || (method == 3 && body != null)) {
            headers.put("X-HTTP-Method-Override", method == 4 ? "PATCH" : "DELETE");
            client.post(url, headers, sent, handler);
        } else if (method == 1) {
            client.post(url, headers, sent, handler);
        } else if (method == 2) {
            client.put(url, headers, sent, handler);
        } else if (method == 3) {
            client.delete(url, headers, handler);
        } else {
            client.get(url, headers, handler);
        }
    }
}
