/*
 * Store lookups, catalogs and news. Each method turns a string resource into a URL, wraps it in a
 * RestClientUri and starts a CasinoWsAsyncTask that delivers the parsed result to the caller's
 * handler. getStores and getStoreDetails return the started task, or null when no request was
 * made. getProspectusList and getNewsList use their resource URLs as they are, without getWsUrl. A
 * null activity always means no request and no callback.
 */
package fr.valtavik.mcasino.webservice;

import android.app.Activity;
import android.util.Log;

import com.dalvalix.itframework.utils.StringUtils;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.model.discount.OfferResult;
import fr.valtavik.mcasino.model.marketing.Catalogs;
import fr.valtavik.mcasino.model.store.NewsFeedResponse;
import fr.valtavik.mcasino.model.store.Store;
import fr.valtavik.mcasino.model.store.StoreOptions;
import fr.valtavik.mcasino.model.store.StoreShortResult;
import fr.valtavik.mcasino.net.RestClientUri;
import fr.valtavik.mcasino.task.CasinoWsAsyncTask;
import fr.valtavik.mcasino.utils.ToolBox;

import org.json.JSONObject;

public class StoreService {

    private static String TAG = StoreService.class.getSimpleName();

    /**
     * Asynchronously retrieves a list of store by their localisation
     *
     * @param activity
     * @param storeOptions
     * @param casinoWsResultHandler
     */
    public static CasinoWsAsyncTask<StoreShortResult> getStores(final Activity activity, StoreOptions storeOptions, CasinoWsResultHandler<StoreShortResult> casinoWsResultHandler) {
        // When storeOptions.isGetFromCacheDB() is true, no request is made and null is returned; a
        // null storeOptions throws NullPointerException here, outside the try.
        if (activity != null && !storeOptions.isGetFromCacheDB()) {
            String sUrl = activity.getResources().getString(R.string.url_ws_get_stores);
            sUrl = ToolBox.getWsUrl(activity.getApplicationContext(), R.string.url_ws_main_v2, sUrl);

            try {
                RestClientUri uri = new RestClientUri(sUrl);

                // The search options travel as a JSON body; if conversion yields null, the method
                // logs and returns null.
                JSONObject jsonObject = ToolBox.convertBusinessObjectToJSONObject(storeOptions);
                if (jsonObject != null) {
                    uri = new RestClientUri(jsonObject, sUrl);
                    CasinoWsAsyncTask<StoreShortResult> asyncTask = new CasinoWsAsyncTask<StoreShortResult>(activity, casinoWsResultHandler, false, false, StoreShortResult.class);
                    asyncTask.executeParallel(uri);
                    // The started task is returned so the caller can hold it; every other path
                    // ends in null.
                    return asyncTask;
                } else {
                    Log.e(TAG, "Business object conversion to json failed");
                }
            } catch (NullPointerException npe) {
                Log.e(TAG, "WS url is not valid, cannot get results", npe);
            }
        }
        return null;
    }

    /**
     * Asynchronously retrieves the detail of a store using its store code
     *
     * @param activity
     * @param codeMagasin           store code used to retrieve store's details
     * @param casinoWsResultHandler
     */
    public static CasinoWsAsyncTask<Store> getStoreDetails(final Activity activity, String codeMagasin, CasinoWsResultHandler<Store> casinoWsResultHandler) {
        if (activity != null) {
            // codeMagasin is formatted in without encoding; only spaces are escaped below, e.g.
            // store code "A B" becomes "A%20B", and other reserved characters pass through.
            String sUrl = activity.getResources().getString(R.string.url_ws_orders_get_magasin_detail, codeMagasin);
            sUrl = ToolBox.getWsUrl(activity.getApplicationContext(), R.string.url_ws_main_v2, sUrl);
            //Encode spaces in the url
            sUrl = sUrl.replaceAll(" ", "%20");

            try {
                RestClientUri uri = new RestClientUri(sUrl);

                CasinoWsAsyncTask<Store> asyncTask = new CasinoWsAsyncTask<Store>(activity, casinoWsResultHandler, false, Store.class);
                asyncTask.executeParallel(uri);
                // Returns the started task; a null activity or a caught exception returns null.
                return asyncTask;
            } catch (NullPointerException npe) {
                Log.e(TAG, "WS url is not valid, cannot get results", npe);
            }
        }
        return null;
    }

    /**
     * Will return the list of better prospectus available using tasks asynchronously.
     *
     * @param activity
     * @param codeMagasin           store code, can be null or empty if not used by the ws
     * @param casinoWsResultHandler
     */
    public static void getProspectusList(Activity activity, String codeMagasin, CasinoWsResultHandler<Catalogs> casinoWsResultHandler) {
        if (activity != null) {

            // The API key from apikey_monkee is always the first format argument of either
            // template.
            String apikey =  activity.getResources().getString(R.string.apikey_monkee);
            String sUrl = activity.getResources().getString(R.string.url_ws_prospectus_default_prod, apikey);
            // A non-empty store code switches to the store-specific url_ws_prospectus_prod
            // template with key then code; null or empty keeps the default.
            if (!StringUtils.isNullOrEmpty(codeMagasin)) {
                sUrl = activity.getResources().getString(R.string.url_ws_prospectus_prod, apikey,codeMagasin);
            }

            try {
                // The URL is used as formatted, with no getWsUrl step.
                RestClientUri uri = new RestClientUri(sUrl);
                CasinoWsAsyncTask<Catalogs> asyncTask = new CasinoWsAsyncTask<Catalogs>(activity, casinoWsResultHandler, false, Catalogs.class);
                asyncTask.executeParallel(uri);
            } catch (NullPointerException npe) {
                Log.e(TAG, "WS url is not valid, cannot get results", npe);
            }
        }
    }

    /**
     * Will return the list of better news available using tasks asynchronously.
     *
     * @param activity
     * @param casinoWsResultHandler
     */
    public static void getNewsList(Activity activity, CasinoWsResultHandler<NewsFeedResponse> casinoWsResultHandler) {
        if (activity != null) {
            // url_ws_news_prod is taken as a complete URL, with no parameters and no getWsUrl
            // step.
            String sUrl = activity.getResources().getString(R.string.url_ws_news_prod);
            try {
                RestClientUri uri = new RestClientUri(sUrl);
                CasinoWsAsyncTask<NewsFeedResponse> asyncTask = new CasinoWsAsyncTask<NewsFeedResponse>(activity, casinoWsResultHandler, false, NewsFeedResponse.class);
                asyncTask.executeParallel(uri);
            } catch (NullPointerException npe) {
                Log.e(TAG, "WS url is not valid, cannot get results", npe);
            }
        }
    }

    /**
     * @deprecated
     * Asynchronously retrieves the offers of a store using its store code
     *
     * @param activity
     * @param codeMagasin           store code used to retrieve store's details
     * @param casinoWsResultHandler
     */
    @Deprecated
    public static void getStoreOffers(Activity activity, String codeMagasin, CasinoWsResultHandler<OfferResult> casinoWsResultHandler) {
        if (activity != null) {
            // Builds the same URL as getStoreDetails, including the space escaping, but parses the
            // reply as OfferResult and returns no task.
            String sUrl = activity.getResources().getString(R.string.url_ws_orders_get_magasin_detail, codeMagasin);
            sUrl = ToolBox.getWsUrl(activity.getApplicationContext(), R.string.url_ws_main_v2, sUrl);
            //Encode spaces in the url
            sUrl = sUrl.replaceAll(" ", "%20");

            RestClientUri uri = null;
            try {
                uri = new RestClientUri(sUrl);

                CasinoWsAsyncTask<OfferResult> asyncTask = new CasinoWsAsyncTask<OfferResult>(activity, casinoWsResultHandler, false, OfferResult.class);
                asyncTask.executeParallel(uri);
            } catch (NullPointerException npe) {
                Log.e(TAG, "WS url is not valid, cannot get results", npe);
            }
        }
    }

}
