/*
 * Checks how UnityProxy.Execute runs a command under the isUiThread and isSyncUiThread flags. It
 * calls Execute from a single-thread executor standing in for Unity's thread while the test thread
 * drives the main looper. It also checks that an unknown command, an unknown action and malformed
 * JSON each answer the shared Command.errorResult.
 */
package com.ralnevan.unity.core.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.ralnevan.unity.core.UnityProxy;

import org.junit.Test;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class UnityProxyTest extends BridgeTest {

	@Test
	public void runsOnUnitysThreadPostsToTheUiThreadOrWaitsForIt() throws Exception {
		ExecutorService unity = Executors.newSingleThreadExecutor();
		SharedPreferences prefs = activity.getSharedPreferences("save", Context.MODE_PRIVATE);

		// With isUiThread the command is only posted: Execute returns the shared successResult at
		// once, and nothing is saved until the main looper runs.
		CommandResult posted = unity.submit(() -> execute("CmdPreferences", "Bridge",
				"{'callerMethod':'SavePreference','preferenceName':'save','updateParams':{'coins':'120'},'isUiThread':'true'}"))
				.get(5, TimeUnit.SECONDS);
		assertSame(Command.successResult, posted);
		assertNull(prefs.getString("coins", null));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("120", prefs.getString("coins", null));

		// With isSyncUiThread the Unity thread waits for the main thread to run the command, so
		// the test keeps idling the main looper until the future is done; otherwise it would never
		// complete.
		Future<CommandResult> waited = unity.submit(() -> execute("CmdPreferences", "Bridge",
				"{'callerMethod':'GetPreference','preferenceName':'save','isSyncUiThread':'true'}"));
		while (!waited.isDone()) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertEquals("{\"coins\":\"120\"}", waited.get().retValue);

		// Neither flag: done on Unity's thread while the UI thread runs nothing.
		assertEquals("{\"coins\":\"120\"}", unity.submit(() -> execute("CmdPreferences", "Bridge",
				"{'callerMethod':'GetPreference','preferenceName':'save'}")).get(5, TimeUnit.SECONDS).retValue);
		unity.shutdown();
	}

	@Test
	public void waitingForTheUiThreadKeepsTheErrorCode() {
		// With no preferenceName the command fails on the UI thread, and its retCode 9 is carried
		// back to the caller rather than replaced.
		assertEquals(9, execute("CmdPreferences", "Bridge", "{'callerMethod':'GetPreference','isSyncUiThread':'true'}").retCode);
	}

	@Test
	public void answersTheErrorResultForAnUnknownCommandOrActionAndBadJson() {
		assertSame(Command.errorResult, execute("CmdNoSuch", "Bridge", "{'callerMethod':'Run'}"));
		assertSame(Command.errorResult, execute("CmdExtraProtocol", "Bridge", "{'callerMethod':'Run'}"));
		// Truncated JSON yields errorResult instead of an exception.
		assertSame(Command.errorResult, UnityProxy.Execute("{\"commandKey\":\"CmdCookie\", jsonparam"));
	}
}
