package jp.obtarel.sakasho.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import example.StandIns;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Unity's side of the bridge for the tests of this package: starts the stand-ins and the game
 * (game-a on the development server), logs in as player 1001, and reads the message that reached
 * Unity for a callback handle: "SakashoCallback.OnSuccess|OnError(handle,requestId,status,...)".
 * The tests of a class that extends it each run with the game started and player 1001 logged in.
 */
abstract class UnitySide {
	private static int handle;

	@Before
	public void startAndLogIn() throws Exception {
		start();
		logIn();
	}

	@After
	public void stopAll() {
		stop();
	}

	/** Keeps a record, given as JSON text, in a table of the game server. */
	static void put(String table, String record) throws Exception {
		GameServer.put(table, new JSONObject(record));
	}

	/** The stand-ins started, with no message yet. */
	static void startStandIns() throws Exception {
		StandIns.start();
		UnityPlayer.messages.clear();
		// above the handles that the tests give by hand and the login's
		handle = 1000;
	}

	/** The game's activity, with the system initialized for it. */
	static Activity startGame() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(PlatformBridge.sakashoSystemInitialize(game, "Unity", "2.3.0", 0, "game-a", "secret-a"));
		return game;
	}

	static Activity start() throws Exception {
		startStandIns();
		return startGame();
	}

	static void logIn() throws InterruptedException {
		PlatformBridge.sakashoLoginMakeSureLogin(100, "{}");
		success(100, 0);
	}

	static void stop() {
		PlatformBridge.sakashoSystemFinish();
		StandIns.stop();
	}

	/** The message that reached Unity for the callback handle. */
	static String await(int handle) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			String found = find(handle);
			if (found != null) {
				return found;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no result for " + handle + " in " + UnityPlayer.messages);
	}

	/** The message for the callback handle that has reached Unity so far, or null. */
	static String find(int handle) {
		synchronized (UnityPlayer.messages) {
			for (String message : UnityPlayer.messages) {
				if (message.contains("(" + handle + ",")) {
					return message;
				}
			}
		}
		return null;
	}

	/** A call's success body: the message must be its OnSuccess with status 200. */
	static String success(int handle, int requestId) throws InterruptedException {
		String message = await(handle);
		String head = "SakashoCallback.OnSuccess(" + handle + "," + requestId + ",200,";
		assertTrue(message, message.startsWith(head));
		return message.substring(head.length(), message.length() - 1);
	}

	/** The same for a call whose request id is not at hand: an OnSuccess with status 200 and any id. */
	static String success(int handle) throws InterruptedException {
		String message = await(handle);
		assertTrue(message, message.matches("SakashoCallback\\.OnSuccess\\(" + handle + ",\\d+,200,.*"));
		return message.substring(message.indexOf(",200,") + 5, message.length() - 1);
	}

	/** Makes the bridge call with a new handle, and gives what reached Unity: the body of an OnSuccess with 200, else the whole message. */
	static String call(String method, String json) throws Exception {
		int h = handle++;
		int request = (Integer) PlatformBridge.class.getMethod(method, int.class, String.class).invoke(null, h, json);
		String message = await(h);
		String head = "SakashoCallback.OnSuccess(" + h + "," + request + ",200,";
		return message.startsWith(head) ? message.substring(head.length(), message.length() - 1) : message;
	}
}
