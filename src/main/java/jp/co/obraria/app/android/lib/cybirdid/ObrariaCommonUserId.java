package jp.co.obraria.app.android.lib.cybirdid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** The install's user id: a random UUID made on the first call and kept. */
public class ObrariaCommonUserId {
	public static String get(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("jp.co.obraria.app.android.lib.cybirdid", Context.MODE_PRIVATE);
		String uuid = prefs.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			prefs.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}
}
