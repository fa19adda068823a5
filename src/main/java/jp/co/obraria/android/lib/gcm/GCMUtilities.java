package jp.co.obraria.android.lib.gcm;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import jp.co.obraria.appli.android.qks.R;

/** Push registration with Google's push service, as the push agreement and the settings allow. */
public class GCMUtilities {
	static final String KEY_ANSWERED_VERSION = "answeredVersion";
	static final String KEY_ALLOWED = "allowed";
	static final String KEY_ENABLED = "enabled";
	static final String KEY_REGISTRATION_ID = "registrationId";

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("jp.co.obraria.android.lib.gcm", Context.MODE_PRIVATE);
	}

	/**
	 * Registers when push is allowed and switched on and the device has no registration id yet;
	 * unregisters a registered device otherwise.
	 */
	public static void runGCM(Context context) {
		SharedPreferences prefs = prefs(context);
		boolean on = prefs.getBoolean(KEY_ALLOWED, false) && prefs.getBoolean(KEY_ENABLED, true);
		if (on == prefs.contains(KEY_REGISTRATION_ID))
			return;
		Intent intent = new Intent(on ? "com.google.android.c2dm.intent.REGISTER" : "com.google.android.c2dm.intent.UNREGISTER");
		intent.setPackage("com.google.android.gsf");
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		if (on)
			intent.putExtra("sender", context.getString(R.string.gcm_sender_id));
		context.startService(intent);
	}

	/** Opens the push settings screen. */
	public static void launchPerfActivity(Activity activity) {
		activity.startActivity(new Intent(activity, PushSettingsActivity.class));
	}
}
