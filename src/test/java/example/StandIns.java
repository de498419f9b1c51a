package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import com.android.vending.billing.BillingServiceStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import servers.PurchaseVerifyServer;
import servers.AuthServer;

/**
 * Brings up, on this machine only, the stand-ins in stubs/ that the called parts need, and points
 * the parts' settings at them. The example and the tests share it.
 */
public final class StandIns {
	/** The game that the auth server stand-in serves, with its client key. */
	public static final String AUTH_GAME_ID = "1001";
	public static final String AUTH_CLIENT_KEY = "k7Qm2xV9pL4s";
	private static AuthServer authServer;

	private StandIns() {
	}

	// Started once and kept for the whole run: each RetrofitComponent keeps the first base URL it reads.
	private static PurchaseVerifyServer billingServer;

	public static void start() throws Exception {
		playStore(new BillingServiceStandIn(RuntimeEnvironment.getApplication()));
		if (billingServer == null) {
			billingServer = new PurchaseVerifyServer();
			System.setProperty("billing.server.url", "http://127.0.0.1:" + billingServer.port() + "/");
		}
		// the game-platform SDK: its game server, and its native core's settings (see stubs/native)
		String gameServer = gameserver.GameServer.start();
		System.setProperty("sakasho.apiBaseUrl", gameServer);
		System.setProperty("sakasho.sssBaseUrl", gameServer + "/sss");
		if (authServer == null) {
			authServer = AuthServer.start(AUTH_GAME_ID, AUTH_CLIENT_KEY);
			System.setProperty("fenranix.auth.url", authServer.url());
		}
	}

	/** The Play Store app as on a device: installed, its billing service answering with the given binder. */
	public static void playStore(IBinder billing) {
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo playStore = new PackageInfo();
		playStore.packageName = "com.android.vending";
		packages.installPackage(playStore);
		Intent bind = new Intent(BillingServiceStandIn.BIND_ACTION).setPackage("com.android.vending");
		ResolveInfo service = new ResolveInfo();
		service.serviceInfo = new ServiceInfo();
		service.serviceInfo.packageName = "com.android.vending";
		service.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
		packages.addResolveInfoForIntent(bind, service);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(service.serviceInfo.packageName, service.serviceInfo.name), billing);
	}

	public static void stop() {
		gameserver.GameServer.stop();
	}

	/** The code in the last SMS that the auth server sent to the number. */
	public static String smsCode(String mobile) {
		return authServer.smsCode(mobile);
	}
}
