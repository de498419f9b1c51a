/*
 * Stand-in for the Google Play billing service that the Play Store app (com.android.vending)
 * serves on a device, on this machine only. It answers as for a player who does not pay: billing
 * supported, a price for each product asked, nothing owned, and a purchase screen whose result
 * comes back cancelled. A purchase screen is the Play Store's; here PurchaseScreen stands for it.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;

import java.util.ArrayList;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
	public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

	static final int OK = 0;
	static final int USER_CANCELED = 1;
	static final int BILLING_UNAVAILABLE = 3;
	static final int ITEM_NOT_OWNED = 8;

	/** The service that the purchase screen answers for: the last one made. */
	private static BillingServiceStandIn current;

	private final Context context;

	public BillingServiceStandIn(Context context) {
		this.context = context;
		current = this;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? OK : BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			JsonObject detail = new JsonObject();
			detail.addProperty("productId", sku);
			detail.addProperty("type", type);
			detail.addProperty("price", "$0.99");
			detail.addProperty("price_amount_micros", 990000);
			detail.addProperty("price_currency_code", "USD");
			detail.addProperty("title", sku);
			detail.addProperty("description", sku);
			details.add(detail.toString());
		}
		Bundle answer = answer(OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent screen = new Intent(context, PurchaseScreen.class).putExtra("packageName", packageName).putExtra("sku", sku)
				.putExtra("type", type).putExtra("developerPayload", developerPayload);
		Bundle answer = answer(OK);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle answer = answer(OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return answer;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return ITEM_NOT_OWNED;
	}

	/**
	 * The purchase screen's result data for a paid purchase, or null when the player does not pay
	 * (always here).
	 */
	protected Intent pay(String packageName, String sku, String type, String developerPayload) {
		return null;
	}

	static Bundle answer(int responseCode) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", responseCode);
		return answer;
	}

	/** The Play Store's purchase screen: it gives its result back at once. */
	public static class PurchaseScreen extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Intent asked = getIntent();
			Intent paid = current.pay(asked.getStringExtra("packageName"), asked.getStringExtra("sku"),
					asked.getStringExtra("type"), asked.getStringExtra("developerPayload"));
			if (paid == null) {
				setResult(RESULT_CANCELED, new Intent().putExtras(answer(USER_CANCELED)));
			} else {
				setResult(RESULT_OK, paid);
			}
			finish();
		}
	}
}
