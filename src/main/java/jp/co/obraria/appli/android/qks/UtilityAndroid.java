/*
 * Static helpers that expose Android services to native code: user ID, device and version info,
 * clipboard, browser and URL launch, mail and LINE sharing, dialogs, vibration, storage paths and
 * text width. Every method except getDeviceName, getOSVersion, encode, getParams and the
 * text-width helpers reads the static app, which must be assigned first; showAppListView also
 * needs launcher. Most UI work is posted through runOnUiThread, while sendMail, openLine and the
 * vibration calls run on the caller's thread. Dialog buttons report back through the native
 * onDialogButton with a button index.
 */
package jp.co.obraria.appli.android.qks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.widget.Toast;

import java.net.URI;
import java.util.HashMap;
import java.util.List;

import jp.co.obraria.app.android.lib.applauncher.AppLauncher;
import jp.co.obraria.app.android.lib.commons.misc.PackageUtil;
import jp.co.obraria.app.android.lib.commons.security.popgate.Codec;
import jp.co.obraria.app.android.lib.cybirdid.ObrariaCommonUserId;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class UtilityAndroid {

	/**
	 * Must be set before any method that uses it, or those calls fail on a null reference.
	 */
	public static Activity app;
	public static AppLauncher launcher;

	public static String getUUID() {
		// The common user ID is replaced by the stored debugUserUUID whenever debugUserIndex is
		// nonzero, and that value defaults to "0" if absent.
		String uuid = ObrariaCommonUserId.get(app);
 		SharedPreferences prefs = app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
 		int index = prefs.getInt("debugUserIndex", 0);
 		if (index != 0){
 			uuid = prefs.getString("debugUserUUID", "0");
 		}
		return uuid;
	}

	public static String getDeviceName() {
		return Build.DEVICE;
	}

	public static int getOSVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String encode(String str) {
		return Codec.encode(str);
	}

	/**
	 * バージョン取得
	 *
	 * @return version
	 */
	public static String getAppVersion() {

		// Stays empty if the package lookup fails.
		String versionName = "";

		PackageManager packageManager = app.getPackageManager();

		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;

	}

	public static void copyToClipboard(final String str) {
		app.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				// Before Honeycomb the older text clipboard takes the string; later versions wrap
				// it in plain-text ClipData with an empty label.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
					android.text.ClipboardManager clipBoardManager = (android.text.ClipboardManager)app.getSystemService(Context.CLIPBOARD_SERVICE);
					clipBoardManager.setText(str);
				} else {
					android.content.ClipboardManager clipBoardManager = (android.content.ClipboardManager)app.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clipPlainText = ClipData.newPlainText("", str);
					clipBoardManager.setPrimaryClip(clipPlainText);
				}
			}
		});
	}

	public static void openSystemBrowser(final String url){
		app.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// The URL is percent-decoded once before parsing, so callers may pass an encoded
				// URL.
				app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Uri.decode(url))));
			}
		});
	}

	public static void sendMail(String url) {

		// The query parameters to, cc, bcc, subject and body fill the matching extras; parameters
		// that are absent or empty are skipped, and each address extra holds one string.
		HashMap<String, String> data = getParams(url);

		Intent mailIntent = new Intent(Intent.ACTION_SEND);
		mailIntent.setType("text/plain");
		// NEW_TASK lets the chooser start from a context outside a normal task stack.
		mailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if(data.containsKey("to") == true) {
			mailIntent.putExtra(Intent.EXTRA_EMAIL,
					new String [] {data.get("to").toString()});
		}
		if(data.containsKey("cc") == true) {
			mailIntent.putExtra(Intent.EXTRA_CC,
						new String [] {data.get("cc").toString()});
		}
		if(data.containsKey("bcc") == true) {
			mailIntent.putExtra(Intent.EXTRA_BCC,
						new String [] {data.get("bcc").toString()});
		}
		if(data.containsKey("subject") == true) {
			mailIntent.putExtra(Intent.EXTRA_SUBJECT,
						data.get("subject").toString());
		}
		if(data.containsKey("body") == true) {
			mailIntent.putExtra(Intent.EXTRA_TEXT,
						data.get("body").toString());
		}
		app.startActivity(mailIntent);
	}

	public static void openLine(String url){
		HashMap<String, String> data = getParams(url);
		if(PackageUtil.isInstalled(app, "jp.naver.line.android")){
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			// The text value comes from getParams, already URL-decoded, and is appended to the
			// line URI as it is.
			i.setData(Uri.parse("line://msg/text/" + data.get("text").toString()));
			app.startActivity(i);
		} else {
			Toast.makeText(app
		            , app.getString(R.string.lib_social_line_not_installed_message)
		            , Toast.LENGTH_SHORT).show();
		}
	}

	public static HashMap<String, String> getParams(String url) {
		List<NameValuePair> data = URLEncodedUtils.parse(URI.create(url), "UTF-8");

		HashMap<String, String> map = new HashMap<String, String>();
		for(int i = 0; i < data.size(); i++) {
			String[] params = data.get(i).toString().split("=", 2);
			if(params.length == 2 && params[1].length() > 0) {
				map.put(params[0], params[1]);
			}
		}
		return map;
	}

	/**
	 * Implemented in native code; single-button dialogs report 0, and the retry-and-cancel dialog
	 * reports 1 for retry and 0 for cancel.
	 */
	static native void onDialogButton(int buttonIndex);

	public static void showDialog(final String title , final String message , final String retryButtonName) {
		app.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(app);
				alertDialog.setTitle(title);
				alertDialog.setMessage(message);
				alertDialog.setPositiveButton(retryButtonName, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onDialogButton(0);
					}
				});
				alertDialog.show();
			}});
	}

	public static void showRetryDialog(final String title , final String message , final String retryButtonName) {
		app.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(app);
				alertDialog.setTitle(title);
				alertDialog.setMessage(message);
				alertDialog.setPositiveButton(retryButtonName, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onDialogButton(0);
					}
				});
				// Unlike showDialog, the back key cannot dismiss this dialog, so the native side
				// always gets the button callback.
				alertDialog.setCancelable(false);
				alertDialog.show();
			}});
	}

	public static void showRetryAndCancelDialog(final String title , final String message , final String cancelButtonName , final String retryButtonName) {
		app.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(app);
				alertDialog.setTitle(title);
				alertDialog.setMessage(message);
				alertDialog.setCancelable(false);
				alertDialog.setPositiveButton(retryButtonName, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onDialogButton(1);
					}
				});
				alertDialog.setNegativeButton(cancelButtonName, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onDialogButton(0);
					}
				});
				alertDialog.show();
			}});
	}

	public static void openURL(final String url , final String error){
		app.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				// If no activity handles the URI, startActivity throws and the caller's error text
				// is shown as a toast.
				try {
					app.startActivity(i);
				} catch (Exception e) {
					Toast.makeText(app, error, Toast.LENGTH_SHORT).show();
				}
			}

		});
	}

	/**
	 * Takes a package name and returns true only when the package lookup succeeds.
	 */
	public static boolean appInstalledOrNot(String uri) {
		PackageManager pm = app.getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed ;
	}

	public static void vibrate(long time) {
		Vibrator v = (Vibrator)app.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(time);
	}

	public static void vibrateWithPattern(long [] pattern, int repeat) {
		Vibrator v = (Vibrator)app.getSystemService(Context.VIBRATOR_SERVICE);
		// Uses the Vibrator pattern semantics: repeat -1 plays once, otherwise it is the pattern
		// index to loop from.
		v.vibrate(pattern, repeat);
	}

	public static void cancelVibrate() {
		Vibrator v = (Vibrator)app.getSystemService(Context.VIBRATOR_SERVICE);
		v.cancel();
	}

	public static long getFreeSize() {
		// Free bytes on the partition that holds the internal files directory.
		return app.getFilesDir().getFreeSpace();
	}

	public static String getCachePath() {
		return app.getCacheDir().getAbsolutePath();
	}

	/** アプリランチャー起動 */
	public static void showAppListView() {
		app.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				launcher.showLauncher();
			}
		});
	}

	/**
	 * Characters from space to U+007F and halfwidth katakana U+FF61 to U+FF9F count as single
	 * width; control characters below space return false.
	 */
	public static boolean isDbcCase(final char c) {
		// ASCII文字
		if (c >= ' ' && c <= '\u007f') {
			return true;
		// 半角カナ
		} else if (c >= '\uff61' && c <= '\uFF9f') {
			return true;
		// その他の文字
		} else {
			return false;
		}
	}

    /**
     * Width in single-width units: "Aあ" gives 1 + 2 = 3, and a surrogate pair counts as two chars,
     * giving 4.
     */
    public static int getLength(final String str) {
        int len = 0;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (isDbcCase(c)) 
                len++;
            else
                len += 2;
        }
        return len;
    }
}
