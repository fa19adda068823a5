/*
 * Checks three behaviours of the scheduled-notification Utils, with SharedPreferences holding the
 * state between calls. isAppUpgraded reports a fresh install once and not again;
 * wasLastNotificationShown compares a stored time under the alarm's name with the alarm; and the
 * log helpers write under "CYSNL" only once setContext has seen a debuggable app.
 */
package jp.co.obraria.appli.android.qks;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.obraria.app.android.lib.schedulednotification.Alarm;
import jp.co.obraria.app.android.lib.schedulednotification.Const;
import jp.co.obraria.app.android.lib.schedulednotification.Utils;

/** The scheduled-notification library's Utils. */
@RunWith(RobolectricTestRunner.class)
public class NotificationUtilsTest {
	Application app = RuntimeEnvironment.getApplication();

	@Test
	public void anUpgradeIsSeenOnceAndADowngradeNever() {
		// The first call on empty prefs reports an upgrade and records the version, so the second
		// call returns false.
		assertTrue(Utils.isAppUpgraded(app));
		assertFalse(Utils.isAppUpgraded(app));
		// A stored appVersion of 5 under the Utils prefs file is treated by this test as a
		// downgrade, which never counts as an upgrade.
		app.getSharedPreferences("jp.co.obraria.app.android.lib.schedulednotification.Utils", Context.MODE_PRIVATE).edit().putInt("appVersion", 5).commit();
		assertFalse(Utils.isAppUpgraded(app));
	}

	@Test
	public void theLastNotificationCountsAsShownOnlyAfterYesterdaysAlarm() {
		long now = System.currentTimeMillis();
		// The alarm is one minute old. No stored entry gives false, an entry two days back gives
		// false, and an entry two minutes back gives true.
		Alarm alarm = new Alarm("morning", now - 60_000);
		assertFalse(Utils.wasLastNotificationShown(app, alarm));
		app.getSharedPreferences(Const.SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).edit().putLong("morning", now - 2L * Const.MILLIS_OF_ONE_DAY).commit();
		assertFalse(Utils.wasLastNotificationShown(app, alarm));
		app.getSharedPreferences(Const.SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).edit().putLong("morning", now - 120_000).commit();
		assertTrue(Utils.wasLastNotificationShown(app, alarm));
	}

	@Test
	public void md5NameAndDebugOnlyLogging() {
		// The expected value is the 32-character lowercase hex digest of "abc".
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.md5("abc"));
		Utils.setContext(app);
		assertEquals("QKS", Utils.getApplicationName());
		// The app is not debuggable by default, so d writes nothing.
		Utils.d("quiet");
		assertTrue(Run.logs("CYSNL").isEmpty());

		// The flag is read through setContext, so it is called again after the flag is set before
		// e logs "loud".
		app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		Utils.setContext(app);
		Utils.e("loud");
		assertEquals("[loud]", Run.logs("CYSNL").toString());
	}
}
