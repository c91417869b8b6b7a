package jalverex.casinoselfscanningframework;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * Drawable used to download images and set them in drawable
 *
 */
public final class AsyncDrawable extends BitmapDrawable {
	//reference to AsyncTask
	private final WeakReference<ImageDownloadTask> taskRef;
	/**
	 * The bitmap argument is ignored and the drawable starts empty; it only marks the view as
	 * owned by a task.
	 */
	public AsyncDrawable(Resources res, Bitmap bitmap,
			ImageDownloadTask bitmapWorkerTask)
	{
		
		// The null cast picks the Bitmap constructor.
		super(res,(Bitmap) null);
		taskRef =
				new WeakReference<ImageDownloadTask>(bitmapWorkerTask);
	}
	/**
	 * Returns null once the task has been garbage collected.
	 */
	public ImageDownloadTask getTask() { return taskRef.get(); }
}
