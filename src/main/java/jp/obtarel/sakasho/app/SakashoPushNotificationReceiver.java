/*
 * Receives GCM broadcasts and routes them by action. A registration result stores the registration
 * id through GcmRegistrar. A RECEIVE intent whose type is a plain message goes to one static
 * Listener, and the static active flag set by setActive decides between onForegroundReceived and
 * onBackgroundReceived. If setListener has not been called by the first message, a
 * PushNotificationHandler is installed and kept. Notification taps reach the same listener through
 * the static onNewIntent.
 */
package jp.obtarel.sakasho.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import unnamed.PushNotificationHandler;
import unnamed.GcmRegistrar;

/**
 * Push通知の受信をハンドリングするClass
 * listener未設定時はPushNotificationHandlerを使用する
 */
public final class SakashoPushNotificationReceiver extends BroadcastReceiver {
    public static final int C2DM_BASE_RECEIVER_NOTIFICATION_ID = 1;
    private static final String TAG = "SakashoPushNotificationReceiver";

    /**
     * The two literals join into the full registration action string that onReceive compares
     * against.
     */
    private static final String REGISTRATION_ACTION_TYPE = "com.google.android.c2dm.intent" +
        ".REGISTRATION";
    private static final String MESSAGE_ACTION_TYPE = "com.google.android.c2dm.intent.RECEIVE";

    /**
     * The field is static, so every receiver instance and the static onNewIntent share it. It
     * stays null until setListener is called or the first message is handled.
     */
    private static Listener _listener;
    /**
     * Volatile lets a write from setActive on one thread be seen by onReceive on another. It
     * defaults to false, so messages count as background until setActive(true) is called.
     */
    private static volatile boolean active;

    /**
     * Broadcast Action 取得
     */
    public static String getBroadcastAction() {
        // For example "jp.obtarel.sakasho.app.SakashoPushNotificationReceiver.Result".
        return SakashoPushNotificationReceiver.class.getCanonicalName()
            + ".Result";
    }

    /**
     * 通知領域タップ時のAction取得
     */
    public static String getTapEvent() {
        // For example
        // "jp.obtarel.sakasho.app.SakashoPushNotificationReceiver.ACTION_TAP_ON_NOTIFICATION_AREA".
        return SakashoPushNotificationReceiver.class.getCanonicalName()
                + ".ACTION_TAP_ON_NOTIFICATION_AREA";
    }

    /**
     * Push通知受信時の処理を受け取るListener
     * setListenerで設定する
     */
    public interface Listener {
        /**
         * Foreground時の処理
         */
        void onForegroundReceived(Context context, Intent intent);

        /**
         * Background時の処理
         */
        void onBackgroundReceived(Context context, Intent intent);

        /**
         * 通知領域タップ時のIntent処理
         * @param intent received Intent object.
         */
        void onNewIntent(Intent intent);
    }

    /**
     * 受信したIntentの種類に応じて登録処理またはメッセージ処理を行う
     * @param intent Broad Castで受け取ったIntent
     */
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        new StringBuilder("Received Intent: ").append(intent.toString());
        new StringBuilder("Received Intent type: ").append(intent.getAction());
        // Actions other than registration and RECEIVE match neither branch and are ignored.
        if (intent.getAction().equals(REGISTRATION_ACTION_TYPE)) {
            handleRegistration(context, intent);
        } else if (intent.getAction().equals(MESSAGE_ACTION_TYPE)) {
            final Bundle extras = intent.getExtras();
            final GoogleCloudMessaging gcm =
                GoogleCloudMessaging.getInstance(context);

            String messageType = gcm.getMessageType(intent);

            // When extras are empty, every branch is skipped. Message types other than the three
            // checked are also ignored.
            if (!extras.isEmpty()) {
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                    new StringBuilder("MESSAGE_TYPE_SEND_ERROR extras: ").append(extras.toString());
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                    final String number = extras.getString(
                            GoogleCloudMessaging.MESSAGE_TYPE_DELETED);
                    new StringBuilder("deleted Intent, number: ").append(number);

                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    // Only this message type reaches the listener.
                    handleMessage(context, intent);
                }
            }
        }
    }

    /**
     * Listener登録処理 外部から処理
     * @param listener 受信に反応するhandling process
     */
    public static void setListener(final Listener listener) {
        // Passing null here makes handleMessage install a default PushNotificationHandler on the
        // next message.
        _listener = listener;
    }

    /**
     * GCM登録結果の処理
     * registration_idを受け取った場合は保存する
     * @param intent Broadcastが受け取ったIntent
     */
    private void handleRegistration(final Context context, final Intent intent) {
        final String registration_id = intent.getStringExtra("registration_id");
        // The checks run in the order error, then unregistered, then registration_id. An intent
        // that carries both an error and an id therefore stores nothing.
        if (intent.getStringExtra("error") != null) {
            new StringBuilder("Error on registration:").append(intent.getStringExtra("error"));
        } else if (intent.getStringExtra("unregistered") != null) {
            return;
        } else if (registration_id != null) {

            GcmRegistrar.storeRegistrationId(context, registration_id);
        }
    }

    /**
     * 受信したメッセージをforeground/backgroundに応じてlistenerへ渡す
     * @param intent Receiverが受け取ったIntent
     */
    private void handleMessage(final Context context, final Intent intent) {
        // The default handler is written back to the static field, so later messages and taps also
        // reach it.
        if (_listener == null) {
            _listener = new PushNotificationHandler();
        }
        if (active) {
            _listener.onForegroundReceived(context, intent);
        } else {
            _listener.onBackgroundReceived(context, intent);
        }

    }

    /**
     * 通知領域タップ時のIntentをlistenerへ渡す
     * 新規task起動のIntentは対象外
     */
    public static void onNewIntent(final Intent intent) {
        // Example: an intent with the getTapEvent() action and flags 0 is forwarded, while the
        // same action with FLAG_ACTIVITY_NEW_TASK set is dropped. No default listener is created
        // here, so a tap that arrives before setListener or any message is ignored.
        if (getTapEvent().equals(intent.getAction()) &&
                (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
            if (_listener != null) {
                _listener.onNewIntent(intent);
            }
        }
    }

    /**
     * Activeのstatusの切り替え処理
     * FGorBG状態の設定
     * @param active true or falseで記載
     */
    public static void setActive(final boolean active) {
        // The class-qualified name is needed because the parameter shadows the static field.
        SakashoPushNotificationReceiver.active = active;
    }
}
