/*
 * Checks StorageChecker.CheckRemainingStorage against a data directory with fixed block counts,
 * after making a built activity UnityPlayer's current one.
 */
package jp.zenberio.minibito;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class StorageCheckerTest {

	@Test
	public void comparesFreeMegabytesWithTheMinimum() {
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// 3000 free blocks of 4096 bytes: 11 MB, counted without int overflow of the byte total.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 600000, 3000, 3000);
		// 3000 × 4096 = 12,288,000 bytes, about 11.7 MB, so a minimum of 11 passes and 12 fails.
		assertTrue(StorageChecker.CheckRemainingStorage(11));
		assertFalse(StorageChecker.CheckRemainingStorage(12));
	}
}
