/*
 * Stand-in for the Facebook SDK (a sign-in service), on this machine only: the members the login
 * SDK calls. FacebookActivity signs the test user in; the result comes back through the
 * CallbackManager, and a "me" request answers with that user.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new Callbacks();
		}
	}

	/** The handlers registered for each request code. */
	class Callbacks implements CallbackManager {
		public interface Handler {
			void onActivityResult(int resultCode, Intent data);
		}

		private final Map<Integer, Handler> handlers = new HashMap<>();

		public void register(int requestCode, Handler handler) {
			handlers.put(requestCode, handler);
		}

		@Override
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
			Handler handler = handlers.get(requestCode);
			if (handler != null) {
				handler.onActivityResult(resultCode, data);
			}
			return handler != null;
		}
	}
}
