/*
 * Looks for an image in a local cache directory on a background thread and falls back to a
 * download when it is absent. doInBackground derives the cache file name from the URL and decodes
 * that file if it exists. onPostExecute runs on the UI thread and does one of four things: reports
 * a missing URL, reports a directory problem, shows the cached drawable and reports success, or
 * hands the same arguments to ImageDownloadTask.loadInto.
 */
package jalverex.casinoselfscanningframework;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;

public class CachedImageLoadTask extends AsyncTask<Object, Object, Object>
{
		private static final String tag = CachedImageLoadTask.class.getName();
		private Context context = null;
		private String url = null; 
		private ImageView imageView = null;  
		private boolean saveToDisk = false; 
		private String cacheDir = null; 
		public CachedImageLoadTask(Context context,String url, ImageView imageView,boolean saveToDisk,String cacheDir, ImageLoadCallback callback,long minSpace)
		{
				this.context = context;
				this.url =  url;
				this.imageView = imageView; 
				this.saveToDisk = saveToDisk;
				this.cacheDir = cacheDir;
				this.callback= callback;
				this.minSpace = minSpace;

		} 
		
		private ImageLoadCallback callback = null;
		
		/**
		 * The constructor overwrites this value; it is only forwarded to the download step.
		 */
		private long minSpace = 1024*1024;
		
		private String cachedFilePath = null;
		private Drawable cachedDrawable = null; 
		/**
		 * Set when the cache directory cannot be created or is not a directory; onPostExecute
		 * reports it through onCacheError.
		 */
		private boolean directoryError = false;
		@Override
		protected Object doInBackground(Object... arg0) { 
				if(this.url!=null && this.cacheDir!=null) 
				{ 
						File f = new File(this.cacheDir);
						if(!f.exists())
						{
							Log.v(tag,"Je crée le dossier : "+this.cacheDir);
							// Only the last path element is created. Success is judged by the
							// exists/isDirectory test below, not by this call's return value.
							f.mkdir(); 
						}
						if(!f.exists() || !f.isDirectory()) 
						{ 
								this.directoryError = true; 
						}  
						else 
						{ 
								String[] splittedUrl = this.url.split("/");
								
								String fileName = this.url;
								if(splittedUrl.length > 0)
								{
										fileName = splittedUrl[splittedUrl.length - 1];
								} 
								// The name is appended directly, so cacheDir must end with a
								// separator for the file to sit inside it.
								this.cachedFilePath = this.cacheDir + fileName;
								f = new File(this.cachedFilePath);
								if(f.exists()) 
								{ 
										BitmapFactory.Options options = new BitmapFactory.Options();
								    options.inSampleSize = 4; 
										Bitmap b = BitmapFactory.decodeFile(this.cachedFilePath);
										this.cachedDrawable = new BitmapDrawable(Resources.getSystem(), b); 
								}  
						} 
				}
				
				return null;
		} 
		protected void onPostExecute(Object data) 
 		{ 
 				if(this.url == null)
 				{
 						this.callback.onNoUrl();
 				} 
 				else if(directoryError)
 				{
 						this.callback.onCacheError(this.url);
 				}
 				else
 				{
 						if(this.cachedDrawable==null)
 						{
 								// On a cache miss, the download task takes over the view and
 								// callback, and it writes back to the same cacheDir plus file name
 								// when saving.
 								ImageDownloadTask.loadInto(this.context, url, this.imageView, this.callback, this.saveToDisk, cacheDir,minSpace);
 						}
 						else
 						{
 								if(this.imageView!=null)
 								{
 										this.imageView.setImageDrawable(cachedDrawable);
 								} 
 								if(this.callback!=null)
 								{ 
 										this.callback.onSuccess();
 								} 
 						}
 				}
				
			   
			    
		} 
}
