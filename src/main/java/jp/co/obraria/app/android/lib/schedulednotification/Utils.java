/*
 * Static helpers for the notification library. Logging only writes when the app is debuggable,
 * which setContext detects; setContext must also run before getApplicationName. Version tracking
 * keeps the last seen version code in private preferences. wasLastNotificationShown compares a
 * stored display time with yesterday's occurrence of the alarm's time of day. md5 returns a
 * lowercase hex digest.
 */
package jp.co.obraria.app.android.lib.schedulednotification;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

public class Utils {

	private static boolean isDebuggable = false;

	private static String TAG = "CYSNL";

	private static Context mContext;

	public static void setContext(Context context) {
		mContext = context;
		// Until this runs, isDebuggable stays false and every d and e call is silent.
		isDebuggable = (0 != (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
	}

	public static int getCurrentAppVersionCode(Context c) {
		// -1 marks a failed package lookup.
		int currentVersionCode = -1;
		PackageInfo pinfo;
		try {
			pinfo = c.getPackageManager()
					.getPackageInfo(c.getPackageName(), 0);
			currentVersionCode = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return currentVersionCode;
	}

	public static boolean isAppUpgraded(Context c) {
		boolean isAppUpgraded = false;
		int currentVersionCode = getCurrentAppVersionCode(c);
		final String spKeyAppVersion = "appVersion";
		final String spFileName = "jp.co.obraria.app.android.lib.schedulednotification.Utils";
		int recordedVersionCode = c.getSharedPreferences(spFileName,
				Context.MODE_PRIVATE).getInt(spKeyAppVersion, -2);
		// The default -2 makes a first run count as an upgrade. A failed lookup (-1) also counts,
		// and stores -1, so it keeps reporting true. A lower version (downgrade) returns false and
		// leaves the stored value unchanged.
		if (currentVersionCode > recordedVersionCode || currentVersionCode == -1) {
			isAppUpgraded = true;
			c.getSharedPreferences(spFileName, Context.MODE_PRIVATE).edit()
					.putInt(spKeyAppVersion, currentVersionCode).commit();
		}
		return isAppUpgraded;
	}

	public static String getApplicationName() {
		 PackageManager pm = mContext.getPackageManager();
		 ApplicationInfo ai = null;
		 try {
		        ai = pm.getApplicationInfo(mContext.getPackageName(), 0);
		 } catch (PackageManager.NameNotFoundException e) {
		 }
		 // Falls back to a fixed label when the package info cannot be read.
		 return (String) (ai != null ? pm.getApplicationLabel(ai) : "お知らせ");
	}

	public static boolean wasLastNotificationShown(Context context, Alarm alarm) {

		long lastShown = context.getSharedPreferences(Const.SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).
				getLong(alarm.getKey(), 0L);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(alarm.getTriggerAtiMillis());
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		d("時間: hour = " + hour + ", minute = " + minute);

		// 前回発火時であるべき時間にセットする
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		// Example: alarm time 08:30, now 10:00 on day D, gives D 08:30 minus one day, which is D-1
		// 08:30; seconds and milliseconds are kept from now. The result is true only if the last
		// display is later than that moment.
		long lastAlarm = cal.getTimeInMillis() - Const.MILLIS_OF_ONE_DAY;

		d("前回表示された時間: lastShown = " + lastShown + ", 前回予定アラーム時間: lastAlarm = " + lastAlarm);
		return (lastShown > lastAlarm);
	}

	public static String md5(String s) {
		String messageDigest = "";
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII input hashes per that
			// encoding.
			digest.update(s.getBytes());
			byte messageDigestByte[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigestByte.length; i++) {
				// Masking with 0xFF stops sign extension, so each byte yields exactly two hex
				// digits.
				hexString.append(String.format("%02x", 0xFF
						& messageDigestByte[i]));
			}
			messageDigest = hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			// On failure the empty string is returned.
			e.printStackTrace();
		}
		return messageDigest;
	}

	public static String getMethodName() {
		StackTraceElement[] ste = Thread.currentThread().getStackTrace();
		// On Android the frames before this are the VM stack call, Thread.getStackTrace, this
		// method and d. Index 4 is therefore d's caller; calling this method from elsewhere names
		// the wrong frame.
		return "#" + ste[4].getMethodName() + "() ";
	}

	public static void d(String tag, String msg) {
		if (isDebuggable) {
			Log.d(tag, getMethodName() + msg);
		}
	}

	public static void d(String msg) {
		if (isDebuggable) {
			Log.d(TAG, getMethodName() + msg);
		}
	}

	public static void e(String tag, String msg) {
		if (isDebuggable) {
			// The new Exception makes the log include the stack trace of this call site.
			Log.e(tag, msg, new Exception());
		}
	}

	public static void e(String msg) {
		if (isDebuggable) {
			Log.e(TAG, msg);
		}
	}
}
