/*
 * Stand-in for Google Sign-In of Google Play services (a sign-in service), on this machine only:
 * the members the login SDK calls. The sign-in page (SignInHubActivity) signs the test user in
 * and hands back an id token made for the requested client id.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

public final class GoogleSignIn {
	private static GoogleSignInAccount lastSignedIn;

	/** Reads the sign-in page's result; a signed-in account becomes the last signed-in one. */
	public static final GoogleSignInApi API = new GoogleSignInApi() {
		@Override
		public GoogleSignInResult getSignInResultFromIntent(Intent data) {
			if (data == null || data.getStringExtra(SignInHubActivity.EXTRA_ID) == null) {
				return new GoogleSignInResult(null);
			}
			lastSignedIn = new GoogleSignInAccount(data.getStringExtra(SignInHubActivity.EXTRA_ID),
					data.getStringExtra(SignInHubActivity.EXTRA_ID_TOKEN));
			return new GoogleSignInResult(lastSignedIn);
		}
	};

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient(activity, options);
	}

	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		return lastSignedIn;
	}
}
