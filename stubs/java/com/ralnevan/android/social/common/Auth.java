/*
 * Stand-in for the Ralnevan platform SDK's token authorisation (a sign-in service), on this
 * machine only: the signed-in user authorises a temporary credential with the verifier
 * "user@credential".
 */
package com.ralnevan.android.social.common;

import com.ralnevan.android.Error;
import com.ralnevan.android.RalnevanUser;

public final class Auth {
	public interface OnAuthorizeTokenComplete {
		void onSuccess(String verifier);

		void onError(Error error);
	}

	private Auth() {
	}

	public static void authorizeToken(String temporaryCredential, OnAuthorizeTokenComplete callback) {
		String user = RalnevanUser.signedIn();
		if (user == null) {
			callback.onError(new Error(2, "not signed in"));
		} else {
			callback.onSuccess(user + "@" + temporaryCredential);
		}
	}
}
