/*
 * Handles two push broadcast actions and ignores any other. A registration reply updates the
 * stored registration id that runGCM compares against. A received message becomes a notification
 * that opens the app when tapped.
 */
package jp.co.obraria.android.lib.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Takes Google's push broadcasts: keeps the registration id, and shows a pushed message as a
 * notification whose tap opens the app.
 */
public class GCMReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
			String registrationId = intent.getStringExtra("registration_id");
			// A new id replaces the stored one, and an unregistered reply with no id removes it. A
			// reply with neither, such as an error, leaves the store as it was.
			if (registrationId != null)
				GCMUtilities.prefs(context).edit().putString(GCMUtilities.KEY_REGISTRATION_ID, registrationId).commit();
			else if (intent.hasExtra("unregistered"))
				GCMUtilities.prefs(context).edit().remove(GCMUtilities.KEY_REGISTRATION_ID).commit();
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
			Notification.Builder builder;
			// From Android O a notification needs a channel. Creating the same channel id on each
			// message does not add a second channel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				manager.createNotificationChannel(new NotificationChannel("push", appName, NotificationManager.IMPORTANCE_DEFAULT));
				builder = new Notification.Builder(context, "push");
			} else {
				builder = new Notification.Builder(context);
			}
			// This is the package's launcher intent, so a tap opens the app at its start screen.
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			builder.setSmallIcon(android.R.drawable.stat_notify_chat)
					.setContentTitle(appName)
					.setContentText(intent.getStringExtra("message"))
					.setAutoCancel(true)
					.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
			// Because the id is always 1, each new message replaces the previous notification
			// rather than adding another.
			manager.notify(1, builder.build());
		}
	}
}
