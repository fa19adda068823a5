/* Stand-in for a Google Analytics tracker (not served): logs each hit it is given. */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void send(Map<String, String> hit) {
		Log.i("GoogleAnalytics", trackingId + " " + new TreeMap<String, String>(hit));
	}
}
