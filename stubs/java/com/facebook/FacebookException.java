/*
 * Stand-in for the Facebook SDK (a sign-in service), on this machine only: the members the login
 * SDK calls. FacebookActivity signs the test user in; the result comes back through the
 * CallbackManager, and a "me" request answers with that user.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
