package unnamed;

/**
 * Blocks pushes with the device's token: when the server holds this app version's token, it is
 * removed there first. The caller then gets the answer.
 */
final class PushCreateCallback implements GcmRegistrar.RegistrationCallback {
    final ResponseCallback callback;

    PushCreateCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onRegistrationId(String token) {
        if (!GcmRegistrar.isServerVersionCurrent()) {
            callback.onSuccess(200, new ResponseHeader[0], BodyCodec.EMPTY_BODY);
            return;
        }
        DeviceTokenApi.unregisterDeviceToken(token, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, ResponseHeader[] headers, byte[] body) {
                GcmRegistrar.clearServerPushVersion();
                callback.onSuccess(statusCode, headers, body);
            }

            @Override
            public void onError(int statusCode, String message, byte[] body) {
                callback.onError(statusCode, message, body);
            }

            @Override
            public int getCallbackId() {
                return callback.getCallbackId();
            }
        });
    }
}
