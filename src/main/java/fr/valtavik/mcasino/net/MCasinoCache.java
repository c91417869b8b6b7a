/*
 * Points the HTTP response cache at an "http" folder inside the app's cache directory. Once it is
 * installed, URL connections that allow caching, such as RestClient calls without forceNoCache,
 * can answer from it. Call install once at start, before the first request.
 */
package fr.valtavik.mcasino.net;

import android.content.Context;
import android.net.http.HttpResponseCache;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * The application's cache directory, and the HTTP response cache kept in it.
 */
public class MCasinoCache {

	private static final String TAG = MCasinoCache.class.getSimpleName();
	/**
	 * 10 × 1024 × 1024 = 10,485,760 bytes; the long literal keeps the product in long arithmetic.
	 */
	private static final long HTTP_CACHE_SIZE = 10L * 1024 * 1024;

	/**
	 * Installs the HTTP response cache used by URL connections; an error only leaves the
	 * application without it.
	 */
	public static void install(Context context) {
		try {
			HttpResponseCache.install(new File(getCacheDir(context), "http"), HTTP_CACHE_SIZE);
		} catch (IOException e) {
			Log.e(TAG, "HTTP response cache not installed", e);
		}
	}

	public static File getCacheDir(Context context) {
		return context.getCacheDir();
	}
}
