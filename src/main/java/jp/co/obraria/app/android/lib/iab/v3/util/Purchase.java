/*
 * Holds one billing purchase: the raw JSON string, its signature, and a parsed copy that the
 * getters read. The raw string is kept because IabUtilities stores it with the signature and
 * rebuilds the purchase from both.
 */
package jp.co.obraria.app.android.lib.iab.v3.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as Play reports it: INAPP_PURCHASE_DATA's JSON and its INAPP_DATA_SIGNATURE. */
public class Purchase {
	private final String mOriginalJson;
	private final String mSignature;
	private final JSONObject mJson;

	public Purchase(String purchaseData, String signature) throws JSONException {
		mOriginalJson = purchaseData;
		mSignature = signature;
		// Parsing here means a malformed string fails at construction with JSONException. After
		// that each getter uses an opt read, so a missing field gives an empty string or 0 instead
		// of throwing.
		mJson = new JSONObject(purchaseData);
	}

	public String getOrderId() {
		return mJson.optString("orderId");
	}

	public String getSku() {
		return mJson.optString("productId");
	}

	public String getToken() {
		return mJson.optString("purchaseToken");
	}

	public String getDeveloperPayload() {
		return mJson.optString("developerPayload");
	}

	public int getPurchaseState() {
		return mJson.optInt("purchaseState");
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}
}
