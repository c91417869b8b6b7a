package fr.valtavik.mcasino.sync;

import android.app.IntentService;
import android.content.Intent;

/**
 * Intent Service for asynchronously fetching and updating the basket through the {@link SyncManager}.
 *
 */
public class SyncBasket extends IntentService {

    private static String TAG = SyncBasket.class.getSimpleName();

    // Action names for intent requests:
    public static final String ACTION_SYNCBASKET_REQUEST = "fr.valtavik.mcasino.ACTION_SYNCBASKET_REQUEST";
    public static final String ACTION_SYNCBASKET_STARTING = "fr.valtavik.mcasino.ACTION_SYNCBASKET_STARTING";
    public static final String ACTION_SYNCBASKET_DONE = "fr.valtavik.mcasino.ACTION_SYNCBASKET_DONE";

    public static final String ACTION_UPDATE_PRODUCT = "fr.valtavik.mcasino.ACTION_UPDATE_PRODUCT";

    // Intent extras for ACTION_UPDATE_PRODUCT:
    public static final String PARAM_PRODUCT_ID = "fr.valtavik.mcasino.INTENT_ARG_PRODUCT_ID";
    public static final String PARAM_PRODUCT_QTY = "fr.valtavik.mcasino.INTENT_ARG_PRODUCT_QTY";

    private SyncManager mSyncManager;

    public interface SyncBasketServiceConnectedListener {
        void onSyncBasketServiceConnected();
    }


    public interface SyncBasketServiceDisconnectedListener {
        void onSyncBasketServiceDisconnected();
    }

    public SyncBasket() {
        super("SyncBasket");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mSyncManager = SyncManager.getInstance(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // getAction() is dereferenced without a check, so every intent sent here must carry an
        // action; an unknown action is ignored.
        if (intent.getAction().equalsIgnoreCase(ACTION_SYNCBASKET_REQUEST)) {
            getBasket();
        } else if (intent.getAction().equalsIgnoreCase(ACTION_UPDATE_PRODUCT)) {
            // A missing quantity extra gives 0 to doUpdateBasket.
            updateBasket(intent.getStringExtra(PARAM_PRODUCT_ID), intent.getIntExtra(PARAM_PRODUCT_QTY, 0));
        }
    }

    private void getBasket() {
        mSyncManager.doGetBasket();
    }

    private void updateBasket(String id, int qty) {
        mSyncManager.doUpdateBasket(id, qty);
    }

    /**
     * Cancels the currently-running sync, if any.
     */
    public void cancelCurrentSync() {
        mSyncManager.doCancelCurrentSync();
    }

    /**
     * Adds a listener that will be notified when a sync is finished.
     *
     * @param syncBasketFinishedListener A {@link SyncBasketFinishedListener} that will be notified when sync is finished.
     */
    public void addSyncBasketFinishedListener(SyncBasketFinishedListener syncBasketFinishedListener) {
        mSyncManager.doAddFinishedListener(syncBasketFinishedListener);
    }

    /**
     * Removes a listener that was notified when a sync is finished.
     *
     * @param syncBasketFinishedListener A {@link SyncBasketFinishedListener} that has been previously registered.
     */
    public void removeSyncBasketFinishedListener(SyncBasketFinishedListener syncBasketFinishedListener) {
        mSyncManager.doRemoveSyncBasketFinishedListener(syncBasketFinishedListener);
    }

    /**
     * Allows clients of this service to register to be notified when a sync is finished.
     */
    public interface SyncBasketFinishedListener {
        void onSyncBasketFinished();
    }


    /**
     * Holds the product id and quantity of a single basket update.
     */
    protected class UpdateBasketJob {
        String mId;
        int mQty;

        public UpdateBasketJob(String id, int qty) {
            mId = id;
            mQty = qty;
        }
    }

}
