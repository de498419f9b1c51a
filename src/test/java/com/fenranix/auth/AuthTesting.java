/*
 * Sets up every login-SDK test. Before each test it starts StandIns and clears WecanAuthSDK's
 * static instance by reflection. It then builds a ProxyActivity as the game and initializes the
 * SDK from it with GAME and KEY. Subclasses drive screens with open, signIn, view, click, type and
 * dialog, and read results from calls, which the login and phone callbacks fill through record.
 * server() and member() prepare accounts by sending signed requests straight through ApiComponent.
 * await() polls a condition while advancing the main looper.
 */
package com.fenranix.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.listener.PhoneVerifyCallBack;
import com.fenranix.auth.listener.WecanLoginCallBack;
import com.fenranix.auth.parameter.AccountInfo;
import com.fenranix.auth.parameter.BindInfo;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.JsonComponent;
import com.obtarel.proxyactivity.ProxyActivity;

import example.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

/** The game's side for the login SDK's tests: the SDK initialized from the game's activity, and what its callbacks got. */
@RunWith(RobolectricTestRunner.class)
public abstract class AuthTesting {
	protected static final String GAME = StandIns.AUTH_GAME_ID;
	/**
	 * The same key initializes the SDK and signs server() requests, so both reach the auth server
	 * with one identity.
	 */
	protected static final String KEY = StandIns.AUTH_CLIENT_KEY;
	/**
	 * Static, so the counter keeps growing across every test in the run.
	 */
	private static int serial;

	protected WecanAuthSDK sdk;
	/** The game's activity that the SDK was initialized from. */
	protected ActivityController<ProxyActivity> game;
	/** What the game's callbacks received, in order; a call off the main thread says so. */
	protected final List<String> calls = new ArrayList<>();

	/**
	 * Each callback adds exactly one entry, whose fixed format the tests match, e.g. "login type=2
	 * account=acct123 guest=0".
	 */
	protected final WecanLoginCallBack login = new WecanLoginCallBack() {
		@Override
		public void onLoginSuccess(AccountInfo info) {
			record("login type=" + info.getLoginType() + " account=" + info.getAccount() + " guest=" + info.getGuest());
		}

		@Override
		public void onFail(String message) {
			record("fail " + message);
		}

		@Override
		public void onBindAccountSuccess(BindInfo info) {
			// Recorded as "bind <status> <message>", e.g. "bind 0 " followed by the server's
			// message.
			record("bind " + info.getStatus() + " " + info.getMessage());
		}
	};

	protected final PhoneVerifyCallBack phone = new PhoneVerifyCallBack() {
		@Override
		public void onSuccess() {
			record("phone ok");
		}

		@Override
		public void onFail(String message) {
			record("phone fail " + message);
		}
	};

	@Before
	public void initialize() throws Exception {
		StandIns.start();
		// Clearing the static field means each test's initialize starts from null rather than from
		// what an earlier test left behind.
		Field instance = WecanAuthSDK.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// screenOrientation is static, so it is reset here before this test sets its own
		// orientation.
		WecanAuthSDK.screenOrientation = WecanAuthSDK.Orientation.NONE;
		// setup() drives the activity through create, start and resume, so the SDK gets a running
		// activity.
		game = Robolectric.buildActivity(ProxyActivity.class).setup();
		sdk = WecanAuthSDK.initialize(game.get(), GAME, KEY);
		sdk.setOrientation(WecanAuthSDK.Orientation.PORTRAIT);
	}

	@After
	public void stop() {
		StandIns.stop();
	}

	protected void record(String call) {
		// A call reported from another thread gets the suffix, so exact-text asserts and
		// whole-string regex matches fail on it.
		calls.add(Looper.myLooper() == Looper.getMainLooper() ? call : call + " (off the main thread)");
	}

	/** A name not used before in this run. */
	protected static String unique(String prefix) {
		// The pieces are concatenated, not added: millis ending 54321 and serial becoming 3 give
		// "acct543213".
		return prefix + System.currentTimeMillis() % 100000 + ++serial;
	}

	/** Lets the main thread and the server work until the condition holds. */
	protected static void await(BooleanSupplier condition) {
		// The loop stops silently after 500 rounds; callers learn of a timeout only when their own
		// asserts fail.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			// idleFor moves the paused main looper's clock and runs its due tasks, while the sleep
			// gives other threads real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The game's callbacks, once the count of them has come. */
	protected List<String> calls(int count) {
		// The live list is returned even if fewer entries came, so a short list shows up in the
		// caller's assert.
		await(() -> calls.size() >= count);
		return calls;
	}

	/** Opens the screen that was started last, checking its type. */
	protected static <T extends Activity> T open(Class<T> type) {
		// Idling first lets startActivity calls posted to the main thread happen;
		// getNextStartedActivity then takes the intent off Robolectric's queue.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		// Built from the started intent so that its extras reach the new screen.
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** The sign-in page that the screen started: opened, and its result handed back. */
	protected static void signIn(Activity screen) {
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity page;
		try {
			// The page's class is read from the intent at run time, because the test does not name
			// which sign-in page the screen starts.
			page = Robolectric.buildActivity(Class.forName(request.getComponent().getClassName()).asSubclass(Activity.class), request).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		// The screen must already have started the page; its result code and intent are delivered
		// to the screen as that request's result.
		shadowOf(screen).receiveResult(request, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
	}

	protected static <T extends View> T view(View root, String name) {
		// Views are found by resource name in the app's package; an unknown name finds id 0, gives
		// null and fails with "no view <name>".
		T view = root.findViewById(root.getResources().getIdentifier(name, "id", root.getContext().getPackageName()));
		assertNotEquals("no view " + name, null, view);
		return view;
	}

	protected static <T extends View> T view(Activity screen, String name) {
		return view(screen.getWindow().getDecorView(), name);
	}

	protected static void click(View root, String name) {
		view(root, name).performClick();
		// Idling after the click runs what the click posted, such as dialogs and screen starts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(Activity screen, String name) {
		click(screen.getWindow().getDecorView(), name);
	}

	protected static void type(View root, String name, String text) {
		((TextView) view(root, name)).setText(text);
	}

	/** The texts of the dialog on top, joined by |. */
	protected static String dialog() {
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns "" when there is no dialog or the latest one was dismissed, so contains() checks
		// fail.
		return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
	}

	protected static String texts(View view) {
		StringBuilder out = new StringBuilder();
		// Depth-first, parent before children, and empty texts are skipped: a title "A" over a
		// button "OK" gives "A|OK|".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('|');
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return out.toString();
	}

	/** A signed call to the auth server through the SDK's ApiComponent, as the SDK makes one: its answer, or the failure. */
	protected static Object server(String api, String... fields) {
		JsonComponent json = new JsonComponent();
		// TreeMap orders the keys, so the signed text is "name=value" pairs joined by '&' in key
		// order, e.g. "account=a&game_id=...&password=p&platform=G&time=...".
		Map<String, String> signed = new TreeMap<>();
		signed.put("game_id", GAME);
		signed.put("platform", "G");
		signed.put("time", json.getCurrentTime());
		json.setGameId(GAME);
		// The fields come in name/value pairs; an odd count throws on fields[i + 1].
		for (int i = 0; i < fields.length; i += 2) {
			signed.put(fields[i], fields[i + 1]);
			// Each extra field goes into both the signed text and the request body, so the
			// signature covers what is sent.
			json.getJsonObject().addProperty(fields[i], fields[i + 1]);
		}
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> field : signed.entrySet()) {
			text.append(text.length() > 0 ? "&" : "").append(field.getKey()).append('=').append(field.getValue());
		}
		// The key follows the sorted text with no separator before hashing.
		json.setVerify(EncryptionUtils.md5(text + KEY));
		// A one-element array lets the anonymous callback hand back its result.
		Object[] answer = new Object[1];
		HttpCallBack callBack = new HttpCallBack() {
			@Override
			public void onSuccess(Object object) {
				answer[0] = object;
			}

			@Override
			public void onFail(String error) {
				// Failures become strings, so callers tell them apart by type, e.g. instanceof
				// LoginResponse.
				answer[0] = "fail " + error;
			}
		};
		ApiComponent apiComponent = new ApiComponent();
		if (api.equals("login")) {
			apiComponent.loginApi(json.getJsonObject(), callBack);
		} else if (api.equals("regbind")) {
			apiComponent.regBindApi(json.getJsonObject(), callBack);
		} else if (api.equals("auth_send")) {
			apiComponent.authSendApi(json.getJsonObject(), callBack);
		} else {
			// Any other name, including "auth_code", goes to callAuthCodeApi.
			apiComponent.callAuthCodeApi(json.getJsonObject(), callBack);
		}
		// Stays null if no answer comes within await's rounds.
		await(() -> answer[0] != null);
		return answer[0];
	}

	/** A member on the server with the password, and the phone number bound to it. */
	protected static void member(String account, String password, String mobile) {
		// The order matters: the account must exist before a code is sent, and the code is read
		// from StandIns for the same mobile before it is confirmed. The country is fixed at "886".
		server("regbind", "account", account, "password", password);
		server("auth_send", "account", account, "country", "886", "mobile", mobile);
		server("auth_code", "account", account, "code", StandIns.smsCode(mobile), "mobile", mobile);
	}
}
