package com.pribeza.googlebillingjavaversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;
import com.pribeza.googlebillingjavaversion.listener.PurchaseCallBack;

import example.PaidBilling;
import example.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WecanIAPTest {
	/**
	 * One key pair serves the whole class: its public key goes to every startPurchase, so a store
	 * that signs with any other private key must fail verification.
	 */
	private static final KeyPair PLAY = PaidBilling.keys();
	/**
	 * Synchronized because callbacks can arrive off the test thread while buy polls the list's
	 * size.
	 */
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
	public void aProductStillOwnedIsConsumedBeforeTheNewPurchase() throws Exception {
		PaidBilling billing = paid(PLAY.getPrivate());
		// gem_100 is already owned before the purchase; owned is empty afterwards, so the earlier
		// purchase was consumed.
		billing.own("gem_100", "an earlier purchase");
		assertTrue(buy("order-1").isFinishing());
		assertEquals(List.of("onSuccess"), heard);
		assertTrue(billing.owned.isEmpty());
	}

	@Test
	public void unpaidOrWronglySignedPurchasesFail() throws Exception {
		// Before paid() registers a store the purchase is unpaid and fails. The second store signs
		// with a fresh key that does not match PLAY's public key.
		assertTrue(buy("order-1").isFinishing());
		paid(PaidBilling.keys().getPrivate());
		assertTrue(buy("order-2").isFinishing());
		assertEquals(List.of("onFail", "onFail"), heard);
	}

	@Test
	public void anEmptyExtraFailsAndFinishesWithoutBilling() throws Exception {
		// An empty extra is refused before billing starts: no service connection is ever bound,
		// yet onFail is still sent and the activity still finishes.
		assertTrue(buy("").isFinishing());
		assertEquals(List.of("onFail"), heard);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
	}

	/** Starts a purchase as the game does, answers the purchase screen, and waits for the callback and the finish. */
	private Activity buy(String extra) throws InterruptedException {
		// The count heard so far lets the wait loop tell when this purchase's callback arrives.
		int calls = heard.size();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		WecanIAP.startPurchase(game, Base64.getEncoder().encodeToString(PLAY.getPublic().getEncoded()), 7, "player01",
				"player02", "", "gem_100", extra, callback);
		// The billing activity is built from the intent that startPurchase started from the game
		// activity, as the system would launch it.
		Activity billing = Robolectric.buildActivity(IcanGoogleBillingActivity.class,
				shadowOf(game).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The purchase screen's intent is null when billing stops before asking for one, as with
		// an empty extra.
		Intent screen = shadowOf(game.getApplication()).getNextStartedActivity();
		if (screen != null) {
			Activity purchase = Robolectric.buildActivity(BillingServiceStandIn.PurchaseScreen.class, screen).setup().get();
			// The screen's result is routed by hand back to the billing activity, under the
			// request code of its last startIntentSenderForResult.
			shadowOf(billing).callOnActivityResult(shadowOf(billing).getLastIntentSenderRequest().requestCode,
					shadowOf(purchase).getResultCode(), shadowOf(purchase).getResultIntent());
		}
		// Up to 500 rounds of 10 ms, about five seconds, until a new callback is heard and the
		// billing activity is finishing. The main looper is drained each round so that work posted
		// to it can run.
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
}
