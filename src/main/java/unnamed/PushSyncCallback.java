/*
 * Brings the server's device-token registration in line with the local push setting once a token
 * is available. If push is enabled but the server version is not current, it registers the token
 * and saves the server push version on success. If push is disabled but the version is current, it
 * unregisters the token and clears the version on success. In both remaining cases it reports an
 * empty 200 at once. Errors from either request pass straight to the callback, and the stored
 * version stays unchanged.
 */
package unnamed;

final class PushSyncCallback
    implements GcmRegistrar.RegistrationCallback
{

    /**
     *
     * @param callback C2Sからのレスポンスを担う
     */
    PushSyncCallback(ResponseCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void onRegistrationId(String token)
    {
        // push enable かどうかをまずは判定
        if(GcmRegistrar.isPlayerPushEnabled()) {
            // Example: enabled and already current takes the else branch below and makes no
            // request.
            if(!GcmRegistrar.isServerVersionCurrent()) {
                // 未登録 => 登録処理へ
                ResponseCallback innerCallback = new ResponseCallback() {
                    public void onSuccess(int httpStatusCode, ResponseHeader[] responseHeaders, byte[] body)
                    {
                        // デバイストークンを登録した
                        GcmRegistrar.saveServerPushVersion();

                        // 最後にCallbackを呼ぶ
                        callback.onSuccess(httpStatusCode, responseHeaders, body);
                    }

                    public void onError(int statusCode, String errorPhrase, byte[] response)
                    {
                        callback.onError(statusCode, errorPhrase, response);
                    }

                    public int getCallbackId()
                    {
                        return callback.getCallbackId();
                    }
                };

                // Returns right after sending; the caller is answered later from innerCallback.
                DeviceTokenApi.registerDeviceToken(token, innerCallback);
                return;
            }
            else {
                // OK
                // 最後にCallbackを呼ぶ
                callback.onSuccess(
                        200,
                        new ResponseHeader[0],
                        BodyCodec.EMPTY_BODY);
            }
        }
        else if(!GcmRegistrar.isPlayerPushEnabled() && GcmRegistrar.isServerVersionCurrent()) {
            // push disable => 登録あり => 登録解除処理へ
            ResponseCallback innerCallback = new ResponseCallback() {
                public void onSuccess(int httpStatusCode, ResponseHeader[] responseHeaders, byte[] body)
                {
                    // デバイストークンの登録を解除した
                    GcmRegistrar.clearServerPushVersion();

                    // 最後にCallbackを呼ぶ
                    callback.onSuccess(httpStatusCode, responseHeaders, body);
                }

                public void onError(int statusCode, String errorPhrase, byte[] response)
                {
                    callback.onError(statusCode, errorPhrase, response);
                }

                public int getCallbackId()
                {
                    return callback.getCallbackId();
                }
            };

            // The version is cleared only after the server confirms. A failed unregister leaves it
            // current, so the next sync with push still disabled tries again.
            DeviceTokenApi.unregisterDeviceToken(token, innerCallback);
        }
        else {
            // 最後にCallbackを呼ぶ
            callback.onSuccess(200,
                    new ResponseHeader[0],
                    BodyCodec.EMPTY_BODY);
        }
    }

    final ResponseCallback callback;
}
