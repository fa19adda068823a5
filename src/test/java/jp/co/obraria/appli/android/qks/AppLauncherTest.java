/*
 * Checks the app list that UtilityAndroid.showAppListView opens as a dialog: its entries come in a
 * fixed order, and a tap starts the app through its URL scheme when the package is installed and
 * opens its market page when it is not. Only the quiz package is installed, so the two taps cover
 * both branches.
 */
package jp.co.obraria.appli.android.qks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The maker's app list. */
@RunWith(RobolectricTestRunner.class)
public class AppLauncherTest {
	@Test
	public void aTapOpensAnInstalledAppOrElseItsStorePage() {
		PackageInfo quiz = new PackageInfo();
		quiz.packageName = "jp.example.quiz";
		// The package is registered before the activity starts, so it is already known whenever
		// the list or a tap asks the package manager.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(quiz);
		AppActivity activity = Run.start();
		UtilityAndroid.showAppListView();
		Run.idle();

		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals("Sample Puzzle", list.getAdapter().getItem(0));
		assertEquals("Sample Quiz", list.getAdapter().getItem(1));
		// Item 1 is the installed quiz, so the started intent carries its own scheme.
		shadowOf(list).performItemClick(1);
		assertEquals("examplequiz://", shadowOf(activity).getNextStartedActivity().getDataString());

		UtilityAndroid.showAppListView();
		Run.idle();
		// A fresh list dialog is needed for the second tap; item 0, the puzzle, was never
		// installed, so its market page is opened.
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
		assertEquals("market://details?id=jp.example.puzzle", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
