package example;

/**
 * Brings up, on this machine only, the stand-ins in stubs/ that the called parts need, and points
 * the parts' settings at them. The example and the tests share it.
 */
public final class StandIns {
	private StandIns() {
	}

	public static void start() throws Exception {
	}

	public static void stop() {
	}
}
