/*
 * Holds the launcher type enum; its one value selects the list launcher.
 */
package jp.co.obraria.app.android.lib.applauncher;

public class AppLauncherConsts {
	public enum LAUNCHER_TYPE { list }
}
