package example;

import standin.AuthServer;

/**
 * Brings up, on this machine only, the stand-ins in stubs/ that the called parts need, and points
 * the parts' settings at them. The example and the tests share it.
 */
public final class StandIns {
	/** The game that the auth server stand-in serves, with its client key. */
	public static final String AUTH_GAME_ID = "1001";
	public static final String AUTH_CLIENT_KEY = "k7Qm2xV9pL4s";
	private static AuthServer authServer;
	private static int authPort;

	private StandIns() {
	}

	public static void start() throws Exception {
		if (authServer == null) {
			authServer = AuthServer.start(authPort, AUTH_GAME_ID, AUTH_CLIENT_KEY);
			authPort = authServer.port();
			System.setProperty("fenranix.auth.url", authServer.url());
		}
	}

	public static void stop() {
		if (authServer != null) {
			authServer.stop();
			authServer = null;
		}
	}

	/** The code in the last SMS that the auth server sent to the number. */
	public static String smsCode(String mobile) {
		return authServer.smsCode(mobile);
	}
}
