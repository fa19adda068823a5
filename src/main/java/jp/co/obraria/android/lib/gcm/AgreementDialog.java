/*
 * Reuses the terms dialog as a push agreement that cannot be cancelled. Either answer is written
 * to the push preferences rather than the terms file, and an optional DismissHooker is told when
 * the dialog closes.
 */
package jp.co.obraria.android.lib.gcm;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Push agreement: the EULA in the terms dialog. Agreeing allows push; either answer is kept for
 * this version.
 */
public class AgreementDialog extends jp.co.obraria.android.agreement.AgreementDialog {
	private DismissHooker mHooker;

	public AgreementDialog(Context context, int version, String eulaUrl) {
		super(context, version, eulaUrl, true);
	}

	public boolean shouldShow() {
		// Compares the answered version, not the agreed one, so a decline also stops the dialog
		// for this version; nothing stored reads as 0.
		return GCMUtilities.prefs(mContext).getInt(GCMUtilities.KEY_ANSWERED_VERSION, 0) < mEulaVersion;
	}

	public void setDismissHooker(DismissHooker hooker) {
		mHooker = hooker;
	}

	public void showAgreement() {
		show();
		// Set after show because show is what creates mDialog.
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mHooker != null)
					mHooker.handleDismiss();
			}
		});
	}

	@Override
	public void onAgree() {
		answer(true);
	}

	@Override
	public void onDecline() {
		answer(false);
	}

	private void answer(boolean allowed) {
		// Writes the version and the allowed flag in one commit; runGCM reads that flag to decide
		// whether to register or unregister.
		GCMUtilities.prefs(mContext).edit().putInt(GCMUtilities.KEY_ANSWERED_VERSION, mEulaVersion)
				.putBoolean(GCMUtilities.KEY_ALLOWED, allowed).commit();
		mDialog.dismiss();
	}
}
