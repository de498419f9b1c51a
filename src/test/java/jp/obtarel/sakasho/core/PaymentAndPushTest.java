/*
 * Tests that call PlatformBridge payment and push methods with a handle and JSON arguments, then
 * read each result for that handle through UnitySide's `success` or `await`. Before each test, the
 * services start, the game server gets a settings row (Play public key and sender id), two
 * products and a balance, and then the game starts and logs in. Play purchases go through
 * `playPurchase`, which drives the purchasing activity and the purchase screen by hand.
 * `paidPlayStore` replaces the billing binder with `PaidBilling` signed by PLAY's private key,
 * whose public half is in the settings.
 */
package jp.obtarel.sakasho.core;

import static jp.obtarel.sakasho.core.UnitySide.await;
import static jp.obtarel.sakasho.core.UnitySide.success;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;

import example.PaidBilling;
import example.StandIns;
import gameserver.GameServer;

import java.lang.reflect.Method;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import jp.obtarel.sakasho.app.SakashoIabPurchasingActivity;
import jp.obtarel.sakasho.app.SakashoPushNotificationReceiver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.PaymentManager;

/**
 * The payment and push calls of PlatformBridge against the stand-ins (game server, Play billing,
 * Ralnevan, push service), each result read where it reaches Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentAndPushTest {
	/** The game's Play billing key pair; the settings carry its public half. */
	private static final KeyPair PLAY = PaidBilling.keys();
	/**
	 * The activity from `UnitySide.startGame`; tests read the activities it starts and send
	 * broadcasts through it.
	 */
	private Activity game;

	@Before
	public void start() throws Exception {
		UnitySide.startStandIns();
		// `getEncoded` on the RSA public key gives its X.509 form; the game reads it
		// Base64-encoded, and it matches the private key that `PaidBilling` signs with.
		GameServer.put("settings", new JSONObject().put("android_game_base64_encoded_public_key",
				Base64.getEncoder().encodeToString(PLAY.getPublic().getEncoded())).put("android_gms_sender_id", "4711"));
		// Product 1 is the Play product gem_100, granting 100 of currency 100. Product 3 costs 30
		// of currency 100 and grants 1 of currency 101, in group 2.
		GameServer.put("products", new JSONObject("{\"id\":1,\"currency_id\":3,\"group_id\":1,\"platform_product_id\":\"gem_100\",\"virtual_currency_id\":100,\"amount\":100}"));
		GameServer.put("products", new JSONObject("{\"id\":3,\"currency_id\":100,\"group_id\":2,\"price\":30,\"virtual_currency_id\":101,\"amount\":1}"));
		// The player starts with 100 of currency 100; the balance tests count from this figure.
		GameServer.put("balances", new JSONObject("{\"player_id\":1001,\"virtual_currency_id\":100,\"amount\":100}"));
		game = UnitySide.startGame();
		UnitySide.logIn();
	}

	@After
	public void stop() {
		UnitySide.stop();
		// Clears the flag set by the Ralnevan test so later tests do not see it.
		System.clearProperty("sakasho.ralnevan");
	}

	/** A Google Play purchase as the player makes it: the purchase screen over the game, answered by the Play Store. */
	private String playPurchase(int handle, int productId) throws Exception {
		PlatformBridge.sakashoPaymentPurchase(handle, "{\"productId\":" + productId + ",\"quantity\":1,\"currencyId\":2}");
		Intent hosting = null;
		// The purchasing activity is only started once the bridge's work reaches the main looper.
		// The loop idles the looper and checks again, giving up after 500 tries of 10 ms each
		// (about five seconds).
		for (int i = 0; i < 500 && hosting == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			hosting = shadowOf(game).getNextStartedActivity();
			Thread.sleep(10);
		}
		Activity host = Robolectric.buildActivity(SakashoIabPurchasingActivity.class, hosting).setup().get();
		// The next activity the game started is the billing purchase screen; building it runs its
		// answer, which sets its result.
		Activity screen = Robolectric.buildActivity(BillingServiceStandIn.PurchaseScreen.class, shadowOf(game).getNextStartedActivity()).setup().get();
		// Hands the screen's result code and intent back to the host under the request code it
		// used, as the system would.
		shadowOf(host).callOnActivityResult(shadowOf(host).getLastIntentSenderRequest().requestCode, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
		String result = await(handle);
		assertTrue(host.isFinishing());
		return result;
	}

	/** The billing stand-in set to paid: its purchases are signed with the game's key. */
	private static BillingServiceStandIn paidPlayStore() {
		// Registers the paid billing as the Play Store's binder, replacing the unpaid one bound
		// during start.
		BillingServiceStandIn billing = new PaidBilling(PLAY.getPrivate());
		StandIns.playStore(billing);
		return billing;
	}

	private static String owned(BillingServiceStandIn billing) {
		// API version 3 and type "inapp"; the result is "[]" once every owned purchase has been
		// consumed.
		return billing.getPurchases(3, "jp.zenberio.reversi", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").toString();
	}

	private static String transaction(String id) {
		JSONObject found = GameServer.find("transactions", "transaction_id", id);
		// For example, status "canceled" with action 1 gives "canceled 1"; a row without an action
		// gives only its status.
		return found.optString("status") + (found.has("action") ? " " + found.opt("action") : "");
	}

	@Test
	public void playProductsComeWithTheirPlayPrices() throws Exception {
		PlatformBridge.sakashoPaymentGetProducts(1, "{\"currencyId\":2,\"productType\":0,\"page\":1,\"ipp\":10}");
		JSONObject product = new JSONObject(success(1)).getJSONArray("products").getJSONObject(0);
		// The Play price fields are joined into one string, so a single assertion checks all
		// three.
		assertEquals("$0.99 990000 USD", product.getString("platform_price") + " " + product.getLong("platform_price_amount_micros") + " "
				+ product.getString("platform_currency_code"));
	}

	@Test
	public void unpaidPlayPurchaseIsCanceledOnTheServer() throws Exception {
		// The billing bound during start does not pay, so the purchase ends as PAYMENT_CANCELED.
		// The server transaction is canceled with action 1, and no local transaction record
		// remains.
		String result = playPurchase(1, 1);
		assertTrue(result, result.contains(",0,PAYMENT_CANCELED,"));
		assertEquals("canceled 1", transaction(GameServer.rows("transactions").get(0).getString("transaction_id")));
		assertTrue(PaymentManager.loadTransactions().isEmpty());
	}

	@Test
	public void paidPlayPurchaseIsUpdatedThenConsumed() throws Exception {
		BillingServiceStandIn billing = paidPlayStore();
		// The regex drops everything up to ",200," and the closing ")", leaving only the JSON
		// body; for example, "…,200,{\"status\":\"paid\"})" becomes {"status":"paid"}.
		JSONObject paid = new JSONObject(playPurchase(1, 1).replaceAll("^.*,200,|\\)$", ""));
		assertEquals("paid", paid.getString("status"));
		// Nothing is left owned on Play, so the purchase was consumed after the server marked it
		// paid.
		assertEquals("[]", owned(billing));
		assertTrue(PaymentManager.loadTransactions().isEmpty());
		PlatformBridge.sakashoPaymentGetRemainingForCurrencyIds(2, "{\"ids\":[100]}");
		// 100 seeded plus 100 from gem_100 gives 200.
		assertTrue(success(2).contains("\"amount\":200"));
	}

	@Test
	public void playSellsOneAtATime() throws Exception {
		int sent = GameServer.received.size();
		PlatformBridge.sakashoPaymentPurchase(1, "{\"productId\":1,\"quantity\":2,\"currencyId\":2}");
		assertTrue(await(1).contains(",0,INVALID_ARGUMENT,"));
		// An unchanged request count shows that quantity 2 was rejected before any request reached
		// the game server.
		assertEquals(sent, GameServer.received.size());
	}

	@Test
	public void recoveryFinishesOwnedPurchasesAndForcedRecoveryCancelsTheRest() throws Exception {
		BillingServiceStandIn billing = paidPlayStore();
		GameServer.put("transactions", new JSONObject("{\"transaction_id\":\"t-1\",\"player_id\":1001,\"product_id\":1,\"quantity\":1,\"status\":\"created\"}"));
		GameServer.put("transactions", new JSONObject("{\"transaction_id\":\"t-2\",\"player_id\":1001,\"product_id\":3,\"quantity\":1,\"status\":\"created\"}"));
		// a purchase paid before the game could tell the server, and a purchase screen never answered
		Method own = billing.getClass().getDeclaredMethod("own", String.class, String.class);
		own.setAccessible(true);
		// t-1 is owned on Play while the server still shows it as created. t-2 exists only as a
		// local record, with nothing on Play.
		own.invoke(billing, "gem_100", "1:t-1:99:990000:USD");
		PaymentManager.saveTransaction(true, new PaymentManager.TransactionRecord(3, "t-2", null, 0, 0L, null, 1));
		PlatformBridge.sakashoPaymentRecover(1, "{}");
		// The first call finishes t-1 and consumes it, and reports t-2 as still pending.
		assertEquals("{\"recovered\":1,\"pending\":1}", success(1));
		assertEquals("paid", transaction("t-1"));
		assertEquals("[]", owned(billing));
		PlatformBridge.sakashoPaymentGetPurchasingStatus(2, "{}");
		// After the status call nothing is pending: t-2 is canceled with action 1 on the server,
		// and no local record remains.
		assertEquals("{\"recovered\":1,\"pending\":0}", success(2));
		assertEquals("canceled 1", transaction("t-2"));
		assertTrue(PaymentManager.loadTransactions().isEmpty());
	}

	@Test
	public void withoutThePlayStoreBillingFailsAndFinishStillLetsGo() throws Exception {
		Intent bind = new Intent(BillingServiceStandIn.BIND_ACTION).setPackage("com.android.vending");
		// Without a resolvable billing service, binding fails; unbinding is made to throw. The
		// test passes only if `sakashoSystemFinish` returns without throwing.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeResolveInfosForIntent(bind, "com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true);
		PlatformBridge.sakashoPaymentGetProducts(1, "{\"currencyId\":2,\"productType\":0,\"page\":1,\"ipp\":10}");
		assertTrue(await(1).contains(",0,BILLING_SETUP_FAILED,"));
		PlatformBridge.sakashoSystemFinish();
	}

	@Test
	public void virtualCurrencyPurchaseAndBalances() throws Exception {
		// Two of product 3 at 30 each: 100 − 60 leaves 40 of currency 100, and 2 of currency 101
		// are granted. Group 2 then counts 2 bought and group 1 counts 0.
		PlatformBridge.sakashoPaymentPurchase(1, "{\"productId\":3,\"quantity\":2,\"currencyId\":100}");
		success(1);
		PlatformBridge.sakashoPaymentGetRemainingForCurrencyIds(2, "{\"ids\":[100,101]}");
		assertEquals("{\"balances\":[{\"player_id\":1001,\"virtual_currency_id\":100,\"amount\":40},"
				+ "{\"player_id\":1001,\"virtual_currency_id\":101,\"amount\":2}]}", success(2));
		PlatformBridge.sakashoPaymentGetGroupedProductBoughtCount(3, "{\"groupKeys\":[1,2]}");
		assertEquals("{\"products_bought_quantity\":{\"1\":0,\"2\":2}}", success(3));
	}

	@Test
	public void purchaseSavesPlayerDataAndWantsSomeToSave() throws Exception {
		// The string lacks its closing brace, so each call completes it: the first adds
		// playerData, and the second closes it without playerData.
		String buy = "{\"productId\":3,\"quantity\":1,\"currencyId\":100,\"names\":[\"progress\"],\"replace\":true";
		PlatformBridge.sakashoPaymentPurchaseAndSave(1, buy + ",\"playerData\":{\"progress\":{\"drinks\":1}}}");
		success(1);
		PlatformBridge.sakashoPlayerDataLoadPlayerData(2, "{\"names\":[\"progress\"],\"withToken\":false}");
		assertEquals("{\"player_data\":{\"progress\":{\"drinks\":1}}}", success(2));
		// from the native core's thread, as on a device: the purchase runs on the main thread
		Thread unity = new Thread(() -> PlatformBridge.sakashoPaymentPurchaseAndSave(3, buy + "}"));
		unity.start();
		unity.join();
		assertTrue(await(3).contains(",0,INVALID_JSON,"));
	}

	@Test
	public void lotBoxIsUpgradedToTheNextRound() throws Exception {
		// Round 1 and round 2 of lot box 5. The player's box starts at round 1, and upgrading
		// moves it to round 2's items.
		GameServer.put("lot_box_master", new JSONObject("{\"product_id\":5,\"round\":1,\"items\":[\"sword\"]}"));
		GameServer.put("lot_box_master", new JSONObject("{\"product_id\":5,\"round\":2,\"items\":[\"gold sword\"]}"));
		PlatformBridge.sakashoPaymentGetLotBoxMaster(1, "{\"id\":5,\"round\":2}");
		assertEquals("{\"product_id\":5,\"round\":2,\"items\":[\"gold sword\"]}", success(1));
		PlatformBridge.sakashoPaymentGetLotBoxForPlayer(2, "{\"id\":5}");
		assertTrue(success(2).contains("\"round\":1"));
		PlatformBridge.sakashoPaymentUpgradeLotBoxForPlayer(3, "{\"id\":5}");
		assertTrue(success(3).contains("\"round\":2,\"items\":[\"gold sword\"]"));
	}

	@Test
	public void ralnevanDebitPurchaseEndsUnpaid() throws Exception {
		// With this flag set, a currency 1 purchase ends PAYMENT_CANCELED, but unlike the Play
		// case the server transaction stays "created".
		System.setProperty("sakasho.ralnevan", "true");
		GameServer.put("products", new JSONObject("{\"id\":4,\"currency_id\":1,\"virtual_currency_id\":100,\"amount\":50}"));
		PlatformBridge.sakashoPaymentPurchase(1, "{\"productId\":4,\"quantity\":1,\"currencyId\":1}");
		assertTrue(await(1).contains(",0,PAYMENT_CANCELED,"));
		assertEquals("created", GameServer.rows("transactions").get(0).getString("status"));
	}

	@Test
	public void acceptedPushesAreSyncedWithTheServerUntilBlocked() throws Exception {
		PlatformBridge.sakashoPushNotificationAcceptPushNotifications(1, "{}");
		// the token that the push service gave for the sender id in the game's settings
		assertEquals("{\"device_token\":\"gcm-jp.zenberio.reversi-4711\",\"player_id\":1001,\"enabled\":true}", success(1));
		PlatformBridge.sakashoPushNotificationGetPushNotificationStatus(2, "{}");
		// Blocking leaves the server's token row disabled, and the status then reads 0.
		assertEquals("{\"is_accepted\":1}", success(2));
		PlatformBridge.sakashoPushNotificationBlockPushNotifications(3, "{}");
		success(3);
		assertEquals(false, GameServer.find("device_tokens", "player_id", "1001").getBoolean("enabled"));
		PlatformBridge.sakashoPushNotificationGetPushNotificationStatus(4, "{}");
		assertEquals("{\"is_accepted\":0}", success(4));
	}

	@Test
	public void pushesGoToRecipientsFriendsOrAllAndAtMostAThousandIds() throws Exception {
		// Player 1001 is friends with 1003, and only 1002 and 1003 have device tokens. The direct
		// send, the friends send and the all-users send therefore reach 1, 1 and 2 devices.
		GameServer.put("friends", new JSONObject().put("player_id", 1001).put("friend_id", 1003));
		for (int player = 1002; player <= 1003; player++) {
			GameServer.put("device_tokens", new JSONObject().put("device_token", "phone-" + player).put("player_id", player).put("enabled", true));
		}
		PlatformBridge.sakashoPushNotificationSendPushNotification(1, "{\"recipientIds\":[1002],\"message\":\"a\",\"extras\":\"{\\\"x\\\":1}\"}");
		assertEquals("{\"sent\":1}", success(1));
		PlatformBridge.sakashoPushNotificationSendPushNotificationToFriends(2, "{\"message\":\"b\"}");
		assertEquals("{\"sent\":1}", success(2));
		PlatformBridge.sakashoPushNotificationSendPushNotificationToAllUsers(3, "{\"message\":\"c\"}");
		assertEquals("{\"sent\":2}", success(3));
		// The extras string sent as "{\"x\":1}" is stored as a JSON object in the push data;
		// pushes without extras carry only the message.
		assertEquals("[phone-1002 {\"message\":\"a\",\"extras\":{\"x\":1}}, phone-1003 {\"message\":\"b\"}, phone-1002 {\"message\":\"c\"}, "
				+ "phone-1003 {\"message\":\"c\"}]", pushes());
		// 1001 recipient ids is one more than the limit, so the call fails with
		// TOO_MANY_RECIPIENTS.
		PlatformBridge.sakashoPushNotificationSendPushNotification(4, "{\"recipientIds\":" + Arrays.toString(new int[1001]) + ",\"message\":\"d\"}");
		assertTrue(await(4).contains(",0,TOO_MANY_RECIPIENTS,"));
	}

	private static String pushes() {
		List<String> pushes = new ArrayList<>();
		for (JSONObject push : GameServer.rows("pushes")) {
			pushes.add(push.optString("device_token") + " " + push.opt("data"));
		}
		return pushes.toString();
	}

	@Test
	public void receivedPushIsAToastInTheGameOrANotificationThatOpensTheGame() throws Exception {
		// the default listener (another test may have set its own)
		SakashoPushNotificationReceiver.setListener(null);
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(game.getPackageName())
				.putExtra("message", "Stamina is full").putExtra("message_title", "Reversi");
		// While the game runs, a push shows as a toast of its message.
		game.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Stamina is full", ShadowToast.getTextOfLatestToast());
		// Once paused, the push becomes a notification titled from message_title. Tapping it opens
		// ProxyActivity with the message and extras.
		PlatformBridge.sakashoSystemPause();
		game.sendBroadcast(push.putExtra("extras", "{\"screen\":\"stamina\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Reversi: Stamina is full", shown.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + shown.extras.getCharSequence(Notification.EXTRA_TEXT));
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals("com.obtarel.proxyactivity.ProxyActivity Stamina is full {\"screen\":\"stamina\"}",
				tap.getComponent().getClassName() + " " + tap.getStringExtra("message") + " " + tap.getStringExtra("extras"));
	}
}
