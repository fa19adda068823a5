/*
 * Shared constants for the scheduled notification code: a preferences file name, an alarm action
 * string, a request code, and the category and action labels for tracked notification events.
 */
package jp.co.obraria.app.android.lib.schedulednotification;

public class Const {
	public static final String SHARED_PREFERENCE_FILE_NAME = "jp.co.obraria.app.android.lib.schedulednotification";
	/**
	 * 86,400,000 milliseconds, which fits in an int.
	 */
	public static final int MILLIS_OF_ONE_DAY = 1000 * 60 * 60 * 24;
	public static final String ACTION_ALARM_NOTIFICATION = "alarm_notification";
	public static final int REQUEST_LAUNCH_ACTIVITY = 200;
	public static final String GA_LOCAL_NOTIFICATION_CATEGORY = "local notification";
	public static final String GA_LOCAL_NOTIFICATION_ACTION_DISPLAY = "表示";
	public static final String GA_LOCAL_NOTIFICATION_ACTION_TAP = "通知をタップ";
}
