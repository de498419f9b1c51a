/*
 * Stand-in for the Unity host's com.unity3d.player.UnityPlayer (Unity's classes.jar), on this
 * machine only: the game's activity that the plug-ins reach, and the messages they send to the
 * game's scripts, kept in order and printed.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
	public static Activity currentActivity;

	/** Every message sent to Unity, as "gameObject.method(message)". */
	public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

	public static void UnitySendMessage(String gameObject, String method, String message) {
		String line = gameObject + "." + method + "(" + message + ")";
		messages.add(line);
		System.out.println("UnitySendMessage " + line);
	}
}
