/*
 * Exposes static push-notification calls. They read the sender id from app config, forward
 * receiver listeners and intents, register or update the device's push state, report whether push
 * is accepted, and send notifications. Every call except isSupported, normalizeCollapseKey,
 * onStart, onStop and removePushValues first refuses Ralnevan builds. The register, status and
 * send paths also check Play Services, and each failure goes through ErrorResponder. register and
 * unregister query the player status and act only when is_created is 1. getRegistrationStatus
 * syncs through PushSyncCallback before answering. All three send methods end in sendNotification,
 * which posts a JSON body to /v1/push_notification.
 */
package unnamed;

import android.content.Intent;

import jp.obtarel.sakasho.app.SakashoPushNotificationReceiver;
import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationApi
{

    /**
     * Always true; Ralnevan builds are refused by each call instead.
     */
    public static boolean isSupported()
    {
        return true;
    }

    private static final String TAG = "PushNotificationApi";


    /** sender id を受け取るリスナーを返す */
    public static AppSettings.JsonExtension getSenderIdListener()
    {
        // Returns null on Ralnevan builds, where no sender id is read.
        if(SakashoSystem.dependsOnRalnevan()) return null;

        return new AppSettings.JsonExtension() {
            @Override
            public void onConfigLoaded(JSONObject obj)
                    throws JSONException
            {
                // When the sender id is absent, nothing is stored and no registration is started.
                String senderId = JsonUtil.getString(obj, "android_gms_sender_id");
                if(senderId != null) {
                    GcmRegistrar.storeSenderId(senderId);
                    GcmRegistrar.registerIfNeeded();
                }
            }
        };
    }

    /** collapseKeyが do_not_collapse の場合は null に変換し、それ以外はそのまま返します。
     * @param collapseKey collapseKey
     */
    public static String normalizeCollapseKey(String collapseKey) {
        // Example: "do_not_collapse" gives null, "news" stays "news", and null stays null, because
        // equals is called on the literal.
        if ("do_not_collapse".equals(collapseKey)) {
            collapseKey = null;
        }
        return collapseKey;
    }

    public static void setListener(SakashoPushNotificationReceiver.Listener listener)
    {
        // On Ralnevan builds the listener is dropped.
        if(SakashoSystem.dependsOnRalnevan()) {
            return;
        }
        SakashoPushNotificationReceiver.setListener(listener);
    }

    /**
     * Activity#onNewIntent(Intent intent) から呼ばれるディスパッチャ
     */
    public static void onNewIntent(Intent intent)
    {
        // Ralnevan builds ignore the intent.
        if(SakashoSystem.dependsOnRalnevan()) return;
        SakashoPushNotificationReceiver.onNewIntent(intent);

    }

    /**
     * onStart and onStop do nothing.
     */
    public static void onStart()
    {
    }

    public static void onStop()
    {
    }

    /**
     * 登録状態を確認した後、プッシュ登録処理を行う
     * */
    public static void register(final ResponseCallback listener)
    {
        // Checks run in a fixed order: Ralnevan refusal, then Play Services, then the server status
        // query. Nothing is registered unless all pass.
        if(SakashoSystem.dependsOnRalnevan()) {
            ErrorResponder.sendError(listener, ErrorCode.NOT_SUPPORTED, null);
            return;
        }

        if(!GcmRegistrar.checkPlayServices()) {
            ErrorResponder.sendError(listener, ErrorCode.PLAY_SERVICES_UNAVAILABLE, null);
            return;
        }

        // The status query is asynchronous, so every later step of register runs inside this
        // callback.
        GameIdValidator.getPlayerStatus(new ResponseCallback() {
            public void onSuccess(int httpStatusCode, ResponseHeader[] responseHeaders, byte[] body)
            {
                JSONObject responseJson;
                // A body that does not parse as a JSON object is reported as INVALID_RESPONSE.
                String bodyString = BodyCodec.decode(body);
                try {
                    responseJson = new JSONObject(bodyString);
                }
                catch (JSONException e) {
                    ErrorResponder.sendError(listener, ErrorCode.INVALID_RESPONSE, null);
                    return;
                }

                int isCreated = JsonUtil.getInteger(responseJson, "is_created");
                // Any value other than 1 ends with success and an empty object "{}", without
                // fetching a token.
                if (isCreated != 1) {
                    listener.onSuccess(httpStatusCode, responseHeaders, BodyCodec.encode("{}"));
                    return;
                }

                // Player push is disabled before the token is fetched, and PushCreateCallback then
                // handles the token.
                GcmRegistrar.disablePlayerPush();
                GcmRegistrar.getRegistrationId(new PushCreateCallback(listener));
                return;
            }

            public void onError(int statusCode, String errorPhrase, byte[] response)
            {
                // Errors from the status query reach the listener unchanged.
                listener.onError(statusCode, errorPhrase, response);
            }

            public int getCallbackId()
            {
                return listener.getCallbackId();
            }
        });

    }

    /**
     * 登録状態を確認した後、プッシュ登録状態を更新する
     * */
    public static void unregister(final ResponseCallback listener)
    {
        // Runs the same checks and status query as register.
        if(SakashoSystem.dependsOnRalnevan()) {
            ErrorResponder.sendError(listener, ErrorCode.NOT_SUPPORTED, null);
            return;
        }

        if(!GcmRegistrar.checkPlayServices()) {
            ErrorResponder.sendError(listener, ErrorCode.PLAY_SERVICES_UNAVAILABLE, null);
            return;
        }

        GameIdValidator.getPlayerStatus(new ResponseCallback() {
            public void onSuccess(int httpStatusCode, ResponseHeader[] responseHeaders, byte[] body)
            {
                JSONObject responseJson;
                String bodyString = BodyCodec.decode(body);
                try {
                    responseJson = new JSONObject(bodyString);
                }
                catch (JSONException e) {
                    ErrorResponder.sendError(listener, ErrorCode.INVALID_RESPONSE, null);
                    return;
                }

                int isCreated = JsonUtil.getInteger(responseJson, "is_created");
                if (isCreated != 1) {
                    listener.onSuccess(httpStatusCode, responseHeaders, BodyCodec.encode("{}"));
                    return;
                }

                // Unlike register, push is not disabled first; PushEnableCallback receives the
                // token.
                GcmRegistrar.getRegistrationId(new PushEnableCallback(listener));
                return;
            }

            public void onError(int statusCode, String errorPhrase, byte[] response)
            {
                listener.onError(statusCode, errorPhrase, response);
            }

            public int getCallbackId()
            {
                return listener.getCallbackId();
            }
        });
    }

    /**
     * 端末とサーバーの登録状態を同期し、is_accepted を返す
     * */
    public static void getRegistrationStatus(final ResponseCallback listener)
    {
        if(SakashoSystem.dependsOnRalnevan()) {
            ErrorResponder.sendError(listener, ErrorCode.NOT_SUPPORTED, null);
            return;
        }

        if(!GcmRegistrar.checkPlayServices()) {
            ErrorResponder.sendError(listener, ErrorCode.PLAY_SERVICES_UNAVAILABLE, null);
            return;
        }

        // 同期を取る
        ResponseCallback defaultCallback = new ResponseCallback() {
            public void onSuccess(int httpStatusCode, ResponseHeader[] responseHeaders, byte[] body)
            {
                JSONObject status = new JSONObject();
                try {
                    // The answer comes from the local flag. Example: with player push enabled the
                    // listener gets {"is_accepted":1}, otherwise {"is_accepted":0}.
                    if (GcmRegistrar.isPlayerPushEnabled()) {
                        status.put("is_accepted", 1);
                    } else {
                        status.put("is_accepted", 0);
                    }
                }
                catch (JSONException e) {
                    ErrorResponder.sendError(listener, "Can't create json when check status");
                    return;
                }
                // The status code and headers of the sync step are passed on; when the sync made
                // no request, they are 200 and empty.
                listener.onSuccess(httpStatusCode, responseHeaders, BodyCodec.encode(status.toString()));
            }

            public void onError(int statusCode, String errorPhrase, byte[] response)
            {
                listener.onError(statusCode, errorPhrase, response);
            }

            public int getCallbackId()
            {
                return listener.getCallbackId();
            }
        };
        // The listener is answered only through defaultCallback, after PushSyncCallback has
        // registered, unregistered or skipped.
        GcmRegistrar.getRegistrationId(new PushSyncCallback(defaultCallback));
        return;
    }

    /**
     * @param recipientIds 受信者のプレイヤーID
     * @param message プッシュ通知時に表示されるメッセージ
     */
    public static void sendToRecipients(final int[] recipientIds, final String message,
                                 final Integer timeToLive, final String category,
                                 final Integer badge, final String sound,
                                 final String messageTitle,
                                 final String collapseKey,
                                 final String largeIconName,
                                 final String largeIconUrl,
                                 final String smallIconName,
                                 final String extras,
                                 final ResponseCallback listener)
    {
        try {
            // The array is checked before the size limit; a rejected array ends with
            // INVALID_ARGUMENT.
            ArgValidator.validate(recipientIds);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(listener, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        // 受信者IDは 1000件まで
        final int RECIPIENT_LIMIT_MAX = 1000;
        // Exactly 1000 ids are allowed; 1001 gives TOO_MANY_RECIPIENTS.
        if (recipientIds.length > RECIPIENT_LIMIT_MAX) {
            ErrorResponder.sendError(listener, ErrorCode.TOO_MANY_RECIPIENTS, null);
            return;
        }

        StringBuilder recipientIdsSb = new StringBuilder();
        // Example: {3, 8, 15} becomes the recipient id "3,8,15".
        for (int i = 0; i < recipientIds.length; i++) {
            if (i > 0) {
                recipientIdsSb.append(',');
            }
            recipientIdsSb.append(recipientIds[i]);
        }

        sendNotification(recipientIdsSb.toString(), message, timeToLive, category, badge, sound, messageTitle, collapseKey, largeIconName, largeIconUrl, smallIconName, extras, listener);
    }

    /**
     * @param message プッシュ通知時に表示されるメッセージ
     */
    public static void sendToFriends(final String message,
                              final Integer timeToLive, final String category,
                              final Integer badge, final String sound,
                              final String messageTitle,
                              final String collapseKey,
                              final String largeIconName,
                              final String largeIconUrl,
                              final String smallIconName,
                              final String extras,
                              final ResponseCallback listener)
    {
        // The literal "@friends" takes the place of a recipient list.
        sendNotification("@friends", message, timeToLive,
                category, badge, sound, messageTitle, collapseKey,
                largeIconName, largeIconUrl, smallIconName, extras, listener);
    }

    /**
     * @param message プッシュ通知時に表示されるメッセージ
     */
    public static void sendToAll(final String message, final Integer timeToLive,
                          final String category,
                          final Integer badge, final String sound,
                          final String messageTitle,
                          final String collapseKey,
                          final String largeIconName,
                          final String largeIconUrl,
                          final String smallIconName,
                          final String extras,
                          final ResponseCallback listener)
    {
        // The literal "@all" takes the place of a recipient list.
        sendNotification("@all", message, timeToLive, category, badge, sound,
                messageTitle, collapseKey, largeIconName, largeIconUrl,
                smallIconName, extras, listener);
    }

    /**
     * @param recipientId 受信者ID
     * @param message プッシュ通知時に表示されるメッセージ
     * @param extras 追加情報 JSON
     * @param listener レスポンスリスナー
     */
    private static void sendNotification(String recipientId, String message,
                                         Integer timeToLive, String category,
                                         Integer badge, String sound,
                                         String messageTitle,
                                         String collapseKey,
                                         String largeIconName,
                                         String largeIconUrl,
                                         String smallIconName, String extras,
                                         ResponseCallback listener)
    {
        // Ralnevan and Play Services checks repeat here because all three send methods end here.
        if (SakashoSystem.dependsOnRalnevan()) {
            // These checks sit here as well because sendToFriends and sendToAll reach this method
            // with no checks of their own.
            ErrorResponder.sendError(listener, ErrorCode.NOT_SUPPORTED, null);
            return;
        }

        if(!GcmRegistrar.checkPlayServices()) {
            ErrorResponder.sendError(listener, ErrorCode.PLAY_SERVICES_UNAVAILABLE, null);
            return;
        }

        JSONObject extrasJson = null;
        try {
            // Null or empty extras leave the extras field out.
            if (extras != null && extras.length() > 0) {
                // Invalid extras JSON throws here and jumps to the INVALID_ARGUMENT handler, so
                // nothing is sent.
                extrasJson = new JSONObject(extras);
            }

            JSONObject entity = new JSONObject();
            entity.put("recipient_id", recipientId);
            entity.put("message", message);
            // time_to_live, badge and category are added whenever they are non-null, and the
            // string fields from sound on only when they are also non-empty. Example: category ""
            // is sent, sound "" is not.
            if (timeToLive != null) {
                entity.put("time_to_live", timeToLive);
            }
            if (extrasJson != null) {
                entity.put("extras", extrasJson);
            }
            if (category != null) {
                entity.put("category", category);
            }
            if (badge != null) {
                entity.put("badge", badge);
            }
            if (sound != null && sound.length() > 0) {
                entity.put("sound", sound);
            }
            if (messageTitle != null && messageTitle.length() > 0) {
                entity.put("message_title", messageTitle);
            }
            if (collapseKey != null && collapseKey.length() > 0) {
                // normalizeCollapseKey is not applied here, so "do_not_collapse" is sent as given.
                entity.put("collapse_key", collapseKey);
            }
            if (largeIconUrl != null && largeIconUrl.length() > 0) {
                entity.put("large_icon_url", largeIconUrl);
            }
            if (largeIconName != null && largeIconName.length() > 0) {
                entity.put("large_icon_name", largeIconName);
            }
            if (smallIconName != null && smallIconName.length() > 0) {
                entity.put("small_icon_name", smallIconName);
            }

            String postEntity = entity.toString();

            // Posted with method code 1; the listener receives the response through
            // CookedResponseDelegate.
            new SakashoRequest().setPath("/v1/push_notification")
                    .setBody(new CookedRequestBody(postEntity))
                    .setMethod(1)
                    .send(new CookedResponseDelegate(listener));
        } catch (JSONException e) {
            ErrorResponder.sendError(listener, ErrorCode.INVALID_ARGUMENT, null);
        }
    }

    public static boolean removePushValues(String gameId)
    {
        // Removes GcmRegistrar's stored push values for the game id; no request is made.
        return GcmRegistrar.removePushValues(gameId);
    }

}
