/*
 * Stand-in for the Facebook SDK (a sign-in service), on this machine only: the members the login
 * SDK calls. FacebookActivity signs the test user in; the result comes back through the
 * CallbackManager, and a "me" request answers with that user.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
	private static final int REQUEST_LOGIN = 64206;
	private static LoginManager instance;

	public static LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}

	/** Opens the login page; its result comes back to the activity's onActivityResult. */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		activity.startActivityForResult(new Intent(activity, FacebookActivity.class)
				.putStringArrayListExtra("permissions", new ArrayList<>(permissions)), REQUEST_LOGIN);
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		((CallbackManager.Callbacks) callbackManager).register(REQUEST_LOGIN, new CallbackManager.Callbacks.Handler() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				if (resultCode != Activity.RESULT_OK) {
					callback.onCancel();
				} else if (data == null || data.getStringExtra(FacebookActivity.EXTRA_TOKEN) == null) {
					callback.onError(new FacebookAuthorizationException("no access token"));
				} else {
					AccessToken token = new AccessToken(data.getStringExtra(FacebookActivity.EXTRA_TOKEN), data.getStringExtra(FacebookActivity.EXTRA_USER_ID));
					AccessToken.setCurrentAccessToken(token);
					callback.onSuccess(new LoginResult(token));
				}
			}
		});
	}
}
