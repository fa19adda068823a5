/*
 * Holds one constant version string, visible only inside this package.
 */
package jp.co.obraria.app.android.lib.version;

final class RemoteStackTraceVersion {
	public final static String BUILD = "1.0.0";
}
