/*
 * Keeps the app's persisted settings and cached session objects in one "mCasino" SharedPreferences
 * file, with static getters and setters and no instances. Stores, the user, loyalty cards and list
 * data are kept as JSON strings: each setter serializes and commits, and each getter deserializes,
 * logging and returning null when parsing fails. Favorite store, commerce store, user and current
 * loyalty card are also cached in static fields, so a getter reads the file only while its field
 * is null and each setter replaces the field. Several setters also send a Bundle of flags through
 * CapptainAgent.sendAppInfo. The old-basket migration and the legacy favorite-store reader convert
 * formats from earlier storage keys.
 */
package fr.valtavik.mcasino.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.dalvalix.itframework.exception.ITException;
import com.dalvalix.itframework.utils.JsonUtils;
import com.dalvalix.itframework.utils.PreferencesUtils;
import com.dalvalix.itframework.utils.StringUtils;
import com.evriza.capptain.android.sdk.CapptainAgent;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.Magasinfavori;
import fr.valtavik.mcasino.model.LocalBasket;
import fr.valtavik.mcasino.model.basket.Basket;
import fr.valtavik.mcasino.model.basket.BasketLineItem;
import fr.valtavik.mcasino.model.personallist.MyListItem;
import fr.valtavik.mcasino.model.product.MyList;
import fr.valtavik.mcasino.model.product.MyListResult;
import fr.valtavik.mcasino.model.store.Store;
import fr.valtavik.mcasino.model.store.StoreNew;
import fr.valtavik.mcasino.model.store.extension.Brand;
import fr.valtavik.mcasino.model.user.LoyaltyCardInfo;
import fr.valtavik.mcasino.model.user.User;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.sourceforge.iharder.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreferenceHelper {
    
    /**
     * Opened once, when the class is initialized, so the application context must already be
     * available before any member of this class is first touched.
     */
    private static SharedPreferences preferences = MCasinoApplication.getItApplicationContext().getSharedPreferences("mCasino", Context.MODE_PRIVATE);
    
    /**
     * In-memory copy of the card stored under "PrefKeySmilesData"; the default card under
     * "PrefKeySmilesDefaultData" is never cached here.
     */
    private static LoyaltyCardInfo loyaltyCardInfo = null;
    private static User casinoUser = null;
    private static String TAG = PreferenceHelper.class.getSimpleName(); 
    private static Store favoriteStore = null;
    private static StoreNew mCommerceStore = null;
    /**
     * Held in memory only, not in the preferences, so it goes back to false every time the process
     * starts.
     */
    private static boolean isCatalogListDefault;
    /**
     * Like isCatalogListDefault, this flag lives only for the life of the process.
     */
    private static boolean isAppRestarted = false;
   
    public static void setSetupDone(Boolean isSetupDone) {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putBoolean("PrefKeySetupDone", isSetupDone);
        // commit() writes synchronously, so the value is on disk when this returns.
        preferencesEditor.commit();
    }
    
    public static boolean getSetupDone() {
        return preferences.getBoolean("PrefKeySetupDone", false);
    }
    
    /**
     * Writes the store JSON and its ID together, so the ID key is set only when the JSON was
     * written; null or failed serialization clears both.
     */
    public static void setFavoriteStore(Store favStore) {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        
        if (favStore == null) {
            preferencesEditor.putString("PrefKeyShopFavoriteData", null);
            preferencesEditor.putString("PrefKeyShopFavorite", null);
        } else {
            String storeDataStr = null;
            try {
                storeDataStr = JsonUtils.serializeJson(favStore);
            } catch (ITException e){
                Log.e(TAG, "Impossible to save Favorite Store data in Preferences");
            }
            // A null from failed serialization makes putString(null), which removes the key, as in
            // the null-store branch.
            preferencesEditor.putString("PrefKeyShopFavoriteData", storeDataStr);
            if (storeDataStr == null) {
                preferencesEditor.putString("PrefKeyShopFavorite", null);
            } else {
                preferencesEditor.putString("PrefKeyShopFavorite", favStore.get_Id());
            }
        }
        // The cache is set even when serialization failed, so within this process
        // getFavoriteStoreObject returns favStore although nothing was stored.
        favoriteStore = favStore;
        preferencesEditor.commit();
        // The bundle carries whether a favorite exists plus its brand and ID, with empty strings
        // standing in for both when favStore is null.
        boolean hasStoreFavorite = (favStore== null)? false : true;
        Bundle bundleFavoriteStore = new Bundle();
        bundleFavoriteStore.putBoolean("favorite_store", hasStoreFavorite);
        bundleFavoriteStore.putString("store_brand", (favStore!= null) ? favStore.getBrand().capptainBranch :"");
        bundleFavoriteStore.putString("favorite_store_code", (favStore!= null) ? favStore.get_Id():"");
        CapptainAgent.getInstance(MCasinoApplication.getItApplicationContext()).sendAppInfo(bundleFavoriteStore);
    }
    
    /**
     * Reads the ID written by setFavoriteStore, which is non-null only when the store JSON was
     * saved too.
     */
    public static String getFavoriteStoreID() {
        return preferences.getString("PrefKeyShopFavorite", null);
    }
    
    /**
     * Reads the older "prefsMagFav" entry in the same "mCasino" file: a Base64 string decoded and
     * read back with Java object deserialization.
     */
    public static Magasinfavori getFavoriteStoreLegacy(Context act) {
        String magFav = act.getSharedPreferences("mCasino", Context.MODE_PRIVATE).getString("prefsMagFav", null);
        Magasinfavori monmagasin = null;
        if(magFav != null){
            ObjectInputStream input = null;
            try {
                // Any decode, stream or class-lookup failure is caught below and logged, so the
                // method returns null instead of throwing.
                ByteArrayInputStream bis = new ByteArrayInputStream(Base64.decode(magFav));
                input = new ObjectInputStream(bis);
                monmagasin = (Magasinfavori) input.readObject();
            } catch (StreamCorruptedException e) {
                Log.e(TAG, "Impossible to get back array of selected offer", e);
            } catch (IOException e) {
                Log.e(TAG, "Impossible to get back array of selected offer", e);
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "Impossible to get back array of selected offer", e);
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ex) {}
            }
        }
        return monmagasin;
    }
    
    /**
     * Serves the cached store when set; otherwise parses "PrefKeyShopFavoriteData" and caches the
     * result.
     */
    public static Store getFavoriteStoreObject() {
        if (favoriteStore != null) {
            return favoriteStore;
        }
        String favoriteStoreDataStr = preferences.getString("PrefKeyShopFavoriteData", null);
        Store _favoriteStore = null;
        if (!StringUtils.isNullOrEmpty(favoriteStoreDataStr)) {
            try {
                _favoriteStore = JsonUtils.deserializeJson(favoriteStoreDataStr, Store.class);
            } catch (ITException e) {
                Log.e(TAG, "Impossible to load Casino Store Favorite Data: " + e.getLocalizedMessage());
            }
        }
        // A missing or unparseable entry caches null, so the next call reads the preferences
        // again.
        favoriteStore = _favoriteStore;
        return _favoriteStore;
    }
    
    /**
     * Same cache-then-parse pattern as getFavoriteStoreObject, for the store saved by
     * setStoreMCommerceObject.
     */
    public static StoreNew getMCommerceStoreObject() {
        if (mCommerceStore != null) {
            return mCommerceStore;
        }
        String mCommerceStoreStr = preferences.getString("PrefKeyShopmCommerceObject", null);
        StoreNew _mCommerceStore = null;
        if (!StringUtils.isNullOrEmpty(mCommerceStoreStr)) {
            try {
                _mCommerceStore = JsonUtils.deserializeJson(mCommerceStoreStr, StoreNew.class);
            } catch (ITException e) {
                Log.e(TAG, "Impossible to load Casino Store Favorite Data: " + e.getLocalizedMessage());
            }
        }
        // Returns the field just set, which equals _mCommerceStore.
        mCommerceStore = _mCommerceStore;
        return mCommerceStore;
    }

    public static String getMCCStoreBrand() {
        return preferences.getString("PrefKeyShopmCommerceBrand", null);
    }

    /**
     * The stored value is the mapped brand value from setStoreMCommerceBrand, not the raw brand
     * string passed to it.
     */
    public static void setMCCStoreBrand(String storeBrand) {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString("PrefKeyShopmCommerceBrand", storeBrand);
        preferencesEditor.commit();
    }

    /**
     * A null store or failed serialization removes the stored JSON, yet the cache still takes
     * favStore.
     */
    public static void setStoreMCommerceObject(StoreNew favStore) {
        SharedPreferences.Editor preferencesEditor = preferences.edit();

        if (favStore == null) {
            preferencesEditor.putString("PrefKeyShopmCommerceObject", null);
        } else {
            String storeDataStr = null;
            try {
                storeDataStr = JsonUtils.serializeJson(favStore);
            } catch (ITException e){
                Log.e(TAG, "Impossible to save MCommerce Store data in Preferences");
            }
            preferencesEditor.putString("PrefKeyShopmCommerceObject", storeDataStr);
        }
        mCommerceStore = favStore;
        preferencesEditor.commit();
    }
    
    /**
     * Saves the store ID under "PrefKeyShopmCommerce", a key that getStoreMCommerce does not read;
     * it takes the ID from the cached store object instead.
     */
    public static void setStoreMCommerceBrand(String storeidMCommerce, String storeBrand) {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString("PrefKeyShopmCommerce", storeidMCommerce);
        preferencesEditor.commit();
        // A null ID clears the stored brand first; a recognized storeBrand below would store a
        // brand again.
        if (storeidMCommerce == null) {
            setMCCStoreBrand(null);
        }
        Bundle bundleMCommercePref = new Bundle();
        bundleMCommercePref.putString("mcommerce_store", storeidMCommerce);
        if (!StringUtils.isNullOrEmpty(storeBrand)) {
            String mccBrandToStore = null;
            // Only the two Brand constants checked here are recognized: a match on their branch
            // value is mapped to their capptainBranch value.
            if(storeBrand.equals(Brand.GEANTCASINO.branch))
                mccBrandToStore = Brand.GEANTCASINO.capptainBranch;
            else if(storeBrand.equals(Brand.SUPERCASINO.branch))
                mccBrandToStore =Brand.SUPERCASINO.capptainBranch ;
            // An unrecognized brand leaves the stored brand untouched and sends the bundle without
            // "store_brand".
            if (mccBrandToStore != null) {
                setMCCStoreBrand(mccBrandToStore);
                bundleMCommercePref.putString("store_brand",mccBrandToStore);
            }
        }
        CapptainAgent.getInstance(MCasinoApplication.getItApplicationContext()).sendAppInfo(bundleMCommercePref);
    }
    
    /**
     * The first call may parse the preferences, after which the second call is served from the
     * cache.
     */
    public static String getStoreMCommerce() {
        return (getMCommerceStoreObject() != null ? getMCommerceStoreObject().getStoreId() : null);
    }
    
    public static void setApplicationType(String appType) {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString("PrefKeyAppType", appType);
        preferencesEditor.commit();
    }
    
    /**
     * Reads the same key as getFavoriteStoreID.
     */
    public static String getStoreForProspectus() {
        return preferences.getString("PrefKeyShopFavorite", null);
    }
    
    /**
     * With nothing stored, the type defaults to "mCasino"; the basket migration stores
     * "CasinoShopping".
     */
    public static String getApplicationType() {
        return preferences.getString("PrefKeyAppType", "mCasino");
    }
    
    /**
     * The password is stored as returned by ToolBox.encryptAES and the email as given.
     */
    public static void setUserPreferences(String email, String password) {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString("PrefsCasinoUser", email);
        preferencesEditor.putString("PrefsCasinoPassword", ToolBox.encryptAES(password));
        preferencesEditor.commit();
    }
    
    public static String getUserEmail() {
        return preferences.getString("PrefsCasinoUser", null);
    }
    
    /**
     * Returns the stored string as is, without ToolBox.decryptAES, unlike getFidPassword.
     */
    public static String getUserPassword() {
        return preferences.getString("PrefsCasinoPassword", null);
    }
    
    /**
     * Same storage pattern as setUserPreferences, under the loyalty-card keys.
     */
    public static void setSmilesPreferences(String number, String password) {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString("PrefsSmilesUser", number);
        preferencesEditor.putString("PrefsSmilesPassword", ToolBox.encryptAES(password));
        preferencesEditor.commit();
        // Only when both arguments are null is the cached and stored card info cleared as well;
        // clearing one of them keeps the card info.
        if (number == null && password == null) {
            setLoyaltyCardInfo(null);
        }
    }
    
    public static String getFidNumber() {
        return preferences.getString("PrefsSmilesUser", null);
    }
    
    /**
     * Passes the stored value, possibly null when nothing was saved, through ToolBox.decryptAES.
     */
    public static String getFidPassword() {
        return ToolBox.decryptAES(preferences.getString("PrefsSmilesPassword", null));
    }
    
    /**
     * Calling getUser here may load and cache the user from the preferences as a side effect.
     */
    public static boolean checkUserIsStored() {
        User curUser = getUser();
        return ((!StringUtils.isNullOrEmpty(getUserEmail())) && (!StringUtils.isNullOrEmpty(getUserPassword())) && curUser != null);
    }
    
    /**
     * Needs both a card number and a non-empty decrypted password.
     */
    public static boolean checkSmilesCardIsStored() {
        return ((!StringUtils.isNullOrEmpty(getFidNumber())) && (!StringUtils.isNullOrEmpty(getFidPassword())));
    }
    
    /**
     * Loads from the preferences only while the cache is null, so an empty stored card is read
     * again on each call.
     */
    public static LoyaltyCardInfo getLoyaltyCardInfo() {
        if (loyaltyCardInfo == null) {
            loyaltyCardInfo = getLoyaltyCardInfo("PrefKeySmilesData");
        }
        return loyaltyCardInfo;
    }
    
    /**
     * Sets the cache before writing, so the getter returns the new card at once, even when it
     * could not be serialized.
     */
    public static void setLoyaltyCardInfo(LoyaltyCardInfo smilesCardInfo) {
        loyaltyCardInfo = smilesCardInfo;
        setLoyaltyCardInfo(loyaltyCardInfo, "PrefKeySmilesData");
    }
    
    /**
     * Does not touch the loyaltyCardInfo cache, since that field tracks only "PrefKeySmilesData".
     */
    public static void setDefaultLoyaltyCardInfo(LoyaltyCardInfo defaultFidCard) {
        setLoyaltyCardInfo(defaultFidCard, "PrefKeySmilesDefaultData");
    }
    
    public static LoyaltyCardInfo getDefaultLoyaltyCardInfo() {
        return getLoyaltyCardInfo("PrefKeySmilesDefaultData");
    }
    
    /**
     * Shared reader for both card keys: an absent or empty string yields null, as does a JSON
     * parse failure, which is logged.
     */
    public static LoyaltyCardInfo getLoyaltyCardInfo(String prefKey) {
        LoyaltyCardInfo newSmilesCardInfo = null;
        String smilesCardInfoDataStr = preferences.getString(prefKey, null);
        if (!StringUtils.isNullOrEmpty(smilesCardInfoDataStr)) {
            try {
                newSmilesCardInfo = JsonUtils.deserializeJson(smilesCardInfoDataStr, LoyaltyCardInfo.class);
            } catch (ITException e) {
                Log.e(TAG, "Impossible to load Default Card Data: " + e.getLocalizedMessage());
            }
        }
        return newSmilesCardInfo;
    }

    /**
     * Shared writer for both card keys; each call also sends a "fidelity_logged" bundle, whichever
     * key is written.
     */
    public static void setLoyaltyCardInfo(LoyaltyCardInfo smilesCardInfo, String prefKey) {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        Bundle bundleFidinfo = new Bundle();
        if (smilesCardInfo == null) {
            bundleFidinfo.putString("smiles_number", null);
            bundleFidinfo.putBoolean("fidelity_logged", false);
            // An empty string rather than removal; the reader treats empty like absent.
            preferencesEditor.putString(prefKey, "");
        } else {
            String smilesCardInfoDataStr = null;
            try {
                smilesCardInfoDataStr = JsonUtils.serializeJson(smilesCardInfo);
            } catch (ITException e) {
                Log.e(TAG, "Impossible to save User data in Preferences");
            }
            // A failed serialization is stored as empty and leaves "fidelity_logged" false, the
            // same as clearing the card.
            if (smilesCardInfoDataStr == null) {
                preferencesEditor.putString(prefKey, "");
            } else {
                preferencesEditor.putString(prefKey, smilesCardInfoDataStr);
                try {
                    // "smiles_number" is added only when both the smiles object and its amount are
                    // present, using the amount's intValue.
                    if(smilesCardInfo.getSmiles() != null && smilesCardInfo.getSmiles().getAmount() != null){
                        int smileshNumber = smilesCardInfo.getSmiles().getAmount().intValue();
                        bundleFidinfo.putInt("smiles_number", smileshNumber );
                    }
                }catch (NumberFormatException e) {
                    
                }
                //For CAPPTAIN Milestone we suppose that number is ok
                bundleFidinfo.putBoolean("fidelity_logged", true);
            }
        }      
        CapptainAgent.getInstance(MCasinoApplication.getItApplicationContext()).sendAppInfo(bundleFidinfo);
        preferencesEditor.commit();
    }

    /**
     * Parses "PrefCasinoUserData" only while the cache is null; an empty or unparseable entry
     * leaves it null, so later calls try again.
     */
    public static User getUser() {
        if (casinoUser == null) {
            String userDataStr = preferences.getString("PrefCasinoUserData", null);
            User _user = null;
            if (!StringUtils.isNullOrEmpty(userDataStr)) {
                try {
                    _user = JsonUtils.deserializeJson(userDataStr, User.class);
                } catch (ITException e) {
                    Log.e(TAG, "Impossible to load Casino User Data: " + e.getLocalizedMessage());
                }
            }
            casinoUser = _user;
        }
        return casinoUser;
    }
    
    /**
     * Writes the user JSON, or an empty string for null or failed serialization, and reports
     * through "account_logged" whether JSON was stored.
     */
    public static void setUser(User user) {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        Bundle bundleHasAccount = new Bundle();
        if (user == null) {
            bundleHasAccount.putBoolean("account_logged", false);
            preferencesEditor.putString("PrefCasinoUserData", "");
        } else {
            String userDataStr = null;
            try {
                userDataStr = JsonUtils.serializeJson(user);
            } catch (ITException e) {
                Log.e(TAG, "Impossible to save User data in Preferences");
            }
            if (userDataStr == null) {
                bundleHasAccount.putBoolean("account_logged", false);
                preferencesEditor.putString("PrefCasinoUserData", "");
            } else {
                preferencesEditor.putString("PrefCasinoUserData", userDataStr);
                bundleHasAccount.putBoolean("account_logged", true);
            }
        }
      //Adds information on Capptain in case of update
        CapptainAgent.getInstance(MCasinoApplication.getItApplicationContext()).sendAppInfo(bundleHasAccount);
        // The cache takes the argument even when its JSON could not be written.
        casinoUser = user;
        preferencesEditor.commit();
    }

    /**
     * Each MyListItem is copied into a MyList holding only its name and checked flag, wrapped in a
     * MyListResult and stored as JSON under "casinoMyList".
     */
    public static void saveMyListIntoSharedPreference(ArrayList<MyListItem> myList){
        SharedPreferences settings = MCasinoApplication.getItApplicationContext().getSharedPreferences("mCasino", 0);
        SharedPreferences.Editor editor = settings.edit();

        // A null or empty list removes the key, which the loader then reads as "{}".
        if (myList != null
                && myList.size() > 0)
        {
                MyListResult objToSave = new MyListResult();
                objToSave.setMyItemsList(new ArrayList<fr.valtavik.mcasino.model.product.MyList>());
            for(MyListItem curMyListItem : myList)
            {
                MyList curMyListJsonItem = new MyList(curMyListItem.getItemName(),curMyListItem.isChecked());
                objToSave.getMyItemsList().add(curMyListJsonItem);
            }
            //serialize object to JSon String
            JSONObject deserializedMyList = ToolBox.convertBusinessObjectToJSONObject(objToSave);
            editor.putString("casinoMyList", deserializedMyList.toString());
            editor.apply();
            editor.commit();
        }
        else
        {
            editor.putString("casinoMyList", null);
            editor.apply();
            editor.commit();
        }
    }

    /**
     * Rebuilds MyListItem objects from the JSON written by saveMyListIntoSharedPreference, keeping
     * only name and checked state.
     */
    public static ArrayList<MyListItem> loadMyListItemsFromSharedPreference() {

        SharedPreferences mPrefs = MCasinoApplication.getItApplicationContext().getSharedPreferences("mCasino", 0);
        // An absent key yields "{}", which parses to a result with no item list and so returns an
        // empty list.
        String myListItemsFromSharedPrefs = mPrefs.getString("casinoMyList", new JSONObject().toString());
        MyListResult resultItems = new MyListResult();
        try{
            resultItems = JsonUtils.deserializeJson(myListItemsFromSharedPrefs, MyListResult.class);
        }catch (ITException e){
            Log.e(TAG, "error getting my list from shared preference - "+e.getMessage());
            // A parse failure returns null rather than an empty list, so callers must handle both.
            return null;
        }
        ArrayList<MyListItem> list = new ArrayList<MyListItem>();
        List<MyList> myItemsList = resultItems.getMyItemsList();
        if(myItemsList !=null) {
            for(MyList curMyItem : resultItems.getMyItemsList())
            {
                list.add(new MyListItem(curMyItem.getItemName(), curMyItem.isChecked()));
            }
        }
        return list;
    }

    public static boolean isCatalogListDefault() {
        return isCatalogListDefault;
    }

    public static void setCatalogListDefault(boolean isCatalogListDefault) {
        PreferenceHelper.isCatalogListDefault = isCatalogListDefault;
    }

    /**
     * True while the legacy basket key still exists; a successful migration removes it.
     */
    public static boolean hasOldBasketCSH() {
        return preferences.contains("casinoShoppingBasket");
    }

    /**
     * Converts the legacy basket JSON into a Basket, loads it into LocalBasket, saves it in the
     * new format and deletes the old key; returns true only when all of that succeeds.
     */
    public static boolean migrateEcommerceBasketFromSharedPreference(){

        //get the basket from shared preference
        String basketFromSharedPrefs = preferences.getString("casinoShoppingBasket", new JSONObject().toString());

        //check if there is a basket on the shared preferences
        if ( (ToolBox.isNotNullOrEmpty(basketFromSharedPrefs) && !basketFromSharedPrefs.trim().equals("{}"))){
            try {
                //transform to a current basket item
                LocalBasket.getInstance();
                Basket oldBasket = new Basket();
                JSONObject basketSummary =new JSONObject(basketFromSharedPrefs);


                // getString and getJSONArray throw when the key is missing, so a basket without
                // "codemagasin" or "items" goes to the catch and fails the migration.
                oldBasket.setStoreId(basketSummary.getString("codemagasin"));

                JSONArray items = basketSummary.getJSONArray("items");
                List<BasketLineItem> lineItemList = new ArrayList<BasketLineItem>();
                if (items != null &&
                        items.length()>0
                        ){
                    for(int i=0;i<items.length();i++)
                    {
                        JSONObject lineItem = items.getJSONObject(i);
                        // Amounts are stored with decimal commas, so "12,50" becomes "12.50" and
                        // parses to 12.5; a missing field becomes 0.
                        double priceDiscount     = Double.valueOf(lineItem.optString("Total","0").replace(',','.'));
                        double qty = Double.valueOf(lineItem.optString("Quantity","0").replace(',','.'));
                        double price =Double.valueOf(lineItem.optString("ListPrice", "0").replace(',','.'));

                        BasketLineItem bli = new BasketLineItem(lineItem.optString("ProductId", ""), lineItem.optString("Product_Image_FileName", ""),
                                lineItem.optString("CASLibelleMarketing", ""), lineItem.optString("CASMarque", ""),
                                lineItem.optString("CASCodeEAN", ""), 1, price, qty, priceDiscount, lineItem.optString("ModeDeRetrait", ""));

                        // A missing save date becomes -1; a non-numeric value throws
                        // NumberFormatException and fails the whole migration.
                        long saveDate = Long.valueOf(lineItem.optString("datesave", "-1"));
                        bli.setDateSave(saveDate);

                        lineItemList.add(bli);
                    }
                }
                oldBasket.setLineItems(lineItemList);


                oldBasket.setStoreName(basketSummary.optString("storename", ""));
                oldBasket.setSubTotal(basketSummary.optDouble("subtotal", 0));
                oldBasket.setTotal(basketSummary.optLong("total",0));
                oldBasket.setShippingTotal(basketSummary.optLong("shippingtotal",0));
                // A basket with no stored delivery type defaults to "DRV".
                oldBasket.setModeLivraison(basketSummary.optString("typelivraison","DRV"));

                // Marks the app type before LocalBasket is reset with the migrated basket.
                setApplicationType("CasinoShopping");
                // The wall flags and status resets that follow apply to the basket just loaded, so
                // they must come after this reset.
                LocalBasket.getInstance().resetBasket(oldBasket);
                LocalBasket.getInstance().setIsWall(basketSummary.optBoolean("iswall",false));
                LocalBasket.getInstance().setIsWallLad(basketSummary.optBoolean("isLad",false));

                //Reinitialise a part of Local Basket
                LocalBasket.getInstance().setIsComplete(false);
                // Clears update and completion state so the migrated basket starts outside any
                // update cycle.
                LocalBasket.getInstance().setIsUpdating(false);
                LocalBasket.getInstance().setIsThereChangesDuringUpdate(false);

                //save the basket into shared preference
                LocalBasket.getInstance().saveBasketIntoSharedPreference();

                //erase the record of old basket in the shared preferences
                basketSummary = new JSONObject();

                SharedPreferences.Editor preferencesEditor = preferences.edit();
                // Putting null removes the key, so hasOldBasketCSH returns false from now on.
                preferencesEditor.putString("casinoShoppingBasket",null);
                preferencesEditor.commit();
                // true is returned only after the new basket is saved and the old key removed.
                return true;
            } catch (Exception e){
                // On failure the legacy key is kept, LocalBasket is reset to an empty Basket, and
                // the method falls through to return false.
                Log.e(TAG, "Migration of Casino Shopping Basket FAILED : ", e);
                // if error reset basket
                LocalBasket.getInstance().resetBasket(new Basket());
            }
        } else {
            return false;
        }
        return false;
    }
    
    /**
     * The acceptance flags go through PreferencesUtils, not the preferences field.
     */
    public static boolean isCgvMccAccepted() {
        return PreferencesUtils.getBooleanValueFromPreferences("PrefKeyCgvMccAccepted", false);
    }
    
    public static boolean isCgvCsAccepted() {
        return PreferencesUtils.getBooleanValueFromPreferences("PrefKeyCgvCsAccepted", false);
    }

    public static void setCgvMccAccepted(boolean isCgvMccAccepted) {
        PreferencesUtils.setBooleanValueToPreferences("PrefKeyCgvMccAccepted", isCgvMccAccepted);
    }
    
    public static void setCgvCsAccepted(boolean isCgvCsAccepted) {
        PreferencesUtils.setBooleanValueToPreferences("PrefKeyCgvCsAccepted", isCgvCsAccepted);
    }
    
    /**
     * Stores tomorrow's date at this moment, not today's, so the matching getter treats the cached
     * store list as valid for one day.
     */
    public static void setDBSaveDateGetStores() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        PreferencesUtils.setDateValueToPreferences("PrefsDbSavetimeGetStores", c.getTime());
    }
    
    public static void setDBSaveDateGetStoresNewDRV() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        PreferencesUtils.setDateValueToPreferences("PrefsDbSavetimeGetStoresNewDrv", c.getTime());
    }

    public static void setDBSaveDateGetStoresNewLAD() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        PreferencesUtils.setDateValueToPreferences("PrefsDbSavetimeGetStoresNewLad", c.getTime());
    }
    
    /**
     * Returns the stored expiry while it is still ahead, and null once it has passed or was never
     * set; saved at 10:00 on one day, it is returned until 10:00 the next day.
     */
    public static Date getDBSaveDateGetStores() {
        Date dSavedTime = PreferencesUtils.getDateValueFromPreferences("PrefsDbSavetimeGetStores", null);
        Date today = Calendar.getInstance().getTime();
        // after() is strict, so a stored time equal to now is still returned.
        if (dSavedTime == null || today.after(dSavedTime)) {
            dSavedTime = null;
        }
        return dSavedTime;
    }
    
    /**
     * Same one-day expiry check as getDBSaveDateGetStores, for the "Drv" timestamp.
     */
    public static Date getDBSaveDateGetStoresNewDRV() {
        Date dSavedTime = PreferencesUtils.getDateValueFromPreferences("PrefsDbSavetimeGetStoresNewDrv", null);
        Date today = Calendar.getInstance().getTime();
        if (dSavedTime == null || today.after(dSavedTime)) {
            dSavedTime = null;
        }
        return dSavedTime;
    }

    /**
     * Same one-day expiry check, for the "Lad" timestamp.
     */
    public static Date getDBSaveDateGetStoresNewLAD() {
        Date dSavedTime = PreferencesUtils.getDateValueFromPreferences("PrefsDbSavetimeGetStoresNewLad", null);
        Date today = Calendar.getInstance().getTime();
        if (dSavedTime == null || today.after(dSavedTime)) {
            dSavedTime = null;
        }
        return dSavedTime;
    }

    public static boolean isAppRestarted() {
        return isAppRestarted;
    }

    public static void setAppRestarted(boolean isAppRestarted) {
        PreferenceHelper.isAppRestarted = isAppRestarted;
    }

    /**
     * With nothing stored, splitting "" yields one empty string, so the list has size 1, not 0;
     * Arrays.asList returns a fixed-size list that cannot be added to or removed from.
     */
    public static List<String> getFavoriteProductList() {
        String favoriteProductListStr = PreferencesUtils.getStringValueFromPreferences("PrefsFavoriteProducts", "");
        String [] favoriteProductArray = favoriteProductListStr.split(";");
        return Arrays.asList(favoriteProductArray);
    }

    /**
     * Joins the IDs with ";", the separator getFavoriteProductList splits on; an ID containing ";"
     * would come back as two.
     */
    public static void setFavoriteProductList(List<String> favoriteProductList) {
        String concatenation = "";
        if(favoriteProductList != null) {
            for (String favoriteProduct : favoriteProductList) {
                concatenation += favoriteProduct + ";";
            }
        }

        // Drops the trailing separator: ["a","b"] builds "a;b;" and stores "a;b"; a null or empty
        // list stores "".
        if (concatenation.length() > 0) {
            concatenation = concatenation.substring(0, concatenation.length() - 1);
        }
        PreferencesUtils.setStringValueToPreferences("PrefsFavoriteProducts", concatenation);
    }
}
