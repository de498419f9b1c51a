/*
 * Stand-in for Google Sign-In of Google Play services (a sign-in service), on this machine only:
 * the members the login SDK calls. The sign-in page (SignInHubActivity) signs the test user in
 * and hands back an id token made for the requested client id.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

public class GoogleSignInClient {
	private final Activity activity;
	private final GoogleSignInOptions options;

	GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
		this.activity = activity;
		this.options = options;
	}

	/** The sign-in page, to start for a result. */
	public Intent getSignInIntent() {
		return new Intent(activity, SignInHubActivity.class).putExtra(SignInHubActivity.EXTRA_CLIENT_ID, options.serverClientId);
	}
}
