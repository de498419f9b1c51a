/*
 * Stand-in for Google Sign-In of Google Play services (a sign-in service), on this machine only:
 * the members the login SDK calls. The sign-in page (SignInHubActivity) signs the test user in
 * and hands back an id token made for the requested client id.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
	private final String id;
	private final String idToken;

	GoogleSignInAccount(String id, String idToken) {
		this.id = id;
		this.idToken = idToken;
	}

	public String getId() {
		return id;
	}

	public String getIdToken() {
		return idToken;
	}
}
