/*
 * Shows a terms page in a web view inside an alert dialog and records, in its own preferences
 * file, the terms version the user agreed to. A caller checks isAgreed and calls show when it is
 * false. show builds the dialog and keeps it in mDialog, which each of the three handlers then
 * dismisses, so show must run before any handler. Subclasses override the handlers to store a
 * different answer.
 */
package jp.co.obraria.android.agreement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;

import jp.co.obraria.appli.android.qks.R;

/**
 * Terms dialog: shows the terms page with agree and decline buttons. The agreed version is kept
 * on this install.
 */
public class AgreementDialog {
	private static final String PREFS = "jp.co.obraria.android.agreement";
	private static final String KEY_AGREED_VERSION = "agreedVersion";

	protected final Context mContext;
	protected final int mEulaVersion;
	protected AlertDialog mDialog;
	private final String mEulaUrl;
	/**
	 * When true, the back key and taps outside the dialog cannot cancel it, so only the agree and
	 * decline buttons close it.
	 */
	private final boolean mForce;
	private final String mTitle;
	private final String mAgree;
	private final String mDecline;

	public AgreementDialog(Context context, int eulaVersion, String eulaUrl, boolean force) {
		this(context, eulaVersion, eulaUrl, force, context.getString(R.string.agreement_title),
				context.getString(R.string.agreement_agree), context.getString(R.string.agreement_decline));
	}

	public AgreementDialog(Context context, int eulaVersion, String eulaUrl, boolean force, String agreementTitle, String agree, String decline) {
		mContext = context;
		mEulaVersion = eulaVersion;
		mEulaUrl = eulaUrl;
		mForce = force;
		mTitle = agreementTitle;
		mAgree = agree;
		mDecline = decline;
	}

	/** True once this version or a later one was agreed on this install. */
	public boolean isAgreed() {
		// Nothing stored reads as 0. For example, stored 2 with mEulaVersion 3 gives false, so
		// raising the version asks the user again, while a version of 0 or less counts as agreed
		// even with nothing stored.
		return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_AGREED_VERSION, 0) >= mEulaVersion;
	}

	public void show() {
		WebView webView = new WebView(mContext);
		// The page starts loading before the dialog is built, and this web view becomes the
		// dialog's body.
		webView.loadUrl(mEulaUrl);
		mDialog = new AlertDialog.Builder(mContext)
				.setTitle(mTitle)
				.setView(webView)
				.setCancelable(!mForce)
				.setPositiveButton(mAgree, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onAgree();
					}
				})
				.setNegativeButton(mDecline, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onDecline();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// The listener's own onCancel(DialogInterface) shadows the name, so the
						// no-argument method has to be reached through AgreementDialog.this.
						AgreementDialog.this.onCancel();
					}
				})
				.show();
	}

	public void onAgree() {
		// commit writes synchronously, so an isAgreed call right after this already sees the new
		// version.
		mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_AGREED_VERSION, mEulaVersion).commit();
		mDialog.dismiss();
	}

	public void onDecline() {
		mDialog.dismiss();
	}

	public void onCancel() {
		mDialog.dismiss();
	}
}
