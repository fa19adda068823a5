/*
 * Prints, without asserting, what a plain start of AppActivity shows: the view tree under the
 * content view, with views that are not visible marked, and, when a dialog is showing, its title
 * and both button labels.
 */
package jp.co.obraria.appli.android.qks;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The host's part: starts MyApplication and AppActivity and prints what the screen holds. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		// Idling the main looper lets work posted during startup run, so the tree and any dialog
		// are in place before printing.
		shadowOf(Looper.getMainLooper()).idle();
		print(activity.findViewById(android.R.id.content), "");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// No dialog, or one already dismissed, prints nothing.
		if (dialog != null && dialog.isShowing())
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()
					+ "] [" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
	}

	/**
	 * Walks the tree depth first, printing each child two spaces deeper than its parent; any view
	 * that is not VISIBLE, whether INVISIBLE or GONE, gets "(hidden)".
	 */
	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getSimpleName() + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
