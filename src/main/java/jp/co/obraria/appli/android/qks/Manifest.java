/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package jp.co.obraria.appli.android.qks;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.co.obraria.appli.android.qks.permission.C2D_MESSAGE";
    }
}
