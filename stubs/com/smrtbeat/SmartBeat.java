/* Stand-in for the SmartBeat crash-report SDK (not served): logs what it is given. */
package com.smrtbeat;

import android.app.Application;
import android.util.Log;

public class SmartBeat {
	static final String TAG = "SmartBeat";

	public static void initAndStartSession(Application application, String apiKey) {
		Log.i(TAG, "initAndStartSession " + apiKey);
	}

	public static void enableLogCat() {
		Log.i(TAG, "enableLogCat");
	}

	public static void enableAutoScreenCapture() {
		Log.i(TAG, "enableAutoScreenCapture");
	}

	public static void setUserId(String userId) {
		Log.i(TAG, "setUserId " + userId);
	}
}
