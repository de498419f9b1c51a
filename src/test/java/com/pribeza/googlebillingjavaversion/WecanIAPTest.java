package com.pribeza.googlebillingjavaversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;
import com.google.gson.JsonObject;
import com.pribeza.googlebillingjavaversion.listener.PurchaseCallBack;

import example.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WecanIAPTest {
	private static final KeyPair PLAY = keys();
	private final List<String> heard = Collections.synchronizedList(new ArrayList<>());
	private final PurchaseCallBack callback = new PurchaseCallBack() {
		@Override
		public void onSuccess() {
			heard.add("onSuccess");
		}

		@Override
		public void onFail() {
			heard.add("onFail");
		}
	};

	@Before
	public void standIns() throws Exception {
		StandIns.start();
	}

	@After
	public void stop() {
		StandIns.stop();
	}

	@Test
	public void paidPurchaseIsConsumedAndVerifiedByTheServer() throws Exception {
		PaidBilling billing = paid(PLAY.getPrivate());
		assertTrue(buy("order-1").isFinishing());
		assertEquals(List.of("onSuccess"), heard);
		assertTrue(billing.owned.isEmpty());
	}

	@Test
	public void aProductStillOwnedIsConsumedBeforeTheNewPurchase() throws Exception {
		PaidBilling billing = paid(PLAY.getPrivate());
		billing.own("gem_100", "an earlier purchase");
		buy("order-1");
		assertEquals(List.of("onSuccess"), heard);
		assertTrue(billing.owned.isEmpty());
	}

	@Test
	public void unpaidOrWronglySignedPurchasesFail() throws Exception {
		assertTrue(buy("order-1").isFinishing());
		paid(keys().getPrivate());
		assertTrue(buy("order-2").isFinishing());
		assertEquals(List.of("onFail", "onFail"), heard);
	}

	@Test
	public void anEmptyExtraFailsAndFinishesWithoutBilling() throws Exception {
		assertTrue(buy("").isFinishing());
		assertEquals(List.of("onFail"), heard);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
	}

	/** Starts a purchase as the game does, answers the purchase screen, and waits for the callback and the finish. */
	private Activity buy(String extra) throws InterruptedException {
		int calls = heard.size();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		WecanIAP.startPurchase(game, Base64.getEncoder().encodeToString(PLAY.getPublic().getEncoded()), 7, "player01",
				"player02", "", "gem_100", extra, callback);
		Activity billing = Robolectric.buildActivity(IcanGoogleBillingActivity.class,
				shadowOf(game).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Intent screen = shadowOf(game.getApplication()).getNextStartedActivity();
		if (screen != null) {
			Activity purchase = Robolectric.buildActivity(BillingServiceStandIn.PurchaseScreen.class, screen).setup().get();
			shadowOf(billing).callOnActivityResult(shadowOf(billing).getLastIntentSenderRequest().requestCode,
					shadowOf(purchase).getResultCode(), shadowOf(purchase).getResultIntent());
		}
		for (int i = 0; i < 500 && (heard.size() == calls || !billing.isFinishing()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return billing;
	}

	private static PaidBilling paid(PrivateKey key) {
		PaidBilling billing = new PaidBilling(key);
		StandIns.playStore(billing);
		return billing;
	}

	private static KeyPair keys() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			return generator.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The billing stand-in set to paid, for the tests alone: the player pays, and owns the product until it is consumed. */
	static class PaidBilling extends BillingServiceStandIn {
		final Map<String, String> owned = new LinkedHashMap<>();
		private final PrivateKey key;

		PaidBilling(PrivateKey key) {
			super(RuntimeEnvironment.getApplication());
			this.key = key;
		}

		String own(String sku, String payload) {
			JsonObject data = new JsonObject();
			data.addProperty("orderId", "GPA." + owned.size());
			data.addProperty("productId", sku);
			data.addProperty("purchaseToken", "token-" + sku + "-" + owned.size());
			data.addProperty("developerPayload", payload);
			owned.put(data.get("purchaseToken").getAsString(), data.toString());
			return data.toString();
		}

		@Override
		protected Intent pay(String packageName, String sku, String type, String developerPayload) {
			String data = own(sku, developerPayload);
			return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
					.putExtra("INAPP_DATA_SIGNATURE", sign(data));
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			Bundle answer = super.getPurchases(apiVersion, packageName, type, continuationToken);
			for (String data : owned.values()) {
				answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(data);
				answer.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add(sign(data));
			}
			return answer;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			return owned.remove(purchaseToken) != null ? 0 : 8;
		}

		private String sign(String data) {
			try {
				Signature signature = Signature.getInstance("SHA1withRSA");
				signature.initSign(key);
				signature.update(data.getBytes(StandardCharsets.UTF_8));
				return Base64.getEncoder().encodeToString(signature.sign());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
