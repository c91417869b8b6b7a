/*
 * Static entry points for the user-profile web service calls. Each method builds a request URL
 * from a string resource or a fixed string, usually resolves it against the url_ws_main_v2 base
 * with ToolBox.getWsUrl, and wraps it in a RestClientUri, adding a JSON body for create and update
 * calls. It then starts a CasinoWsAsyncTask that reports to the caller's handler. Every method
 * does nothing when the Activity is null, and a NullPointerException while building or starting
 * the request is only logged, so the handler gets no callback from that path. Favorite product ids
 * are cached in PreferenceHelper by refreshFavoriteProducts through saveFavoriteProductList, and
 * getStoredFavoriteProducts reads them back.
 */
package fr.valtavik.mcasino.webservice;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.evriza.capptain.android.sdk.CapptainAgent;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.model.product.FavoriteProduct;
import fr.valtavik.mcasino.model.product.FavoriteProductList;
import fr.valtavik.mcasino.model.product.MyWineResult;
import fr.valtavik.mcasino.model.user.AddressUser;
import fr.valtavik.mcasino.model.user.LoyaltyCardInfo;
import fr.valtavik.mcasino.model.user.ResetPasswordResult;
import fr.valtavik.mcasino.model.user.User;
import fr.valtavik.mcasino.model.user.VilleCity;
import fr.valtavik.mcasino.model.user.VilleCityResult;
import fr.valtavik.mcasino.model.user.Voucher;
import fr.valtavik.mcasino.net.RestClientUri;
import fr.valtavik.mcasino.task.CasinoWsAsyncTask;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ToolBox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfilesService {

    /**
     * Log tag for the Android Log calls below, set to the simple class name.
     */
    private static String TAG = ProfilesService.class.getSimpleName();

    /**
     * Asynchronously retrieve favorite products.
     *
     * @param activity
     * @param storeId
     * @param casinoWsResultHandler
     */
    public static void getFavoriteProducts(Activity activity, String storeId, CasinoWsResultHandlerDetach<FavoriteProductList> casinoWsResultHandler) {
        // A null activity returns at once with no request and no callback, so callers cannot count
        // on the handler firing.
        if (activity != null) {
            // The path is the store id plus a fixed segment, e.g. storeId "42" gives
            // "42/listeCourseDetail"; a null storeId is formatted as the text "null".
            String url = String.format("%1$s/listeCourseDetail", storeId);
            // Unlike most methods here, this uses the one-argument getWsUrl overload rather than a
            // string resource with the url_ws_main_v2 base.
            url = ToolBox.getWsUrl(url);
            try {
                RestClientUri uri = new RestClientUri(url);
                // The reply is deserialized into FavoriteProductList and handed to a
                // CasinoWsResultHandlerDetach, whose callbacks are shown in
                // refreshFavoriteProducts.
                CasinoWsAsyncTask<FavoriteProductList> asyncTask = new CasinoWsAsyncTask<FavoriteProductList>(activity, casinoWsResultHandler, true, FavoriteProductList.class);
                asyncTask.executeParallel(uri);
            } catch (NullPointerException npe) {
                // Only this exception type is caught; the handler gets no callback on this path.
                Log.e(TAG, "WS url is not valid, cannot get results", npe);
            }
        }
    }

    /**
     * Asynchronously retrieve user favorite products. In case of error last known list will be cleared.
     *
     * @param activity
     */
    public static void refreshFavoriteProducts(final Activity activity) {
        // The store comes from PreferenceHelper; with a null or empty store id nothing is fetched
        // and the cached favorite ids stay as they were.
        final String storeId = PreferenceHelper.getStoreMCommerce();
        if (!TextUtils.isEmpty(storeId)) {
            // The listener owns the cache update: success replaces the stored id list and any
            // error clears it, so the cache never keeps ids from a failed refresh.
            CasinoWsResultHandlerDetach<FavoriteProductList> listener = new CasinoWsResultHandlerDetach<FavoriteProductList>() {
                // Left empty; the cache is only written from onSuccess and onError.
                @Override
                public void onSuccessDetach(FavoriteProductList listWines, Activity activity) {
                }

                @Override
                public void onSuccess(FavoriteProductList favoriteProductList, Activity activity) {
                    // Only product guids are kept, via saveFavoriteProductList; if
                    // getFavoriteProductList() returns null, the cache is cleared just as on
                    // error.
                    saveFavoriteProductList(favoriteProductList.getFavoriteProductList());
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // clear the stored list anyway
                    if (errorCode != -666) {
                        // Every error code except -666 is logged through the framework Log; the
                        // list below is cleared in both cases.
                        com.dalvalix.itframework.utils.Log.e(TAG, "An error occurred during favorite product list retrieving");
                    }
                    saveFavoriteProductList(null);
                }
            };
            // The same activity is passed on, so a null activity makes this a no-op and the cache
            // is neither refreshed nor cleared.
            getFavoriteProducts(activity, storeId, listener);
        }
    }

    /**
     * Return user favorite products list as a set of ids.
     *
     * @return
     */
    public static List<String> getStoredFavoriteProducts() {
        // No network call is made: this returns the ids last written by saveFavoriteProductList,
        // so it reflects the most recent completed refresh.
        return PreferenceHelper.getFavoriteProductList();
    }

    /**
     * Save user favorite products list to a set of ids.
     */
    public static void saveFavoriteProductList(List<FavoriteProduct> favoriteProductList) {
        // Null means clear: the preference is set to null rather than to an empty list, so a null
        // input and an empty list are stored differently.
        if (favoriteProductList != null) {
            // The list is sized to the input, and each FavoriteProduct is reduced to its guid in
            // list order, e.g. products with guids "a" then "b" store ["a", "b"]; duplicates are
            // kept as they come.
            List<String> productGuidList = new ArrayList<String>(favoriteProductList.size());
            for (FavoriteProduct favoriteProduct : favoriteProductList) {
                productGuidList.add(favoriteProduct.getGuid());
            }
            PreferenceHelper.setFavoriteProductList(productGuidList);
        } else {
            PreferenceHelper.setFavoriteProductList(null);
        }
    }

    /**
     * Asynchronously add product to logged in user's favorite products.
     *
     * @param activity
     * @param productId
     * @param storeId
     * @param casinoWsResultHandler
     */
    public static void addFavoriteProduct(Activity activity, String productId, String storeId, CasinoWsResultHandlerDetach<User> casinoWsResultHandler) {
        // Nothing, not even the tracking event, is sent when the activity is null.
        if (activity != null) {
            // track bookmark product
            Bundle bundle = new Bundle();
            bundle.putString("id_produit", productId);
            // The bookmark event is sent through CapptainAgent before the URL is built, so it is
            // recorded even if the request below never starts.
            CapptainAgent.getInstance(activity).sendEvent("bookmark_mcommerce_product", bundle);
            // proceed to bookmarking product
            String sUrl = activity.getResources().getString(R.string.url_ws_add_favorite_product, storeId, productId);
            sUrl = ToolBox.getWsUrl(activity.getApplicationContext(), R.string.url_ws_main_v2, sUrl);

            try {
                RestClientUri uri = new RestClientUri(sUrl);
                // The reply is parsed as a User, and this method does not touch the cached
                // favorite ids; refreshFavoriteProducts or saveFavoriteProductList keeps them in
                // step.
                CasinoWsAsyncTask<User> asyncTask = new CasinoWsAsyncTask<User>(activity, casinoWsResultHandler, true, User.class);
                asyncTask.executeParallel(uri);
            } catch (NullPointerException npe) {
                Log.e(TAG, "WS url is not valid, cannot get results", npe);
            }
        }
    }

    /**
     * Asynchronously remove product from logged in user's favorite products.
     *
     * @param activity
     * @param productId
     * @param storeId
     * @param casinoWsResultHandler
     */
    public static void removeFavoriteProduct(Activity activity, String productId, String storeId, CasinoWsResultHandler<User> casinoWsResultHandler) {
        // Same flow as addFavoriteProduct, but with no tracking event and a plain
        // CasinoWsResultHandler instead of the detach variant.
        if (activity != null) {
            // The format arguments are storeId then productId, the same order as the add call, and
            // neither is URL-encoded.
            String sUrl = activity.getResources().getString(R.string.url_ws_remove_favorite_product, storeId, productId);
            sUrl = ToolBox.getWsUrl(activity.getApplicationContext(), R.string.url_ws_main_v2, sUrl);

            try {
                RestClientUri uri = new RestClientUri(sUrl);
                CasinoWsAsyncTask<User> asyncTask = new CasinoWsAsyncTask<User>(activity, casinoWsResultHandler, true, User.class);
                asyncTask.executeParallel(uri);
            } catch (NullPointerException npe) {
                Log.e(TAG, "WS url is not valid, cannot get results", npe);
            }
        }
    }

    /**
     * Asynchronously create new user's address.
     *
     * @param activity
     * @param userAddress
     * @param casinoWsResultHandler
     */
    public static void createAddress(Activity activity, AddressUser userAddress, CasinoWsResultHandler<User> casinoWsResultHandler) {
        // The URL needs no parameters; all address data travels in the JSON body.
        if (activity != null) {
            String sUrl = activity.getResources().getString(R.string.url_ws_create_address);
            sUrl = ToolBox.getWsUrl(activity.getApplicationContext(), R.string.url_ws_main_v2, sUrl);

            try {
                // The address is turned into a JSON body by
                // ToolBox.convertBusinessObjectToJSONObject.
                JSONObject jsonObject = ToolBox.convertBusinessObjectToJSONObject(userAddress);
                // When conversion yields null, only an error is logged and the handler is never
                // called.
                if (jsonObject != null) {
                    RestClientUri uri = new RestClientUri(jsonObject, sUrl);
                    // This uses the constructor with two boolean flags, both true, the same form
                    // as updateUser.
                    CasinoWsAsyncTask<User> asyncTask = new CasinoWsAsyncTask<User>(activity, casinoWsResultHandler, true, true, User.class);
                    asyncTask.executeParallel(uri);
                } else {
                    Log.e(TAG, "Business object conversion to json failed");
                }

            } catch (NullPointerException npe) {
                Log.e(TAG, "WS url is not valid, cannot get results", npe);
            }
        }
    }

    /**
     * Asynchronously delete user's address.
     *
     * @param activity
     * @param idAddress
     * @param casinoWsResultHandler
     */
    public static void deleteAddress(Activity activity, String idAddress, CasinoWsResultHandler<User> casinoWsResultHandler) {
        if (activity != null) {
            // Unlike the ids in the favorite calls, the address id is URL-encoded with
            // ToolBox.UrlEncode before it is formatted into the path.
            String sUrl = activity.getResources().getString(R.string.url_ws_delete_address, ToolBox.UrlEncode(idAddress));

            sUrl = ToolBox.getWsUrl(activity.getApplicationContext(), R.string.url_ws_main_v2, sUrl);

            try {
                RestClientUri uri = new RestClientUri(sUrl);
                CasinoWsAsyncTask<User> asyncTask = new CasinoWsAsyncTask<User>(activity, casinoWsResultHandler, true, User.class);
                asyncTask.executeParallel(uri);
            } catch (NullPointerException npe) {
                Log.e(TAG, "WS url is not valid, cannot get results", npe);
            }
        }
    }

    /**
     * Asynchronously create new user account.
     *
     * @param activity
     * @param userToCreate
     * @param casinoWsResultHandler
     */
    public static void createAccount(Activity activity, User userToCreate, CasinoWsResultHandler<User> casinoWsResultHandler) {
        if (activity != null) {
            String sUrl = activity.getResources().getString(R.string.url_ws_create_user);

            sUrl = ToolBox.getWsUrl(activity.getApplicationContext(), R.string.url_ws_main_v2, sUrl);


            try {
                // The list always starts with "mCasino", then gets one more entry from the
                // branches below, e.g. a user without an eco basket but with one marketing
                // characteristic gets ["mCasino", "CasinoShopping"].
                List<String> applicationTypes = new ArrayList<String>();
                applicationTypes.add("mCasino");
                // A null userToCreate throws NullPointerException here; the catch below logs it
                // and no request is sent.
                if (userToCreate.getUseEcoBasket()) {
                    applicationTypes.add("MesCoursesCasinoSAP");
                }
                //if user has marketing characteristics, create a casino shopping profile
                else if (userToCreate.getMarketingCharacteristics() != null && userToCreate.getMarketingCharacteristics().size() > 0) {
                    applicationTypes.add("CasinoShopping");
                }
                //otherwise add mCasino as default profile
                else {
                    applicationTypes.add("mCasino");
                }

                // The types are set on the caller's User before conversion, so the JSON body
                // carries them.
                userToCreate.setApplicationTypes(applicationTypes);

                JSONObject jsonObject = ToolBox.convertBusinessObjectToJSONObject(userToCreate);
                // The shared MCasinoApplication.isUpdatingUserData flag is raised only once
                // conversion succeeds, just before the request starts; nothing in this class
                // lowers it again.
                if (jsonObject != null) {
                    //flag that user data is being updated
                    MCasinoApplication.isUpdatingUserData = true;
                    RestClientUri uri = new RestClientUri(jsonObject, sUrl);
                    // Unlike createAddress and updateUser, the first flag is false here.
                    CasinoWsAsyncTask<User> asyncTask = new CasinoWsAsyncTask<User>(activity, casinoWsResultHandler, false, true, User.class);
                    asyncTask.executeParallel(uri);
                } else {
                    Log.e(TAG, "Business object conversion to json failed");
                }

            } catch (NullPointerException npe) {
                Log.e(TAG, "WS url is not valid, cannot get results", npe);
            }
        }
    }

    /**
     * Asynchronously retrieve current user details.
     *
     * @param activity
     * @param casinoWsResultHandler
     */
    public static void getUserDetails(Activity activity, CasinoWsResultHandler<User> casinoWsResultHandler) {
        // Defaults proposePopupLogin to true.
        getUserDetails(activity, casinoWsResultHandler, true);
    }

    /**
     * Asynchronously retrieve current user details.
     *
     * @param activity
     * @param casinoWsResultHandler
     */
    public static void getUserDetails(Activity activity, CasinoWsResultHandler<User> casinoWsResultHandler, boolean proposePopupLogin) {
        if (activity != null) {
            String sUrl = activity.getResources().getString(R.string.url_ws_profile_user);
            sUrl = ToolBox.getWsUrl(activity.getApplicationContext(), R.string.url_ws_main_v2, sUrl);
            try {

                RestClientUri uri = new RestClientUri(sUrl);
                // proposePopupLogin is forwarded as the fifth constructor argument after two true
                // flags; what it changes is decided inside CasinoWsAsyncTask.
                CasinoWsAsyncTask<User> asyncTask = new CasinoWsAsyncTask<User>(activity, casinoWsResultHandler, true, true, proposePopupLogin, User.class);
                asyncTask.executeParallel(uri);

            } catch (NullPointerException npe) {
                Log.e(TAG, "WS url is not valid, cannot get results", npe);
            }
        }
    }

    /**
     * Calls the url_ws_duplicate_address endpoint with no body or parameters and parses the reply
     * as a User.
     */
    public static void duplicateInvoiceAddressToDeliveryAddress(Activity activity, CasinoWsResultHandler<User> casinoWsResultHandler) {
        if (activity != null) {
            String sUrl = activity.getResources().getString(R.string.url_ws_duplicate_address);
            sUrl = ToolBox.getWsUrl(activity.getApplicationContext(), R.string.url_ws_main_v2, sUrl);
            try {
                RestClientUri uri = new RestClientUri(sUrl);
                CasinoWsAsyncTask<User> asyncTask = new CasinoWsAsyncTask<User>(activity, casinoWsResultHandler, true, true, User.class);
                asyncTask.executeParallel(uri);

            } catch (NullPointerException npe) {
                Log.e(TAG, "WS url is not valid, cannot get results", npe);
                // Only this method also resets the stored user preferences with
                // setUserPreferences(null, null) when building or starting the request fails.
                PreferenceHelper.setUserPreferences(null, null);
            }
        }
    }

    /**
     * Requests loyalty card info for a user name and password carried in the URL itself.
     */
    public static void getProfileSmilesGetFidelityAccount(Activity activity, String smileUser, String smilePassword, CasinoWsResultHandler<LoyaltyCardInfo> casinoWsResultHandler) {
        if (activity != null) {

            // Both credentials are URL-encoded with ToolBox.UrlEncode and filled into the template
            // in user-then-password order.
            String sUrl = activity.getResources().getString(R.string.url_ws_profile_smiles_get_fidelity_account, ToolBox.UrlEncode(smileUser), ToolBox.UrlEncode(smilePassword));
            sUrl = ToolBox.getWsUrl(activity.getApplicationContext(), R.string.url_ws_main_v2, sUrl);
            try {

                RestClientUri uri = new RestClientUri(sUrl);
                // The shortest constructor form, without the boolean flags.
                CasinoWsAsyncTask<LoyaltyCardInfo> asyncTask = new CasinoWsAsyncTask<LoyaltyCardInfo>(activity, casinoWsResultHandler, LoyaltyCardInfo.class);
                asyncTask.executeParallel(uri);

            } catch (NullPointerException npe) {
                Log.e(TAG, "WS url is not valid, cannot get results", npe);
            }
        }
    }

    public static void getMyWinesList(Activity activity, String userId, CasinoWsResultHandler<MyWineResult> casinoWsResultHandler) {
        if (activity != null) {
            // A fixed absolute URL that does not go through getWsUrl, so the url_ws_main_v2 base
            // is not applied.
            String sUrl = "http://wines.example/?key=YOUR_API_KEY&deviceuid=MTIzNDU2&action=bWNhc2lub2dldGJhc2tldA==&usersdv=MjAxMDM0MzA=";
            try {

                RestClientUri uri = new RestClientUri(sUrl);
                CasinoWsAsyncTask<MyWineResult> asyncTask = new CasinoWsAsyncTask<MyWineResult>(activity, casinoWsResultHandler, MyWineResult.class);
                asyncTask.executeParallel(uri);

            } catch (NullPointerException npe) {
                Log.e(TAG, "WS url is not valid, cannot get results", npe);
            }
        }
    }

    public static void deleteMyWinesItem(Activity activity, String userId, String itemId, CasinoWsResultHandler<MyWineResult> casinoWsResultHandler) {
        if (activity != null) {
            // The same fixed URL as getMyWinesList with itemId appended raw as the id parameter;
            // it is not encoded, and a null itemId appends the text "null".
            String sUrl = "http://wines.example/?key=YOUR_API_KEY&deviceuid=MTIzNDU2&action=bWNhc2lub2dldGJhc2tldA==&usersdv=MjAxMDM0MzA=&id=" + itemId;
            try {

                RestClientUri uri = new RestClientUri(sUrl);
                CasinoWsAsyncTask<MyWineResult> asyncTask = new CasinoWsAsyncTask<MyWineResult>(activity, casinoWsResultHandler, MyWineResult.class);
                asyncTask.executeParallel(uri);

            } catch (NullPointerException npe) {
                Log.e(TAG, "WS url is not valid, cannot get results", npe);
            }
        }
    }

    /**
     * Asynchronously reset user password.
     *
     * @param activity
     * @param emailUser
     * @param casinoWsResultHandler
     */
    public static void resetPassword(Activity activity, String emailUser, CasinoWsResultHandler<ResetPasswordResult> casinoWsResultHandler) {
        if (activity != null) {
            // emailUser goes into url_ws_reset_password without URL encoding, unlike the ids in
            // deleteAddress.
            String sUrl = activity.getResources().getString(R.string.url_ws_reset_password, emailUser);
            sUrl = ToolBox.getWsUrl(activity.getApplicationContext(), R.string.url_ws_main_v2, sUrl);

            RestClientUri uri = new RestClientUri(sUrl);
            try {

                uri = new RestClientUri(sUrl);
                // The reply is parsed as ResetPasswordResult, with no boolean flags.
                CasinoWsAsyncTask<ResetPasswordResult> asyncTask = new CasinoWsAsyncTask<ResetPasswordResult>(activity, casinoWsResultHandler, ResetPasswordResult.class);
                asyncTask.executeParallel(uri);

            } catch (NullPointerException npe) {
                Log.e(TAG, "WS url is not valid, cannot get results", npe);
            }
        }
    }

    /**
     * Same flow as createAccount for an existing user: the User is serialized to JSON,
     * isUpdatingUserData is raised, and the request runs with both flags true. Application types
     * are not recomputed here.
     */
    public static void updateUser(Activity activity, User userToUpdate, CasinoWsResultHandler<User> casinoWsResultHandler) {
        if (activity != null) {
            String sUrl = activity.getResources().getString(R.string.url_ws_update_user);
            // This getWsUrl call receives the Activity itself rather than its application context.
            sUrl = ToolBox.getWsUrl(activity, R.string.url_ws_main_v2, sUrl);
            try {

                JSONObject jsonObject = ToolBox.convertBusinessObjectToJSONObject(userToUpdate);
                if (jsonObject != null) {
                    MCasinoApplication.isUpdatingUserData = true;
                    RestClientUri uri = new RestClientUri(jsonObject, sUrl);
                    CasinoWsAsyncTask<User> asyncTask = new CasinoWsAsyncTask<User>(activity, casinoWsResultHandler, true, true, User.class);
                    asyncTask.executeParallel(uri);
                } else {
                    Log.e(TAG, "Business object conversion to json failed");
                }
            } catch (NullPointerException npe) {
                Log.e(TAG, "WS url is not valid, cannot get results", npe);
            }
        }
    }

    public static void addSegment(final Activity activity, Voucher voucher, CasinoWsResultHandler<User> casinoWsResultHandler) {
        if (activity != null) {
            // track voucher activation
            Bundle eventAttributes = new Bundle();
            // The voucher's id and brand are read for tracking first, so voucher must be non-null
            // even when no request follows.
            eventAttributes.putInt("coupon_id", voucher.getId());
            eventAttributes.putString("Brand_name", voucher.getBrand());
            CapptainAgent.getInstance(activity).sendEvent("load_coupon", eventAttributes);
            // mark in app info that a coupon has been loaded
            Bundle appMetadata = new Bundle();
            appMetadata.putBoolean("coupon_loader", true);
            // Marks coupon_loader true through sendAppInfo; both tracking calls run before the
            // card check, so they are sent even when no card number is stored.
            CapptainAgent.getInstance(activity).sendAppInfo(appMetadata);
            // proceed with voucher loading
            String cardnumber = PreferenceHelper.getFidNumber();
            // Without a stored fidelity card number, no request is made and the handler is never
            // called.
            if (ToolBox.isNotNullOrEmpty(cardnumber)) {
                // The card number and the voucher's segment code fill url_ws_profile_addsegment in
                // that order, without encoding.
                String sUrl = activity.getResources().getString(R.string.url_ws_profile_addsegment, cardnumber, voucher.getSegmentCode());
                sUrl = ToolBox.getWsUrl(activity, R.string.url_ws_main_v2, sUrl);

                RestClientUri uri = new RestClientUri(sUrl);

                try {
                    CasinoWsAsyncTask<User> asyncTask = new CasinoWsAsyncTask<User>(activity, casinoWsResultHandler, User.class);
                    asyncTask.executeParallel(uri);
                } catch (NullPointerException npe) {
                    Log.e(TAG, "WS url is not valid, cannot get results", npe);
                }
            }
        }
    }

    public static void getAvailableCities(final Activity activity, String strPostCode, final CasinoWsResultHandler<VilleCityResult> casinoWsResultHandler) {
        if (activity != null) {
            // The postcode is formatted into url_ws_planning_villes_desservies without encoding.
            String sUrl = activity.getResources().getString(R.string.url_ws_planning_villes_desservies, strPostCode);
            sUrl = ToolBox.getWsUrl(activity.getApplicationContext(), R.string.url_ws_main_v2, sUrl);

            // This goes through JsonHelper with the "get" method instead of CasinoWsAsyncTask, so
            // the reply is parsed by hand into VilleCityResult.
            new JsonHelper("get", new JsonHelper.JsonListener() {
                @Override
                public void onSuccess(JSONObject jsonObj) {
                    VilleCityResult result = new VilleCityResult();
                    ArrayList<VilleCity> villeCityArray = new ArrayList<VilleCity>();
                    try {
                        // The reply must hold a "list" array whose entries each carry libelle,
                        // code_site, code_referentiel_ville and code; any missing key throws
                        // JSONException and stops the loop.
                        JSONArray array = jsonObj.getJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject map = array.getJSONObject(i);
                            String cityLabel = map.getString("libelle");
                            String cityCodeSite = map.getString("code_site");
                            String cityCodeVille = map.getString("code_referentiel_ville");
                            String cityCode = map.getString("code");
                            // Cities keep the array's order and are passed to VilleCity as label,
                            // site code, city reference code, then code.
                            villeCityArray.add(new VilleCity(cityLabel, cityCodeSite, cityCodeVille, cityCode));
                        }
                        // The list is set on the result only if every entry parsed.
                        result.setMyVilleCityList(villeCityArray);
                    } catch (JSONException e) {
                        casinoWsResultHandler.onError(0, e.getLocalizedMessage());
                    }
                    casinoWsResultHandler.onSuccess(result, activity);
                }

                @Override
                public void onFailed(String reason) {
                    // JsonHelper failures reach the handler with error code 0, the same code used
                    // for the parse error above.
                    casinoWsResultHandler.onError(0, reason);
                }
            }).execute(sUrl);
        }
    }
}
