package jp.obtarel.sakasho.core.delegate;

import unnamed.ResponseCallback;
import unnamed.ResponseHeader;
import unnamed.ThreadSafeCallback;

/**
 * Takes a Sakasho API result off the transport's thread: it moves to the worker thread, then
 * reaches the wrapped callback inline on Unity, or on the main thread elsewhere.
 */
public class CookedResponseDelegate extends ThreadSafeCallback {
    public CookedResponseDelegate(ResponseCallback delegate) {
        super(delegate);
    }

    /**
     * For a request whose answer may come from the cache (CachedResponseMerger lays the current
     * common values over it); the result takes the same path.
     */
    public CookedResponseDelegate(ResponseCallback delegate, boolean cached) {
        this(delegate);
    }

    @Override
    protected void handleSuccess(int statusCode, ResponseHeader[] headers, byte[] body) {
        mainThreadDelegate.onSuccess(statusCode, headers, body);
    }

    @Override
    protected void handleError(int statusCode, String errorMessage, byte[] responseData) {
        mainThreadDelegate.onError(statusCode, errorMessage, responseData);
    }
}
