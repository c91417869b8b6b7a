package jalverex.casinoselfscanningframework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.URLUtil;
import android.widget.ImageView;

/**
	 * Entry point for image download and cache
	 * 
	 */
	public  class ImageLoader2 {
		
		//Log tag
		@SuppressWarnings("unused")
		private final static String tag = ImageLoader2.class.getName();
		
		/**
		 * An invalid url is reported through the callback and no task is started; a null callback
		 * then fails.
		 */
		@SuppressLint("NewApi")
		public static void loadImage(Context context,
				final String url,
				ImageView imageView,
				final boolean saveToDisk ,
				final String cacheDir, 
				final ImageLoadCallback callback,
				final long minSpace)
		{
			//Make sure url point to a valid resource
				if(!URLUtil.isValidUrl(url))
				{
						callback.onInvalidUrl(url);
						return ;
				} 
				// Checking the cache and any download continue asynchronously; the result is only
				// reported through the callback.
				new CachedImageLoadTask(context,url,imageView, saveToDisk,cacheDir,callback,minSpace).execute(); 
		}
	}
