/*
 * Application subclass that starts a SmartBeat session at process start, using an API key from
 * string resources.
 */
package jp.co.obraria.appli.android.qks;

import android.app.Application;

import com.smrtbeat.SmartBeat;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        SmartBeat.initAndStartSession(this, getString(R.string.SMART_BEAT_APIKEY));
    }
}
