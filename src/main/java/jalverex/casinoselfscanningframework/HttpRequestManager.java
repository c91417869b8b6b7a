package jalverex.casinoselfscanningframework;

import android.content.Context;

import org.apache.http.client.methods.HttpGet;

public final class HttpRequestManager {

    private static HttpRequestManager instance = null;

    private PatchDownloadTask task = null;


    /**
     * Lazily created without synchronization, so the first call should come from one thread.
     */
    public static HttpRequestManager getInstance() {
        if (instance == null) {
            instance = new HttpRequestManager();
        }
        return instance;
    }

    public final void startCopy(Context context, String outlet, String tempDirectoryPath, String currentDatabaseFileName,
                                String tempdatabaseFileName,
                                DownloadCallback retainedTaskFragmentCallback){
        // Replaces any earlier task reference without cancelling that task.
        task = new PatchDownloadTask( context,  outlet,tempDirectoryPath, currentDatabaseFileName, tempdatabaseFileName,retainedTaskFragmentCallback );
        task.execute();
    }

    /**
     * Cancels the running copy: the task then reports nothing to its callback.
     */
    public final void cancelCopy() {
        task.cancel(true);
    }

    /**
     * Downloads a resource (a label image...) and hands it to the callback: onImageReady for an
     * image, onScanError or onScanStopped otherwise.
     */
    public final void loadPromoImage(Context context, HttpGet request, ScanCallback callback) {
        new ResourceDownloadTask(context, request, callback, -1, null).execute();
    }
}
