/*
 * Hosts the Cocos2d-x game: it lays a three-second splash over the GL view, starts push handling,
 * and runs third-party SDK setup only once the agreement dialog has been accepted. Native game
 * code calls into this class to drive billing, web views, text input boxes, video playback and
 * analytics. UI work is posted to the UI thread through the static _appActivity set in onCreate,
 * which the static methods depend on, while native callbacks run on the GL thread. Web views and
 * input boxes live in static maps keyed by a tag from the native side, so later calls reach the
 * same controller. Billing results pass through onActivityResult to the IAB helper once
 * GooglePlay.initIab has run.
 */
package jp.co.obraria.appli.android.qks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.AdX.tag.AdXConnect;
import com.welnofen.sdk.android.Cosmic4;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.smrtbeat.SmartBeat;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.co.obraria.android.lib.gcm.AgreementDialog;
import jp.co.obraria.android.lib.gcm.DismissHooker;
import jp.co.obraria.android.lib.gcm.GCMUtilities;
import jp.co.obraria.app.android.lib.applauncher.AppLauncher;
import jp.co.obraria.app.android.lib.applauncher.AppLauncherConsts;
import jp.co.obraria.app.android.lib.commons.security.popgate.Codec;
import jp.co.obraria.app.android.lib.commons.tracker.TrackerWrapper;
import jp.co.obraria.app.android.lib.iab.v3.util.IabUtilities;
import jp.co.obraria.app.android.lib.remotestacktrace.ExceptionHandler;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;

/// ゲーム本体を起動するクラス
public class AppActivity extends Cocos2dxActivity implements DismissHooker{

	private static String TAG = "BSA";
	/**
	 * When set, the next onActivityResult clears it and reports VideoPlayerActivity.PLAYER_STATUS
	 * to native code through videoFinished.
	 */
	public static boolean IS_PLAYING_VIDEO = false;
	public static boolean IS_FINISH_PUSH_DIALOG = false;

	/**
	 * These static fields carry each call's arguments into the Runnable posted to the UI thread,
	 * which reads them when it runs.
	 */
	public static String mItemIDs = "";
	public static String mItemId = "";
	public static String mSaveItemIDs = "";
	public static String mPaymentToken = "";

	public static String mOrderId = "";
	public static String mSku = "";

	/**
	 * Assigned only in initSDKs, so sendFinishTutorial and the Cosmic billing report need the
	 * agreement to have been accepted first.
	 */
	public static Cosmic4 cm4;
	/**
	 * Set in onCreate; every static method and posted Runnable reaches the activity through this
	 * field.
	 */
	static AppActivity _appActivity = null;
	private SharedPreferences sPrefs;

    public ImageView mSplashImage;
    public LinearLayout mSplashLayout;
    public Animation mFadeOutAnimation;

	/**
	 * Implemented in the native game library; startGameMain is only invoked from runOnGLThread.
	 */
	public static native void startGameMain();
	public static native void videoFinished(String playerStatus);
	public static native void hideLoadingLayer();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// remove title bar
		getActionBar().hide();
		this.setTitle(" ");

		ExceptionHandler.register(this);

		_appActivity = this;

        mSplashLayout = new LinearLayout(this);
        mSplashLayout.setBackgroundColor(Color.BLACK);

        mSplashImage = new ImageView(this);
        mSplashImage.setImageResource(R.drawable.lib_social_splash);

        // The splash layout is added to the window's content root so it sits on top of the GL
        // surface until it is hidden.
        ViewGroup contentRoot = findViewById(android.R.id.content);

        mFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeout);

        mSplashLayout.addView(mSplashImage);
        contentRoot.addView(mSplashLayout);

        Handler handler = new Handler();
        // After 3000 ms the splash fades out and is set to GONE, revealing the game view
        // underneath.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
        		mSplashLayout.startAnimation(mFadeOutAnimation);
        		mSplashLayout.setVisibility(View.GONE);
            }
        }, 3000);

        AppLauncher.setUserAgent(this);
        AppLauncher.prepareSchemeData(this, AppLauncherConsts.LAUNCHER_TYPE.list, null);
        UtilityAndroid.launcher = new AppLauncher(this, AppLauncherConsts.LAUNCHER_TYPE.list, null);

		// To handle push notification events.
		GCMUtilities.runGCM(_appActivity);

		// If the agreement was accepted on an earlier launch, SDKs start at once; otherwise the
		// dialog is shown and CustomAgreementDialog.onAgree starts them.
		_appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CustomAgreementDialog dialog = new CustomAgreementDialog(_appActivity, 20140825,
						"http://agreement.example/QKS/001/",
						true);
				if (dialog.isAgreed()) {
					initSDKs();
				} else {
					dialog.show();
				}
			}
		});

		sendGoogleAnalytics("Application", "Launch", "Home", 1);

		Intent intent = getIntent();
		// A launch through an ACTION_VIEW intent, such as a URL scheme, sends a second launch
		// event on top of the Home one.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			sendGoogleAnalytics("Application", "Launch", "URLScheme", 1);
		}

		// The maps are static, so recreating the activity replaces them and drops any controllers
		// from the previous instance.
		_webViewHashMap = new HashMap<Long, WebViewController>();
		_intputBoxHashMap = new HashMap<Long, InputBoxController>();
	}

	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
	public void onStop(){
		super.onStop();
	}

	@Override
	public void onStart(){
		super.onStart();
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		UtilityAndroid.app = this;
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// The EGL config asks for 5/6/5 red, green and blue bits, no alpha, a 16-bit depth buffer
		// and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}

	/**
	 * @return AppActivity
	 */
	public static AppActivity getInstance() {
		return _appActivity;
	}

	/**
	 * Called from native code; GooglePlay.initIab ignores every call after the first successful
	 * one.
	 */
	public static void initIab(String itemIds) {
		mItemIDs = itemIds;
		_appActivity.runOnUiThread(new Runnable() {
			public void run() {
				GooglePlay.initIab(_appActivity, mItemIDs);
			}
		});
	}

	/**
	 * GooglePlay.buyPoint starts no purchase when the payment token is null or empty.
	 */
	public static void buyPoint(String itemId, String payment_token) {
		mItemId = itemId;mPaymentToken = payment_token;
		_appActivity.runOnUiThread(new Runnable() {
			public void run() {
				GooglePlay.buyPoint(_appActivity, mItemId, mPaymentToken);
			}
		});
	}

	/**
	 * If the push agreement must be shown, its dismissal calls handleDismiss, which starts GCM and
	 * the game; otherwise the game starts at once on the GL thread.
	 */
	public void showPushAgreementDialog() {
		_appActivity.runOnUiThread(new Runnable() {
			public void run() {
				AgreementDialog agreementDialog = new AgreementDialog(_appActivity, 2012121801, "file:///android_asset/android_assets/eula.html");
				if(agreementDialog.shouldShow()){
					agreementDialog.setDismissHooker(_appActivity);
					agreementDialog.showAgreement();
				}
				else {
					_appActivity.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							startGameMain();
						}
					});
				}
			}
		});

	}

	public void changePushStatus() {
		GCMUtilities.launchPerfActivity(_appActivity);
	}

	public void onDestroy() {
		// The billing helper is torn down before the superclass runs its own destruction.
		IabUtilities.getUtilitiesObj().destory();
		super.onDestroy();
	}

	static Map<Long, WebViewController> _webViewHashMap;

	@SuppressLint("SetJavaScriptEnabled")
	public void openWebview(final String url, final int w, final int h, final int x, final int y, final int deviceW, final int deviceH, final long tag, final boolean isAnimated) {

		WebViewController _webviewController = new WebViewController();
		if(this._webViewHashMap == null)
			this._webViewHashMap = new HashMap<Long, WebViewController>();

		this._webViewHashMap.put(tag, _webviewController);
		_webviewController.openWebview(url, w, h, x, y, deviceW, deviceH, isAnimated, this);
	}

	/**
	 * Unknown tags are ignored; the entry is removed from the map before the controller removes
	 * its view.
	 */
	public void removeWebView(final long tag, final boolean animated) {
		if (_webViewHashMap != null && _webViewHashMap.size() > 0 && _webViewHashMap.containsKey(tag)) {

			WebViewController wvc = _webViewHashMap.get(tag);
			if (wvc != null) {
				_webViewHashMap.remove(tag);
				wvc.removeWebView(animated, this);
			}
		}
	}

	static Map<Long, InputBoxController> _intputBoxHashMap;

	public void openEditText(final String url, final long tag, final int fontSize, final int w, final int h, final int x, final int y, final int intColor, final int alignment, final boolean isMultiLines, final int deviceW, final int deviceH){

	    InputBoxController _inputBoxController = new InputBoxController();

	    _intputBoxHashMap.put(tag, _inputBoxController);

	    // Example: x=10, y=20, w=100, h=30 gives left 10, right 110, bottom 20 and top 50.
	    Rect rectSize = new Rect();
	    rectSize.bottom = y;
	    rectSize.top = y+h;
	    rectSize.left = x;
	    rectSize.right = x + w;

	    _inputBoxController.openEditText(url, rectSize, intColor, fontSize, alignment, isMultiLines, deviceW, deviceH, this);
	}

	public void removeEditText(long tag) {
		InputBoxController ibc = _intputBoxHashMap.get(tag);
		if (ibc != null) {
			_intputBoxHashMap.remove(tag);
			ibc.removeEditText(this);
		}
	}

	/**
	 * An unknown tag yields an empty string rather than null.
	 */
	public String getEditText(long tag) {
		InputBoxController ibc = _intputBoxHashMap.get(tag);
		return (ibc == null) ? "" : ibc.getInputString();
	}

	public void setEditText(long tag, String text) {
		InputBoxController ibc = _intputBoxHashMap.get(tag);
		if (ibc != null)
			ibc.setInputString(text, this);
	}

	public void setFontColor(long tag, int intColor) {
		InputBoxController ibc = _intputBoxHashMap.get(tag);
		if (ibc != null)
			ibc.setFontColor(intColor, this);
	}

	/**
	 * Applies the hidden state to each registered input box, whatever its tag.
	 */
	public void hideAllEditText(boolean isHidden) {
		 for (Map.Entry<Long, InputBoxController> entry : _intputBoxHashMap.entrySet()) {
			 InputBoxController inputBoxController = entry.getValue();
			 inputBoxController.setTextInputHidden(isHidden, this);
		 }
	}

	public void setTextInputHidden(long tag, boolean isHidden) {
		InputBoxController ibc = _intputBoxHashMap.get(tag);
		if (ibc != null)
			ibc.setTextInputHidden(isHidden, this);
	}

	/**
	 * Sets the controller's flag directly, with no call back into the activity.
	 */
	public void setWrapEnabled(long tag, boolean isWrapAllowed) {
		InputBoxController ibc = _intputBoxHashMap.get(tag);
		if (ibc != null)
			ibc.isWrapEnabled = isWrapAllowed;
	}

	public void setTextInputIsEnable(long tag, boolean isEnable) {
		InputBoxController ibc = _intputBoxHashMap.get(tag);
		if (ibc != null)
			ibc.setTextInputIsEnable(isEnable, this);
	}

	/**
	 * Uses request code 0; the result, including video completion, comes back through
	 * onActivityResult.
	 */
	public void startVideoPlayerActivity(String videoPath) {
	    Intent intent = new Intent(getContext().getApplicationContext(), VideoPlayerActivity.class);
	    intent.putExtra("videofilepath", videoPath);
	    intent.setAction(Intent.ACTION_VIEW);
	    startActivityForResult(intent, 0);
	}

	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		return false;
	}

    /**
     * Once the user accepts the agreement, SDK setup runs on the UI thread.
     */
    class CustomAgreementDialog extends jp.co.obraria.android.agreement.AgreementDialog {

    	private Context mContext;

        public CustomAgreementDialog(Context context, int eulaVersion, String eulaUrl, boolean force) {
        	super(context, eulaVersion, eulaUrl, force);
        	mContext = context;
        }

        public CustomAgreementDialog(Context context, int eulaVersion, String eulaUrl, boolean force, String agreementTitle, String agree, String decline) {
        	super(context, eulaVersion, eulaUrl, force, agreementTitle, agree, decline);
        	mContext = context;
        }

        @Override
        public void onAgree() {
        	super.onAgree();
            AppActivity._appActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
					initSDKs();
                }
            });
        }

        @Override
        public void onDecline() {
        	super.onDecline();
        }

        @Override
        public void onCancel() {
        	super.onCancel();
        }
    }

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data) {
		// When either purchase extra is present, both are sent to the tracker with a timestamp
		// formatted as yyyyMMdd HH:mm:ss.
		if (data != null) {
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMdd HH:mm:ss");
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

			if (purchaseData != null || dataSignature != null) {
				TrackerWrapper.sendEvent("CYIabLibrary", "all data from Google Play", formatter.format(new Date()) + " purchaseData is " + purchaseData + " dataSignature is " + dataSignature, 1L);
			}
		}
		
		// Results reach the billing helper only after GooglePlay.initIab has run. A cancelled
		// result hides the native loading layer.
		if(GooglePlay._sInitIab) {
			if (resultCode == RESULT_CANCELED) {
				hideLoadingLayer();
			}

			// Exceptions from the helper are printed and swallowed, so the video check below still
			// runs.
			try{
				IabUtilities.getUtilitiesObj().handleInAppResult(requestCode, resultCode, data);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}

		if (IS_PLAYING_VIDEO) {
			IS_PLAYING_VIDEO = false;
			videoFinished(VideoPlayerActivity.PLAYER_STATUS);
		}
	}

	@Override
	public void handleDismiss() {
		_appActivity.runOnUiThread(new Runnable() {
			public void run() {
				GCMUtilities.runGCM(_appActivity);
			}
		});
		_appActivity.runOnGLThread(new Runnable() {
			public void run() {
				startGameMain();
			}
		});
	}

	/**
	 * Runs on the UI thread: tracker and campaign from the launch intent's URI, SmartBeat keyed by
	 * the encoded UUID, AdX launch event, then Cosmic setup and URL-scheme handling.
	 */
	public static void initSDKs(){

		_appActivity.runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = _appActivity.getIntent();
				final Uri uri = intent.getData();

				//TrackingWrapper
				TrackerWrapper.init(_appActivity.getApplicationContext());
				TrackerWrapper.setCampaign(uri);

				SmartBeat.enableLogCat();
				String uuid = UtilityAndroid.getUUID();
				// SmartBeat receives the encoded UUID as its user id rather than the raw value.
				String encUuid = Codec.encode(uuid);
				SmartBeat.enableAutoScreenCapture();
				SmartBeat.setUserId(encUuid);

				//AdX
				AdXConnect.getAdXConnectInstance(
						_appActivity.getApplicationContext(),
						!isFirstLaunch(_appActivity), 0);
				AdXConnect.getAdXConnectEventInstance(
						_appActivity.getApplicationContext(),
						"Launch", "", "");

				//Cosmic
				String siteID = _appActivity.getResources().getString(R.string.COSMIC_SITE_ID);
				String courseID = _appActivity.getResources().getString(R.string.COSMIC_COURSE_ID);
				cm4 = Cosmic4.getInstance();

				cm4.init(_appActivity, siteID, courseID, 0);
				cm4.setShowAlert(false);
				cm4.setUseUuid(true);
				cm4.setShowUuidAlert(false);

				// The scheme string is the scheme resource immediately followed by the host
				// resource.
				String scheme = _appActivity.getResources().getString(R.string.COSMIC_SCHEME) + _appActivity.getResources().getString(R.string.COSMIC_HOST);
				cm4.setUrlScheme(scheme);
				cm4.setAutoAppLaunch(true);
				cm4.setShowBrowser(true);
				cm4.receiveUrlScheme(_appActivity.getIntent());
			}
		});

	}

	/**
	 * Each call logs an AdX tutorial-clear event and a Cosmic purchase with empty item fields and
	 * price 0.
	 */
	public void sendFinishTutorial() {
		AdXConnect.getAdXConnectInstance(
				_appActivity.getApplicationContext(),
				!isFirstLaunch(_appActivity), 0);

		AdXConnect.getAdXConnectEventInstance(_appActivity.getApplicationContext(),
				"Tutorial_clear", "", "");

		String COSMIC_TUTORIAL_OVER_SITE_ID = _appActivity.getResources().getString(R.string.COSMIC_TUTORIAL_OVER_SITE_ID);
		cm4.trackPurchase(_appActivity, COSMIC_TUTORIAL_OVER_SITE_ID, "", "", 0);

	}

	public void sendGoogleAnalytics(String category, String action, String label, int value) {
		// The tracker is initialised on every call before the event is sent.
		TrackerWrapper.init(_appActivity.getApplicationContext());
		TrackerWrapper.sendEvent(category, action,label, value);
	}

	public void sendIntervalGoogleAnalytics(String category, int value, String timingName, String label) {
			// Sends a timing hit straight through the Google Analytics tracker for the configured
			// tracking id, and logs it too.
			Log.i("GA_SPEED_CHECK", category + ":" + String.valueOf(value) + "ms" + "(" + timingName + ")");
			Tracker t = GoogleAnalytics.getInstance(_appActivity).getTracker(getString(R.string.ga_trackingId));
			t.send(new HitBuilders.TimingBuilder().setCategory(category).setValue(value).setVariable(timingName).setLabel(label).build());
	}

	/**
	 * If the price lookup throws, the error is printed and neither AdX nor Cosmic is notified.
	 */
	public static void sendFinishBilling(String sku) {
		try {
			Map<String, String> itemMap = IabUtilities.getUtilitiesObj().getSkuPrice(sku);

			sendFinishBillingAdX(itemMap);
			sendFinishBillingCosmic(itemMap);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static void sendFinishBillingCosmic(Map<String, String> itemMap) {

		int itemPrice = 0;
		if(itemMap.containsKey("price")) {
			// The regex removes a leading run of non-digits (optionally after a dot) and every
			// comma, e.g. "¥1,200" becomes "1200" and "$0.99" becomes "0.99", which rounds half up
			// to 1; a missing price stays 0.
			String itemPriceStr = itemMap.get("price").replaceAll("^[.]?\\D+|[,]", "");
			itemPrice = (new BigDecimal(Double.parseDouble(itemPriceStr))).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
		}

		String sku = "";
		if(itemMap.containsKey("sku")) {
			sku = itemMap.get("sku");
		}
		// send to Cosmic after billing is succeeded
		String COSMIC_PURCHASE_SITE_ID = _appActivity.getResources().getString(R.string.COSMIC_PURCHASE_SITE_ID);

		cm4.trackPurchase(_appActivity, COSMIC_PURCHASE_SITE_ID, sku, sku, itemPrice);
	}

	private static void sendFinishBillingAdX(Map<String, String> itemMap) {

		// The price is passed as a string after the same stripping, e.g. "$0.99" becomes "0.99";
		// without a price key "0" is sent, and without a currency, an empty string.
		String itemPrice = "0";
		if(itemMap.containsKey("price")) {
			itemPrice = itemMap.get("price").replaceAll("^[.]?\\D+|[,]", "");
		}

		String currencyCode = "";
		if(itemMap.containsKey("currency_code")) {
			currencyCode = itemMap.get("currency_code");
		}

		AdXConnect.getAdXConnectInstance(_appActivity.getApplicationContext(),
				!isFirstLaunch(_appActivity), 0);

		AdXConnect.getAdXConnectEventInstance(_appActivity.getApplicationContext(),
				"Sale", itemPrice, currencyCode);
	}

	/**
	 * Returns true only while the "isFirstLaunch" flag in the "Adx_Param" preferences is unset;
	 * the first call stores false with a synchronous commit, so later calls return false.
	 */
	private static boolean isFirstLaunch(Context c) {
		SharedPreferences sPrefs = c.getSharedPreferences("Adx_Param", Context.MODE_PRIVATE);
		boolean isFirstLaunch = sPrefs.getBoolean("isFirstLaunch", true);

		if (isFirstLaunch) {
			SharedPreferences.Editor editor = sPrefs.edit();
			editor.putBoolean("isFirstLaunch", false);
			editor.commit();
		}
		return isFirstLaunch;
	}

	/**
	 * On the UI thread, clears the stored purchase for the order, then reports the SKU's price to
	 * AdX, Cosmic and Google Analytics, with the stripped price as the event label.
	 */
	public static void removePurchaseInfoFromDB (String orderId, String sku) {
		mOrderId = orderId;
		mSku = sku;
		_appActivity.runOnUiThread(new Runnable() {
			public void run() {
				GooglePlay.removePurchaseInfoFromDB(mOrderId);
				try {
					Map<String, String> itemMap = IabUtilities.getUtilitiesObj().getSkuPrice(mSku);
					sendFinishBillingAdX(itemMap);
					sendFinishBillingCosmic(itemMap);
					String label = itemMap.get("price").replaceAll("^[.]?\\D+|[,]", "") ;
					_appActivity.sendGoogleAnalytics(IabUtilities.GA_CATOGORY, "BuyItem", label, 1);
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
