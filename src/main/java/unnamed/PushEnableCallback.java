/*
 * Handles the registration token that PushNotificationApi.unregister requests once the player is
 * found created. If the stored server push version is not current, it marks player push enabled
 * and registers the token through DeviceTokenApi. The version is saved only after that request
 * succeeds, and the outcome goes to the callback. Otherwise it reports an empty 200 at once,
 * without a request.
 */
package unnamed;

final class PushEnableCallback
    implements GcmRegistrar.RegistrationCallback
{

    /**
     *
     * @param callback C2Sからのレスポンスを担う
     */
    PushEnableCallback(ResponseCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void onRegistrationId(String token)
    {
        if (!GcmRegistrar.isServerVersionCurrent()) {
            // Push is enabled locally before the server request, so it stays enabled even when
            // registration fails.
            GcmRegistrar.enablePlayerPush();

            // 新しくサーバーへの登録処理
            ResponseCallback innerCallback = new ResponseCallback() {
                public void onSuccess(int httpStatusCode, ResponseHeader[] responseHeaders, byte[] body)
                {
                    // デバイストークンが正常に登録された
                    GcmRegistrar.saveServerPushVersion();

                    // 最後にCallbackを呼ぶ
                    callback.onSuccess(httpStatusCode, responseHeaders, body);
                }

                public void onError(int statusCode, String errorPhrase, byte[] response)
                {
                    // Errors pass through unchanged and leave the saved server version as it was.
                    callback.onError(statusCode, errorPhrase, response);
                }

                public int getCallbackId()
                {
                    return callback.getCallbackId();
                }
            };

            DeviceTokenApi.registerDeviceToken(token, innerCallback);
        } else {
            // 最後にCallbackを呼ぶ
            callback.onSuccess(200,
                    new ResponseHeader[0],
                    BodyCodec.EMPTY_BODY);
        }
    }

    final ResponseCallback callback;
}
