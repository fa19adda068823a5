package jp.co.obraria.android.lib.gcm;

/** Told when the push agreement dialog closes, however it closes. */
public interface DismissHooker {
	void handleDismiss();
}
