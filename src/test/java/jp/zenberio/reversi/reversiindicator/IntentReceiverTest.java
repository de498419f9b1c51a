/*
 * Opens IntentReceiver with a ralnevan-jp-APP_ID history link, as a view intent from another app
 * would, and checks what it keeps, starts and logs. open() first asserts that the package manager
 * resolves the link to IntentReceiver, which covers the manifest's intent filter, then builds the
 * activity and runs the main looper for 10 ms. Each test sets the device's ANDROID_ID beforehand.
 */
package jp.zenberio.reversi.reversiindicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.obtarel.proxyactivity.ProxyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IntentReceiverTest {
	private Context app;

	@Before
	public void device() {
		app = RuntimeEnvironment.getApplication();
		// A fixed ANDROID_ID, so the logged device id is the same on every run.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
	}

	private IntentReceiver open(String link) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		assertEquals(IntentReceiver.class.getName(),
				app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		IntentReceiver receiver = Robolectric.buildActivity(IntentReceiver.class, intent).setup().get();
		// Runs 10 ms of looper time so that work the receiver posts has happened before the
		// checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		return receiver;
	}

	private SharedPreferences prefs() {
		// The preferences file named after the package, where the receiver keeps the id.
		return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
	}

	@Test
	public void keepsTheLinksIdAndBringsTheGameBack() {
		IntentReceiver receiver = open("ralnevan-jp-APP_ID://history/h-42");
		// The path segment after history/ is kept under the cached key, and the receiver then
		// starts ProxyActivity and finishes itself.
		assertEquals("h-42", prefs().getString("__CACHED_HISTORY_ID__", null));
		assertEquals(ProxyActivity.class.getName(), shadowOf(receiver).getNextStartedActivity().getComponent().getClassName());
		assertTrue(receiver.isFinishing());
	}

	@Test
	public void aLinkWithoutAnIdKeepsNothing() {
		IntentReceiver receiver = open("ralnevan-jp-APP_ID://history/");
		// An empty segment stores nothing, yet the receiver still finishes.
		assertFalse(prefs().contains("__CACHED_HISTORY_ID__"));
		assertTrue(receiver.isFinishing());
	}

	@Test
	public void logsTheDeviceIdAsTheWholeDigest() {
		open("ralnevan-jp-APP_ID://history/h-42");
		// The logged device id is the whole 32-character upper-case hex digest of the ANDROID_ID
		// set above.
		assertTrue(ShadowLog.getLogsForTag("Unity").stream()
				.anyMatch(log -> log.msg.equals("device id: 3C086F596B4AEE58E1D71B3626FEFC87")));
	}
}
