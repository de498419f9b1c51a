/*
 * Stand-in for the Facebook SDK (a sign-in service), on this machine only: the members the login
 * SDK calls. FacebookActivity signs the test user in; the result comes back through the
 * CallbackManager, and a "me" request answers with that user.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
	private final AccessToken accessToken;

	LoginResult(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}
}
