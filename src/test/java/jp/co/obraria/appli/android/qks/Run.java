package jp.co.obraria.appli.android.qks;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests share: the app's start as the host makes it, the main looper, the logs. */
class Run {
	static AppActivity start() {
		return start(null);
	}

	static AppActivity start(Intent intent) {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	/** A start whose terms were agreed before. */
	static AppActivity agreed() {
		start();
		clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
		ShadowLog.clear();
		return start();
	}

	/** Waits up to ten seconds for the condition, running the main looper meanwhile. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void clickLatestDialog(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}
}
