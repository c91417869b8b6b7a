/*
 * Reports whether the device has an active network by asking the system ConnectivityManager, which
 * it gets through the framework's application context.
 */
package com.dalvalix.itframework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalvalix.itframework.ITApplication;

/**
 * Utility class that provide utility methods for connection
 */
public class ConnectivityUtils {

	public static boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) ITApplication.getItApplicationContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Only checks that an active network exists, not that it is connected.
		return activeNetworkInfo != null;
	}

}
