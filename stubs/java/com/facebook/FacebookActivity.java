/*
 * Stand-in for the Facebook SDK (a sign-in service), on this machine only: the members the login
 * SDK calls. FacebookActivity signs the test user in; the result comes back through the
 * CallbackManager, and a "me" request answers with that user.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

/** The Facebook login page: signs the test user in at once and returns a new access token. */
public class FacebookActivity extends Activity {
	static final String TEST_USER_ID = "100004217351";
	public static final String EXTRA_TOKEN = "access_token";
	public static final String EXTRA_USER_ID = "user_id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra(EXTRA_TOKEN, "EAA" + UUID.randomUUID().toString().replace("-", ""))
				.putExtra(EXTRA_USER_ID, TEST_USER_ID));
		finish();
	}

	static Object profile(String userId, String field) {
		switch (field) {
		case "id":
			return userId;
		case "name":
			return "Test User";
		case "email":
			return "test.user." + userId + "@example.com";
		default:
			return null;
		}
	}
}
