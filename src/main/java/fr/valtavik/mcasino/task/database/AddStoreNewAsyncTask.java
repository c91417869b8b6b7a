package fr.valtavik.mcasino.task.database;

import android.os.AsyncTask;
import android.os.Build;

import com.dalvalix.itframework.exception.ITException;
import com.dalvalix.itframework.utils.Log;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.database.dao.StoreNewDao;
import fr.valtavik.mcasino.model.store.StoreNew;
import fr.valtavik.mcasino.model.store.StoreNewList;
import fr.valtavik.mcasino.model.store.StoreOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * AddStoreNewAsyncTask is an async task to add or update the new store list in the database
 */
public class AddStoreNewAsyncTask extends AsyncTask<String, Void, Void> {

    private StoreNewList storeNewList;

    public AddStoreNewAsyncTask(StoreNewList snl) {
        storeNewList = snl;
        // A null list is replaced by an empty one so doInBackground never dereferences null; the
        // DAO then receives an empty list.
        if (storeNewList == null) {
            storeNewList = new StoreNewList();
            storeNewList.setStoreNewList(new ArrayList<>());
        }
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            // Errors from the DAO are logged and swallowed, and the task still completes normally.
            StoreNewDao dao = MCasinoApplication.getSqliteOpenHelper().getStoreNewDao();
            List<StoreNew> stores = storeNewList.getStoreNewList();
            // Rows have generated ids, so a reload would insert every store again: the stored
            // stores of the same kind (drive or home delivery) are replaced.
            if (stores != null && !stores.isEmpty()) {
                StoreOptions sameKind = new StoreOptions();
                sameKind.setDRV(stores.get(0).isDrv());
                dao.deleteObjects(dao.getStoreNewListByStoreOptions(sameKind));
            }
            dao.addOrUpdateObjectList(stores);
        } catch (ITException e) {
            Log.e(AddStoreNewAsyncTask.class.getSimpleName(), e.getITExceptionMessage());
        }
        return null;
    }

    /**
     * execute the task on all phones ( Backward compatibility )
     */
    public void executeParallel(String... params) {

        // From Honeycomb on, plain execute() would queue this behind every other AsyncTask; the
        // thread pool lets it run alongside them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            execute(params);
        }
    }
}
