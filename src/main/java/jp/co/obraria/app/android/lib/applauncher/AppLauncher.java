package jp.co.obraria.app.android.lib.applauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import jp.co.obraria.app.android.lib.commons.misc.PackageUtil;
import jp.co.obraria.appli.android.qks.R;

/**
 * The maker's app list (assets/applauncher/apps.tsv: name, package, URL scheme and store URL, one
 * app a line). A tap opens an installed app through its scheme, else its store page.
 */
public class AppLauncher {
	static String sUserAgent;
	static final List<String[]> sApps = new ArrayList<String[]>();
	static final List<Boolean> sInstalled = new ArrayList<Boolean>();

	private final Activity mActivity;

	public static void setUserAgent(Context context) {
		sUserAgent = WebSettings.getDefaultUserAgent(context);
	}

	/** Reads the app list and notes which apps are installed. The option is unused by the list type. */
	public static void prepareSchemeData(Context context, AppLauncherConsts.LAUNCHER_TYPE type, Object option) {
		sApps.clear();
		sInstalled.clear();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("applauncher/apps.tsv"), "UTF-8"))) {
			for (String line; (line = reader.readLine()) != null;) {
				String[] app = line.split("\t");
				sApps.add(app);
				sInstalled.add(PackageUtil.isInstalled(context, app[1]));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public AppLauncher(Activity activity, AppLauncherConsts.LAUNCHER_TYPE type, Object option) {
		mActivity = activity;
	}

	public void showLauncher() {
		String[] names = new String[sApps.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = sApps.get(i)[0];
		new AlertDialog.Builder(mActivity).setTitle(R.string.lib_applauncher_title)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String[] app = sApps.get(which);
						if (sInstalled.get(which))
							mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app[2])));
						else
							PackageUtil.launchActivity(mActivity, app[3]);
					}
				}).show();
	}
}
