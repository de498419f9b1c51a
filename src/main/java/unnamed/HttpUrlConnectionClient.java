/*
 * Implements the HttpClient contract with HttpURLConnection and AsyncTask. Each verb packs the
 * URL, headers, body and handler into HttpRequestParams. openConnection configures a connection
 * for them, and executeRequest either hands it to an HttpRequestTask or reports failure code 0 at
 * once. Headers from addHeader and setUserAgent are kept per instance and applied to every
 * request. Cookies go through a static store that initCookieStore installs as the process-wide
 * default CookieHandler, and it must run before the session methods.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;
import jp.obtarel.sakasho.core.network.SakashoRequest;

public class HttpUrlConnectionClient implements HttpClient {
    private static final String logTag = "HttpUrlConnectionClient";
    /**
     * Static and shared by all instances; it stays null until initCookieStore runs.
     */
    private static CookieStore cookieStore;
    private static CookieManager cookieManager;
    /**
     * Default headers for every request, kept in the order added; duplicate names are kept and all
     * sent.
     */
    private List<ResponseHeader> headers = new ArrayList<>();
    /**
     * Keyed by scheme name, but only the https entry is read, for its socket factory.
     */
    private Map<String, ProtocolConfig> sslConfigs;

    public HttpUrlConnectionClient(Map<String, ProtocolConfig> sslConfigs) {
        this.sslConfigs = sslConfigs;
    }

    @Override
    public void get(String url, Map<String, String> headers, HttpResponseHandler handler) {
        // GET and DELETE use the constructor that only logs a malformed URL; post and put use the
        // one that throws RuntimeException for it.
        HttpRequestParams requestParams = new HttpRequestParams(url, toHeaders(headers), "GET", handler);
        // A null content type means no Content-Type header is set on the connection.
        executeRequest(requestParams, url, null);
    }

    @Override
    public void post(String url, Map<String, String> headers, RequestBody body, HttpResponseHandler handler) {
        HttpRequestParams requestParams = new HttpRequestParams(url, toHeaders(headers), body.getBody(), "POST", handler);
        executeRequest(requestParams, url, body.getContentType());
    }

    @Override
    public void put(String url, Map<String, String> headers, RequestBody body, HttpResponseHandler handler) {
        HttpRequestParams requestParams = new HttpRequestParams(url, toHeaders(headers), body.getBody(), "PUT", handler);
        executeRequest(requestParams, url, body.getContentType());
    }

    @Override
    public void delete(String url, Map<String, String> headers, HttpResponseHandler handler) {
        HttpRequestParams requestParams = new HttpRequestParams(url, toHeaders(headers), "DELETE", handler);
        executeRequest(requestParams, url, null);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void executeRequest(HttpRequestParams requestParams, String url, String contentType) {
        new StringBuilder("requestParams=").append(requestParams).append(", url=").append(url)
                .append(", contentType=").append(contentType);
        // openConnection only configures the connection; nothing is sent until the task calls
        // getOutputStream or getInputStream.
        HttpURLConnection connection = openConnection(requestParams, contentType);

        if (connection != null) {
            HttpRequestTask task = new HttpRequestTask(connection, requestParams);
            // From Honeycomb on, plain execute runs tasks one at a time, so the thread-pool
            // executor lets requests run alongside each other.
            if (Build.VERSION_CODES.HONEYCOMB > Build.VERSION.SDK_INT) {
                task.execute();
            } else {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            // openConnection returned null: the handler gets failure code 0 at once, with the
            // request headers, no body and no error.
            HttpResponseHandler handler = requestParams.getHandler();
            int code = 0;
            handler.onFailure(code, requestParams.getHeaders(), null, null);
        }
    }

    /**
     * Returns a configured but not yet connected connection. It returns null for any scheme other
     * than http or https, and for any throwable during setup, such as a null URL.
     */
    private HttpURLConnection openConnection(HttpRequestParams requestParams, String contentType) {
        HttpURLConnection connection;
        try {
            String method = requestParams.getMethod();
            URL url = requestParams.getUrl();
            if (url.getProtocol().equals("https")) {
                // https connections get the socket factory of the key-store-backed TLS context
                // instead of the platform default.
                connection = (HttpsURLConnection) requestParams.getUrl().openConnection();
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslConfigs.get("https").socketFactory.getSocketFactory());
            } else if (url.getProtocol().equals("http")) {
                connection = (HttpURLConnection) requestParams.getUrl().openConnection();
            } else {
                return null;
            }

            // The connect timeout is in milliseconds, so ten seconds.
            connection.setConnectTimeout(10000);
            connection.setRequestMethod(requestParams.getMethod());
            // Redirects are followed for this connection, but HttpURLConnection does not follow
            // one that switches between http and https.
            connection.setInstanceFollowRedirects(true);
            if (contentType != null) {
                connection.setRequestProperty("Content-Type", contentType);
            }

            // Default headers are added first and per-request headers set afterwards, so a
            // per-request header replaces every default value of the same name; a per-request
            // User-Agent, for example, overrides setUserAgent.
            for (ResponseHeader header : this.headers) {
                connection.addRequestProperty(header.name, header.value);
            }

            ResponseHeader[] requestHeaders = requestParams.getHeaders();
            if (requestHeaders != null) {
                for (ResponseHeader header : requestHeaders) {
                    connection.setRequestProperty(header.name, header.value);
                }
            }

            if ((method == "POST") || (method == "PUT")) {
                byte[] body = requestParams.getBody();
                if ((body != null) && (body.length != 0)) {
                    // Output is enabled only for a non-empty body, which HttpRequestTask checks
                    // through getDoOutput before writing. A chunk length of 0 selects the default
                    // chunk size.
                    connection.setDoOutput(true);
                    connection.setChunkedStreamingMode(0);
                }
            }

        } catch (Throwable th) {
            // Any setup failure, including a null URL or a missing https entry, ends as null and
            // so as a code-0 failure.
            connection = null;
        }

        return connection;
    }

    @Override
    public void initCookieStore(Context context) {
        cookieStore = new ContextCookieStore(context);
        // Cookies are accepted only from the server that set them. Making this manager the default
        // handler means every HttpURLConnection in the process uses this store.
        cookieManager = new CookieManager(cookieStore, CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        CookieHandler.setDefault(cookieManager);
    }

    @Override
    public void addHeader(String name, String value) {
        this.headers.add(new ResponseHeader(name, value));
    }

    @Override
    public void setUserAgent(String userAgent) {
        addHeader("User-Agent", userAgent);
    }

    @Override
    public void clearSession() {
        List<HttpCookie> cookies = cookieStore.getCookies();
        for (int i = 0; i < cookies.size(); i++) {
            HttpCookie cookie = cookies.get(i);
            if ("player_session_id".equals(cookie.getName())) {
                HttpCookie new_cookie = new HttpCookie("player_session_id", "");
                new_cookie.setDomain(cookie.getDomain());
                new_cookie.setPath(cookie.getPath());
                new_cookie.setMaxAge(0);
                try {
                    String cookieUrl = "http://";
                    if (new_cookie.getSecure()) {
                        cookieUrl = "https://";
                    }
                    cookieUrl += new_cookie.getDomain();
                    cookieUrl += new_cookie.getPath();
                    cookieStore.add(new URI(cookieUrl), new_cookie);
                } catch (URISyntaxException e) {
                }
                break;
            }
        }
        // Runs whether or not a session cookie was found, so the session id is emptied and the
        // state set to 0 in every case.
        SakashoLogin.updateSessionId("");
        SakashoRequest.setSessionState(0);
        return;
    }

    @Override
    public String getSessionId() {
        // Returns the URL-decoded value of the first player_session_id cookie across all URIs in
        // the store, or null if there is none.
        List<HttpCookie> cookies = cookieStore.getCookies();
        int cookiesCount = cookies.size();
        for (int i = 0; i < cookiesCount; i++) {
            HttpCookie cookie = cookies.get(i);
            if ("player_session_id".equals(cookie.getName())) {
                try {
                    return URLDecoder.decode(cookie.getValue(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException("Can't happen!", e);
                }
            }
        }
        return null;
    }

    @Override
    public Object getCookieStore() {
        return cookieStore;
    }

    /**
     * Returns an empty array, not null, for an empty map; the map must not be null.
     */
    private static ResponseHeader[] toHeaders(Map<String, String> headerMap) {
        List<ResponseHeader> headers = new ArrayList<>();
        for (Map.Entry<String, String> entry : headerMap.entrySet()) {
            headers.add(new ResponseHeader(entry.getKey(), entry.getValue()));
        }
        return headers.toArray(new ResponseHeader[]{});
    }
}
