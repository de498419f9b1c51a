/*
 * Drives WecanAuthSDK as a game would from its activity: the checks before login, refusing a
 * context that is not an activity, taking over a new activity once the old one is collected,
 * auto-login for each stored login type, the offer to bind a guest, logout and logging. Each test
 * sets the SDK's static fields or the stored login read through SharedPreferencesUtils. It then
 * calls startLogIn, logOut or bindAccount and compares what reached the inherited calls list.
 */
package com.fenranix.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenranix.auth.activity.BindGuestActivity;
import com.fenranix.auth.exception.InvalidInitArgumentExcepton;
import com.fenranix.auth.exception.InvalidOrientationException;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.WecanUtil;
import com.obtarel.proxyactivity.ProxyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The SDK's own jobs, as the game calls them on its plain activity. */
public class WecanAuthSDKTest extends AuthTesting {

	/**
	 * Gives a new SharedPreferencesUtils on the application context, used to write the stored
	 * login before the SDK reads it and to read back what logOut left.
	 */
	private SharedPreferencesUtils prefs() {
		return new SharedPreferencesUtils(RuntimeEnvironment.getApplication());
	}

	@Test
	public void loginNeedsTheOrientationTheGameIdAndTheClientKey() throws Exception {
		// The three preconditions are broken one at a time and each is repaired before the next,
		// so each assertThrows isolates a single failing check: orientation, then gameId, then
		// clientKey.
		WecanAuthSDK.screenOrientation = WecanAuthSDK.Orientation.NONE;
		assertThrows(InvalidOrientationException.class, () -> sdk.startLogIn(login));
		sdk.setOrientation(WecanAuthSDK.Orientation.LANDSCAPE);
		// An empty gameId is refused with the same exception type as the null clientKey below.
		WecanAuthSDK.gameId = "";
		assertThrows(InvalidInitArgumentExcepton.class, () -> sdk.startLogIn(login));
		WecanAuthSDK.gameId = GAME;
		WecanAuthSDK.clientKey = null;
		assertThrows(InvalidInitArgumentExcepton.class, () -> sdk.startLogIn(login));
	}

	@Test
	public void initializingFromAContextThatIsNotAnActivityIsRefused() throws Exception {
		// The static instance is cleared by reflection so that initialize runs its argument checks
		// instead of handing back the instance already created.
		Field instance = WecanAuthSDK.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		assertThrows(InvalidInitArgumentExcepton.class, () -> WecanAuthSDK.initialize(RuntimeEnvironment.getApplication(), GAME, KEY));
	}

	@Test
	public void aDestroyedGameActivityIsLetGoAndTheNextOneTakesOver() {
		// The old activity is held only weakly, and the test's own reference is dropped, so that a
		// cleared reference proves the SDK keeps no strong hold on it.
		WeakReference<Activity> old = new WeakReference<>(game.get());
		game.pause().stop().destroy();
		game = null;
		// System.gc is only a request, so it is repeated up to 20 times until the weak reference
		// clears.
		for (int i = 0; i < 20 && old.get() != null; i++) {
			System.gc();
		}
		assertNull(old.get());
		// initialize with a new ProxyActivity returns the same sdk object, and bindAccount must
		// then be able to open BindGuestActivity from the new activity.
		assertSame(sdk, WecanAuthSDK.initialize(Robolectric.buildActivity(ProxyActivity.class).setup().get(), GAME, KEY));
		sdk.bindAccount(login);
		open(BindGuestActivity.class);
	}

	@Test
	public void autoLoginsSignWhatTheySendAndReportTheStoredType() {
		String account = unique("auto");
		// The phone is built from the same unique account so that the member record and the stored
		// phone agree.
		member(account, "pw1234", "955" + account.substring(4));
		SharedPreferencesUtils prefs = prefs();
		prefs.setIsAutoLogin(true);
		prefs.setGoogleId("g-77");
		prefs.setGoogleToken("g-token");
		prefs.setFacebookId("fb-77");
		prefs.setFacebookToken("fb-token");
		prefs.setAccount(account);
		prefs.setPassword("pw1234");
		prefs.setPhone("955" + account.substring(4));
		prefs.setCountryCode("886");
		// The same stored data is replayed for types 0 to 3: type 0 logs in with the Google id as
		// google_g-77, type 1 with the Facebook id as fb_fb-77, and types 2 and 3 with the stored
		// account, all with guest=0.
		for (int type = 0; type < 4; type++) {
			prefs.setLoginType(type);
			sdk.startLogIn(login);
			// The expected count grows by one for each login, so each result is matched before the
			// type changes.
			calls(type + 1);
		}
		assertEquals(Arrays.asList("login type=0 account=google_g-77 guest=0", "login type=1 account=fb_fb-77 guest=0",
				"login type=2 account=" + account + " guest=0", "login type=3 account=" + account + " guest=0"), calls);
	}

	@Test
	public void guestAutoLoginOffersToBindFirst() {
		// WecanUtil.GoogleAAID starts out null and is filled later, and the stored guest uuid must
		// equal it, so the test waits for it first.
		await(() -> WecanUtil.GoogleAAID != null);
		SharedPreferencesUtils prefs = prefs();
		prefs.setUuid(WecanUtil.GoogleAAID);
		// Type 4 is the guest login here, as the expected guest=1 result shows.
		prefs.setLoginType(4);
		prefs.setIsAutoLogin(true);
		sdk.startLogIn(login);
		await(() -> dialog().contains("尚未綁定"));
		// Cancelling the bind offer goes on with the guest login, reported as type 4 with a guest
		// account made of digits after "guest".
		click(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "btn_cancel");
		assertTrue(calls(1).get(0).matches("login type=4 account=guest\\d+ guest=1"));

		// A second auto-login shows the offer again, and its left button leads to
		// BindGuestActivity instead.
		sdk.startLogIn(login);
		await(() -> dialog().contains("尚未綁定"));
		click(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "btn_leftbtn");
		open(BindGuestActivity.class);
	}

	@Test
	public void logOutAnswersAndForgetsTheLoginButNotTheFirstGuestLogin() {
		SharedPreferencesUtils prefs = prefs();
		prefs.setIsAutoLogin(true);
		prefs.setAccount("someone");
		// isFirstLogin is set to false beforehand, so the last assertion shows that logOut leaves
		// it alone instead of resetting it.
		prefs.setIsFirstLogin(false);
		sdk.logOut(() -> record("logout"));
		// The callback has already run exactly once when logOut returns.
		assertEquals(Collections.singletonList("logout"), calls);
		assertFalse(prefs().isAutoLogin());
		assertEquals("", prefs().getAccount());
		assertFalse(prefs().isFirstLogin());
	}

	@Test
	public void logsReachTheAndroidLogWhenEnabledUpToTheLevel() {
		// Logging is still off here, so nothing from this first logOut may appear in the log.
		sdk.logOut(() -> { });
		sdk.setLogEnable(true);
		// At level 2 the second logOut writes two entries at priority 2 (Log.VERBOSE). At level 3
		// the third writes none, so an entry is kept only while the level is not above its
		// priority.
		sdk.setLogLevel(2);
		sdk.logOut(() -> { });
		sdk.setLogLevel(3);
		sdk.logOut(() -> { });
		List<String> logged = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WecanAuthSDK")) {
			logged.add(item.type + " " + item.msg);
		}
		assertEquals(Arrays.asList("2 callLogOut method", "2 Call logOut method"), logged);
	}
}
