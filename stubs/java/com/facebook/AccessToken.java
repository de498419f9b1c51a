/*
 * Stand-in for the Facebook SDK (a sign-in service), on this machine only: the members the login
 * SDK calls. FacebookActivity signs the test user in; the result comes back through the
 * CallbackManager, and a "me" request answers with that user.
 */
package com.facebook;

public final class AccessToken {
	private static AccessToken current;

	private final String token;
	final String userId;

	public AccessToken(String token, String userId) {
		this.token = token;
		this.userId = userId;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		current = token;
	}

	public String getToken() {
		return token;
	}
}
