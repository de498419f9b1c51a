/*
 * Wraps another ResponseCallback so that a successful body is turned into text, decrypted with the
 * stored key, turned back into bytes and handed on with the original status code and headers.
 * Error results and the callback id go straight through to the wrapped callback unchanged.
 */
package unnamed;

/**
 * レスポンスを復号して元のコールバックに渡すラッパー
 */
public final class DecryptingResponseCallback implements ResponseCallback {

    final String key;
    final ResponseCallback callback;

    public DecryptingResponseCallback(String key, ResponseCallback callback) {
	super();
	this.key = key;
	this.callback = callback;
    }

    @Override
    public final void onSuccess(int statusCode, ResponseHeader[] responseHeaders, byte[] body) {
	String decrypted = null;
	// Only IllegalArgumentException becomes INVALID_RESPONSE; one thrown inside the wrapped
	// onSuccess is also caught and turned into that error.
	try {
	    String bodyAsString = BodyCodec.decode(body);
	    // The key given to the constructor is used for every response this wrapper sees; a failure
	    // here means the wrapped onSuccess never runs.
	    decrypted = ResponseDecryptor.decrypt(key, bodyAsString);
	    byte[] newBody = BodyCodec.encode(decrypted);
	    callback.onSuccess(statusCode, responseHeaders, newBody);
	} catch (IllegalArgumentException e) {
	    ErrorResponder.sendError(callback, ErrorCode.INVALID_RESPONSE, null);
	}
    }

    @Override
    public final void onError(int statusCode, String errorMessage, byte[] rawErrorResponse) {
	callback.onError(statusCode, errorMessage, rawErrorResponse);
    }

    @Override
    public final int getCallbackId() {
	return callback.getCallbackId();
    }
}
