/*
 * Wraps Play's billing v3 service as one shared object. initiation binds the service and, once it
 * is connected, replays every stored purchase. buyItem opens the buy screen, and the caller passes
 * the activity result to handleInAppResult, which stores, consumes and reports the purchase. The
 * game then calls updateSharedPref with the order id, so a purchase that was reported but never
 * finished is reported again on the next bind. buyItem, handleInAppResult and getSkuPrice use
 * mService and need the connection, and destory unbinds it.
 */
package jp.co.obraria.app.android.lib.iab.v3.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * In-app billing through Play's billing v3 service. A paid purchase is kept under its order id
 * until the game has finished it (updateSharedPref).
 */
public class IabUtilities {
	public static final String PURCHASE_FINISHED = "PURCHASE_FINISHED";
	public static final String PURCHASE_SUCCEEDED = "PURCHASE_SUCCEEDED";
	public static final String GA_CATOGORY = "CYIabLibrary";
	/**
	 * Request code for the buy screen; handleInAppResult returns early on a result with any other
	 * code.
	 */
	public static final int REQUEST_CODE = 10001;
	private static final String TAG = "IabUtilities";
	private static final IabUtilities sUtilities = new IabUtilities();

	/**
	 * Of these callbacks, the code here calls only OnItemsReturned.
	 */
	public interface OnResultReturnedListener {
		void OnItemsReturned(Purchase purchase, String resultMessage);

		void OnNonConsumableItemsReturned(Purchase purchase, String resultMessage);

		void OnSubscriptionReturned(ArrayList<String> subIds, ArrayList<String> purchaseTokens,
				ArrayList<String> developerPayloads, ArrayList<String> purchaseStates);

		String[] getAllConsumableSkus();

		String[] getAllNonConsumableSkus();

		String[] getAllSubscriptionSkus();
	}

	private OnResultReturnedListener mListener;
	private IInAppBillingService mService;
	private Context mContext;
	/**
	 * Kept so that destory can unbind it; null after destory marks the object as unbound.
	 */
	private ServiceConnection mConnection;

	public static IabUtilities getUtilitiesObj() {
		return sUtilities;
	}

	public void setResultReturnedListener(OnResultReturnedListener listener) {
		mListener = listener;
	}

	/** Binds Play's billing service; once bound, each stored purchase goes to the listener again. */
	public void initiation(Activity activity) {
		mContext = activity.getApplicationContext();
		mConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				// Each value is a JSON record written by handleInAppResult, holding the data and
				// the signature. A record that fails to parse is logged and skipped, so the
				// remaining records still replay.
				for (Object stored : purchases().getAll().values()) {
					try {
						JSONObject json = new JSONObject((String) stored);
						mListener.OnItemsReturned(new Purchase(json.getString("data"), json.getString("signature")), PURCHASE_SUCCEEDED);
					} catch (JSONException e) {
						Log.e(TAG, "stored purchase", e);
					}
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		// setPackage makes the intent explicit, which bindService requires on newer Android
		// versions.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	/** Starts Play's buy screen for the sku, carrying the payload. */
	public void buyItem(Activity activity, String sku, String payload) {
		try {
			// Asks for API version 3 and type inapp. The returned bundle holds RESPONSE_CODE,
			// where 0 means success, and the pending intent under BUY_INTENT.
			Bundle buy = mService.getBuyIntent(3, mContext.getPackageName(), sku, "inapp", payload);
			PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
			if (buy.getInt("RESPONSE_CODE") != 0 || buyIntent == null) {
				Log.w(TAG, "no buy intent for " + sku + ": " + buy.getInt("RESPONSE_CODE"));
				return;
			}
			// The result comes back to the activity's onActivityResult with REQUEST_CODE, and is
			// then passed to handleInAppResult.
			activity.startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			// Any failure here, including a call made before the service is bound, is logged and
			// not thrown.
			Log.e(TAG, "buyItem", e);
		}
	}

	/** A paid result is stored under its order id, consumed and given to the listener. */
	public void handleInAppResult(int requestCode, int resultCode, Intent data) throws JSONException, RemoteException {
		// Returns with nothing stored for another request code, a cancelled buy, no data, or a
		// nonzero RESPONSE_CODE. A missing RESPONSE_CODE counts as 0.
		if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null
				|| data.getIntExtra("RESPONSE_CODE", 0) != 0)
			return;
		Purchase purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
		// The record is stored before consuming, so it is still replayed on the next bind if the
		// consume call or the listener throws. A second result with the same order id overwrites
		// the first.
		purchases().edit().putString(purchase.getOrderId(), new JSONObject().put("data", purchase.getOriginalJson())
				.put("signature", purchase.getSignature()).toString()).commit();
		// Consuming lets the same sku be bought again. A RemoteException here reaches the caller
		// after the record is already saved.
		mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
		mListener.OnItemsReturned(purchase, PURCHASE_SUCCEEDED);
	}

	/** The game has finished the purchase: its stored record goes. */
	public void updateSharedPref(String orderId) {
		// Removing an order id that is not stored changes nothing.
		purchases().edit().remove(orderId).commit();
	}

	/** The sku's details: sku, price (as Play shows it) and currency_code. */
	public Map<String, String> getSkuPrice(String sku) throws RemoteException, JSONException {
		Bundle query = new Bundle();
		ArrayList<String> skus = new ArrayList<String>();
		skus.add(sku);
		query.putStringArrayList("ITEM_ID_LIST", skus);
		Map<String, String> item = new HashMap<String, String>();
		ArrayList<String> details = mService.getSkuDetails(3, mContext.getPackageName(), "inapp", query).getStringArrayList("DETAILS_LIST");
		// A null or empty details list, as for an unknown sku, leaves the returned map empty.
		if (details != null && !details.isEmpty()) {
			JSONObject json = new JSONObject(details.get(0));
			item.put("sku", json.getString("productId"));
			item.put("price", json.getString("price"));
			item.put("currency_code", json.getString("price_currency_code"));
		}
		return item;
	}

	public void destory() {
		// After the first call mConnection is null, so a second call does nothing.
		if (mConnection != null) {
			mContext.unbindService(mConnection);
			mConnection = null;
			mService = null;
		}
	}

	private SharedPreferences purchases() {
		return mContext.getSharedPreferences("jp.co.obraria.app.android.lib.iab.v3.purchases", Context.MODE_PRIVATE);
	}
}
