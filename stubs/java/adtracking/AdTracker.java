/*
 * Stand-in for the ad and install-tracking SDK behind the game-platform SDK's AdApi (an ad
 * service, outside this project): it keeps each event it is sent, in order, and gives one device
 * id (DUID) for the run. Nothing leaves the machine.
 */
package adtracking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class AdTracker {
	private static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
	private static final String duid = UUID.randomUUID().toString();

	private AdTracker() {
	}

	/** Keeps an event with its value (a payload JSON or a URL, null when none). */
	public static void send(String event, String value) {
		sent.add(event + " " + value);
	}

	/** The events kept so far, oldest first. */
	public static List<String> sent() {
		synchronized (sent) {
			return new ArrayList<>(sent);
		}
	}

	/** The device's id as the tracker knows it. */
	public static String getDuid() {
		return duid;
	}
}
