/*
 * Refreshes the local store database from the web service on a background thread when the saved
 * date for the chosen store type is missing or already past. DRV and LAD send one request for
 * new-format stores. NORMAL sends four store searches in a fixed order, each started by the
 * previous one's success. Every failure stops the SpiceManager and hides the waiting dialog. A
 * completed fetch writes a date to preferences, so later runs skip the fetch while that date is
 * not yet past.
 */
package fr.valtavik.mcasino.runnable;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.model.store.StoreLocation;
import fr.valtavik.mcasino.model.store.StoreNew;
import fr.valtavik.mcasino.model.store.StoreNewList;
import fr.valtavik.mcasino.model.store.StoreOptions;
import fr.valtavik.mcasino.model.store.StoreShort;
import fr.valtavik.mcasino.model.store.StoreShortResult;
import fr.valtavik.mcasino.request.store.GetStoreFromWSNewRequest;
import fr.valtavik.mcasino.request.store.GetStoreFromWSRequest;
import fr.valtavik.mcasino.task.database.AddStoreAsyncTask;
import fr.valtavik.mcasino.task.database.AddStoreNewAsyncTask;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.webservice.CasinoSpiceService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StoreDBBackgroundOperation implements Runnable{

    /**
     * Ordered option sets for the NORMAL path, built in run() and read by index in
     * loadStoresIntoDB.
     */
    private List<StoreOptions> initDBGetStoresSequence;
    /**
     * One manager per operation, stopped through shouldStop when a refresh is skipped, when the
     * NORMAL chain ends, or when a request fails.
     */
    private SpiceManager spiceManager = new SpiceManager(CasinoSpiceService.class);
    private StoreTypeEnum mStoreType;

    public enum StoreTypeEnum {
        NORMAL, LAD, DRV;
    }
    public StoreDBBackgroundOperation(StoreTypeEnum storeType){
        mStoreType = storeType;
    }

    @Override
    public void run() {
        // Started first because every branch below either executes requests on it or stops it
        // again.
        spiceManager.start(MCasinoApplication.getItApplicationContext());

        //Initialisation de l'ensemble d'appel pour alimenter la BDD et répartir les magasins.

        Calendar c = Calendar.getInstance();
        switch(mStoreType){
            case DRV:
                Date expirationDate = PreferenceHelper
                .getDBSaveDateGetStoresNewDRV();
                // This reduces to: fetch when no date is stored or the stored date is before now;
                // a date equal to now or later skips the fetch.
                if((expirationDate != null && expirationDate.before(c.getTime())) || expirationDate == null){
                    loadStoresNewIntoDB(true);
                } else {
                    // Nothing to fetch, so the manager started above is released.
                    spiceManager.shouldStop();
                }
                break;
            case LAD:
                expirationDate = PreferenceHelper
                .getDBSaveDateGetStoresNewLAD();
                if((expirationDate != null && expirationDate.before(c.getTime())) || expirationDate == null){
                    loadStoresNewIntoDB(false);
                } else {
                    spiceManager.shouldStop();
                }
                break;
            case NORMAL:
                expirationDate = PreferenceHelper
                .getDBSaveDateGetStores();
                if((expirationDate != null && expirationDate.before(c.getTime())) || expirationDate == null){
                    // All four searches share one area centered at latitude 46.2, longitude
                    // 2.309375 with radius 1139.0.
                    StoreLocation loc = new StoreLocation();
                    loc.setLatitude(46.200000);
                    loc.setLongitude(2.309375);
                    loc.setRadius(1139.0);
                    List<String> roleMCC = new ArrayList<String>();
                    roleMCC.add("MCC");
                    initDBGetStoresSequence = new ArrayList<StoreOptions>();
                    // Fetched in this order: MCC role with the last flag true, MCC role with it
                    // false, then no role filter with true and then false; the null fields and
                    // other flags match in all four.
                    initDBGetStoresSequence.add(new StoreOptions(roleMCC,null,null,null,false,false,false,true,loc));
                    initDBGetStoresSequence.add(new StoreOptions(roleMCC,null,null,null,false,false,false,false,loc));
                    initDBGetStoresSequence.add(new StoreOptions(null,null,null,null,false,false,false,true,loc));
                    initDBGetStoresSequence.add(new StoreOptions(null,null,null,null,false,false,false,false,loc));
                    //fetch first request result
                    loadStoresIntoDB(0);
                } else {
                    spiceManager.shouldStop();
                }
                break;
        }
    }

    /**
     * Runs one step of the NORMAL chain, so run() must build initDBGetStoresSequence first, and
     * seqNb must stay within 0 to size - 1. Each success starts index seqNb + 1, so the requests
     * run strictly one after another: 0, 1, 2, then 3.
     */
    private void loadStoresIntoDB(final int seqNb) {
        final StoreOptions currentSO = initDBGetStoresSequence.get(seqNb);
        spiceManager.execute(new GetStoreFromWSRequest(currentSO), new RequestListener<StoreShortResult>() {

            @Override
            public void onRequestFailure(SpiceException e) {
                // A failure ends the chain: later option sets are not fetched and no date is
                // saved, so the next run starts again from index 0.
                spiceManager.shouldStop();
                MCasinoApplication.unShowWaitingDialog();
            }

            @Override
            public void onRequestSuccess(StoreShortResult resultObject) {
                // A null or empty result writes nothing but still moves the chain forward.
                if (resultObject != null
                        && resultObject.size() > 0) {
                    StoreShortResult ssr = new StoreShortResult();
                    for (StoreShort store : resultObject) {
                        if(currentSO.getRoles() != null && !currentSO.getRoles().isEmpty()){
                        }
                        // Each store gets its database coordinates set before it is copied into a
                        // new list for the insert task.
                        store.setLatLongForDB();
                        ssr.add(store);
                    }
                    // The insert is handed to an AddStoreAsyncTask and not awaited, so the next
                    // request starts right away.
                    new AddStoreAsyncTask(ssr).executeParallel();
                }
                // Only after the last option set (index 3 of 4) is the date saved, the manager
                // stopped and the dialog hidden.
                if (seqNb == initDBGetStoresSequence.size() - 1) {
                    PreferenceHelper.setDBSaveDateGetStores();
                    spiceManager.shouldStop();
                    MCasinoApplication.unShowWaitingDialog();
                } else {
                    loadStoresIntoDB(seqNb + 1);
                }
            }});
    }

    /**
     * The isDrv flag picks the "DRV" or "LAD" request key, chooses which date is saved, and is set
     * on each returned store.
     */
    private void loadStoresNewIntoDB(final boolean isDrv){
        String s = isDrv ? "DRV" : "LAD";
        spiceManager.execute(new GetStoreFromWSNewRequest(s), new RequestListener<StoreNewList>(){

            @Override
            public void onRequestFailure(SpiceException e) {
                spiceManager.shouldStop();
                MCasinoApplication.unShowWaitingDialog();
            }

            @Override
            public void onRequestSuccess(StoreNewList storeNewList) {

                // The date is saved before the list is checked, so a null or empty response still
                // counts as a completed refresh.
                if(isDrv){
                    PreferenceHelper.setDBSaveDateGetStoresNewDRV();
                }else{
                    PreferenceHelper.setDBSaveDateGetStoresNewLAD();
                }

                if(storeNewList != null && storeNewList.getStoreNewList() != null){
                    for(StoreNew store : storeNewList.getStoreNewList()){
                        store.setIsDrv(isDrv);
                    }
                }
                // The list is passed on even when it, or its inner list, is null.
                new AddStoreNewAsyncTask(storeNewList).executeParallel();
            }});
    }
}
