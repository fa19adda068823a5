/*
 * Drives in-app billing from start to finish: UnpaidBillingService is bound under the vending
 * component name, the game side calls AppActivity.initIab and buyPoint, and the paid answer is fed
 * back through onActivityResult. The buy helper holds that sequence; the tests then read the
 * "Game" log and the tokens the service consumed. Sale reports go to the tracking server on port
 * 18089, which is stopped after each test so the next one can open the same port.
 * GooglePlay._sInitIab is static, so it is cleared before every start that must set billing up
 * again.
 */
package jp.co.obraria.appli.android.qks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.UnpaidBillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import jp.co.obraria.app.android.lib.iab.v3.util.IabUtilities;
import server.TrackingServerStandIn;

/** In-app billing through the unpaid billing stand-in, and the purchase reports. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * JUnit builds a new test instance per test, so products and consumed tokens do not carry over
	 * between tests.
	 */
	UnpaidBillingService play = new UnpaidBillingService(RuntimeEnvironment.getApplication());
	TrackingServerStandIn server;

	@Before
	public void bindPlay() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "InAppBillingService"), play);
		GooglePlay._sInitIab = false;
		server = new TrackingServerStandIn(18089);
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Starts the app, inits billing and buys the sku with Play's paid answer as the result. */
	private AppActivity buy(String sku, String orderId) throws Exception {
		AppActivity activity = Run.agreed();
		AppActivity.initIab(sku + ",other");
		Run.idle();
		AppActivity.buyPoint(sku, "tok");
		// buyPoint does not start the buy screen itself; it leaves an IntentSender request, and
		// sending that request yields the started intent whose developerPayload is the "tok" given
		// above.
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		request.send();
		Intent buyIntent = shadowOf(activity).getNextStartedActivity();
		assertEquals("tok", buyIntent.getStringExtra("developerPayload"));
		// The request's own code is reused so the activity accepts the result as its purchase;
		// play.pay builds the paid answer from the buy intent and the order id.
		activity.onActivityResult(request.requestCode, Activity.RESULT_OK, play.pay(buyIntent, orderId));
		return activity;
	}

	@Test
	public void aPaidBuyReachesTheGameAndACancelHidesTheLoadingLayer() throws Exception {
		play.setProduct("gem100", "$0.99", "USD");
		AppActivity activity = Run.start();
		AppActivity.initIab("gem100");
		Run.idle();
		// With an empty payload no buy screen is requested at all.
		AppActivity.buyPoint("gem100", "");
		assertNull(shadowOf(activity).getLastIntentSenderRequest());

		buy("gem100", "order-1");
		// The callback lists payload, signature, order id, purchase JSON, token, sku and a
		// trailing 0 in that order; the token is "token-" followed by the order id.
		assertTrue(Run.logs("Game").get(0), Run.logs("Game").get(0).matches(
				"onPurchaseFinished\\(tok, unsigned, order-1, \\{.*\"productId\":\"gem100\".*\\}, token-order-1, gem100, 0\\)"));
		assertEquals("[token-order-1]", play.consumed.toString());

		// A cancelled result with IabUtilities.REQUEST_CODE only makes the game hide its loading
		// layer.
		activity.onActivityResult(IabUtilities.REQUEST_CODE, Activity.RESULT_CANCELED, null);
		assertTrue(Run.logs("Game").contains("hideLoadingLayer()"));
	}

	@Test
	public void anUnfinishedPurchaseComesBackUntilTheGameFinishesIt() throws Exception {
		play.setProduct("gem100", "$0.99", "USD");
		buy("gem100", "order-2");
		// Clearing the flag and starting again acts as a relaunch: order-2 was never finished, so
		// it reaches the game a second time and the count becomes 2.
		GooglePlay._sInitIab = false;
		Run.start();
		AppActivity.initIab("gem100");
		Run.idle();
		assertEquals(2, Run.logs("Game").stream().filter(m -> m.contains("order-2")).count());

		// Once the game removes the purchase, the sale is reported, and a later relaunch delivers
		// nothing more, so the count stays 2.
		AppActivity.removePurchaseInfoFromDB("order-2", "gem100");
		Run.idle();
		assertTrue(Run.logs("AdXConnect").contains("event Sale data=0.99 currency=USD"));
		assertTrue(Run.logs("GoogleAnalytics").toString().contains("action=BuyItem, category=CYIabLibrary, label=0.99"));
		// The 0.99 product reaches the server as a request ending in price=1.
		Run.await(() -> server.requests.stream().anyMatch(r -> r.contains("site_id=1002") && r.endsWith("price=1")));

		GooglePlay._sInitIab = false;
		Run.start();
		AppActivity.initIab("gem100");
		Run.idle();
		assertEquals(2, Run.logs("Game").stream().filter(m -> m.contains("order-2")).count());
	}

	@Test
	public void finishedBillingReportsThePriceWithoutSignAndSeparators() throws Exception {
		// Worked example: "¥1,200" loses its sign and thousands separator and is reported as
		// data=1200 with currency JPY.
		play.setProduct("gem1200", "¥1,200", "JPY");
		buy("gem1200", "order-3");
		AppActivity.sendFinishBilling("gem1200");

		assertTrue(Run.logs("AdXConnect").contains("event Sale data=1200 currency=JPY"));
		Run.await(() -> server.requests.stream().anyMatch(r -> r.contains("item=gem1200") && r.endsWith("price=1200")));
	}
}
