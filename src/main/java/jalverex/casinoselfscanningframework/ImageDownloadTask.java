/*
 * Downloads a remote image into an ImageView on a background thread, scaled toward the view's
 * measured size, and can save it as a PNG in a cache directory. loadInto is the entry point: it
 * keeps or cancels any task already bound to the view, binds the new task through an AsyncDrawable
 * placeholder and starts it. When saving is requested, the constructor first frees cache space by
 * deleting the oldest files. doInBackground runs downloadBitmap. onPostExecute shows the bitmap
 * only if the view still points to this task, then writes the cache file and reports through the
 * callback.
 */
package jalverex.casinoselfscanningframework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * AsyncTask dedicated to the loading of a remote image
 * 
 *
 */
@SuppressLint("NewApi")
public class ImageDownloadTask extends  AsyncTask<Object, Object, Object>
{
		private final String tag = ImageDownloadTask.class.getName();
		private String url = "";
		private Context context = null;
		private int viewWidth = 0;
		private int viewHeight = 0;
		private boolean saveToDisk = false;
		private String cacheDir = null;
		private ImageLoadCallback callback = null; 
		/**
		 * Free bytes in cacheDir as last measured; it is only measured when saveToDisk was
		 * requested.
		 */
		private long availableSpace = 0;
		/**
		 * The constructor overwrites this with minSpace.
		 */
		private long requiredSpace = 1024*1024;
		/**
		 * True when cleaning could not reach requiredSpace; it turns disk saving off for this
		 * task.
		 */
		private boolean lowSpace = false;
		private ImageDownloadTask(Context context,String url, ImageView imageView, ImageLoadCallback callback,boolean saveToDisk,String cacheDir,long minSpace)
		{
				this.url =  url;
				this.context = context;
				this.saveToDisk = saveToDisk;
				this.cacheDir = cacheDir;
				this.callback= callback;
				this.requiredSpace = minSpace;
				// The reference is weak so a pending download does not keep a discarded view
				// alive.
				imageViewRef = new WeakReference<ImageView>(imageView);
				// Sizes are read at construction, so a view not yet laid out gives 0 and
				// downloadBitmap then decodes at full size. imageView must be non-null here.
				this.viewWidth = imageView.getMeasuredWidth();
				this.viewHeight = imageView.getMeasuredHeight();
				if(this.saveToDisk)
				{
						if(minSpace > this.requiredSpace)
						{
								this.requiredSpace = minSpace;
						}
						StorageMonitor monitor = new StorageMonitor();
						this.availableSpace = StorageMonitor.getAvailableBytes(this.cacheDir);
						Log.v(this.tag,"spaceAvailable = "+this.availableSpace);
						// Deletes the oldest file in cacheDir one at a time and re-measures free
						// space after each deletion until requiredSpace is reached.
						while(this.availableSpace < this.requiredSpace)
						{
								if(!DirectoryCleaner.cleanDirectory(this.cacheDir,this.availableSpace))
								{
										Log.v(this.tag,"Pas assez de place"); 
										this.lowSpace = true;
										if(this.callback!=null)
										{
												this.callback.onLowSpace(this.availableSpace);
										}
										
										break; 
								}

								this.availableSpace = StorageMonitor.getAvailableBytes(this.cacheDir);
								// Cleared after each successful deletion, so only a failed
								// cleaning pass leaves it set.
								this.lowSpace = false;	 
						} 
						if(this.lowSpace)
						{
								// With low space the task only displays the image; nothing is
								// written in onPostExecute.
								this.saveToDisk = false;
						} 
				} 

		} 
		
		private Bitmap downloadBitmap() {

			Bitmap bm = null; 
			if(this.url!=null)
			{ 
					
					final String url2 = this.url;
					int targetWidth = this.viewWidth;
					int targetHeight = this.viewHeight; 
					InputStream is = null;
						try {
							is = new URL(url2).openStream();
							// Both sizes must be known to compute sampling; otherwise the else
							// branch decodes the full image.
							if(targetWidth != 0 && targetHeight != 0)
							{ 
									final BitmapFactory.Options options = new BitmapFactory.Options();
							    // This first pass reads only the dimensions and allocates no
							    // pixels.
							    options.inJustDecodeBounds = true;
							    BitmapFactory.decodeStream(is,null,options);
							    final int height = options.outHeight;
							    final int width = options.outWidth;
							    int inSampleSize = 1;
							    // Sampling happens only when the image exceeds the target in
							    // either dimension, and the smaller rounded ratio is kept so the
							    // decoded image stays larger. For example, 1000 wide by 800 high
							    // into 200 by 100 gives ratios 8 (height) and 5 (width), so
							    // inSampleSize is 5.
							    if (height > targetHeight || width > targetWidth) {
							        // keep the smallest of the height and width ratios
							        inSampleSize = Math.round((float)height / (float)targetHeight);
							        int widthRatio = Math.round((float)width / (float)targetWidth); 
							        if(inSampleSize >= widthRatio)
							        {
							        		inSampleSize = widthRatio;
							        } 
							    }
							    options.inSampleSize = inSampleSize;
							    Log.v("decodeSampledBitmapFromResource","options.inSampleSize = "+options.inSampleSize); 
							    
							    // The bounds pass consumed the stream, so it is closed and the URL
							    // is opened again for the real decode.
							    is.close();
							    is = new URL(url2).openStream();
								options.inJustDecodeBounds = false;
							    bm = BitmapFactory.decodeStream(is,null,options); 
							} 
							else
							{ 
									final BitmapFactory.Options options = new BitmapFactory.Options();
									options.inJustDecodeBounds = false;
								    Log.v("decodeSampledBitmapFromResource","options.inSampleSize = null");
								    bm = BitmapFactory.decodeStream(is,null,options);
							} 
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if(is != null) {
								try {
									is.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					} 
					return bm;
		}
		
		private final WeakReference<ImageView> imageViewRef;
		
		/**
		 * Returns the task bound to the view through its AsyncDrawable placeholder, or null for a
		 * null view or any other drawable.
		 */
		private static ImageDownloadTask findTask(ImageView image_view) {
			if(image_view != null){
		    Drawable drawable = image_view.getDrawable();
		    if (drawable instanceof AsyncDrawable) {
		        AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
		        return asyncDrawable.getTask();
		    } 
		    
			}
		    return null;
		}

		public static void loadInto(Context context, final String url, ImageView imageView, ImageLoadCallback callback,boolean saveToDisk,String cacheDir,long minSpace) {
		    // Checks if this URL is already bound to any ImageTasks
		    final ImageDownloadTask oldTask = findTask(imageView);
		    boolean shouldLoad = true;
		    // If the same URL is already loading, that task is kept. For a different URL the old
		    // task is cancelled, so its result is dropped in onPostExecute.
		    if(oldTask != null)
		    {
		    	 if(oldTask.url.equals(url))	
		    	 {
		    			 shouldLoad =false;
		    	 }
		    	 else
		    	 {
		    		 if(oldTask != null) {
		    			 oldTask.cancel(true);
		    		 }
		    	 }
		    } 
		    	 
		    if(shouldLoad)
		    { 
		    	
		    	final ImageDownloadTask task = new ImageDownloadTask(context,url,imageView,callback, saveToDisk,cacheDir,minSpace);
		    	AsyncDrawable asyncDrawable =
		    	        new AsyncDrawable(Resources.getSystem(), null, task);
		    	// findTask reads this placeholder, so from here on only this task may set the
		    	// view's bitmap.
		    	imageView.setImageDrawable(asyncDrawable);

		    	// From Honeycomb on, execute() runs tasks one at a time; the thread pool lets
		    	// several images download in parallel.
		    	if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		    	{
		    			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		    	} 
		    	else
		    	{
		    			task.execute();
		    	} 
			} 
		} 
		
		@Override
		protected Object doInBackground(Object... arg0) {
			
			
			return downloadBitmap();
		}

		protected void onPostExecute(Object data) {
			
			  Bitmap bitmap = (Bitmap)data;
			  // A cancelled task's result is discarded.
			  if (isCancelled()) {
			      bitmap = null;
			  }
			   
			  if (imageViewRef != null &&  bitmap != null) {
				   
					final ImageView iv = imageViewRef.get();
					ImageDownloadTask task =  findTask(iv);
					// The view may since have been bound to a newer task for another URL, so only
					// the task still recorded on it writes the bitmap.
					if (this == task && iv != null ) {
						iv.setImageBitmap(bitmap); 
						// Saving to disk and the success report both happen only when a callback
						// was given.
						if(this.callback!=null)
						{
								String[] splittedUrl = this.url.split("/");
								
								String fileName = this.url;
								if(splittedUrl.length > 0)
								{
										fileName = splittedUrl[splittedUrl.length - 1];
								} 
								String filePath = this.cacheDir + fileName;
								Log.v(this.tag,"J'ai reçu une image");
								if(this.saveToDisk) 
								{  
										if(this.cacheDir!=null) 
										{ 
												FileOutputStream cac;
												try {
														cac = new FileOutputStream(filePath);
														// PNG is lossless, so the encoder ignores the
														// quality value.
														bitmap.compress(Bitmap.CompressFormat.PNG, 30, cac);
														try {
																cac.flush();
																cac.close();
														} catch (IOException e) {
																e.printStackTrace();
														}
												} catch (FileNotFoundException e) {
														// When the file cannot be opened, the error is
														// reported and onSuccess is skipped.
														this.callback.onError(e); 
														return; 
												} 
										} 
								}  		
								new BitmapDrawable(context.getResources(), bitmap);
								this.callback.onSuccess();
						}  
					} 
			   }  
			    
		} 
}
