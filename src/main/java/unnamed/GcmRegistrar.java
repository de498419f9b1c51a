/*
 * Manages the GCM registration id and the push flags kept through SakashoSystem storage.
 * registerIfNeeded checks for an activity and Play Services, then, if no usable id is stored,
 * submits one background task that registers with retries and stores the result. getRegistrationId
 * reads the stored id or waits up to 10 seconds on that task, then passes the result to its
 * callback on the main thread. A stored id counts only while its saved app version code matches
 * the current one, so after a version change it reads as empty and registration runs again. The
 * other methods save, read or remove the player push flag, the server push version and the sender
 * id.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import jp.obtarel.sakasho.core.SakashoSystem;

/**
 * プッシュ通知の登録処理を行う。
 * 
 */
public class GcmRegistrar {
    static final String logTag = "GcmRegistrar";
    private GcmRegistrar() {
    }

    /**
     * Returns true on every path, including when there is no activity or Play Services is
     * unavailable, so the result does not say whether registration started.
     */
    static boolean registerIfNeeded() {
	Activity activity = SakashoSystem.getActivity();
	if (activity == null) {
	    return true;
	}
	if (!checkPlayServices()) {
	    return true;
	}
	// Kept in a static field because the background task below reads it.
	gcm = GoogleCloudMessaging.getInstance(activity);
	String regid = getStoredRegistrationId();
	// Empty covers three cases in getStoredRegistrationId: nothing stored, an unreadable stored
	// version, or a version code different from the current one.
	if (regid.isEmpty()) {
	    ExecutorService executor = Executors.newSingleThreadExecutor();
	    // The future is kept so getRegistrationId can wait on it; a later call that still finds no
	    // stored id submits a new task and replaces this future.
	    registrationFuture = executor.submit(new Callable<String>() {
		public String call() throws Exception {
		    try {
			long sleepTimeInMillis = 500;
			String registrationId = "";
			// Up to 5 attempts; after each failed one the wait doubles: 500, 1000, 2000, 4000,
			// 8000 ms, 15.5 s in all, longer than the 10 s getRegistrationId waits.
			for (int i = 0; i < 5 && registrationId.isEmpty(); ++i) {
			    try {
				registrationId = gcm.register(GcmRegistrar.getSenderId());
				storeRegistrationId(SakashoSystem.getActivity(), registrationId);
				// Skips the back-off; the loop condition then ends the loop once the id is
				// non-empty.
				continue;
			    } catch (IOException e) {
			    }

			    try {
				// An interrupt is swallowed, so the retries carry on.
				Thread.sleep(sleepTimeInMillis);
			    } catch (InterruptedException e) {
			    }
			    sleepTimeInMillis *= 2;
			}
			return registrationId;
		    } finally {
			// Runs whether the task returns or throws, so the single worker thread ends after this
			// one task.
			executor.shutdown();
		    }
		}
	    });
	}
	return true;
    }

    /**
     * プレイヤーがプッシュ通知を有効にしている場合は true を返します。
     */
    public static boolean isPlayerPushEnabled() {
	String value = SakashoSystem.loadDeviceValue("sakasho_android_player_push_notification_key");
	// Only the exact string "yes", written by enablePlayerPush, counts as enabled; a missing value
	// means disabled.
	return (value != null && value.equals("yes"));
    }

    /**
     * サーバーとクライアントのバージョンが同じかどうかを返します。
     */
    public static boolean isServerVersionCurrent() {
	Activity activity = SakashoSystem.getActivity();
	if (activity == null)
	    return false;
	String value = SakashoSystem.loadDeviceValue("sakasho_android_server_push_notification_version_key");
	// Compares as strings against the version that saveServerPushVersion copied, e.g. a stored
	// "12" with current code 13 gives false.
	return (value != null && value.equals(String.valueOf(getAppVersion(activity))));
    }

    public static boolean checkPlayServices() {
	final Activity activity = SakashoSystem.getActivity();
	if (activity == null)
	    return false;
	final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
	if (resultCode != ConnectionResult.SUCCESS) {
	    // A recoverable problem gets the Play Services error dialog on the main thread; any other
	    // problem finishes the activity. Both cases return false.
	    if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
		SakashoSystem.runOnMainThread(new Runnable() {
		    public void run() {
			GooglePlayServicesUtil.getErrorDialog(resultCode, activity, 0).show();
		    }
		});
	    } else {
		activity.finish();
	    }
	    return false;
	}
	return true;
    }

    /** 登録待機 */
    private static Future<String> registrationFuture = null;

    /**
     * 登録IDを別スレッドで取得し、メインスレッドでコールバックに渡す。
     */
    public static void getRegistrationId(final RegistrationCallback callback) {
	// A fresh thread is used because the wait below can block for up to 10 seconds.
	new Thread(new Runnable() {
	    public void run() {
		String registrationId = getStoredRegistrationId();
		if (registrationId.isEmpty()) {
		    // 保存されている登録IDが無い場合は、IDを登録中の可能性を考慮して待機してみる。
		    if (registrationFuture != null) {
			try {
			    // A timeout, failure or interrupt is ignored, leaving the empty string, so the
			    // callback can receive "" when no id was obtained.
			    registrationId = registrationFuture.get(10000L, TimeUnit.MILLISECONDS);
			} catch (Throwable e) {
			    // ignore.
			}
		    }
		}
		final String result = registrationId;
		SakashoSystem.runOnMainThread(new Runnable() {
		    public void run() {
			callback.onRegistrationId(result);
		    }
		});
	    }
	}).start();
    }

    private static String getStoredRegistrationId() {
	int storedVersion = -1;
	try {
	    // storedVersion stays -1 if the value is missing or not a number, so it cannot match a
	    // real version code.
	    storedVersion = Integer.parseInt(
		    SakashoSystem.loadDefaultValue("sakasho_android_registration_id_app_version"));
	} catch (Throwable e) {
	}
	if (storedVersion != getAppVersion(SakashoSystem.getActivity())) {
	    return "";
	}
	String value = SakashoSystem.loadDefaultValue("sakasho_android_registration_id");
	if (value == null) {
	    return "";
	}
	return value;
    }

    /**
     * 登録IDをアプリのバージョンと共に保存する。
     */
    public static boolean storeRegistrationId(Context context, String regId) {
	// The && short-circuits: if saving the id fails, the version is not written, and the result is
	// true only when both saves succeed.
	return SakashoSystem.saveDefaultValue(context, "sakasho_android_registration_id", regId) &&
		SakashoSystem.saveDefaultValue(context, "sakasho_android_registration_id_app_version",
			String.valueOf(getAppVersion(context)));
    }

    /**
     * yesをかきこむ
     */
    public static void enablePlayerPush() {
	SakashoSystem.saveDeviceValue("sakasho_android_player_push_notification_key", "yes");
    }

    /**
     * プレイヤーのプッシュ通知設定を削除します。
     */
    public static void disablePlayerPush() {
	SakashoSystem.removeDeviceValue("sakasho_android_player_push_notification_key");
    }

    private static int getAppVersion(Context context) {
	try {
	    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	    // versionCode is the number that ties a stored id to an app build.
	    return packageInfo.versionCode;
	} catch (PackageManager.NameNotFoundException e) {
	    throw new RuntimeException("Can not happen, Could not get package name: " + e);
	}
    }

    /**
     * 登録IDのアプリバージョンをサーバープッシュ通知バージョンとして保存します。
     */
    public static boolean saveServerPushVersion() {
	// Copies the version the id was registered under from default storage to device storage, which
	// isServerVersionCurrent later compares with the current version code.
	return SakashoSystem.saveDeviceValue("sakasho_android_server_push_notification_version_key",
		SakashoSystem.loadDefaultValue("sakasho_android_registration_id_app_version"));
    }

    /**
     * 送信IDを保存します。
     * 
     * @param senderId
     *            送信ID(Google Cloud Messaging for Android<GCM>サービスから取得できるsender_id)
     * */
    public static boolean storeSenderId(String senderId) {
	return SakashoSystem.saveDeviceValue("sakasho_android_sender_id", senderId);
    }

    /**
     * 送信IDを取得します。
     * 
     */
    public static String getSenderId() {
	return SakashoSystem.loadDeviceValue("sakasho_android_sender_id");
    }

    /**
     * 保存されているサーバープッシュ通知バージョンを削除します。
     */
    public static boolean clearServerPushVersion() {
	return SakashoSystem.removeDeviceValue("sakasho_android_server_push_notification_version_key");
    }

    /**
     * 保存されているプッシュ通知関連の値をすべて削除します。
     * @return すべての削除に成功した場合は true
     */
    public static boolean removePushValues(String gameId) {
	// every removal runs, even after an earlier one failed
	boolean result = SakashoSystem.removeDefaultValue("sakasho_android_registration_id");
	result = SakashoSystem.removeDefaultValue("sakasho_android_registration_id_app_version") && result;
	// The first two keys are cleared from default storage; the remaining three are removed from
	// the namespace named by gameId.
	result = SakashoSystem.removeValueFromNamespace(gameId, "sakasho_android_sender_id") && result;
	result = SakashoSystem.removeValueFromNamespace(gameId, "sakasho_android_player_push_notification_key") && result;
	return SakashoSystem.removeValueFromNamespace(gameId, "sakasho_android_server_push_notification_version_key") && result;
    }

    /** GCM クライアント */
    static GoogleCloudMessaging gcm;

    /** 登録IDを受け取るコールバック */
    public static interface RegistrationCallback {
	public void onRegistrationId(String registrationId);
    }
}
