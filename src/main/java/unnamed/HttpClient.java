package unnamed;

import android.content.Context;

import java.util.Map;

/**
 * The transport under SakashoRequest: one of HttpUrlConnectionClient and ApacheHttpClient, chosen
 * by HttpClientFactory. Results reach the handler asynchronously.
 */
public interface HttpClient {
    void addHeader(String name, String value);

    void get(String url, Map<String, String> headers, HttpResponseHandler handler);

    void post(String url, Map<String, String> headers, RequestBody body, HttpResponseHandler handler);

    void put(String url, Map<String, String> headers, RequestBody body, HttpResponseHandler handler);

    void delete(String url, Map<String, String> headers, HttpResponseHandler handler);

    /** The player_session_id cookie, or null. */
    String getSessionId();

    void initCookieStore(Context context);

    /** Drops the player_session_id cookie and the SDK's session state. */
    void clearSession();

    Object getCookieStore();

    void setUserAgent(String userAgent);
}
