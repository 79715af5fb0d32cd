package com.android.vending.billing;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play's in-app billing service, which is not to be had here. It answers as
 * Play does for a user who has paid nothing: billing is unavailable and nothing is owned. Only a
 * test's own call to setBillingAvailable makes it sell: a buy intent then carries the confirmed
 * purchase as Play's purchase screen would return it, and the item is owned until consumed.
 */
public final class InAppBillingService {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	private static boolean billingAvailable;
	private static final Map<String, String> owned = new LinkedHashMap<String, String>();

	private InAppBillingService() {}

	public static synchronized void setBillingAvailable(boolean available) {
		billingAvailable = available;
		if (!available)
			owned.clear();
	}

	public static synchronized int isBillingSupported(String packageName, String type) {
		return billingAvailable ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
	}

	/** The JSON of each purchase the user owns. */
	public static synchronized List<String> getPurchases(String packageName, String type) {
		return new ArrayList<String>(owned.values());
	}

	public static synchronized Bundle getBuyIntent(String packageName, String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		if (!billingAvailable) {
			answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
		} else if (owned.containsKey(sku)) {
			answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
		} else {
			String json = "{\"packageName\":\"" + packageName + "\",\"productId\":\"" + sku
					+ "\",\"purchaseToken\":\"token-" + sku + "-" + System.nanoTime()
					+ "\",\"developerPayload\":\"" + developerPayload + "\"}";
			// The item is owned as soon as the buy intent is asked for; Play owns it only once the
			// user completes the purchase screen.
			owned.put(sku, json);
			Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE");
			purchaseScreen.putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
			purchaseScreen.putExtra("INAPP_PURCHASE_DATA", json);
			// The signature is always empty here, where Play sends a signature of the purchase
			// data.
			purchaseScreen.putExtra("INAPP_DATA_SIGNATURE", "");
			answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
			answer.putParcelable("BUY_INTENT", purchaseScreen);
		}
		return answer;
	}

	public static synchronized int consumePurchase(String packageName, String purchaseToken) {
		for (Map.Entry<String, String> e : owned.entrySet()) {
			if (e.getValue().contains("\"purchaseToken\":\"" + purchaseToken + "\"")) {
				owned.remove(e.getKey());
				return BILLING_RESPONSE_RESULT_OK;
			}
		}
		return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
	}
}
