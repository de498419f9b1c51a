/*
 * PaidBilling acts as a Play billing service that has been paid, for tests. `own` records a
 * purchase as JSON, keyed by its purchase token. `pay` answers a purchase request with that JSON
 * and a signature. `getPurchases` adds every owned purchase to the base class's answer, and
 * `consumePurchase` removes a purchase by its token. Signatures use the private key given to the
 * constructor, so code that holds the public half from `keys()` can verify them.
 */
package example;

import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.BillingServiceStandIn;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/** The billing stand-in set to paid, for the tests alone: the player pays, and owns the product until it is consumed. */
public class PaidBilling extends BillingServiceStandIn {
	/**
	 * Maps purchase token to purchase JSON in insertion order, so `getPurchases` lists purchases
	 * in the order they were made; its size also numbers new orders and tokens.
	 */
	public final Map<String, String> owned = new LinkedHashMap<>();
	private final PrivateKey key;

	public PaidBilling(PrivateKey key) {
		super(RuntimeEnvironment.getApplication());
		this.key = key;
	}

	public String own(String sku, String payload) {
		JsonObject data = new JsonObject();
		// For example, the first purchase of gem_100 gets orderId "GPA.0" and token
		// "token-gem_100-0".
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
		// Response code 0 marks the purchase as paid; the signature is made over exactly the JSON
		// string sent as the purchase data.
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
				.putExtra("INAPP_DATA_SIGNATURE", sign(data));
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle answer = super.getPurchases(apiVersion, packageName, type, continuationToken);
		for (String data : owned.values()) {
			// Each owned purchase goes into both lists together, so a data entry and its signature
			// share an index.
			answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(data);
			answer.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add(sign(data));
		}
		return answer;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		// Returns 0 if the token was owned and is now removed, and 8 otherwise, so consuming the
		// same token twice gives 8 the second time.
		return owned.remove(purchaseToken) != null ? 0 : 8;
	}

	private String sign(String data) {
		try {
			// SHA1withRSA over the UTF-8 bytes, Base64-encoded; any checked failure is rethrown
			// unchecked.
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(key);
			signature.update(data.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(signature.sign());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A key pair for the game: its public half goes to the code, its private half signs the purchases. */
	public static KeyPair keys() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			// A 1024-bit RSA pair.
			generator.initialize(1024);
			return generator.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
