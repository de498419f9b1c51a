package com.ralnevan.unity.core.bridge;

import android.app.Activity;

import com.ralnevan.unity.core.UnityProxy;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The game's activity as Unity's, and Execute called as Unity calls it. */
@RunWith(RobolectricTestRunner.class)
public abstract class BridgeTest {
	protected Activity activity;

	@Before
	public void startGame() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		Command.createdObjects.clear();
		UnityPlayer.messages.clear();
	}

	/** jsonparam in single quotes, for short lines. */
	protected static CommandResult execute(String commandKey, String gameObject, String jsonparam) {
		return UnityProxy.Execute(("{'commandKey':'" + commandKey + "','callerGameObjName':'" + gameObject
				+ "','jsonparam':" + jsonparam + "}").replace('\'', '"'));
	}
}
