/*
 * Checks that ActivityIndicator shows a MyCustomProgressDialog that cannot be cancelled and then
 * hides it, and that a show followed by a hide from another thread leaves no dialog at all. Each
 * test first makes a built activity UnityPlayer's current one. The indicator's work is only seen
 * after the main looper is idled, so each call is followed by an idle before the dialog is
 * checked.
 */
package jp.zenberio.reversi.reversiindicator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityIndicatorTest {

	@Before
	public void game() {
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void showsAModalSpinnerAndHidesIt() {
		ActivityIndicator.showBlack();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof MyCustomProgressDialog);
		assertTrue(dialog.isShowing());
		// Not cancelable, so the back key cannot close the spinner while it is shown.
		assertFalse(shadowOf(dialog).isCancelable());
		ActivityIndicator.hide();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void hideBeforeTheUiThreadRunsShowsNothing() throws InterruptedException {
		// Unity calls from its own thread, so both calls are queued for the UI thread.
		Thread unity = new Thread(() -> {
			ActivityIndicator.show();
			ActivityIndicator.hide();
		});
		unity.start();
		unity.join();
		shadowOf(Looper.getMainLooper()).idle();
		// A null latest dialog means no dialog was ever created, not only that one was hidden.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
