package example;

/**
 * Brings up, on this machine only, the stand-ins in stubs/ that the called parts need, and points
 * the parts' settings at them. The example and the tests share it.
 */
public final class StandIns {
	private StandIns() {
	}

	public static void start() throws Exception {
		// the game-platform SDK: its game server, and its native core's settings (see stubs/native)
		String gameServer = gameserver.GameServer.start();
		System.setProperty("sakasho.apiBaseUrl", gameServer);
		System.setProperty("sakasho.sssBaseUrl", gameServer + "/sss");
	}

	public static void stop() {
		gameserver.GameServer.stop();
	}
}
