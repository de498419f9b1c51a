/*
 * Stand-in for Google Sign-In of Google Play services (a sign-in service), on this machine only:
 * the members the login SDK calls. The sign-in page (SignInHubActivity) signs the test user in
 * and hands back an id token made for the requested client id.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public interface GoogleSignInApi {
	GoogleSignInResult getSignInResultFromIntent(Intent data);
}
