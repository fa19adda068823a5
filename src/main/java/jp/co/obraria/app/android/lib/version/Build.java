/*
 * Public version constants grouped into nested VERSION and VERSION_CODES holder classes.
 */
package jp.co.obraria.app.android.lib.version;

public class Build {
	
	public static class VERSION {
		public static final String SDK = "1.0.0";
		public static final int CODENAME = 1;
	}

	public static class VERSION_CODES {
		public static final int BASE = 1;
	}
}
