/*
 * Holds the SDK's process-wide static state: native configuration and cipher calls, main and
 * worker thread handlers, per-namespace SharedPreferences storage, game-id bookkeeping and
 * request-id tracking. initialize must run first. It creates the handlers and stores the Activity
 * that namespace reads and writes use. It then migrates the legacy preference file, records the
 * launch game id, and configures SakashoRequest with a User-Agent and device parameters. Finally
 * it logs in before wiring payment and push extensions. Device values live in the namespace of the
 * final game id, so they are unavailable until setFinalGameId supplies one. reset drops the
 * handlers, Activity and ids, after which posts and Activity-based storage calls return early.
 */
package jp.obtarel.sakasho.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import com.ralnevan.android.Ralnevan;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import jp.obtarel.sakasho.app.SakashoPushNotificationReceiver;
import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;
import jp.obtarel.sakasho.core.network.SakashoRequest;
import jp.obtarel.sakasho.core.shimeharitsuru.SakashoNgWords;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DeviceInfoProvider;
import unnamed.ResponseCallback;
import unnamed.ResponseHeader;
import unnamed.PaymentApi;
import unnamed.PushNotificationApi;
import unnamed.PushRegistrar;
import unnamed.GameIdValidator;
import unnamed.AppSettings;
import unnamed.DebugLogger;
import unnamed.StringUtil;
import unnamed.BodyCodec;
import unnamed.Logger;
import unnamed.ReleaseLogger;

public class SakashoSystem {

	private static final String TAG = "SakashoSystem";

	static {
		/* load library */
		try {
			// A failure here is swallowed, so a missing library only surfaces later, as
			// UnsatisfiedLinkError, when one of the native methods below is first called.
			System.loadLibrary("sakasho");
		} catch (UnsatisfiedLinkError e) {
		}
	}

	/*****************************
	 * JNI for Sakasho Core
	 *****************************/
	/* Sakasho common configuration APIs */
	public static native boolean isOnUnity();
	private static native void setCommonKey(String commonKey);
	public static native String getBuildId();
	/**
	 * serverType is the same value initialize receives; it selects the API base URL, the SSS base
	 * URL and the emoji map handed to the request layer.
	 */
	static native String getApiBaseURL(int serverType);
	static native String getSSSBaseURL(int serverType);
	/**
	 * encipherText and decipherText are used as a pair by saveBootTimeDelta and getServerTime: the
	 * enciphered bytes are string-encoded before storage, and the decoded bytes are handed back
	 * for deciphering.
	 */
	private static native byte[] encipherText(byte[] _text);
	private static native String decipherText(byte[] cryptoText);
	public static native boolean isDebugBuild();
	public static native boolean dependsOnRalnevan();
	private static native byte[] getEmojiMap(int serverType);
	
	/**
	 * Every member is static, so the class is never instantiated.
	 */
	private SakashoSystem() {};

	/******************************
	 * Activity & Handlers
	 ******************************/
	private static Activity activity;
	/**
	 * Both handlers are assigned by initialize and nulled by releaseHandlers; other code reads
	 * them through the synchronized getters below.
	 */
	private static Handler mainHandler;
	private static HandlerThread workerThread = null;
	private static Handler workerHandler = null;

	/**
	 * Runs the task inline when the caller is already on the main thread, otherwise posts it with
	 * no delay.
	 */
	public static void runOnMainThread(Runnable task) {
		postToMainThreadDelayed(task, false, 0);
	}

	/**
	 * Always goes through the handler, even from the main thread, so the task runs after the
	 * current message finishes.
	 */
	public static void postToMainThread(Runnable task, boolean alwaysPost) {
		postToMainThreadDelayed(task, true, 0);
	}

	/**
	 * Runs the task inline, ignoring the delay, only when alwaysPost is false and the caller is
	 * already on the main thread. Before initialize or after reset the handler is null and the
	 * task is dropped without running.
	 */
	public static void postToMainThreadDelayed(final Runnable runner, boolean alwaysPost, long delayMillis) {
		if (!alwaysPost && Thread.currentThread() == Looper.getMainLooper().getThread()) {
			runner.run();
			return;
		}
		Handler handler = getMainHandler();
		if (handler == null) {
			return;
		}
		handler.postDelayed(runner, delayMillis);
	}

	/**
	 * Blocks the caller until the task has run on the main thread. On the main thread it runs
	 * inline, because waiting there would block the looper the posted task needs. Without a
	 * handler it returns without running the task.
	 */
	public static void runOnMainThreadAndWait(final Runnable runner) {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			runner.run();
			return;
		}
		final Handler handler = getMainHandler();
		if (handler == null) {
			return;
		}
		final CountDownLatch latch = new CountDownLatch(1);
		handler.post(new Runnable() {
			public void run() {
				// countDown sits in finally so the waiting thread is released even if the task
				// throws.
				try {
					runner.run();
				} finally {
					latch.countDown();
				}
			}
		});
		// An interrupt ends the wait early and is swallowed, so the caller can return before the
		// task has run.
		try {
			// 完了まで待つ
			latch.await();
		} catch (InterruptedException e) {
		}
	}

	/**
	 * All work goes to the single worker thread, so tasks run one at a time in post order; the
	 * task is dropped when no worker exists.
	 */
	public static void postToWorkerThread(Runnable runnable) {
		Handler handler = getWorkerHandler();
		if (handler == null) {
			return;
		}
		handler.post(runnable);
	}

	synchronized private static Handler getMainHandler() {
		return mainHandler;
	}

	synchronized private static Handler getWorkerHandler() {
		return workerHandler;
	}

	/**
	 * Called by reset. quit discards messages still queued on the worker rather than running them.
	 */
	synchronized private static void releaseHandlers() {
		mainHandler = null;
		workerHandler = null;
		if (workerThread != null) {
			workerThread.quit();
			workerThread = null;
		}
	}

	/**
	 * Returns false for server type 1 on a debug build, or when login fails. In the login case the
	 * handlers, Activity, game ids and request layer are already set up. Calling it again replaces
	 * the worker thread and resets the request counter.
	 */
	public static boolean initialize(Activity activity, String appName, String appVersionName, int serverType, String emulatedGameId, String commonKey) {
		String buildId = SakashoSystem.getBuildId();

		if (SakashoSystem.isDebugBuild() && serverType == 1) {
			// デバッグビルドではサーバー種別 1 を受け付けない
			return false;
		}

		mainHandler = new Handler(Looper.getMainLooper());
		//ワーカースレッド
		if (workerThread != null) {
			// A worker from an earlier initialize finishes the messages already due and then
			// stops; the new thread takes over workerHandler.
			workerThread.quitSafely();
		}
		workerThread = new HandlerThread("workder");
		workerThread.start();
		workerHandler = new Handler(workerThread.getLooper());


		SakashoSystem.activity = activity;
		final SharedPreferences newPref = getPreferences(SakashoSystem.activity, emulatedGameId);
		// Legacy data in the shared "sakasho_pref" file is copied only when this game's own file
		// is still empty, so existing per-game data is never overwritten.
		if (newPref.getAll().isEmpty()) {
			final SharedPreferences oldPref = SakashoSystem.activity.getSharedPreferences("sakasho_pref", Activity.MODE_PRIVATE);
			migratePreferences(oldPref, newPref);
		}

		// Override and final ids start out null on every initialize. The launch id is then
		// recorded in the default namespace's list and in its own namespace's list, which
		// areAllGameIdsReady walks.
		SakashoSystem.gameId = emulatedGameId;
		SakashoSystem.overrideGameId = null;
		SakashoSystem.finalGameId = null;
		registerGameId(emulatedGameId, "");
		registerGameId(emulatedGameId, emulatedGameId);
		
		SakashoSystem.setCommonKey(commonKey);
		
		// User-Agent の生成と設定
		final Context context = activity.getApplicationContext();
		String suffix = dependsOnRalnevan() ? "-Ralnevan" : "";
		PackageInfo packageInfo = getPackageInfo(context);
		
		// With appName "Foo", appVersionName "1.2", a Ralnevan build and versionCode 5, this gives
		// "SakashoClient/Android-Foo-Ralnevan/SDK:1.2/Client:5".
		final String userAgent = "SakashoClient/Android-" + appName + suffix + "/SDK:" + appVersionName + "/Client:" + (packageInfo != null ? String.valueOf(packageInfo.versionCode) : "N/A");
		
		// 共通パラメーター要素を生成
		commonParams = DeviceInfoProvider.getDeviceInfo(context);

		// HTTP クライアントに共通データを設定
		SakashoRequest.initialize(context, emulatedGameId, userAgent, commonParams, getApiBaseURL(serverType), getEmojiMap(serverType));

		// Kept for getSSSBaseUrl; like the API URL, it depends only on serverType.
		sssBaseUrl = getSSSBaseURL(serverType);
		
		// ログイン
		if (!SakashoLogin.login())
		{
			// On failure, payment and push setup, the extension list and the request-id reset are
			// all skipped.
			return false;
		}

		PaymentApi.initialize(activity);
		PushNotificationApi.isSupported();
		PushRegistrar.register(activity);
		
		// The list is rebuilt on each successful initialize. Either source may return null and is
		// then left out.
		SakashoSystem.jsonExtensions = new ArrayList<AppSettings.JsonExtension>();
		AppSettings.JsonExtension pay = PaymentApi.createPublicKeyCallback();
		if(pay != null){
			SakashoSystem.jsonExtensions.add(pay);
		}
		AppSettings.JsonExtension noti = PushNotificationApi.getSenderIdListener();
		if (noti != null) {
			SakashoSystem.jsonExtensions.add(noti);
		}
		
		// Restarting ids and clearing the active set keeps ids from a previous session from
		// matching new requests.
		SakashoSystem.requestCounter = 0;
		synchronized (SakashoSystem.activeIds) {
			SakashoSystem.activeIds.clear();
		}
		
		return true;
	}

	/**
	 * Appends targetGameId to the JSON array stored under sakasho_game_ids in the namespace's
	 * file, unless it is already there, so the list has no duplicates. Entries getString cannot
	 * read are skipped during the check. Example: stored ["a"] plus "b" saves ["a","b"], while
	 * adding "a" again writes nothing.
	 */
	synchronized private static void registerGameId(String targetGameId, String namespace) {
		final JSONArray gameIds = loadGameIds(namespace);
		int numberOfGameIds = gameIds.length();
		for (int i = 0; i < numberOfGameIds; i++) {
			String currentGameId;
			try {
				currentGameId = gameIds.getString(i);
			} catch (JSONException exception) {
				continue;
			}
			if (targetGameId.equals(currentGameId)) {
				return;
			}
		}
		gameIds.put(targetGameId);
		saveValueInNamespace(namespace, "sakasho_game_ids", gameIds.toString());
	}

	/**
	 * A missing or unparsable stored value yields an empty array, so callers never get null.
	 */
	synchronized private static JSONArray loadGameIds(String namespace) {
		String gameIdsJson = loadValueFromNamespace(namespace, "sakasho_game_ids");
		if (gameIdsJson == null) {
			gameIdsJson = "[]";
		}
		try {
			return new JSONArray(gameIdsJson);
		} catch (JSONException exception) {
			return new JSONArray();
		}
	}

	/**
	 * Returns ids in stored order. The array is empty when nothing is registered or no Activity is
	 * set.
	 */
	public static String[] getGameIds(String namespace) {
		final JSONArray gameIds = loadGameIds(namespace);
		final List<String> result = new ArrayList<String>();
		int numberOfGameIds = gameIds.length();
		for (int i = 0; i < numberOfGameIds; i++) {
			try {
				result.add(gameIds.getString(i));
			} catch (JSONException exception) {
			}
		}
		return result.toArray(new String[0]);
	}

	private static String gameId;

	private static String overrideGameId;

	public static String getGameId() {
		return gameId;
	}

	synchronized public static String getOverrideGameId() {
		return overrideGameId;
	}

	synchronized public static void setOverrideGameId(String overrideGameId) {
		// Passing null or the launch id clears the override, so overrideGameId is non-null only
		// when it differs from gameId. Login info is then refreshed with a callback that ignores
		// both outcomes.
		SakashoSystem.overrideGameId = ((overrideGameId == null) || overrideGameId.equals(gameId)) ? null : overrideGameId;
		SakashoLogin.updateLoginInfo(new ResponseCallback() {
			
			@Override
			public int getCallbackId() {
				return 0;
			}

			@Override
			public void onSuccess(int statusCode, ResponseHeader[] headers, byte[] body) {
				//NOP
			}

			@Override
			public void onError(int errorResultType, String msg, byte[] responseBody) {
				//NOP
			}
			
		});
	}

	public static String getCurrentGameId() {
		return getFinalGameId();
	}

	synchronized public static String getFinalGameId() {
		return finalGameId;
	}

	private static String finalGameId;

	synchronized public static void setFinalGameId(String finalGameId) {
		SakashoSystem.finalGameId = finalGameId;
		// A non-null final id is added to the launch id's list, which makes it part of the
		// areAllGameIdsReady check.
		if (finalGameId != null) {
			registerGameId(finalGameId, gameId);
		}
	}

	public static Activity getActivity() {
		return activity;
	}

	/**
	 * Starts true; deactivate and activate flip it together with the push receiver's own flag.
	 */
	private static volatile boolean active = true;

	public static void deactivate() {
		active = false;
		SakashoPushNotificationReceiver.setActive(false);
	}

	public static void activate() {
		active = true;
		SakashoPushNotificationReceiver.setActive(true);
	}

	private static Logger logger;
	/**
	 * Only debug builds accept a custom logger; release builds keep the lazily created
	 * ReleaseLogger.
	 */
	public static void setLogger(final Logger logger) {
		if (isDebugBuild()) {
			SakashoSystem.logger = logger;
		} else {
			//releaseビルドではロガーの設定を禁止する
		}
	}
	public static Logger getLogger() {
		// Created on first use according to build type. reset nulls it, so the next call creates a
		// fresh one.
		if(logger == null){
			if (isDebugBuild()) {
				logger = new DebugLogger();
			} else {
				logger = new ReleaseLogger();
			}
		}
		return logger;
	}
	
	/**
	 * Does nothing for builds without the Ralnevan dependency. Otherwise it initializes Ralnevan
	 * on the main thread, always with the JP region, and blocks until that finishes.
	 */
	public static void initRalnevan(final int serverMode, final String clientId, final String clientSecret,
			final String redirectUrl, final Activity activity) {
		if (!dependsOnRalnevan()) {
			return;
		}
		SakashoSystem.runOnMainThreadAndWait(new Runnable() {
			
			@Override
			public void run() {
				final Ralnevan.ServerMode ralnevanServerMode = Ralnevan.ServerMode.fromInt(serverMode);
				Ralnevan.initialize(Ralnevan.Region.JP, ralnevanServerMode, clientId, clientSecret, redirectUrl,
						activity);
			}
		});
	}

	/**
	 * Returns null when the package cannot be found; callers then substitute "N/A".
	 */
	private static PackageInfo getPackageInfo(final Context context) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		try {
			return pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}

	public static String getAppVersionName(Context context) {
		final PackageInfo packageInfo = getPackageInfo(context);
		if (packageInfo != null) {
			return packageInfo.versionName;
		}
		return "N/A";
	}

	/**
	 * Each namespace gets its own private file, so the default namespace and every game id keep
	 * separate key spaces.
	 */
	private static SharedPreferences getPreferences(Context context, String gameId) {
		String name = "sakasho_pref_" + gameId;
		return context.getSharedPreferences(name, Activity.MODE_PRIVATE);
	}

	/**
	 * Carries over Boolean, Float, Integer, Long and String entries, and values of any other type
	 * are not copied. The old file is then cleared, so the copy happens only once.
	 */
	private static void migratePreferences(final SharedPreferences oldPref, final SharedPreferences newPref) {
		if (oldPref.getAll().isEmpty()) {
			return;
		}
		final SharedPreferences.Editor editor = newPref.edit();
		for (Map.Entry<String, ?> entry : oldPref.getAll().entrySet()) {
			final String key = entry.getKey();
			final Object value = entry.getValue();
			if (value instanceof Boolean) {
				editor.putBoolean(key, (Boolean) value);
			} else if (value instanceof Float) {
				editor.putFloat(key, (Float) value);
			} else if (value instanceof Integer) {
				editor.putInt(key, (Integer) value);
			} else if (value instanceof Long) {
				editor.putLong(key, (Long) value);
			} else if (value instanceof String) {
				editor.putString(key, (String) value);
			}
		}
		editor.commit();
		oldPref.edit().clear().commit();
	}

	/**
	 * UUIDを生成します。
	 */
	public static String newUuid() {
		return UUID.randomUUID().toString();
	}

	/**
	 * 最終的な gameId の名前空間に値を保存します。
	 */
	public static boolean saveDeviceValue(String key, String value) {
		// Returns false until setFinalGameId supplies a namespace.
		if (finalGameId == null) {
			return false;
		}
		return saveValueInNamespace(finalGameId, key, value);
	}

	/**
	 * ID に依存しない値をデフォルト値として保存します。
	 */
	public static boolean saveDefaultValue(Context context, String key, String value) {
		final String namespace = "";
		return writePreference(context, namespace, key, value);
	}

	public static boolean saveValueInNamespace(String namespace, String key, String value) {
		return writePreference(activity, namespace, key, value);
	}
	
	/**
	 * A null value removes the key instead of storing it. commit writes synchronously, and its
	 * success flag is returned.
	 */
	private static boolean writePreference(Context context, String namespace, String key, String value) {
		if (context == null) {
			return false;
		}
		SharedPreferences preference = getPreferences(context, namespace);
		SharedPreferences.Editor editor = preference.edit();
		if (value != null) {
			editor.putString(key, value);
		} else {
			editor.remove(key);
		}
		return editor.commit();
	}

	/**
	 * OS 起動からの経過時間と、サーバー時刻との差をデバイス内に保存します。
	 */
	public static boolean saveBootTimeDelta(int timeDelta) {
		// Stores the passed value minus the seconds since boot, enciphered and then encoded.
		// Example: a timeDelta of 1000 passed 100 s after boot stores 900, and getServerTime 60 s
		// later returns 160 + 900 = 1060.
		return saveDeviceValue("sakasho_os_boot_elapsed_time_to_server_time_delta", StringUtil.encode(encipherText(BodyCodec.encode(String.valueOf(timeDelta - getElapsedSeconds())))));
	}

	/**
	 * Truncates to whole seconds. elapsedRealtime keeps counting through deep sleep but restarts
	 * at reboot.
	 */
	private static int getElapsedSeconds() {
		return (int) (SystemClock.elapsedRealtime() / 1000);
	}

	/**
	 * OS 起動時刻と、サーバー時刻との差に基づいて補正された現在のサーバー時刻を返します。
	 */
	public static int getServerTime() {
		final int ost = getElapsedSeconds();
		final String timeDelta = loadDeviceValue("sakasho_os_boot_elapsed_time_to_server_time_delta");
		// Without a stored offset, the raw seconds since boot are returned. A deciphered value
		// that is not an integer makes parseInt throw NumberFormatException.
		return ost + (timeDelta == null ? 0 : Integer.parseInt(decipherText(StringUtil.decode(timeDelta))));
	}

	/**
	 * 最終的な gameId の名前空間に保存された値を取り出します。
	 */
	public static String loadDeviceValue(String key) {
		if (finalGameId == null) {
			return null;
		}
		return loadValueFromNamespace(finalGameId, key);
	}

	/**
	 * ゲーム起動時の ID に依存しない値を取り出します。
	 */
	public static String loadDefaultValue(String key) {
		final String namespace = "";
		return loadValueFromNamespace(namespace, key);
	}

	/**
	 * Returns null before initialize or after reset, as well as when the key is absent.
	 */
	public static String loadValueFromNamespace(String namespace, String key) {
		if (activity == null) {
			return null;
		}
		SharedPreferences preference = getPreferences(activity, namespace);
		return preference.getString(key, null);
	}

	/**
	 * 最終的な gameId の名前空間に保存された値を削除します。
	 */
	public static boolean removeDeviceValue(String key) {
		// With no final id there is nothing to remove, so this reports success. In the same state,
		// loads return null and saves return false.
		if (finalGameId == null) {
			return true;
		}
		return removeValueFromNamespace(finalGameId, key);
	}

	/**
	 * ゲーム起動時の ID に依存しない値を削除します。
	 */
	public static boolean removeDefaultValue(String key) {
		final String namespace = "";
		return removeValueFromNamespace(namespace, key);
	}

	public static boolean removeValueFromNamespace(String namespace, String key) {
		if (activity == null) {
			return false;
		}
		SharedPreferences preference = getPreferences(activity, namespace);
		SharedPreferences.Editor editor = preference.edit();
		editor.remove(key);
		return editor.commit();
	}
	
	private static List<AppSettings.JsonExtension> jsonExtensions;
	
	/**
	 * デバイス内にある全ての gameId において準備が完了しているかどうかを返します。
	 */
	public static boolean areAllGameIdsReady() {
		// The loop does not stop at the first failure, so isGameReady runs for every id in the
		// launch id's list.
		boolean result = true;
		for (String tempGameId : getGameIds(gameId)) {
			if (!isGameReady(tempGameId)) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * 指定した gameId において準備が完了しているかどうかを返します。
	 */
	public static boolean isGameReady(String targetGameId) {
		// 各チェックは結果にかかわらずすべて実行する
		boolean result = PaymentApi.verifyPurchaseData(targetGameId);
		// Each call sits left of && so it still runs when result is already false.
		result = PushNotificationApi.removePushValues(targetGameId) && result;
		result = GameIdValidator.removeUserToken(targetGameId) && result;
		return result;
	}

	/**
	 * 各インスタンスおよびの Activity および gameId をリセットします。
	 */
	public static void reset() {
		// requestCounter, activeIds, jsonExtensions, commonParams and sssBaseUrl are left as they
		// are; the next successful initialize resets the counter and ids.
		SakashoNgWords.clear();
		releaseHandlers();
		activity = null;
		finalGameId = null;
		overrideGameId = null;
		gameId = null;
		PaymentApi.dispose();
		SakashoSystem.logger = null;
	}

	/**
	 * JSON オブジェクトに項目を追加します。
	 */
	public static void applyJsonExtensions(JSONObject json) throws JSONException {
		// jsonExtensions stays null until initialize gets past login, so calling this earlier
		// throws NullPointerException.
		for (AppSettings.JsonExtension jsonExtension : SakashoSystem.jsonExtensions) {
			jsonExtension.onConfigLoaded(json);
		}
	}
	
	/**
	 * SSS のベース URL を取得します。
	 */
	public static String getSSSBaseUrl() {
		return sssBaseUrl;
	}
	
	private static String sssBaseUrl;
	
	private static int requestCounter;
		
	/**
	 * Ids restart at 1 after each initialize. Past Integer.MAX_VALUE they wrap to negative
	 * values, which addActiveId ignores.
	 */
	synchronized public static int nextRequestId() {
		return ++requestCounter;
	}
	
	/**
	 * Guarded by its own monitor rather than the class lock that nextRequestId uses; only positive
	 * ids are added.
	 */
	private static Set<Integer> activeIds = new HashSet<Integer>();
	
	public static void addActiveId(int requestId) {
		if (requestId <= 0) {
			return;
		}
		synchronized (SakashoSystem.activeIds) {
			SakashoSystem.activeIds.add(requestId);
		}
	}
	
	/**
	 * Returns whether the id was present, so a second removal of the same id returns false.
	 */
	public static boolean removeActiveId(int requestId) {
		synchronized (SakashoSystem.activeIds) {
			return SakashoSystem.activeIds.remove(requestId);
		}
	}
	
	/**
	 * Built from DeviceInfoProvider during initialize and also handed to SakashoRequest; it stays
	 * null before the first initialize, and reset does not clear it.
	 */
	private static JSONObject commonParams;
	
	/**
	 * HTTP リクエストの共通パラメーター要素
	 */
	public static JSONObject getCommonParams() {
		return commonParams;
	}
}
