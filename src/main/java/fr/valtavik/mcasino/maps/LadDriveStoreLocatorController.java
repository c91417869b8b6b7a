/*
 * Builds store search options from the shared locator context, loads stores of the DRV or LAD
 * type, and hands the list to the map activity. getStores turns the context's role, brand,
 * service, Sunday-opening and position filters into StoreOptions. It then reads from the local
 * database when a save date is stored for that store type, and otherwise queries the web service.
 * Each request it starts is added to mCurrentTaskList. Results go to the caller's listener or to a
 * default one that shows the stores on the map.
 */
package fr.valtavik.mcasino.maps;

import android.util.Log;
import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.storelocator.base.BaseCasinoMapActivity;
import fr.valtavik.mcasino.maps.base.BaseStoreLocatorController;
import fr.valtavik.mcasino.model.store.StoreLocation;
import fr.valtavik.mcasino.model.store.StoreNew;
import fr.valtavik.mcasino.model.store.StoreNewList;
import fr.valtavik.mcasino.model.store.StoreOptions;
import fr.valtavik.mcasino.model.store.extension.Brand;
import fr.valtavik.mcasino.model.store.extension.Service;
import fr.valtavik.mcasino.request.store.GetStoreFromDBNewRequest;
import fr.valtavik.mcasino.request.store.GetStoreFromWSNewRequest;
import fr.valtavik.mcasino.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class LadDriveStoreLocatorController extends BaseStoreLocatorController<StoreNewList> {

    private static final String TAG = LadDriveStoreLocatorController.class.getSimpleName();

    /**
     * Takes the locator context from the activity; it may still be null here, so getStores fetches
     * it again when needed.
     */
    public LadDriveStoreLocatorController(BaseCasinoMapActivity casinoMapActivity) {
        mActivity = casinoMapActivity;
        storeLocatorContext = mActivity.getStoreLocatorContext();
        mCurrentTaskList = new ArrayList<>();
    }

    /**
     * The last database and web service requests issued; each is also added to mCurrentTaskList.
     */
    private GetStoreFromDBNewRequest mGetStoreFromDBRequest;
    private GetStoreFromWSNewRequest mGetStoreFromWSRequest;

    @Override
    public void getStoresMCommerce() {
        cancelCurrentTask(false);
        if (storeLocatorContext== null) {
            storeLocatorContext = mActivity.getStoreLocatorContext();
        }

        // The MCC role limits the search to m-commerce stores, and the results go to
        // showStoresMCommerce.
        getStores("MCC", new MCommerceResultListener());
    }


    /**
     * With a null context, every filter stays null, openSunday stays false and no location is set,
     * so the search is unfiltered. A null resultHandler is replaced by MyCasinoWsResultListener,
     * or by the brand-filtering listener when brand filtering moves out of the request.
     */
    @Override
    public void getStores(String mCommerce, RequestListener<StoreNewList> resultHandler) {
        StoreLocation loc = null;

        List<String> roles = null;
        List<String> branches = null;
        List<String> brands = null;
        List<String> services = null;
        boolean openSunday = false;

        List<Brand> brandsForDB = new ArrayList<>();

        if (storeLocatorContext == null) {
            storeLocatorContext = mActivity.getStoreLocatorContext();
        }

        if(storeLocatorContext != null) {

            // A null mCommerce sends no role filter.
            if (mCommerce != null) {
                roles = new ArrayList<>();
                roles.add(mCommerce);
            }

            if (storeLocatorContext.getSelectedFilterByOpeningTime() != null) {
                // Only the value filterOpenSunday turns the Sunday filter on; the default
                // filterOpenAll leaves it off.
                openSunday = storeLocatorContext.getSelectedFilterByOpeningTime().equalsIgnoreCase("filterOpenSunday");
            }

            // Set location if search centered on user location
            if (storeLocatorContext.getUserLocationLatitude() != null && storeLocatorContext.getUserLocationLongitude() != null) {
                loc = new StoreLocation();
                loc.setLatitude(storeLocatorContext.getUserLocationLatitude());
                loc.setLongitude(storeLocatorContext.getUserLocationLongitude());
                // The radius comes from the context and is 20.0 unless it was changed.
                loc.setRadius(storeLocatorContext.getQueryRadius());
            }


            // Add filter by brand

            boolean[] filterBrand = storeLocatorContext.getSelectedFilterByBrand();
            // No brand filter is built when isAllBrandSelected is true, that is, when the
            // context's brand count equals the size of the active brand list.
            if (filterBrand != null) {
                if (!storeLocatorContext.isAllBrandSelected()) {
                    int nFilter = filterBrand.length;
                    for (int i = 0; i < nFilter; ++i) {
                        // Index i points into Brand.brandsMCommerce in m-commerce mode and into
                        // Brand.brands otherwise, so the boolean array must follow the order of
                        // the list in use. For example, the filter {false, true} adds only the
                        // second brand's branch.
                        if (filterBrand[i]) {
                            if (branches == null) {
                                branches = new ArrayList<>();
                            }
                            Brand b;
                            if(storeLocatorContext.isSelectedMCommerce()) {
                                b = Brand.brandsMCommerce.get(i);
                            }else {
                                b= Brand.brands.get(i);
                            }
                            branches.add(b.branch);
                            // Only brands whose branch is U also add their brand code.
                            if (b.branch.equals("U")) {
                                if (brands == null) brands = new ArrayList<String>();
                                brands.add(b.brand);
                            }

                            // Used by filters based by DB requests
                            brandsForDB.add(b);
                        }
                    }
                }
            }

            // Add services

            boolean[] filterService = storeLocatorContext.getSelectedFilterByServices();
            // A zero-length services array leaves services null. A non-empty array with nothing
            // checked sends an empty list.
            if (filterService != null) {
                int nFilter = filterService.length;
                if (nFilter > 0) {
                    services = new ArrayList<String>();
                    for (int i = 0; i < nFilter; ++i) {
                        if (filterService[i]) {

                            String serviceID =  Service.services.get(i);

                            // Service IDs are sent one-based: a service whose getID returns 0 is
                            // sent as "1".
                            services.add(String.valueOf(Service.getID(serviceID) + 1));
                        }
                    }

                    // With more than two branches and at least one U brand, the request carries no
                    // branch or brand, and brand matching is done on the results instead. This
                    // happens only when a services array is present. A resultHandler passed by the
                    // caller is kept, and in that case no brand matching is applied.
                    if (branches != null && branches.size() > 2 && brands != null) {
                        // Filter brands on the results instead of in the request
                        if (resultHandler == null) {
                            resultHandler = new MyCasinoWsResultListenerFilterBrands(brandsForDB);
                        }
                        branches = null;
                        brands = null;
                    }
                }
            }
        }

        if (storeLocatorContext != null) {
            // Cleared so the context shows no pending filter change until a setter marks it again.
            storeLocatorContext.contextChanged = false;
        }
        StoreOptions storeOptions = new StoreOptions(roles, branches, brands, services, false, false, false, openSunday, loc);
        storeOptions.setBrandsForDB(brandsForDB);
        // The cache is always requested, so the database path is taken whenever a save date exists
        // for the store type.
        storeOptions.setGetFromCacheDB(true);
        storeOptions.setDRV(StoreLocatorContext.getInstance().isDrv());


        if (resultHandler == null) {
            resultHandler = new MyCasinoWsResultListener();
        }

        // The store type is read from StoreLocatorContext.getInstance(), not from the activity's
        // storeLocatorContext field.
        boolean IS_DRV = StoreLocatorContext.getInstance().isDrv();
        storeOptions.setDRV(IS_DRV);

        // DRV and LAD keep separate save dates, so each type decides on its own whether to read
        // the database or query the web service.
        if(IS_DRV) {
            if (storeOptions.isGetFromCacheDB() && PreferenceHelper.getDBSaveDateGetStoresNewDRV() != null) {
                // Get stores from RoboSpice DB
                getStoresFromDB(storeOptions, true, resultHandler);
            } else {
                // Get stores from server
                getStoresFromWS(storeOptions, true, resultHandler);
            }
        }
        else {

            if (storeOptions.isGetFromCacheDB() && PreferenceHelper.getDBSaveDateGetStoresNewLAD() != null) {
                // Get stores from RoboSpice DB
                getStoresFromDB(storeOptions, false, resultHandler);
            } else {
                // Get stores from server
                getStoresFromWS(storeOptions, false, resultHandler);
            }

        }

    }

    /**
     * Runs the database query through the activity's SpiceManager. DBResultListener sits between
     * the query and resultHandler, so an empty result is handled here instead of reaching
     * resultHandler.
     */
    private void getStoresFromDB(StoreOptions storeOptions, boolean isDrv, RequestListener<StoreNewList> resultHandler) {

        Log.d(TAG, "Get " + (isDrv ? "DRV" : "LAD") + " stores from DB");

        RequestListener<StoreNewList> dbResultListener = new DBResultListener(storeOptions, isDrv, resultHandler);
        mGetStoreFromDBRequest = new GetStoreFromDBNewRequest(storeOptions);
        mCurrentTaskList.add(mGetStoreFromDBRequest);
        mActivity.getSpiceManager().execute(mGetStoreFromDBRequest,  dbResultListener);

    }

    /**
     * Only the store type reaches the web service request; the filters in storeOptions are not
     * passed to it. The result goes straight to resultHandler without the empty check the database
     * path has.
     */
    private void getStoresFromWS(StoreOptions storeOptions, boolean isDrv, RequestListener<StoreNewList> resultHandler) {

        Log.d(TAG, "Get " + (isDrv ? "DRV" : "LAD") + " stores from WS");

        String storeType = isDrv ? "DRV" : "LAD";

        mGetStoreFromWSRequest = new GetStoreFromWSNewRequest(storeType);
        mCurrentTaskList.add(mGetStoreFromWSRequest);
        mActivity.getSpiceManager().execute(mGetStoreFromWSRequest,  resultHandler);

    }

    /**
     * Passes failures, and results with at least one store, on to the final listener.
     */
    public class DBResultListener implements RequestListener<StoreNewList> {

        private final StoreOptions storeOptions;
        private final boolean isDrv;
        private final RequestListener<StoreNewList> finalResultListener;

        public DBResultListener(StoreOptions so, boolean isDrv, RequestListener<StoreNewList> finalResultListener) {
            this.storeOptions = so;
            this.isDrv = isDrv;
            this.finalResultListener = finalResultListener;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {

            finalResultListener.onRequestFailure(spiceException);

        }

        @Override
        public void onRequestSuccess(StoreNewList storeNewList) {

            // A null result, a null list or an empty list ends the search with a no-result toast,
            // and the final listener is not called.
            if (storeNewList == null || storeNewList.getStoreNewList() == null || storeNewList.getStoreNewList().isEmpty()) {

                Log.e(TAG, "DB stores are null or empty");
                if(mActivity != null) {
                    Toast.makeText(mActivity, R.string.store_locator_no_result, Toast.LENGTH_LONG).show();
                    mActivity.hideSpinner();
                }

            } else {

                finalResultListener.onRequestSuccess(storeNewList);

            }

        }
    }

    // ------Result listeners------
    public class MCommerceResultListener extends MyCasinoWsResultListener {

        /**
         * M-commerce results go to showStoresMCommerce; failures use the parent's toast.
         */
        @Override
        public void onRequestSuccess(StoreNewList result) {

            mActivity.showStoresMCommerce(result.getStoreNewList());

        }
    }

    /**
     * Default listener: shows the list on the map on success, and on failure shows a toast and
     * hides the spinner.
     */
    public class MyCasinoWsResultListener implements RequestListener<StoreNewList> {

        @Override
        public void onRequestSuccess(StoreNewList result) {

            mActivity.showStores(result.getStoreNewList());

        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {

            if(mActivity != null) {
                Toast.makeText(mActivity, R.string.store_locator_error_geocoding, Toast.LENGTH_LONG).show();
                mActivity.hideSpinner();
            }

        }
    }

    public class MyCasinoWsResultListenerFilterBrands extends MyCasinoWsResultListener {

        /**
         * The brands a store must match; the same list is given to StoreOptions as brandsForDB.
         */
        List<Brand> brandsToFilter;

        public MyCasinoWsResultListenerFilterBrands(List<Brand> brandsForDB) {
            super();
            brandsToFilter = brandsForDB;
        }

        @Override
        public void onRequestSuccess(StoreNewList result) {

            StoreNewList resultFiltered = new StoreNewList();

            // A store is kept when its brand code matches any selected brand, ignoring case, and
            // the break adds each store only once. For example, with two selected brands, a store
            // that matches the second is added once, after the first comparison fails.
            for (StoreNew store : result.getStoreNewList()) {

                for (Brand brand : brandsToFilter) {
                    if (store.getCodeEnseigne().equalsIgnoreCase(brand.getBrandCodeNew())) {
                        resultFiltered.add(store);
                        break;
                    }
                }

            }

           // The filtered list reaches showStores through the parent.
           super.onRequestSuccess(resultFiltered);
        }

        /**
         * Unlike the parent, this shows the exception message instead of the standard error text.
         */
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Toast.makeText(mActivity, "Error " + spiceException.getMessage(), Toast.LENGTH_LONG).show();
            mActivity.hideSpinner();
        }
    }

}
