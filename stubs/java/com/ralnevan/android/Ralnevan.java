/*
 * Stand-in for the Ralnevan platform SDK (a sign-in and payment service), on this machine only:
 * its start (which forgets the listeners of an earlier start), its platform listeners, and a login dialog that signs the test user in at once (the
 * system property ralnevan.user, default "ralnevan-test-user"). A signed-in user's verifier for a
 * temporary credential is "user@credential" (see Auth), which the game server stand-in reads.
 */
package com.ralnevan.android;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class Ralnevan {
	public enum Region { JP }

	public enum ServerMode {
		SANDBOX, PRODUCTION;

		public static ServerMode fromInt(int mode) {
			return mode == 1 ? PRODUCTION : SANDBOX;
		}
	}

	public interface PlatformListener {
		void onSplashComplete();

		void onLoginRequired();

		void onLoginError(Error error);

		void onLoginComplete(String oauthVerifier);

		void onLoginCancel();
	}

	public interface OnLogoutComplete {
		void onSuccess();

		void onCancel();
	}

	private static final List<PlatformListener> listeners = new ArrayList<>();
	private static boolean initialized;
	private static String user;

	private Ralnevan() {
	}

	public static synchronized void initialize(Region region, ServerMode mode, String clientId, String clientSecret, String redirectUrl, Activity activity) {
		listeners.clear();
		initialized = clientId != null && !clientId.isEmpty() && clientSecret != null && !clientSecret.isEmpty();
		System.out.println("Ralnevan: initialize " + region + " " + mode + " " + clientId + (initialized ? "" : " (refused: no client id or secret)"));
	}

	public static synchronized void addPlatformListener(Activity activity, PlatformListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static void hideSplashScreen() {
	}

	/** Tells the listeners whether a user is signed in. */
	public static void checkLoginStatus() {
		for (PlatformListener listener : listeners()) {
			if (!initialized) {
				listener.onLoginError(new Error(1, "not initialized"));
			} else if (signedInUser() == null) {
				listener.onLoginRequired();
			} else {
				listener.onLoginComplete(signedInUser());
			}
		}
	}

	/** The login dialog: the test user signs in. */
	public static void showLoginDialog() {
		synchronized (Ralnevan.class) {
			user = System.getProperty("ralnevan.user", "ralnevan-test-user");
		}
		System.out.println("Ralnevan: signed in " + user);
		for (PlatformListener listener : listeners()) {
			listener.onLoginComplete(user);
		}
	}

	/** The logout dialog: the user signs out. */
	public static void showLogoutDialog(OnLogoutComplete callback) {
		synchronized (Ralnevan.class) {
			user = null;
		}
		System.out.println("Ralnevan: signed out");
		callback.onSuccess();
	}

	static synchronized String signedInUser() {
		return user;
	}

	private static synchronized List<PlatformListener> listeners() {
		return new ArrayList<>(listeners);
	}
}
