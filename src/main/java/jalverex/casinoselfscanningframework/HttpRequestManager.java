package jalverex.casinoselfscanningframework;

import android.content.Context;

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
}
