/*
 * Drives the text boxes that AppActivity.openEditText creates, each kept in the static
 * _intputBoxHashMap under its long tag and afterwards addressed by that tag alone. One test takes
 * a box through hint, text, colour, visibility, wrapping, enabling and removal, and ends with
 * calls on a removed tag and a never-opened one, which must return without throwing.
 */
package jp.co.obraria.appli.android.qks;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Text input boxes by tag. */
@RunWith(RobolectricTestRunner.class)
public class InputBoxTest {
	@Test
	public void boxesAreDrivenByTag() {
		AppActivity activity = Run.start();
		activity.openEditText("Your name", 5L, 10, 300, 60, 10, 100, Color.BLACK, 1, false, 640, 960);
		activity.openEditText("Message", 6L, 10, 300, 200, 10, 300, Color.BLACK, 0, true, 640, 960);
		Run.idle();
		EditText name = AppActivity._intputBoxHashMap.get(5L).getInputBox();
		EditText message = AppActivity._intputBoxHashMap.get(6L).getInputBox();
		assertEquals("Your name", name.getHint().toString());
		assertTrue(name.isShown());

		activity.setEditText(5L, "はると");
		assertEquals("はると", activity.getEditText(5L));
		activity.setFontColor(5L, Color.RED);
		assertEquals(Color.RED, name.getCurrentTextColor());

		// hideAllEditText hides both boxes, then setTextInputHidden reveals only tag 5, leaving
		// tag 6 invisible.
		activity.hideAllEditText(true);
		assertEquals(View.INVISIBLE, message.getVisibility());
		activity.setTextInputHidden(5L, false);
		assertEquals(View.VISIBLE, name.getVisibility());
		assertEquals(View.INVISIBLE, message.getVisibility());

		// With wrapping on, a newline typed at the end is kept; after setWrapEnabled(6, false) a
		// second newline is not, so the text stays "line\n".
		activity.setEditText(6L, "line");
		message.setSelection(4);
		message.getText().insert(4, "\n");
		assertEquals("line\n", activity.getEditText(6L));
		activity.setWrapEnabled(6L, false);
		message.getText().insert(5, "\n");
		assertEquals("line\n", activity.getEditText(6L));

		// Disabling shows up as the box losing focusability, and enabling gives it back.
		activity.setTextInputIsEnable(5L, false);
		assertFalse(name.isFocusable());
		activity.setTextInputIsEnable(5L, true);
		assertTrue(name.isFocusable());

		// After removal the box has no parent and getEditText returns the empty string for that
		// tag; the last two calls use the removed tag 5 and the unknown tag 99.
		activity.removeEditText(5L);
		assertNull(name.getParent());
		assertEquals("", activity.getEditText(5L));
		activity.setEditText(5L, "gone");
		activity.setTextInputHidden(99L, true);
	}
}
