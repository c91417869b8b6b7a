// Stand-in for the old "imageloader" library (not on any registry): the app builds one and never uses it, so it does nothing.
package com.google.android.imageloader;

import android.os.Handler;

import java.net.ContentHandler;
import java.net.URLStreamHandlerFactory;

/**
 * Every argument is ignored here, whereas the library's loader uses them to fetch and cache
 * images.
 */
public class ImageLoader {

	public ImageLoader(int taskLimit, URLStreamHandlerFactory streamFactory, ContentHandler bitmapHandler,
			ContentHandler prefetchHandler, long cacheSize, Handler handler) {
	}
}
