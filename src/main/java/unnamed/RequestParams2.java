package unnamed;

import java.net.MalformedURLException;
import java.net.URL;

import jp.obtarel.sakasho.core.SakashoSystem;

public class RequestParams2 {
    private static final String logTag = "ci";

	/**
	 * A malformed URL is only logged here, leaving url null. openConnection2 then throws on
	 * getProtocol, and the caller reports a failure with code 0. The body stays null for this
	 * form.
	 */
	public RequestParams2(String url, ResponseHeader[] headers, String method, ResponseHandler2 handler) {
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
    public RequestParams2(String url, ResponseHeader[] headers, byte[] body, String method, ResponseHandler2 handler) {
        try {
            this.url = new URL(url);
        } catch (MalformedURLException e) {
            SakashoSystem.getLogger();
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

	public ResponseHandler2 getHandler() {
		return handler;
	}

	private String method;
	private ResponseHeader[] headers;
	private URL url;
	private byte[] body;
	private ResponseHandler2 handler;
}
