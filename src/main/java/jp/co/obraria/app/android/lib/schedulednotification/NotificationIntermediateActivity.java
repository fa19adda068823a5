package jp.co.obraria.app.android.lib.schedulednotification;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

import jp.co.obraria.app.android.lib.commons.tracker.TrackerWrapper;

public class NotificationIntermediateActivity extends Activity {

    public static String EXTRA_ALARM_DESC = "jp.co.obraria.app.android.lib.schedulednotification.NotificationIntermediateActivity.key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String alarmDesc = "";

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // A missing extras bundle leaves the empty string, but a bundle without this key gives
            // null.
            alarmDesc = b.getString(EXTRA_ALARM_DESC);
        }

        Utils.d("NotificationIntermediateActivity onCreated. alarmDesc = " + alarmDesc);

        // 通知タップを GA でトラッキング
        TrackerWrapper.init(getApplicationContext());
        TrackerWrapper.sendEvent(Const.GA_LOCAL_NOTIFICATION_CATEGORY, Const.GA_LOCAL_NOTIFICATION_ACTION_TAP, alarmDesc, 1L);

        // アプリをアクティブにしてから、自身は消える
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("app://");
        final String pkgName = getPackageName();
        urlBuilder.append(pkgName);
        urlBuilder.append("/");
        final String url = urlBuilder.toString();
        final Uri uri = Uri.parse(url);

        final Intent tempIntent = new Intent(Intent.ACTION_VIEW);
        tempIntent.addCategory(Intent.CATEGORY_DEFAULT);
        tempIntent.setData(uri);

        final PackageManager pm = getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that declare CATEGORY_DEFAULT, as an implicit
        // startActivity requires, so an empty list means starting would fail.
        final List<ResolveInfo> list = pm.queryIntentActivities(tempIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            tempIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Utils.d("find activity and ready to start");
            startActivity(tempIntent);
        } else {
            Utils.e("failed to find activity with default and view category. Did you forget to add category in AndroidManifest.xml?");
        }
        // Runs whether or not a target was found, so this activity never stays on screen.
        finish();
    }
}
