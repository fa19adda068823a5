/*
 * Checks what a single start sets up: UtilityAndroid.app points at the new activity, the action
 * bar is hidden, the splash layout is visible under a showing terms dialog, and the first
 * "SmartBeat" and "GoogleAnalytics" log entries are a session start and a "Home" screen. The
 * splash is gone once the main looper's clock has moved 3000 ms.
 */
package jp.co.obraria.appli.android.qks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startShowsSplashAndTermsThenFadesTheSplash() {
		AppActivity activity = Run.start();

		// The static UtilityAndroid.app must be the activity just started, since the static
		// helpers act on it.
		assertSame(activity, UtilityAndroid.app);
		assertFalse(activity.getActionBar().isShowing());
		assertEquals(View.VISIBLE, activity.mSplashLayout.getVisibility());
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowLog.getLogsForTag("SmartBeat").get(0).msg.startsWith("initAndStartSession"));
		assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").get(0).msg.contains("Home"));

		// idleFor advances the looper's clock and runs the delayed work, which after 3000 ms has
		// hidden the splash.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(View.GONE, activity.mSplashLayout.getVisibility());
	}
}
