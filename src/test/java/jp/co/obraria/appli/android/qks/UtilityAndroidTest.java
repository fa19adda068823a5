package jp.co.obraria.appli.android.qks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import jp.co.obraria.app.android.lib.commons.security.popgate.Codec;

/** The game-facing calls of UtilityAndroid, its dialogs and SubActivity. */
@RunWith(RobolectricTestRunner.class)
public class UtilityAndroidTest {
	@Test
	public void deviceAndAppFacts() {
		AppActivity activity = Run.start();
		// The uuid has the 36-character lowercase hex-and-hyphen form and stays the same across
		// calls.
		String uuid = UtilityAndroid.getUUID();
		assertTrue(uuid.matches("[0-9a-f-]{36}"));
		assertEquals(uuid, UtilityAndroid.getUUID());
		assertEquals(Build.DEVICE, UtilityAndroid.getDeviceName());
		assertEquals(35, UtilityAndroid.getOSVersion());
		// encode must give the same result as Codec.encode for the same input.
		assertEquals(Codec.encode("id__1"), UtilityAndroid.encode("id__1"));
		assertEquals("1.0", UtilityAndroid.getAppVersion());
		assertTrue(UtilityAndroid.appInstalledOrNot(activity.getPackageName()));
		assertFalse(UtilityAndroid.appInstalledOrNot("jp.example.absent"));
		assertTrue(UtilityAndroid.getFreeSize() > 0);
		assertEquals(activity.getCacheDir().getAbsolutePath(), UtilityAndroid.getCachePath());
	}

	@Test
	public void theDebugUserIndexReplacesTheUuid() {
		AppActivity activity = Run.start();
		// With only debugUserIndex stored, getUUID returns "0".
		activity.getSharedPreferences("Cocos2dxPrefsFile", 0).edit().putInt("debugUserIndex", 2).commit();
		assertEquals("0", UtilityAndroid.getUUID());
		// Once debugUserUUID is stored as well, that string replaces the real uuid.
		activity.getSharedPreferences("Cocos2dxPrefsFile", 0).edit().putString("debugUserUUID", "debug-2").commit();
		assertEquals("debug-2", UtilityAndroid.getUUID());
	}

	@Test
	public void clipboardBrowserMailLineUrlAndVibration() {
		AppActivity activity = Run.start();
		UtilityAndroid.copyToClipboard("invite-123");
		assertEquals("invite-123", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());

		// The URL is percent-decoded before it is opened.
		UtilityAndroid.openSystemBrowser("http%3A%2F%2Fweb.example%2Fhelp");
		assertEquals("http://web.example/help", shadowOf(activity).getNextStartedActivity().getDataString());

		// Mail fields come from the query: to, with %40 decoded, fills EXTRA_EMAIL, subject fills
		// EXTRA_SUBJECT, and the empty cc adds no extra.
		UtilityAndroid.sendMail("mail://send?to=support%40example.com&subject=Help&cc=");
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Help", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertFalse(mail.hasExtra(Intent.EXTRA_CC));

		UtilityAndroid.openLine("line://share?text=hello");
		assertEquals("LINE is not installed.", ShadowToast.getTextOfLatestToast());
		PackageInfo line = new PackageInfo();
		line.packageName = "jp.naver.line.android";
		shadowOf(activity.getPackageManager()).installPackage(line);
		UtilityAndroid.openLine("line://share?text=hello");
		assertEquals("line://msg/text/hello", shadowOf(activity).getNextStartedActivity().getDataString());

		UtilityAndroid.openURL("http://web.example/", "cannot open");
		assertEquals("http://web.example/", shadowOf(activity).getNextStartedActivity().getDataString());
		shadowOf(activity.getApplication()).checkActivities(true);
		UtilityAndroid.openURL("unknown://x", "cannot open");
		assertEquals("cannot open", ShadowToast.getTextOfLatestToast());

		// The vibrator records the 300 ms duration, and cancelVibrate stops it.
		UtilityAndroid.vibrate(300);
		assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		UtilityAndroid.cancelVibrate();
		assertFalse(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void paramsKeepValuesWithEqualsAndDropEmptyOnes() {
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("a", "1");
		expected.put("q", "x=y あ");
		// Worked example: a=1 is kept; b= and c, which have no value, are dropped;
		// q=x%3Dy+%E3%81%82 decodes to "x=y あ", keeping the = inside the value and turning + into
		// a space.
		assertEquals(expected, UtilityAndroid.getParams("app://h/p?a=1&b=&c&q=x%3Dy+%E3%81%82"));
	}

	@Test
	public void lengthCountsWideCharactersTwice() {
		// Worked examples: "a" counts 1 and "あ" counts 2, giving 3; the two half-width katakana
		// count 1 each, giving 2; the two halves of a surrogate pair count 2 each, giving 4.
		assertEquals(3, UtilityAndroid.getLength("aあ"));
		assertEquals(2, UtilityAndroid.getLength("ｱｲ"));
		assertEquals(4, UtilityAndroid.getLength("\uD83D\uDE00"));
	}

	@Test
	public void eachDialogButtonTellsTheGameItsIndex() {
		Run.start();
		UtilityAndroid.showDialog("Notice", "Maintenance", "OK");
		Run.clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
		UtilityAndroid.showRetryDialog("Error", "Network", "Retry");
		// The retry dialog cannot be cancelled, so only its button closes it.
		assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
		Run.clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
		UtilityAndroid.showRetryAndCancelDialog("Error", "Network", "Cancel", "Retry");
		Run.clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
		UtilityAndroid.showRetryAndCancelDialog("Error", "Network", "Cancel", "Retry");
		Run.clickLatestDialog(AlertDialog.BUTTON_NEGATIVE);

		// Single-button dialogs report 0; in the cancel-and-retry dialog the positive button
		// reports 1 and the negative button 0.
		assertEquals("[onDialogButton(0), onDialogButton(0), onDialogButton(1), onDialogButton(0)]", Run.logs("Game").toString());
	}

	@Test
	public void subActivityOpensTheMainActivity() {
		SubActivity sub = Robolectric.buildActivity(SubActivity.class).setup().get();
		Intent main = shadowOf(sub).getNextStartedActivity();
		assertEquals("main://jp.co.obraria.appli.android.qks", main.getDataString());
		assertEquals(AppActivity.class.getName(), sub.getPackageManager().resolveActivity(main, 0).activityInfo.name);

		// Starting AppActivity with that intent is counted as a URLScheme launch.
		Run.start(main);
		assertTrue(Run.logs("GoogleAnalytics").toString().contains("label=URLScheme"));
	}
}
