/*
 * Covers the push-agreement dialog and the c2dm registration around it. Agreeing, after the EULA
 * from assets is shown in a WebView, starts a REGISTER service and the game main; declining starts
 * only the game; a second call after an answer shows no dialog but still starts the game. The last
 * test feeds REGISTRATION and RECEIVE broadcasts to raise a notification, then switches push off
 * in PushSettingsActivity, which starts an UNREGISTER service.
 */
package jp.co.obraria.appli.android.qks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.co.obraria.android.lib.gcm.PushSettingsActivity;

/** Push agreement, game start and push notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	Application app = RuntimeEnvironment.getApplication();

	@Test
	public void agreeingRegistersForPushAndStartsTheGame() {
		AppActivity activity = Run.agreed();
		activity.showPushAgreementDialog();
		Run.idle();
		// The dialog's own view is the EULA WebView, and no service starts until a button is
		// pressed.
		WebView eula = (WebView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
		assertEquals("file:///android_asset/android_assets/eula.html", shadowOf(eula).getLastLoadedUrl());
		assertNull(shadowOf(app).getNextStartedService());
		Run.clickLatestDialog(AlertDialog.BUTTON_POSITIVE);

		Intent register = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("000000000000", register.getStringExtra("sender"));
		assertEquals(1, Run.logs("Game").stream().filter("startGameMain()"::equals).count());

		// Resetting clears the latest dialog, so a null afterwards proves no new dialog was built;
		// startGameMain is logged again, raising the count to 2.
		ShadowDialog.reset();
		activity.showPushAgreementDialog();
		Run.idle();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(2, Run.logs("Game").stream().filter("startGameMain()"::equals).count());
	}

	@Test
	public void decliningStartsTheGameWithoutRegistering() {
		AppActivity activity = Run.agreed();
		activity.showPushAgreementDialog();
		Run.idle();
		Run.clickLatestDialog(AlertDialog.BUTTON_NEGATIVE);

		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(Run.logs("Game").contains("startGameMain()"));
	}

	@Test
	public void aPushIsShownAndTheSettingsSwitchUnregisters() {
		AppActivity activity = Run.agreed();
		activity.showPushAgreementDialog();
		Run.idle();
		Run.clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
		// Services started by agreeing are cleared, so the only one left at the end is the
		// UNREGISTER service.
		shadowOf(app).clearStartedServices();
		// Both broadcasts carry the app's package name as their category; the message extra
		// becomes the notification text.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory(app.getPackageName()).putExtra("registration_id", "reg-1"));
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).putExtra("message", "New stage!"));
		Run.idle();

		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("New stage!", shown.extras.getString(Notification.EXTRA_TEXT));
		// Tapping the notification leads back to AppActivity.
		assertEquals(AppActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		// changePushStatus only starts the settings intent; the screen is built from that intent
		// here.
		activity.changePushStatus();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		// The switch is the first child of the content view and is checked while push is
		// registered.
		PushSettingsActivity screen = Robolectric.buildActivity(PushSettingsActivity.class, settings).setup().get();
		Switch pushSwitch = (Switch) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(pushSwitch.isChecked());
		// Clicking the checked switch turns push off, which shows up as an UNREGISTER service
		// start.
		pushSwitch.performClick();

		assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(app).getNextStartedService().getAction());
	}
}
