/*
 * Robolectric tests of app start-up through the Run helper. They check that the terms dialog gates
 * the SDKs, that analytics hits reach the tracker, that a notification tap reports its label and
 * opens the app, and that a crash is saved and then handed on. Run.logs returns the messages
 * recorded under an SDK name, and the assertions match on that text.
 */
package jp.co.obraria.appli.android.qks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jp.co.obraria.app.android.lib.commons.security.popgate.Codec;
import jp.co.obraria.app.android.lib.schedulednotification.NotificationIntermediateActivity;

/** Terms agreement and SDK start-up, analytics, notification tap, crash recording. */
@RunWith(RobolectricTestRunner.class)
public class AgreementTest {
	@Test
	public void agreeingStartsTheSdksAndALaterStartSkipsTheDialog() {
		// Cleared first so the later assertNotNull shows that the agreed start set it.
		AppActivity.cm4 = null;
		Run.start(new Intent(Intent.ACTION_VIEW, Uri.parse("qkscm4://cosmic4?utm_source=mail")));
		// Before the user answers, no user id has been set.
		assertFalse(Run.logs("SmartBeat").toString().contains("setUserId"));
		// The positive button is agree.
		Run.clickLatestDialog(AlertDialog.BUTTON_POSITIVE);

		assertTrue(Run.logs("GoogleAnalytics").toString().contains("label=URLScheme"));
		assertTrue(Run.logs("GoogleAnalytics").toString().contains("campaign=qkscm4://cosmic4?utm_source=mail"));
		// The user id sent is the app UUID encoded with Codec's URL-safe Base64.
		assertTrue(Run.logs("SmartBeat").contains("setUserId " + Codec.encode(UtilityAndroid.getUUID())));
		assertTrue(Run.logs("AdXConnect").contains("event Launch data= currency="));
		assertNotNull(AppActivity.cm4);

		// Reset so that any dialog seen after the second start can only come from that start.
		ShadowDialog.reset();
		Run.start();
		assertNull(ShadowDialog.getLatestDialog());
		// Two Launch events, one from each start, show that the second start ran the SDKs without
		// asking again.
		assertEquals(2, Run.logs("AdXConnect").stream().filter(m -> m.startsWith("event Launch")).count());
	}

	@Test
	public void decliningStartsNoSdkAndTheDialogComesAgain() {
		Run.start();
		// The negative button is decline.
		Run.clickLatestDialog(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(Run.logs("AdXConnect").isEmpty());

		ShadowDialog.reset();
		Run.start();
		// The dialog shows again because declining stored no agreed version.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void analyticsEventsAndTimingsReachTheTracker() {
		AppActivity activity = Run.start();
		activity.sendGoogleAnalytics("Battle", "Win", "stage3", 7);
		activity.sendIntervalGoogleAnalytics("Load", 120, "title", "first");

		String hits = Run.logs("GoogleAnalytics").toString();
		// The hit is keyed by the tracking id and lists its fields in key order.
		assertTrue(hits, hits.contains("UA-00000000-1 {action=Win, category=Battle, label=stage3, type=event, value=7}"));
		// The timing hit maps 120 to value, the first name argument to variable and the second to
		// label.
		assertTrue(hits, hits.contains("{category=Load, label=first, type=timing, value=120, variable=title}"));
	}

	@Test
	public void notificationTapSendsItsEventAndOpensTheApp() {
		Intent tap = new Intent().putExtra(NotificationIntermediateActivity.EXTRA_ALARM_DESC, "morning");
		// setup drives the activity through create, start and resume, so onCreate handles the tap.
		NotificationIntermediateActivity activity = Robolectric.buildActivity(NotificationIntermediateActivity.class, tap).setup().get();

		assertTrue(Run.logs("GoogleAnalytics").toString().contains("label=morning"));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals("app://jp.co.obraria.appli.android.qks/", opened.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anUncaughtExceptionIsSavedThenHandedOn() throws Exception {
		List<Throwable> handedOn = new ArrayList<Throwable>();
		// Installed before start, so the app's handler picks it up as the previous handler and
		// passes exceptions to it.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
		AppActivity activity = Run.start();

		RuntimeException crash = new RuntimeException("boom");
		// Called directly on the default handler that start installed, so no crashing thread is
		// needed.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

		assertEquals(List.of(crash), handedOn);
		// Exactly one file shows the crash was saved once.
		File[] saved = activity.getFilesDir().listFiles((dir, name) -> name.endsWith(".stacktrace"));
		assertEquals(1, saved.length);
		assertTrue(new String(Files.readAllBytes(saved[0].toPath())).contains("java.lang.RuntimeException: boom"));
	}
}
