package com.welnofen.sdk.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebSettings;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import jp.co.obraria.appli.android.qks.R;

/**
 * Cosmic4 ad tracking: install and purchase logs go to the tracking server, whose base URL is
 * the cosmic_tracking_url resource.
 */
public class Cosmic4 {
    public enum TrackType { INSTALL, PURCHASE }

    private static final String PREFS = "com.welnofen.sdk.android";
    private static final Cosmic4 instance = new Cosmic4();

    private Context context;
    private String siteId;
    private String courseId;
    private boolean showAlert;
    private boolean useUuid;
    private boolean showUuidAlert;
    private String urlScheme;
    private boolean autoAppLaunch;
    private boolean showBrowser;
    private final Map<String, String> schemeParams = new LinkedHashMap<String, String>();

    public static Cosmic4 getInstance() {
        return instance;
    }

    /** Keeps the context and ids; the first start after install queues the INSTALL log once the setup calls after it are done. */
    public void init(Activity activity, String siteId, String courseId, int mode) {
        context = activity.getApplicationContext();
        this.siteId = siteId;
        this.courseId = courseId;
        if (!prefs().getBoolean("installed", false)) {
            prefs().edit().putBoolean("installed", true).commit();
            // Built once the caller has set the SDK up (uuid, URL scheme) in the same main-thread run.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    CM4TrackingServer.getInstance().addLog(new CM4TrackLog(trackUrl("install", siteId).build().toString(), TrackType.INSTALL));
                }
            });
        }
    }

    public void setShowAlert(boolean showAlert) {
        this.showAlert = showAlert;
    }

    public void setUseUuid(boolean useUuid) {
        this.useUuid = useUuid;
    }

    public void setShowUuidAlert(boolean showUuidAlert) {
        this.showUuidAlert = showUuidAlert;
    }

    public void setUrlScheme(String urlScheme) {
        this.urlScheme = urlScheme;
    }

    public void setAutoAppLaunch(boolean autoAppLaunch) {
        this.autoAppLaunch = autoAppLaunch;
    }

    public void setShowBrowser(boolean showBrowser) {
        this.showBrowser = showBrowser;
    }

    /** Keeps the query parameters of a VIEW intent that opens the URL scheme, in place of those kept before; the logs after it carry them. */
    public void receiveUrlScheme(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getDataString() != null
                && intent.getDataString().startsWith(urlScheme)) {
            Uri uri = intent.getData();
            schemeParams.clear();
            for (String name : uri.getQueryParameterNames())
                schemeParams.put(name, uri.getQueryParameter(name));
        }
    }

    public void trackPurchase(Activity activity, String siteId, String itemName, String itemId, int price) {
        Uri.Builder url = trackUrl("purchase", siteId).appendQueryParameter("item", itemName)
                .appendQueryParameter("item_id", itemId).appendQueryParameter("price", String.valueOf(price));
        CM4TrackingServer.getInstance().addLog(new CM4TrackLog(url.build().toString(), TrackType.PURCHASE));
    }

    /** The browser's page that leads back to the app through its URL scheme. */
    public String installUrl() {
        Uri.Builder url = trackUrl("click", siteId);
        if (autoAppLaunch)
            url.appendQueryParameter("scheme", urlScheme);
        return url.build().toString();
    }

    public String getUserAgent() {
        return WebSettings.getDefaultUserAgent(context);
    }

    public boolean isConnected() {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public void launchBrowser(final String url) {
        if (showBrowser) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            });
        }
    }

    private Uri.Builder trackUrl(String path, String siteId) {
        Uri.Builder url = Uri.parse(context.getString(R.string.cosmic_tracking_url)).buildUpon().appendPath(path)
                .appendQueryParameter("site_id", siteId).appendQueryParameter("course_id", courseId);
        if (useUuid)
            url.appendQueryParameter("uuid", uuid());
        for (Map.Entry<String, String> param : schemeParams.entrySet())
            url.appendQueryParameter(param.getKey(), param.getValue());
        return url;
    }

    /** The SDK's own UUID, made once and kept. */
    private String uuid() {
        String uuid = prefs().getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs().edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
