/*
 * Builds store search options from the shared store locator context and runs a store request
 * through the activity's spice manager. getStores turns the context's user position, radius and
 * boolean brand and service flags into lists of branch codes and service IDs. It reads the local
 * database when no service is selected and a date of an earlier store save exists, and calls the
 * web service otherwise. A database result that is null or empty starts a web service request with
 * the same options and listener. Each started request goes into the inherited task list, so the
 * next getStores or getStoresMCommerce call cancels it first.
 */
package fr.valtavik.mcasino.maps;

import android.util.Log;
import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import fr.valtavik.mcasino.activity.storelocator.base.BaseCasinoMapActivity;
import fr.valtavik.mcasino.maps.base.BaseStoreLocatorController;
import fr.valtavik.mcasino.model.store.StoreLocation;
import fr.valtavik.mcasino.model.store.StoreOptions;
import fr.valtavik.mcasino.model.store.StoreShort;
import fr.valtavik.mcasino.model.store.StoreShortResult;
import fr.valtavik.mcasino.model.store.extension.Brand;
import fr.valtavik.mcasino.model.store.extension.Service;
import fr.valtavik.mcasino.request.store.GetStoreFromDBRequest;
import fr.valtavik.mcasino.request.store.GetStoreFromWSRequest;
import fr.valtavik.mcasino.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class StoreLocatorController extends BaseStoreLocatorController<StoreShortResult> {

    private static final String TAG = StoreLocatorController.class.getSimpleName();

    /**
     * Latest database and web service requests; each is also kept in mCurrentTaskList, which is
     * what cancelCurrentTask walks.
     */
    private GetStoreFromDBRequest mGetStoreFromDBRequest;
    private GetStoreFromWSRequest mGetStoreFromWSRequest;

    /**
     * The activity supplies the context, the spice manager and the display methods; the task list
     * is created here because the base class never creates it.
     */
    public StoreLocatorController(BaseCasinoMapActivity casinoMapActivity) {
        mActivity = casinoMapActivity;
        storeLocatorContext = mActivity.getStoreLocatorContext();
        mCurrentTaskList = new ArrayList<>();
    }

    @Override
    public void getStoresMCommerce() {
        // Pending requests are cancelled first so that an older, slower response cannot replace
        // the stores shown for the new query.
        this.cancelCurrentTask(false);
        // The context may still be null if the activity had none when this controller was built,
        // so it is fetched again.
        if (storeLocatorContext == null) {
            storeLocatorContext = mActivity.getStoreLocatorContext();
        }

        // "MCC" becomes the only role in the options, and the m-commerce listener sends the result
        // to showStoresMCommerce rather than showStores.
        this.getStores("MCC", new MCommerceResultListener());
    }

    @Override
    public void getStores() {
        this.cancelCurrentTask(false);
        this.getStores(null, null);
    }

    @Override
    public void getStores(String mCommerce, RequestListener<StoreShortResult> resultHandler) {
        StoreLocation loc = null;
        boolean openSunday = false;
        List<String> roles = null;
        List<String> branches = null;
        // Filtre client par marques (désactivé tant que la valeur reste à 0)
        int clientBrandFilter = 0;
        List<String> brands = null;
        List<String> services = null;

        List<Brand> brandsForDB = new ArrayList<Brand>();

        if (storeLocatorContext == null) {
            storeLocatorContext = mActivity.getStoreLocatorContext();
        }

        if (storeLocatorContext != null) {

            if (mCommerce != null) {
                roles = new ArrayList<>();
                roles.add(mCommerce);
            }

            // The location is only sent when both coordinates are known, and it carries the
            // context's query radius.
            if (storeLocatorContext.getUserLocationLatitude() != null && storeLocatorContext.getUserLocationLongitude() != null) {
                loc = new StoreLocation();
                loc.setLatitude(storeLocatorContext.getUserLocationLatitude());
                loc.setLongitude(storeLocatorContext.getUserLocationLongitude());
                loc.setRadius(storeLocatorContext.getQueryRadius());
            }

            // Filtre par marque
            boolean[] filterBrand = storeLocatorContext.getSelectedFilterByBrand();
            if (filterBrand != null) {
                final int nFilter = filterBrand.length;
                // Flag i refers to position i of brandsMCommerce or of brands, depending on
                // isSelectedMCommerce, so the flag array must not be longer than that list.
                // Example: flags [true, false, true] select the branch codes of brands 0 and 2.
                for (int i = 0; i < nFilter; i++) {
                    if (filterBrand[i]) {
                        // branches stays null when no flag is set, so no brand filter is sent.
                        if (branches == null) {
                            branches = new ArrayList<>();
                        }

                        Brand b;
                        if (storeLocatorContext.isSelectedMCommerce()) {
                            b = Brand.brandsMCommerce.get(i);
                        } else {
                            b = Brand.brands.get(i);
                        }
                        branches.add(b.branch);

                        if (b != null) {
                            brandsForDB.add(b);
                        }
                    }
                }
            }

            // Filtre par services
            boolean[] filterService = storeLocatorContext.getSelectedFilterByServices();
            // The list is created whenever the array is non-empty, even if no flag is set, so it
            // can be empty; the cache check below treats empty like null.
            if (filterService != null && filterService.length > 0) {
                services = new ArrayList<>();
                final int nFilter = filterService.length;
                for (int i = 0; i < nFilter; i++) {
                    if (filterService[i]) {
                        String serviceID = Service.services.get(i);
                        // The ID sent is one more than Service.getID returns; for example, 0 is
                        // sent as "1".
                        services.add(String.valueOf(Service.getID(serviceID) + 1));
                    }
                }

                // This only runs when more than two brands are selected and clientBrandFilter is
                // non-zero. The server then gets no brand list, and a caller-less request gets a
                // listener that keeps only brandsForDB.
                if (branches != null && branches.size() > 2 && clientBrandFilter != 0) {
                    if (resultHandler == null) {
                        resultHandler = new MyCasinoWsResultListenerFilterBrands(brandsForDB);
                    }
                    // On désactive le filtre serveur par marque
                    branches = null;
                    brands = null;
                }
            }
        }

        if (storeLocatorContext != null) {
            // Marks the context's current settings as used for this query.
            storeLocatorContext.contextChanged = false;
        }
        StoreOptions storeOptions = new StoreOptions(roles, branches, brands, services, false, false, false, openSunday, loc);
        storeOptions.setBrandsForDB(brandsForDB);
        // The cached database is only eligible when no service is selected.
        storeOptions.setGetFromCacheDB((services == null || (services != null && services.size() == 0)));

        if (resultHandler == null) {
            resultHandler = new MyCasinoWsResultListener();
        }

        // Without a saved store date the database is never queried, and the web service is called
        // instead.
        if (storeOptions.isGetFromCacheDB() && PreferenceHelper.getDBSaveDateGetStores() != null) {
            getStoresFromDB(storeOptions, resultHandler);
        } else {
            getStoresFromWS(storeOptions, resultHandler);
        }
    }

    @Override
    public void initBrandFilter() {
        // Si aucun réglage n'a encore été fait
        if (storeLocatorContext.getSelectedFilterByBrand() == null) {
            int length;
            if (storeLocatorContext.isSelectedMCommerce()) {
                length = Brand.brandsMCommerce.size();
            } else {
                length = Brand.brands.size();
            }
            int nBrandsActivated = 0;

            boolean[] initSelectedFilterByStoreBrand = new boolean[length];
            for (int i = 0; i < length; i++) {
                Brand b = storeLocatorContext.isSelectedMCommerce() ? Brand.brandsMCommerce.get(i) : Brand.brands.get(i);
                // Lors du setup initial, seuls Supercasino et Géant sont actifs ; sinon toutes les marques le sont.
                if (storeLocatorContext.isInitialSetup() && !b.equals(Brand.SUPERCASINO) && !b.equals(Brand.GEANTCASINO)) {
                    initSelectedFilterByStoreBrand[i] = false;
                } else {
                    initSelectedFilterByStoreBrand[i] = true;
                    nBrandsActivated++;
                }
            }

            storeLocatorContext.setNumberFilterBrand(nBrandsActivated);
            storeLocatorContext.setSelectedFilterByBrand(initSelectedFilterByStoreBrand);
        }
    }

    private void getStoresFromDB(StoreOptions storeOptions, RequestListener<StoreShortResult> resultHandler) {
        Log.d(TAG, "Get stores from DB");
        // The database listener wraps the caller's listener so an empty result can fall back to
        // the web service.
        RequestListener<StoreShortResult> dbRequestListener = new DBResultListener(storeOptions, resultHandler);

        mGetStoreFromDBRequest = new GetStoreFromDBRequest(storeOptions);
        // Add the current request to the list of running tasks
        mCurrentTaskList.add(mGetStoreFromDBRequest);

        // The request runs asynchronously; the listener is called later with its result.
        mActivity.getSpiceManager().execute(mGetStoreFromDBRequest, dbRequestListener);
    }

    private void getStoresFromWS(StoreOptions storeOptions, RequestListener<StoreShortResult> resultHandler) {
        Log.d(TAG, "Get stores from WS");

        mGetStoreFromWSRequest = new GetStoreFromWSRequest(storeOptions);
        // Add the current request to the list of running tasks
        mCurrentTaskList.add(mGetStoreFromWSRequest);

        // The caller's listener gets the web service result directly, with no fallback.
        mActivity.getSpiceManager().execute(mGetStoreFromWSRequest, resultHandler);
    }

    //////////////////////////////////////////////////////////
    //////////// Nested classes result listeners //////////////
    ///////////////////////////////////////////////////////////
    public class DBResultListener implements RequestListener<StoreShortResult> {

        /**
         * The options are kept so that the same query can be repeated on the web service.
         */
        private final StoreOptions storeOptions;
        private final RequestListener<StoreShortResult> finalResultListener;

        public DBResultListener(StoreOptions storeOptions, RequestListener<StoreShortResult> finalResultListener) {
            this.storeOptions = storeOptions;
            this.finalResultListener = finalResultListener;
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            // A database failure goes straight to the caller's listener; no web service call is
            // tried.
            finalResultListener.onRequestFailure(e);
        }

        @Override
        public void onRequestSuccess(StoreShortResult storeShorts) {
            // Both null and empty count as a miss.
            if (storeShorts == null || storeShorts.isEmpty()) {
                Log.e(TAG, "DB stores are null or empty, start a WS call");
                getStoresFromWS(storeOptions, finalResultListener);
            } else {
                finalResultListener.onRequestSuccess(storeShorts);
            }
        }
    }

    /**
     * Default listener. A failure shows the error message in a long toast and hides the spinner; a
     * success passes the stores to showStores. Database results reach it through DBResultListener.
     */
    public class MyCasinoWsResultListener implements RequestListener<StoreShortResult> {

        @Override
        public void onRequestFailure(SpiceException e) {
            Toast.makeText(mActivity,
                    "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            mActivity.hideSpinner();
        }

        @Override
        public void onRequestSuccess(StoreShortResult storeShorts) {
            mActivity.showStores(storeShorts);
        }

    }

    /**
     * Keeps the parent's failure handling and only changes where successful results are shown.
     */
    public class MCommerceResultListener extends MyCasinoWsResultListener {

        @Override
        public void onRequestSuccess(StoreShortResult storeShorts) {
            mActivity.showStoresMCommerce(storeShorts);
        }
    }

    public class MyCasinoWsResultListenerFilterBrands extends MyCasinoWsResultListener {

        /**
         * Brands that are kept, compared with equals through indexOf.
         */
        private List<Brand>     brandsToFilter;

        public MyCasinoWsResultListenerFilterBrands(List<Brand> brandsForDB) {
            this.brandsToFilter = brandsForDB;
        }

        @Override
        public void onRequestSuccess(StoreShortResult storeShorts) {
            // Example: with [SUPERCASINO] to keep, a result of one SUPERCASINO store and one
            // GEANTCASINO store is reduced to the SUPERCASINO store.
            StoreShortResult resultFiltered = new StoreShortResult();
            for (StoreShort storeShort : storeShorts) {
                if (brandsToFilter.indexOf(storeShort.getBrand()) != -1) {
                    resultFiltered.add(storeShort);
                }
            }
            // The filtered list, which may be empty, is shown through the parent's showStores
            // call.
            super.onRequestSuccess(resultFiltered);
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            Toast.makeText(mActivity,
                    "Error " + e.getMessage(), Toast.LENGTH_LONG).show();
            mActivity.hideSpinner();
        }
    }


}
