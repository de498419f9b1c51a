/*
 * Sends requests built from RequestParams to baseUrl. sendRequest builds the HTTP request, adds
 * headers and hands it to RetryingRequestRunner on the pool, so it returns before any answer
 * arrives. One HTTP client and one pool serve every request of an instance. A user agent set
 * through setUserAgent applies only to requests sent after it.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

/**
 * Sends the Ralnevan API client's requests, each on a pool thread with retries
 * (RetryingRequestRunner), to baseUrl.
 */
public class BaseApiClient {
    protected String baseUrl;
    protected Context context;
    private final DefaultHttpClient client = new DefaultHttpClient();
    /**
     * A cached pool starts a new thread whenever none is idle, so requests are not queued behind
     * each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private String userAgent;

    void addHeaders(HttpUriRequest request) {
        // Without a set user agent no User-Agent header is added here.
        if (userAgent != null) {
            request.setHeader("User-Agent", userAgent);
        }
    }

    public void sendRequest(RequestParams params, ResponseHandler responseHandler) {
        HttpUriRequest request = params.buildRequest(baseUrl);
        addHeaders(request);
        // Each request gets its own BasicHttpContext, while the client is shared.
        executor.submit(new RetryingRequestRunner(client, new BasicHttpContext(), request, responseHandler, params));
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
