/*
 * Builds and manages one on-screen text input box laid over an AppActivity's content. openEditText
 * posts to the UI thread the creation of a full-screen FrameLayout that holds a custom EditText,
 * and stores both views in fields. The setters likewise post their changes to the UI thread, so
 * they rely on that creation runnable having already run; until then m_editText is null.
 * getInputBox and getInputString read the field directly on the caller's thread. Touching the
 * outer layer hides the keyboard and cursor, touching the box shows the cursor again, and
 * removeEditText detaches both views.
 */
package jp.co.obraria.appli.android.qks;

import android.app.ActionBar;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView.BufferType;

import java.nio.charset.Charset;

public class InputBoxController {

	EditText m_editText;
	FrameLayout m_editTextLayout;

	/**
	 * When false, the text watcher deletes the text just inserted whenever the whole content
	 * contains a newline.
	 */
	boolean isWrapEnabled = true;
	/**
	 * Captured once the hint is set, and restored when the box loses focus while empty.
	 */
	ColorStateList defaultHintTextColor;

	public void openEditText(String hintText, final Rect rect, final int color, final int fontSize,
			final int alignment, final boolean isMultiLines, final int deviceW, final int deviceH, 
				final AppActivity appActivity){
		// All view work happens inside this runnable, so the method returns before the views
		// exist; an immediate getInputBox can still return null or the previous box.
		appActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				m_editTextLayout = new FrameLayout(appActivity);
				// A touch anywhere on the full-screen layer closes the soft keyboard and hides the
				// cursor; returning false leaves the event unconsumed.
				m_editTextLayout.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						InputMethodManager imm = (InputMethodManager)appActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(m_editText.getWindowToken(), 0 );
						m_editText.setCursorVisible(false);
						return false;
					}
				});
				// Height is rect.top minus rect.bottom, so rect expects top above bottom with y
				// growing upward: top 300 and bottom 200 give a height of 100.
				FrameLayout.LayoutParams lytp = new FrameLayout.LayoutParams(rect.right-rect.left, rect.top-rect.bottom);
				// With bottom gravity, rect.bottom becomes the gap above the parent's bottom edge;
				// the single-line case also adds a top margin, e.g. deviceH 1000 and bottom 200
				// give a top margin of 800.
				if (isMultiLines) {
					lytp.setMargins(rect.left, 0, 0, rect.bottom);
				} else {
					lytp.setMargins(rect.left, deviceH - rect.bottom, 0, rect.bottom);
				}
				lytp.gravity = Gravity.BOTTOM;

				m_editText = new qksEditText(appActivity, appActivity);
				m_editText.setLayoutParams(lytp);
				m_editText.setWidth(rect.right-rect.left);

				m_editText.setHeight(rect.top-rect.bottom);
				m_editText.setHint(hintText);
				defaultHintTextColor = m_editText.getHintTextColors();


				m_editText.setBackgroundColor(Color.TRANSPARENT);

				m_editText.setTextColor(color);
				// Font size grows with the screen diagonal in inches, from pixel counts over dpi:
				// fontSize 10, scaledDensity 2 and a 5-inch diagonal give 10*2*5/4 = 25 px.
				DisplayMetrics dm = appActivity.getResources().getDisplayMetrics();
				double lengthX = dm.heightPixels / dm.xdpi;
				double lengthY = dm.widthPixels / dm.ydpi;
				double lengthdiagonal = Math.pow(
						Math.pow(lengthX, 2) + Math.pow(lengthY, 2), 0.5);
				int adjustFontSize = (int)(fontSize * dm.scaledDensity * lengthdiagonal / 4.0);
				m_editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, adjustFontSize);
				// TOP stays for multi-line boxes, while single-line ones switch to CENTER; the
				// alignment is then ORed in, and any value other than 0, 1 or 2 leaves the gravity
				// as it is.
				m_editText.setGravity(Gravity.TOP);

				if (!isMultiLines) {
					m_editText.setMaxLines(1);
					m_editText.setSingleLine(true);
					m_editText.setGravity(Gravity.CENTER);
				}

				switch (alignment) {
				case 0:
					m_editText.setGravity(m_editText.getGravity() | Gravity.LEFT);
					break;
				case 1:
					m_editText.setGravity(m_editText.getGravity() | Gravity.CENTER);
					break;
				case 2:
					m_editText.setGravity(m_editText.getGravity() | Gravity.RIGHT);
					break;
				}

				// The hint is hidden while the empty box has focus and shown again when it loses
				// focus; a box holding text keeps its current hint colour.
				m_editText.setOnFocusChangeListener(new OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus == false) {
							if (m_editText.getText().toString().length() == 0) {
								m_editText.setHintTextColor(defaultHintTextColor);
							}
						} else {
							if (m_editText.getText().toString().length() == 0) {
								m_editText.setHintTextColor(Color.TRANSPARENT);
							}
						}

					}
				});


				
				m_editText.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						m_editText.setCursorVisible(true);
						return false;
					}
				});
				m_editText.addTextChangedListener(new TextWatcher(){

					@Override
					public void afterTextChanged(Editable s) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// The inserted text runs from selectionStart - count to selectionEnd:
						// typing a newline at offset 5 leaves the selection at 6 with count 1, so
						// [5,6) is deleted.
						if (isWrapEnabled == false) {
							if (s.toString().contains("\n")) { 
								int nSelStart = m_editText.getSelectionStart();
								int nSelEnd = m_editText.getSelectionEnd();
								((Editable) s).delete(nSelStart - count, nSelEnd);
							}
						}
					}

				});

				m_editTextLayout.addView(m_editText);

				// The layer covers deviceW by deviceH, so its touch listener catches taps anywhere
				// outside the box.
				FrameLayout.LayoutParams lytpFullScreen = new FrameLayout.LayoutParams(deviceW, deviceH);
				appActivity.addContentView(m_editTextLayout, lytpFullScreen);

			} });
	}

	/**
	 * The edit text and its full-screen layer leave the content view. Does nothing if openEditText
	 * has never run.
	 */
	public void removeEditText(final AppActivity appActivity){
		appActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (m_editTextLayout != null){
					m_editTextLayout.removeView(m_editText);
					((ViewGroup) m_editTextLayout.getParent()).removeView(m_editTextLayout);
				}
			}
		});
	}

	/**
	 * Returns null until the first openEditText runnable has run.
	 */
	public EditText getInputBox() {
		return m_editText;
	}

	public void setInputString(final String text, final AppActivity appActivity) {
		appActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				m_editText.setText(text , BufferType.EDITABLE);
			}
		});

	}

	public void setFontColor(final int intColor, final AppActivity appActivity) {

		appActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				m_editText.setTextColor(intColor);
			}
		});

	}

	public void setTextInputHidden(final boolean isHidden, final AppActivity appActivity){

		appActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (isHidden == true) {
					// INVISIBLE hides the box but keeps its space in the layout.
					m_editText.setVisibility(View.INVISIBLE);
				} else {
					m_editText.setVisibility(View.VISIBLE);
				}

			}
		});
	}

	public String getInputString() {
		// getBytes uses the platform default charset, which is UTF-8 on Android, so decoding as
		// UTF-8 returns the same text.
		byte [] btyes = m_editText.getText().toString().getBytes();
		return new String(btyes,Charset.forName("UTF-8"));
	}

	public void setTextInputIsEnable(final boolean isEnable, final AppActivity appActivity){
		appActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (isEnable == true) {
					m_editText.setFocusableInTouchMode(true);
					m_editText.setFocusable(true);
				} else {
					m_editText.setFocusable(false);
				}

			}
		});
	}

	/**
	 * Replaces context menu creation with hiding the activity's action bar.
	 */
	private class qksEditText extends EditText {
		AppActivity activity;

		public qksEditText(Context context, AppActivity appActivity) {
			super(context);
			activity = appActivity;
		}

		@Override
		protected void onCreateContextMenu(ContextMenu menu) {
			ActionBar ab = activity.getActionBar();
			ab.hide();
		}
	}

}
