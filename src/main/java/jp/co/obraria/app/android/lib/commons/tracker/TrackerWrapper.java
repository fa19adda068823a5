package jp.co.obraria.app.android.lib.commons.tracker;

import android.content.Context;
import android.net.Uri;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.analytics.HitBuilders;

import jp.co.obraria.appli.android.qks.R;

/** The app's Google Analytics tracker, for the ga_trackingId string. */
public class TrackerWrapper {
	private static Tracker sTracker;

	public static void init(Context context) {
		sTracker = GoogleAnalytics.getInstance(context).getTracker(context.getString(R.string.ga_trackingId));
	}

	public static void sendEvent(String category, String action, String label, long value) {
		sTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());
	}

	/** Sends the launch URI's campaign parameters; nothing for a null URI. */
	public static void setCampaign(Uri uri) {
		if (uri != null)
			sTracker.send(new HitBuilders.EventBuilder().setCampaignParamsFromUrl(uri.toString()).build());
	}
}
