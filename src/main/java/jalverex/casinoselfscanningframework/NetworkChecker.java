/*
 * Reports whether the device has a connected network by asking the connectivity service for its
 * active network; a missing service or no active network both count as offline.
 */
package jalverex.casinoselfscanningframework;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class NetworkChecker {

	public NetworkChecker() {
	}

	/**
	 * @param context any context of the application
	 * @return true when the active network is connected
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
