/*
 * Exercises cm4 install and tutorial tracking against the tracking server on port 18089. Agreeing
 * to the first start's dialog sends one install log and then opens cm4.installUrl in a browser; a
 * failing server is retried a bounded number of times. Query parameters of a qkscm4 scheme intent
 * are kept and added to later logs. Requests reach the server asynchronously, so the tests poll
 * with Run.await instead of a single idle.
 */
package jp.co.obraria.appli.android.qks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import server.TrackingServerStandIn;

/** Cosmic4 tracking against the stand-in tracking server. */
@RunWith(RobolectricTestRunner.class)
public class Cosmic4Test {
	TrackingServerStandIn server;

	@After
	public void stop() {
		server.stop();
	}

	private ShadowApplication host() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	@Test
	public void agreeingSendsTheInstallLogAndOpensTheBrowserOnce() throws Exception {
		server = new TrackingServerStandIn(18089);
		Run.start(new Intent(Intent.ACTION_VIEW, Uri.parse("qkscm4://cosmic4?campaign9=winter")));
		Run.clickLatestDialog(AlertDialog.BUTTON_POSITIVE);

		Run.await(() -> server.requests.size() == 1);
		String log = server.requests.get(0);
		// The install log carries fixed site and course ids, the uuid, and the scheme parameter
		// campaign9=winter at its end.
		assertTrue(log, log.startsWith("/cm4/install?site_id=1000&course_id=2000&uuid=") && log.endsWith("&campaign9=winter"));
		Run.await(() -> host().peekNextStartedActivity() != null);
		Intent browser = host().getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(AppActivity.cm4.installUrl(), browser.getDataString());
		assertTrue(browser.getDataString().contains("scheme=qkscm4%3A%2F%2Fcosmic4"));

		// A second start must not repeat the install log: half a second later there is still just
		// one request.
		Run.start();
		Thread.sleep(500);
		assertEquals(1, server.requests.size());
	}

	@Test
	public void aFailingInstallLogIsSentUntilItsRetriesRunOut() throws Exception {
		server = new TrackingServerStandIn(18089);
		// Every request is answered with 500, so the log is retried until 20 attempts have been
		// made and then stops; no browser opens because no attempt succeeded.
		server.status = 500;
		Run.start();
		Run.clickLatestDialog(AlertDialog.BUTTON_POSITIVE);

		Run.await(() -> server.requests.size() == 20);
		Thread.sleep(500);
		assertEquals(20, server.requests.size());
		assertNull(host().getNextStartedActivity());
	}

	@Test
	public void theLatestSchemeUrlsParametersRideOnTheTutorialLog() throws Exception {
		server = new TrackingServerStandIn(18089);
		// After the terms are agreed, two scheme starts follow; only the latest one's parameters,
		// campaign8=summer, ride on the tutorial log.
		Run.agreed();
		Run.start(new Intent(Intent.ACTION_VIEW, Uri.parse("qkscm4://cosmic4?campaign7=spring")));
		AppActivity activity = Run.start(new Intent(Intent.ACTION_VIEW, Uri.parse("qkscm4://cosmic4?campaign8=summer")));
		// An intent with another scheme is handed to receiveUrlScheme directly, and its stray7
		// parameter must not appear.
		AppActivity.cm4.receiveUrlScheme(new Intent(Intent.ACTION_VIEW, Uri.parse("other://host?stray7=1")));
		activity.sendFinishTutorial();

		assertTrue(Run.logs("AdXConnect").contains("event Tutorial_clear data= currency="));
		Run.await(() -> server.requests.stream().anyMatch(r -> r.startsWith("/cm4/purchase?site_id=1001")));
		String log = server.requests.stream().filter(r -> r.startsWith("/cm4/purchase")).findFirst().get();
		// The tutorial log goes to the purchase path with site 1001 and price 0.
		assertTrue(log, log.contains("&price=0") && log.contains("uuid=") && log.contains("campaign8=summer"));
		assertFalse(log, log.contains("stray7") || log.contains("campaign7"));
	}
}
