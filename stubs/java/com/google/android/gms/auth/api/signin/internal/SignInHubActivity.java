/*
 * Stand-in for Google Sign-In of Google Play services (a sign-in service), on this machine only:
 * the members the login SDK calls. The sign-in page (SignInHubActivity) signs the test user in
 * and hands back an id token made for the requested client id.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

/** The sign-in page: signs the test user in at once, with an id token for the asked client id. */
public class SignInHubActivity extends Activity {
	public static final String EXTRA_CLIENT_ID = "client_id";
	public static final String EXTRA_ID = "id";
	public static final String EXTRA_ID_TOKEN = "id_token";
	private static final String TEST_USER_ID = "108224567190334521876";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String clientId = getIntent().getStringExtra(EXTRA_CLIENT_ID);
		if (clientId == null) {
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_ID, TEST_USER_ID)
					.putExtra(EXTRA_ID_TOKEN, "idtoken." + clientId + "." + TEST_USER_ID + "." + UUID.randomUUID()));
		}
		finish();
	}
}
