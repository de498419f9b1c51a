package jp.obtarel.sakasho.core.delegate;

import jp.obtarel.sakasho.core.SakashoSystem;

import unnamed.BodyCodec;
import unnamed.ResponseCallback;
import unnamed.ResponseHeader;

/**
 * Hands one call's result back to the native core, which passes it on to the game. The native
 * side finds the game's callback by callbackId. A result whose request was cancelled
 * (sakashoSystemCancelAPICall) is dropped.
 */
public class PlatformDelegate implements ResponseCallback {
    private final int callbackId;
    private final int requestId;

    public PlatformDelegate(int callbackId, int requestId) {
        this.callbackId = callbackId;
        this.requestId = requestId;
    }

    private static native void nativeOnSuccess(int callbackId, int requestId, int statusCode, String body);

    private static native void nativeOnError(int callbackId, int requestId, int statusCode, String message, String body);

    @Override
    public void onSuccess(int statusCode, ResponseHeader[] headers, byte[] body) {
        if (!SakashoSystem.removeActiveId(requestId)) {
            nativeOnSuccess(callbackId, requestId, statusCode, BodyCodec.decode(body));
        }
    }

    @Override
    public void onError(int statusCode, String message, byte[] body) {
        if (!SakashoSystem.removeActiveId(requestId)) {
            nativeOnError(callbackId, requestId, statusCode, message, BodyCodec.decode(body));
        }
    }

    @Override
    public int getCallbackId() {
        return requestId;
    }
}
