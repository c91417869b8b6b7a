/*
 * Both feature flags are computed once, at class load, as true only on platforms at API level 10
 * or above.
 */
package fr.valtavik.mcasino.compat;

import android.os.Build;

public class CompatHelper {
    public static boolean isNfcAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1;
    public static boolean isMoodstocksAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1;
}
