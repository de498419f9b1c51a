package unnamed;

import java.io.IOException;
import java.net.ConnectException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * Request runner to perform http request with retrying mechanism
 */
public final class RetryingRequestRunner implements Runnable {
	private final AbstractHttpClient client;
	private final HttpContext context;
	private final HttpUriRequest request;
	private final ResponseHandler responseHandler;
	private final RequestParams requestParams;
	private int retryCount;


	/**
	 * Request Runner to perform http request with retrying mechanism
	 * @param client http client for the request
	 * @param context context for the request
	 * @param request http request to be executed
	 * @param responseHandler response handler
	 * @param requestParams request parameters passed along on failure
	 */
	public RetryingRequestRunner(AbstractHttpClient client, HttpContext context, HttpUriRequest request, ResponseHandler responseHandler, RequestParams requestParams) {
		this.client = client;
		this.context = context;
		this.request = request;
		this.responseHandler = responseHandler;
		this.requestParams = requestParams;
	}

	/**
	 * Callbacks run in this order: postStart, then handleResponse or postFailure, then postFinish,
	 * which always runs from finally.
	 */
	@Override
	public final void run() {
		try {
			if (responseHandler != null) {
				responseHandler.postStart();
			}

			boolean retry = true;
			IOException cause = null;
			HttpRequestRetryHandler retryHandler = client.getHttpRequestRetryHandler();
			while (retry) {
				try {
					// This throws a RuntimeException, not an IOException, so it skips the retry
					// loop and goes straight to postFailure.
					if (request == null || context == null) {
						throw new RuntimeException("Unhandeld state while making request in AsyncHttpRequest");
					}
					HttpResponse response = client.execute(request, context);
					if (responseHandler != null) {
						responseHandler.handleResponse(response);
					}
					return;
				} catch (IOException e) {
					cause = e;
					// retryCount is incremented first, so the retry handler sees 1 on the first
					// failure. The count is never reset, so it carries over if this runner is
					// reused.
					retry = retryHandler.retryRequest(cause, ++retryCount, context);
				} catch (NullPointerException e) {
					// NPEs from the client are wrapped as IOException so the retry handler can
					// decide on them as well.
					cause = new IOException("NPE in HttpClient" + e.getMessage());
					retry = retryHandler.retryRequest(cause, ++retryCount, context);
				}
			}

			// Once retries stop, the last IOException becomes the cause of a ConnectException.
			// That exception is reported with the request params.
			ConnectException ex = new ConnectException();
			ex.initCause(cause);
			throw ex;
		} catch (Exception e) {
			if (responseHandler != null) {
				responseHandler.postFailure(e, null, requestParams);
			}
		} finally {
			if (responseHandler != null) {
				responseHandler.postFinish();
			}
		}
	}
}
