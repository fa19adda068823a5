/*
 * Wraps the in-app billing helper for native code. initIab runs once: it registers a listener that
 * supplies the comma-separated consumable SKUs and passes purchase results to native
 * onPurchaseFinished, then starts the helper and sets _sInitIab, which
 * AppActivity.onActivityResult checks before forwarding results. Purchases and clearing stored
 * purchase info go to the same helper singleton.
 */
package jp.co.obraria.appli.android.qks;

import android.app.Activity;

import java.util.ArrayList;

import jp.co.obraria.app.android.lib.iab.v3.util.IabUtilities;
import jp.co.obraria.app.android.lib.iab.v3.util.Purchase;

public class GooglePlay {

	public static boolean _sInitIab = false;

	public static String[] _sGooglePlayItemIDs;

	public static void initIab(Activity activity, String googlePlayItemIDs) {
		if (!_sInitIab) {

			// No trimming is done, e.g. "a, b" gives "a" and " b".
			_sGooglePlayItemIDs = googlePlayItemIDs.split(",");

			IabUtilities.getUtilitiesObj()
					.setResultReturnedListener(
							new IabUtilities.OnResultReturnedListener() {

								@Override
								public void OnItemsReturned(Purchase purchase,
										String resultMessage) {
									// Purchase fields reach native code only when the message
									// differs from IabUtilities.PURCHASE_FINISHED.
									if (!resultMessage
											.equals(IabUtilities.PURCHASE_FINISHED)) {
										onPurchaseFinished(
												purchase.getDeveloperPayload(),
												purchase.getSignature(),
												purchase.getOrderId(),
												purchase.getOriginalJson(),
												purchase.getToken(),
												purchase.getSku(),
												purchase.getPurchaseState());
									}
								}

								@Override
								public void OnNonConsumableItemsReturned(
										Purchase p, String s) {
								}

								@Override
								public void OnSubscriptionReturned(
										ArrayList<String> subIds,
										ArrayList<String> purchaseTokens,
										ArrayList<String> developerPayloads,
										ArrayList<String> purchaseStates) {
								}

								@Override
								public String[] getAllConsumableSkus() {
									// Returns a copy, so the helper cannot change the stored SKU
									// array.
									return _sGooglePlayItemIDs.clone();
								}

								@Override
								public String[] getAllNonConsumableSkus() {
									return null;
								}

								@Override
								public String[] getAllSubscriptionSkus() {
									return null;
								}
							});
			IabUtilities.getUtilitiesObj().initiation(activity);
			// Set only after initiation returns, so an exception there leaves the flag false.
			_sInitIab = true;
		}
	}
	public static void buyPoint(Activity activity, String productId, String payment_token) {
		if (payment_token != null && !payment_token.equals("")) {
			IabUtilities.getUtilitiesObj().buyItem(activity, productId, payment_token);

		}
	}

	private static native void onPurchaseFinished(String developerPayload, String signature, String orderId, String originalJson, String token, String sku, int purchaseState);

	public static void removePurchaseInfoFromDB (String orderId) {
		IabUtilities.getUtilitiesObj().updateSharedPref(orderId);
	}
}
