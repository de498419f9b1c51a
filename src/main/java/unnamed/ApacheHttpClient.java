/*
 * Implements the HttpClient contract on top of the async Apache client. Each verb converts the
 * header map to Apache headers, wraps any body bytes in a byte-array entity and routes callbacks
 * through ApacheResponseAdapter. Cookies live in one static store that initCookieStore creates and
 * attaches to the client's HTTP context. getSessionId, clearSession and getCookieStore read that
 * store, so initCookieStore must run before them. clearSession expires the session cookie and also
 * resets the login and request session state.
 */
package unnamed;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpProtocolParams;

public class ApacheHttpClient implements HttpClient {
    private static final String logTag = "ApacheHttpClient";
    /**
     * Static, so every instance sees the store set by the most recent initCookieStore call; it
     * stays null until that call.
     */
    private static CookieStore cookieStore;
    private AsyncHttpClient client;

    public ApacheHttpClient(AsyncHttpClient client) {
        this.client = client;
    }

    @Override
    public void addHeader(String name, String value) {
        this.client.addHeader(name, value);
    }

    @Override
    public void get(String url, Map<String, String> headers, HttpResponseHandler handler) {
        // The first argument is the Android context, passed as null, and the fourth is request
        // parameters, also null; a null header array means no per-request headers.
        this.client.get(null,
                url,
                toHeaders(headers),
                null,
                new ApacheResponseAdapter(handler));
    }

    @Override
    public void post(String url, Map<String, String> headers, RequestBody body, HttpResponseHandler handler) {
        // The content type comes from the body object, for example application/json for a
        // JsonRequestBody or application/octet-stream for an EmptyRequestBody.
        this.client.post(null,
                url,
                toHeaders(headers),
                new ByteArrayEntity(body.getBody()),
                body.getContentType(),
                new ApacheResponseAdapter(handler));
    }

    @Override
    public void put(String url, Map<String, String> headers, RequestBody body, HttpResponseHandler handler) {
        this.client.put(null,
                url,
                toHeaders(headers),
                new ByteArrayEntity(body.getBody()),
                body.getContentType(),
                new ApacheResponseAdapter(handler));
    }

    @Override
    public void delete(String url, Map<String, String> headers, HttpResponseHandler handler) {
        this.client.delete(null,
                url,
                toHeaders(headers),
                new ApacheResponseAdapter(handler));
    }

    @Override
    public String getSessionId() {
        // Returns the URL-decoded value of the first cookie named player_session_id, or null if
        // the store has none; for example, a stored value a%2Bb comes back as a+b.
        List<Cookie> cookies = cookieStore.getCookies();
        for (Cookie cookie : cookies) {
            if ("player_session_id".equals(cookie.getName())) {
                try {
                    return URLDecoder.decode(cookie.getValue(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java platform must support, so this branch is not
                    // expected to run.
                    throw new RuntimeException("Can't happen!", e);
                }
            }
        }
        return null;
    }

    @Override
    public void initCookieStore(Context context) {
        cookieStore = new PersistentCookieStore(context);
        // Setting this context attribute makes the async client read and write cookies through the
        // persistent store for every later request.
        this.client.getHttpContext().setAttribute("http.cookie-store", cookieStore);
    }

    @Override
    public void clearSession() {
        List<Cookie> cookies = cookieStore.getCookies();
        for (Cookie cookie : cookies) {
            if ("player_session_id".equals(cookie.getName())) {
                // Builds an empty cookie with the old cookie's domain and path, dated at the epoch
                // so it is already expired, and adds it in place of the old one; only the first
                // match is handled.
                BasicClientCookie new_cookie = new BasicClientCookie("player_session_id", "");
                new_cookie.setDomain(cookie.getDomain());
                new_cookie.setPath(cookie.getPath());
                new_cookie.setExpiryDate(new Date(0));
                cookieStore.addCookie(new_cookie);
                break;
            }
        }

        // Runs whether or not a session cookie was found, so the stored session id is emptied and
        // the session state set to 0 in every case.
        SakashoLogin.updateSessionId("");
        SakashoRequest.setSessionState(0);
    }

    @Override
    public Object getCookieStore() {
        return cookieStore;
    }

    @Override
    public void setUserAgent(String userAgent) {
        // Writes the User-Agent into the underlying client's shared parameters, so it applies to
        // every later request rather than one call.
        HttpProtocolParams.setUserAgent(this.client.getHttpClient().getParams(), userAgent);
    }

    /**
     * Returns null for an empty map so the async client adds no per-request headers; the map
     * itself must not be null, since size() is called on it.
     */
    private static Header[] toHeaders(Map<String, String> headerMap) {
        if (headerMap.size() > 0) {
            List<Header> headers = new ArrayList<Header>();
            for (Map.Entry<String, String> header : headerMap.entrySet()) {
                headers.add(new BasicHeader(header.getKey(), header.getValue()));
            }
            return headers.toArray(new Header[]{});
        }
        return null;
    }
}
