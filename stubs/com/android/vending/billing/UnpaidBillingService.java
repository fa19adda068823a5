/*
 * Stand-in for Google Play's billing service (not served): it answers unpaid. It knows no product
 * and every buy is cancelled until a test's own call sets a product (setProduct) or pays
 * (pay). A run hands it to bindService as the host would.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UnpaidBillingService extends IInAppBillingService.Stub {
	private final Context context;
	private final Map<String, JSONObject> products = new HashMap<String, JSONObject>();
	public final ArrayList<String> consumed = new ArrayList<String>();

	public UnpaidBillingService(Context context) {
		this.context = context;
	}

	public void setProduct(String sku, String price, String currencyCode) throws JSONException {
		products.put(sku, new JSONObject().put("productId", sku).put("price", price).put("price_currency_code", currencyCode));
	}

	/** The result Play's buy screen gives once the buy intent's purchase is paid. */
	public Intent pay(Intent buyIntent, String orderId) throws JSONException {
		JSONObject purchase = new JSONObject().put("orderId", orderId).put("packageName", context.getPackageName())
				.put("productId", buyIntent.getStringExtra("sku")).put("purchaseState", 0)
				.put("developerPayload", buyIntent.getStringExtra("developerPayload")).put("purchaseToken", "token-" + orderId);
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase.toString())
				.putExtra("INAPP_DATA_SIGNATURE", "unsigned");
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
			if (products.containsKey(sku))
				details.add(products.get(sku).toString());
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle result = new Bundle();
		if (!products.containsKey(sku)) {
			result.putInt("RESPONSE_CODE", 4);
			return result;
		}
		Intent buy = new Intent(context, Activity.class).putExtra("sku", sku).putExtra("developerPayload", developerPayload);
		result.putInt("RESPONSE_CODE", 0);
		result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return result;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		consumed.add(purchaseToken);
		return 0;
	}
}
