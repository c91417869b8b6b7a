/*
 * Saves one store short result through the application's SQLite helper on a background thread. The
 * result comes in through the constructor, and the task's String parameters are not read.
 */
package fr.valtavik.mcasino.task.database;

import android.os.AsyncTask;
import android.os.Build;

import com.dalvalix.itframework.exception.ITException;
import com.dalvalix.itframework.utils.Log;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.model.store.StoreShortResult;

/**
 * AddStoreAsyncTask is an async task to add or update the store list in the database
 */
public class AddStoreAsyncTask extends AsyncTask<String, Void, Void> {

    private StoreShortResult storeShortResult;

    public AddStoreAsyncTask(StoreShortResult ssr) {
        storeShortResult = ssr;
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            // An ITException from the DAO is only logged, so callers get no signal that the write
            // failed.
            MCasinoApplication.getSqliteOpenHelper().getStoreShortDao().addOrUpdateObjectList(storeShortResult);
        } catch (ITException e) {
            Log.e(AddStoreAsyncTask.class.getSimpleName(), e.getITExceptionMessage());
        }

        return null;
    }

    /**
     * execute the task on all phones ( Backward compatibility )
     */
    public void executeParallel(String... params) {

        // From Honeycomb on, plain execute runs tasks one at a time, so the shared thread pool
        // lets this write run alongside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            execute(params);
        }
    }
}
