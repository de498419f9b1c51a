package unnamed;

import java.net.MalformedURLException;
import java.net.URL;

import jp.obtarel.sakasho.core.SakashoSystem;

public class HttpRequestParams {
    private static final String logTag = "HttpRequestParams";

	/**
	 * A malformed URL is only logged here, leaving url null. openConnection then throws on
	 * getProtocol, and the caller reports a failure with code 0. The body stays null for this
	 * form.
	 */
	public HttpRequestParams(String url, ResponseHeader[] headers, String method, HttpResponseHandler handler) {
		try {
			this.url = new URL(url);
		} catch (MalformedURLException e) {
            SakashoSystem.getLogger().w(logTag, "Malformed URL: " + url, e);
		}

		this.headers = headers;
		this.method = method;
		this.handler = handler;
	}

    /**
     * With a body, a malformed URL instead throws RuntimeException back to the caller.
     */
    public HttpRequestParams(String url, ResponseHeader[] headers, byte[] body, String method, HttpResponseHandler handler) {
        try {
            this.url = new URL(url);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }

        this.headers = headers;
        this.body = body;
        this.method = method;
        this.handler = handler;
    }

    public String getMethod() {
        return method;
    }

    public ResponseHeader[] getHeaders() {
		return headers;
	}

	public URL getUrl() {
		return url;
	}

	public byte[] getBody() {
		return body;
	}

	public HttpResponseHandler getHandler() {
		return handler;
	}

	private String method;
	private ResponseHeader[] headers;
	private URL url;
	private byte[] body;
	private HttpResponseHandler handler;
}
