/*
 * Stores the application context in a static field when onCreate runs, and lazily starts the
 * shared Universal Image Loader singleton with a default configuration built from that context.
 * Both getters depend on onCreate having run first.
 */
package com.dalvalix.itframework;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Base application of the framework: keeps the application context for code that has none at
 * hand, and gives the shared image loader.
 */
public class ITApplication extends Application {

	private static Context itApplicationContext;

	@Override
	public void onCreate() {
		super.onCreate();
		// Kept static so that static helpers such as PreferencesUtils can reach a context without
		// being handed one.
		itApplicationContext = getApplicationContext();
	}

	/**
	 * @return the application context, null until the application has been created
	 */
	public static Context getItApplicationContext() {
		return itApplicationContext;
	}

	/**
	 * The image loader is set up with the default configuration on first use.
	 */
	public static synchronized ImageLoader getImageLoader() {
		// The method is synchronized on the class, so two threads cannot both see the loader
		// uninitialised and both call init.
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(itApplicationContext));
		}
		return imageLoader;
	}
}
