/*
 * Wraps a response callback and checks each success for the cache-marker header. When the header
 * is present, it fetches the common response values and overlays their top-level JSON keys onto
 * the cached body before passing the result on. Successes without the header, errors and callback
 * id lookups go straight to the wrapped callback.
 */
package unnamed;

import java.util.Iterator;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CachedResponseMerger implements ResponseCallback {
    private static final String TAG = "CachedResponseMerger";

    private ResponseCallback delegate;

    public CachedResponseMerger(ResponseCallback delegate) {
        this.delegate = delegate;
    }

    /**
     * Response header that marks a response served from the cache.
     */
    private static final String RESPONSE_CACHED = "X-Sakasho-Cached-Response";

	@Override
	public final void onSuccess(int statusCode, ResponseHeader[] headers, byte[] body) {
		//レスポンスがキャッシュから提供されたものかどうか判定
		boolean isCached = false;
		// Only the presence of the header name matters, and the header's value is never read. The
		// name comparison uses equals, so it is case-sensitive.
		for ( ResponseHeader header : headers ) {
			if (RESPONSE_CACHED.equals(header.name)) {
				isCached = true;
				break;
			}
		}
		if ( isCached == false ) {
			delegate.onSuccess(statusCode, headers, body);
			return;
		}
		// The inner callback reuses the outer statusCode, headers and body, so the merged result
		// carries the cached response's status and headers, not those of the common request.
		ResponseCallback localDelegate = new ResponseCallback() {
			@Override
			public final void onSuccess(int commonStatusCode, ResponseHeader[] commonHeaders, byte[] commonBody) {
				try {
					String localResponseBody = BodyCodec.decode(body);

                    JSONObject cachedJson = new JSONObject(localResponseBody);
					JSONObject commonJson = new JSONObject(BodyCodec.decode(commonBody));
					// Common keys overwrite cached keys of the same name, and only at the top
					// level. For example, cached {"a":1,"b":{"x":1}} merged with common {"b":2}
					// gives {"a":1,"b":2}.
					Iterator<String> keys = commonJson.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						cachedJson.put(key, commonJson.get(key));
					}
					String mergedValue = cachedJson.toString();


                    byte[] mergedBody = BodyCodec.encode(mergedValue);
					CachedResponseMerger.this.delegate.onSuccess(statusCode, headers, mergedBody);
				} catch (JSONException e) {
					// A parse failure in either body reaches the wrapped callback as
					// RESPONSE_PARSE_ERROR, and the cached body is not passed on.
					ErrorResponder.sendError(CachedResponseMerger.this.delegate,
                            ErrorCode.RESPONSE_PARSE_ERROR, "Can't parse response JSON");
				}
			}

			@Override
			public final void onError(int commonStatusCode, String message, byte[] commonBody) {
				CachedResponseMerger.this.delegate.onError(commonStatusCode, message, commonBody);
			}
			
			@Override
			public final int getCallbackId() {
				return CachedResponseMerger.this.delegate.getCallbackId();
			}
		};
		
		// An error from this second request reaches the wrapped callback through the onError just
		// above, with the common request's status and body.
		new SakashoRequest().setPath("/v1/common_response.json").send(new CookedResponseDelegate(localDelegate));
	}
	
	@Override
	public final void onError(int statusCode, String message, byte[] body) {
		delegate.onError(statusCode, message, body);
	}

	@Override
	public final int getCallbackId() {
		return delegate.getCallbackId();
	}
}
