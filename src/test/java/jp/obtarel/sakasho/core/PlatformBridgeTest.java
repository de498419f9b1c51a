package jp.obtarel.sakasho.core;

import static org.junit.Assert.assertEquals;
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlatformBridgeTest {
	@Before
	public void start() throws Exception {
		StandIns.start();
		UnityPlayer.messages.clear();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(PlatformBridge.sakashoSystemInitialize(game, "Unity", "2.3.0", 0, "game-a", "secret-a"));
	}

	@After
	public void stop() {
		PlatformBridge.sakashoSystemFinish();
		StandIns.stop();
	}

	/** The message that reached Unity for the callback handle. */
	static String await(int handle) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (UnityPlayer.messages) {
				for (String message : UnityPlayer.messages) {
					if (message.contains("(" + handle + ",")) {
						return message;
					}
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no result for " + handle + " in " + UnityPlayer.messages);
	}

	@Test
	public void logsInAndReadsInformation() throws Exception {
		PlatformBridge.sakashoLoginMakeSureLogin(1, "{}");
		assertTrue(await(1).startsWith("SakashoCallback.OnSuccess(1,0,200,{\"player_id\":"));
		assertEquals("game-a", PlatformBridge.sakashoSystemGetConnectingGameId());
		GameServer.put("information", new JSONObject().put("id", 7).put("title", "Maintenance"));
		int request = PlatformBridge.sakashoInformationGetInformationRecord(2, "{\"id\":7}");
		assertTrue(await(2), await(2).contains("," + request + ",200,{\"id\":7,\"title\":\"Maintenance\"}"));
	}
}
