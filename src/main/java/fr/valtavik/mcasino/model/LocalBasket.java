/*
 * Keeps one process-wide shopping basket in memory, edits its line items and totals, and persists
 * it as JSON in the app's private shared preferences. getInstance builds the singleton lazily, and
 * that first construction reloads the saved basket, so callers should go through getInstance
 * rather than the constructors. Quantity edits go through updateBasket, which rebuilds the line
 * list and recomputes the subtotal with calculateSubTotal; the ProductShort overload also saves.
 * loadMoreInformationAboutBundle and its request listener refresh lines that lack an image from
 * the catalog. isUpdating, isComplete and isThereChangesDuringUpdate allow one request at a time
 * and decide when another pass is due.
 */
package fr.valtavik.mcasino.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.dalvalix.itframework.exception.ITException;
import com.dalvalix.itframework.utils.JsonUtils;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.activity.parent.CasinoActivity;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.model.basket.Basket;
import fr.valtavik.mcasino.model.basket.BasketLineItem;
import fr.valtavik.mcasino.model.basket.PromoCode;
import fr.valtavik.mcasino.model.product.Product;
import fr.valtavik.mcasino.model.product.ProductPost;
import fr.valtavik.mcasino.model.product.ProductResult;
import fr.valtavik.mcasino.model.product.ProductShort;
import fr.valtavik.mcasino.request.mcommerce.catalog.ProductListRequest;
import fr.valtavik.mcasino.utils.ToolBox;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalBasket{

    /**
     * Shared instance returned by getInstance; constructors and the persistence methods overwrite
     * it, so a caller holding an older reference can end up with an object that getInstance no
     * longer returns.
     */
    protected static LocalBasket mLocalBasketSingleton = null;

    private static final String TAG = LocalBasket.class.getSimpleName();

    /**
     * Minimum order amount, -1 until resetBasket derives one; makeBasketEmpty puts it back to -1.
     */
    protected int minOrder = -1;

    /**
     * Both flags are saved with the basket under "iswall" and "isLad" and restored on reload;
     * resetBasket clears them outside casino-shopping mode and makeBasketEmpty clears them inside
     * it.
     */
    protected boolean isWall = false;
    protected boolean isWallLad = false;

    // Declare Variables
    private boolean isComplete = false;
    /**
     * Set while a catalog request from loadMoreInformationAboutBundle is in flight, so no second
     * request starts; both listener callbacks clear it.
     */
    private boolean isUpdating = false;
    /**
     * When set while a request runs, the success callback leaves isComplete false so the next
     * loadMoreInformationAboutBundle call fetches again; it changes only through its setter and
     * reload.
     */
    private boolean isThereChangesDuringUpdate = false;

    protected Basket basket = null;

    /**
     * Creates an empty basket, forces delivery mode "DRV" and branch "U" in casino-shopping mode,
     * then restores any saved state.
     */
    protected LocalBasket() {

        basket = new Basket();
        if(MCasinoApplication.isCasinoShopping()){
            this.getBasket().setModeLivraison("DRV");
            this.getBasket().setStoreBranch("U");
        }
        // Publishing this before reloading is required: the next line calls getInstance, which
        // must find this object rather than build another one and recurse.
        mLocalBasketSingleton = this;

        LocalBasket.getInstance().reloadBasketFromSharedPreference(); //basket is within shared pref in JSON

    }

    /**
     * Wraps an existing basket without reading shared preferences, applies the same
     * casino-shopping defaults and becomes the singleton.
     */
    protected LocalBasket(Basket b, boolean isCSH) {

        basket = b;
        if(MCasinoApplication.isCasinoShopping()){
            this.getBasket().setModeLivraison("DRV");
            this.getBasket().setStoreBranch("U");
        }
        mLocalBasketSingleton = this;
    }

    /**
     * The first call also loads the saved basket through the default constructor.
     */
    public static LocalBasket getInstance() {

        if (mLocalBasketSingleton == null) {
            mLocalBasketSingleton = new LocalBasket();
        }
        return mLocalBasketSingleton;
    }


    /**
     * Returns the shared instance, which may differ from this object; the update methods only test
     * it for null and then work on this object's basket.
     */
    protected LocalBasket getBasketSingleton() {

        return mLocalBasketSingleton;

    }

    /**
     * Method isValid.
     * Check if the mLocalBasketSingleton does exist
     *
     * @return boolean
     */
    public boolean isValid() {
        // Both checks go through getInstance, which creates the singleton if absent, so the first
        // check cannot fail; the result depends on the singleton's basket, not this one's.
        return((getInstance()!=null) && (getInstance().getBasket()!=null));
    }

    /**
     * Method updateBasket.
     *
     * @param product ProductShort
     * @param deltaQty int
     * @param putOnTheTop boolean
     */
    public void updateBasket(ProductShort product, int deltaQty, boolean putOnTheTop) {

        // Rebuilds the line list in one pass, keeping items whose resulting quantity is above zero
        // and inserting a new line at the front when the product is absent; any exception, such as
        // an unparsable price, is only logged.
        if (getBasketSingleton() != null) {

            try {

                List<BasketLineItem> updatedBasketLineItemList = new ArrayList<BasketLineItem>();

                Boolean found = false;

                BasketLineItem updatedLineItem = new BasketLineItem();

                if(basket.getLineItems()!=null){

                    // The same line objects are kept, not copied, so quantity and total changes
                    // are made in place on them.
                    for (BasketLineItem lineItem : basket.getLineItems()) {
                        updatedLineItem = lineItem;
                        final String productId = lineItem.getProductId();
                        int quantity = (int) lineItem.getQuantity();
                        if (productId.equals(product.getId())) {
                            found = true;
                            final String prixString = String.valueOf(lineItem.getTotal()).replace(",", ".");
                            Double oldPriceUnit;
                            if (ToolBox.isNotNullOrEmpty(prixString)) {
                                // The unit price is derived from the stored total, e.g. total 6.0
                                // over quantity 3 gives 2.0; with deltaQty -1 the line becomes
                                // quantity 2 and total 4.0, and at quantity 0 it is left out of
                                // the new list.
                                oldPriceUnit = lineItem.getTotal() / quantity;
                            } else {
                                oldPriceUnit = Double.NaN;
                            }
                            quantity += deltaQty;
                            final Double newPrice = quantity * oldPriceUnit;
                            lineItem.setQuantity(quantity);
                            // A NaN total is stored as 0.0 so calculateSubTotal keeps summing
                            // numbers.
                            if (!newPrice.isNaN()) {
                                lineItem.setTotal(newPrice);
                            } else {
                                lineItem.setTotal(0.0);
                            }
                            // putOnTheTop only refreshes the save timestamp on additions; the list
                            // position of an existing line does not change here.
                            if (deltaQty > 0 && putOnTheTop) {
                                lineItem.setDateSave(new Date().getTime());
                            }
                        }
                        // Other lines keep their stored quantity, so they are dropped only if it
                        // was already zero or less.
                        if (quantity > 0) {
                            updatedBasketLineItemList.add(updatedLineItem);
                        }
                    }
                }

                if (!found) {

                    // Prices come as text with a comma decimal separator, e.g. "2,50" becomes 2.5
                    // and with deltaQty 2 the new line totals 5.0; a value that does not parse
                    // throws and is caught below.
                    final Double listPrice = Double.valueOf(product.getPrix().replace(",", "."));
                    final Double totalPrice = listPrice * deltaQty;
                    updatedLineItem = new BasketLineItem(product.getId(), product.getPhoto_url(), product.getLibelle(),
                            product.getMarque(), "", 100, listPrice, deltaQty, totalPrice, product.getDeliveryType());
                    updatedLineItem.setDateSave(new Date().getTime());
                    // New lines go to index 0, ahead of existing ones.
                    updatedBasketLineItemList.add(0, updatedLineItem);
                }
                basket.setLineItems(updatedBasketLineItemList);
                this.calculateSubTotal();
                // The subtotal is refreshed before saving so the stored JSON carries the new
                // amount.
                this.saveBasketIntoSharedPreference();
            } catch (Exception e) {
                Log.e(TAG, "cannot update data, basket is not valid.", e);
            }
        }

    }

    /**
     * Method updateBasket.
     *
     * @param bli BasketLineItem
     * @param deltaQty int
     * @param putOnTheTop boolean
     */
    public void updateBasket(BasketLineItem bli, int deltaQty, boolean putOnTheTop) {

        // Same algorithm as the ProductShort overload, with a new line's unit price taken from
        // bli's list price; this overload recomputes the subtotal but does not write to shared
        // preferences, so callers that need the change kept must call
        // saveBasketIntoSharedPreference.
        if (getBasketSingleton() != null) {

            try {

                List<BasketLineItem> updatedBasketLineItemList = new ArrayList<BasketLineItem>();

                Boolean found = false;

                BasketLineItem updatedLineItem = new BasketLineItem();

                // The line list is not null-checked here; a null list throws inside the try and
                // the call only logs.
                for (BasketLineItem lineItem : basket.getLineItems()) {
                    updatedLineItem = lineItem;
                    final String productId = lineItem.getProductId();
                    int quantity = (int) lineItem.getQuantity();
                    if (productId.equals(bli.getProductId())) {
                        found = true;
                        final String prixString = String.valueOf(lineItem.getTotal()).replace(",", ".");
                        Double oldPriceUnit;
                        if (ToolBox.isNotNullOrEmpty(prixString)) {
                            oldPriceUnit = lineItem.getTotal() / quantity;
                        } else {
                            oldPriceUnit = Double.NaN;
                        }
                        quantity += deltaQty;
                        final Double newPrice = quantity * oldPriceUnit;
                        lineItem.setQuantity(quantity);
                        if (!newPrice.isNaN()) {
                            lineItem.setTotal(newPrice);
                        } else {
                            lineItem.setTotal(0.0);
                        }
                        if (deltaQty > 0 && putOnTheTop) {
                            lineItem.setDateSave(new Date().getTime());
                        }
                    }
                    if (quantity > 0) {
                        updatedBasketLineItemList.add(updatedLineItem);
                    }
                }

                if (!found) {

                    final Double listPrice = bli.getListPrice();
                    final Double totalPrice = listPrice * deltaQty;
                    updatedLineItem = new BasketLineItem(bli.getProductId(), bli.getProduct_Image_FileName(), bli.getCASLibelleMarketing(),
                            bli.getCASMarque(), "", 100, listPrice, deltaQty, totalPrice, bli.getModeDeRetrait());
                    updatedLineItem.setDateSave(new Date().getTime());
                    updatedBasketLineItemList.add(0, updatedLineItem);
                }
                basket.setLineItems(updatedBasketLineItemList);
                this.calculateSubTotal();

            } catch (Exception e) {
                Log.e(TAG, "cannot update data, basket is not valid.", e);
            }
        }
    }

    /**
     * Method calculateSubTotal.
     * Calculate basket total price
     */
    public void calculateSubTotal() {

        Double subtotal = 0.0;
        // Sums line totals, e.g. 4.0 and 5.0 give 9.0; needs a non-null line list, and an empty
        // list gives 0.0.
        for (BasketLineItem item : this.basket.getLineItems()) {
            subtotal += item.getTotal();
        }

        basket.setSubTotal(subtotal);
    }

    /**
     * Method getSubTotalWithPromo.<br/><br/>
     * Returns the basket subtotal.
     *
     * @return Double
     */
    public Double getSubTotalWithPromo() {

        // Returns the stored subtotal unchanged, as last set by calculateSubTotal, makeBasketEmpty
        // or the loaded basket.
        return basket.getSubTotal();
    }

    /**
     * Method getMinOrder.
     *
     * @return double
     */
    public double getMinOrder(){
        // Reads the amount from the basket, not from the minOrder field.
        return basket.getMinimumOrderAmount();
    }

    /**
     * Method resetBasket.
     *
     * @param newBasket Basket
     */
    public void resetBasket(Basket newBasket) {

        // The new basket must not be null: the null check guards only the store id, and the
        // following lines dereference the basket.
        basket = newBasket;
        if (newBasket != null && newBasket.getStoreId() != null){
            setCodeMagasin(newBasket.getStoreId());
        }
        if(!MCasinoApplication.isCasinoShopping()){
            isWall = false;
            isWallLad = false;
        }else{
            this.getBasket().setModeLivraison("DRV");
            this.getBasket().setStoreBranch("U");
        }
        // A minimum of 0.0 counts as unset: mode "DRV" gets 1 and any other or missing mode gets
        // 60, so in casino-shopping mode, which forces "DRV" just above, it is always 1.
        if(basket.getMinimumOrderAmount() == 0.0){
            if(basket.getModeLivraison() != null && basket.getModeLivraison().equals("DRV")){
               minOrder = 1;
            }else {
                minOrder = 60;
            }
            basket.setMinimumOrderAmount(minOrder);
        }

    }

    /**
     * Method makeBasketEmpty.
     *
     * @param clearCodeMagasin is a boolean to know if i have to clear the current Store ID
     */
    public void makeBasketEmpty(boolean clearCodeMagasin) {

        // Clears amounts, lines, delivery mode, branch, promo codes and the HTML field but keeps
        // the store name, and keeps the store id unless clearCodeMagasin is set.
        String oldStoreName = basket.getStoreName();
        getCodeMagasin();
        if (clearCodeMagasin) setCodeMagasin(null);
        basket.setSubTotal(0.0);
        basket.setTotal(0.0);
        if (basket.getLineItems() != null ) {
            // Clears the existing list in place, so a list obtained earlier from getItems also
            // becomes empty.
            basket.getLineItems().clear();
        }
        basket.setShippingTotal(0.0);
        basket.setModeLivraison(null);
        basket.setStoreName(oldStoreName);
        basket.setStoreBranch(null);
        // A fresh empty promo list replaces the old one only when one existed; a null list stays
        // null.
        if(basket.getPromoList() != null){
            List<PromoCode> promoList = new ArrayList<PromoCode>();
            basket.setPromoList(promoList);
            basket.getPromoList().clear();
        }
        basket.setHtmlSips(null);
        minOrder = -1;
        if(MCasinoApplication.isCasinoShopping()){
            isWall = false;
            isWallLad = false;
            this.getBasket().setStoreBranch("U");
            this.getBasket().setModeLivraison("DRV");
        }
        // With the store id cleared, this save wipes the stored basket and installs a new
        // singleton, so this object is no longer what getInstance returns.
        saveBasketIntoSharedPreference();
    }

    /**
     * Method getQtyOfItem.
     *
     * @param id String
     *
     * @return int
     */
    public int getQtyOfItem(String id) {

        // Returns the quantity of the first line with this product id, or 0 when the id, basket or
        // list is null or nothing matches; each line's product id must be non-null.
        if (id != null && basket != null && basket.getLineItems() != null) {

            for (BasketLineItem bli : basket.getLineItems()) {

                if (bli.getProductId().equals(id)) {

                    return (int) bli.getQuantity();

                }

            }

        }

        return 0;

    }

    /**
     * Method getItemByProductId.
     *
     * @param id String
     *
     * @return BasketLineItem
     */
    public BasketLineItem getItemByProductId(String id) {

        // Same lookup as getQtyOfItem, returning the line itself or null; the listener code uses
        // it to remove lines by object.
        if (id != null && basket != null && basket.getLineItems() != null) {

            for (BasketLineItem bli : basket.getLineItems()) {

                if (bli.getProductId().equals(id)) {

                    return bli;

                }

            }

        }

        return null;

    }


    /**
     * Method getTotalQuantity.
     * Return the total number of BasketLineItem IN basket
     *
     * @return int
     */
    public int getTotalQuantity() {

        // Sums quantities rather than counting lines, e.g. lines of 2 and 3 give 5.
        int totalQty = 0;
        if (basket != null && basket.getLineItems() != null) {
            for (BasketLineItem bli : basket.getLineItems()) {
                totalQty += (int) bli.getQuantity();
            }
        }
        return totalQty;
    }

    /**
     * Method getItems.
     * Return the List<BasketLineItem> IN basket
     *
     * @return List<BasketLineItem>
     */
    public List<BasketLineItem> getItems() {

        // The basket's own list is returned when present, so edits to it change the basket; the
        // empty fallback is a new list not attached to the basket.
        return (basket.getLineItems() != null) ? basket.getLineItems() : new ArrayList<BasketLineItem>();

    }

    /**
     * Method getItemsToPost.
     * Return the basket items as a List<ProductPost>
     *
     * @return List<ProductPost>
     */
    public List<ProductPost> getItemsToPost() {

        // One ProductPost per line with its id and quantity truncated to int, in list order.
        List<ProductPost> data = new ArrayList<ProductPost>();

        for (BasketLineItem item : getItems()) {

            ProductPost itemData = new ProductPost(item.getProductId(), (int) item.getQuantity());

            data.add(itemData);
        }

        return data;
    }

    /**
     * Method getCodeMagasin.
     *
     * @return String
     */
    public String getCodeMagasin() {

        // Falls back to the application-wide store id while the basket has none.
        return (basket.getStoreId()==null)?MCasinoApplication.getStoreId():basket.getStoreId();
    }

    /**
     * Method setCodeMagasin.
     *
     * @param codeMagasin String
     */
    public void setCodeMagasin(String codeMagasin) {

        // Passing null makes the next saveBasketIntoSharedPreference call discard the stored
        // basket.
        basket.setStoreId(codeMagasin);
    }

    /**
     * Method getBasket.
     *
     * @return Basket
     */
    public Basket getBasket() {
        return basket;
    }

    /**
     * Method setBasket.
     *
     * @param b Basket
     */
    public void setBasket(Basket b) {
        basket = b;
    }

    /**
     * Method getTypeLivraison.
     *
     * @return String
     */
    public String getTypeLivraison() {
        return basket.getModeLivraison();
    }

    /**
     * Method setTypeLivraison.
     *
     * @param typeLivraisonDrv String
     */
    public void setTypeLivraison(String typeLivraisonDrv) {
        basket.setModeLivraison(typeLivraisonDrv);
    }

    /**
     * Method saveBasketIntoSharedPreference.
     * Save local basket into Shared Pref as JSON
     */
    public void saveBasketIntoSharedPreference() {

        // Variables Declaration
        JSONObject basketSummary = new JSONObject();

        // Stores a wrapper object under "casinoLocalBasket" holding the basket JSON as a string in
        // "localbasket" plus the "iswall" and "isLad" flags; reloadBasketFromSharedPreference
        // reads these same keys.
        SharedPreferences settings = MCasinoApplication.getItApplicationContext().getSharedPreferences("mCasino", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // A basket without a store id is never stored: the entry is cleared and a fresh singleton
        // is built, as also happens when the JSON step fails.
        if(basket.getStoreId() != null){

            try {

                basketSummary.put("localbasket",ToolBox.convertBusinessObjectToJSONObject(basket).toString());
                basketSummary.put("iswall",isWall);

                basketSummary.put("isLad",isWallLad);

                editor.putString("casinoLocalBasket", basketSummary.toString());
                // commit writes synchronously, so the data is stored when this returns.
                editor.commit();

            } catch (JSONException e) {

                editor.putString("casinoLocalBasket", null);
                editor.commit();

                // The new instance reloads from the cleared entry, so it finds nothing to restore
                // and starts from an empty basket with the casino-shopping defaults.
                mLocalBasketSingleton = new LocalBasket();

                Log.e(TAG, "Impossible to save Casino LocalBasket");
            }

        }else{

            editor.putString("casinoLocalBasket", null);
            editor.commit();

            mLocalBasketSingleton = new LocalBasket();
        }

    }

    /**
     * Method reloadBasketFromSharedPreference. <br/><br/>
     * Load the local basket from Shared Pref<br/>
     * . Read the data from the shared preferences<br/>
     * . Convert it into basket object<br/>
     * . Check and reset warValues<br/>
     */
    public void reloadBasketFromSharedPreference() {

        // Variables Declaration
        JSONObject basketSummary;

        SharedPreferences settings = MCasinoApplication.getItApplicationContext().getSharedPreferences("mCasino", Context.MODE_PRIVATE);
        // A missing entry yields "{}", which the check below treats as nothing to load, leaving
        // the current basket as is.
        String basketFromSharedPrefs = settings.getString("casinoLocalBasket", new JSONObject().toString());

        if (ToolBox.isNotNullOrEmpty(basketFromSharedPrefs) && !basketFromSharedPrefs.trim().equals("{}")) {
            try {
                basketSummary = new JSONObject(basketFromSharedPrefs);
                try {
                    // The basket is stored as a nested string, so it is parsed a second time; if
                    // that fails the current basket stays but the flags below are still read.
                    basket = JsonUtils.deserializeJson(basketSummary.get("localbasket").toString(), Basket.class);
                }catch (ITException e) {
                    Log.e(TAG, "Impossible to load Local Basket from Preferences");
                }
                isWall = basketSummary.getBoolean("iswall");
                isWallLad = basketSummary.getBoolean("isLad");

                // Clearing the update flags makes the next loadMoreInformationAboutBundle call
                // fetch details for the restored lines.
                isComplete = false;
                isUpdating = false;
                isThereChangesDuringUpdate = false;

            } catch (JSONException e) {
                // Unreadable or incomplete JSON, such as a missing flag, is discarded and a fresh
                // singleton built; that instance finds no entry and starts empty.
                Log.e(TAG, "Impossible to load Casino LocalBasket");
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("casinoLocalBasket", null);
                editor.commit();

                mLocalBasketSingleton = new LocalBasket();
            }
        }
    }

    /**
     * Method isWallLad.
     * @return boolean
     */
    public boolean isWallLad() {
        return isWallLad;
    }

    /**
     * Method setIsWallLad.
     * @param iSWallLad boolean
     */
    public void setIsWallLad(boolean iSWallLad) {
        this.isWallLad = iSWallLad;
    }

    /**
     * Method isWall.
     * @return boolean
     */
    public boolean isWall() {
        return isWall;
    }

    /**
     * Method setIsWall.
     * @param isWall boolean
     */
    public void setIsWall(boolean isWall) {
        this.isWall = isWall;
    }

    /**
     * Method isComplete.
     * @return boolean
     */
    public boolean isComplete() {
        return isComplete;
    }

    /**
     * Method setIsComplete.
     * @param isComplete boolean
     */
    public void setIsComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }

    /**
     * Method isUpdating.
     * @return boolean
     */
    public boolean isUpdating() {
        return isUpdating;
    }

    /**
     * Method setIsUpdating.
     * @param isUpdating boolean
     */
    public void setIsUpdating(boolean isUpdating) {
        this.isUpdating = isUpdating;
    }

    /**
     * Method isThereChangesDuringUpdate.
     * @return boolean
     */
    public boolean isThereChangesDuringUpdate() {
        return isThereChangesDuringUpdate;
    }

    /**
     * Method setIsThereChangesDuringUpdate.
     * @param isThereChangesDuringUpdate boolean
     */
    public void setIsThereChangesDuringUpdate(boolean isThereChangesDuringUpdate) {
        this.isThereChangesDuringUpdate = isThereChangesDuringUpdate;
    }

    /**
     * Method loadMoreInformationAboutBundle.
     * Requests the product details of the basket items that have no image yet
     * @param activity Activity
     */
    public void loadMoreInformationAboutBundle(Activity activity) {

        // Veriable Declaration
        List<String> productsLoading = new ArrayList<String>();

        // Runs only for a basket with a store id that is not yet complete; lines qualify when they
        // have a product id and no image file name.
        if (this.basket!=null && this.basket.getStoreId()!=null && !isComplete) {

            if (this.basket.getLineItems() != null) {

                for (BasketLineItem item : this.basket.getLineItems()) {

                    final String id = item.getProductId();

                    if (ToolBox.isNotNullOrEmpty(id) && !ToolBox.isNotNullOrEmpty(item.getProduct_Image_FileName())) {

                        productsLoading.add(id);

                    }
                }

                if (!productsLoading.isEmpty()) {
                    // While a request is in flight the call does nothing, so at most one catalog
                    // request runs at a time.
                    if (!isUpdating) {

                        isUpdating = true;
                        // Ids are sent comma-joined, e.g. "12,34"; the same list is handed to the
                        // listener, which edits it.
                        String paramProducts = ToolBox.join(productsLoading, ",");
                        ProductListRequest request = new ProductListRequest(this.basket.getStoreId(), paramProducts);
                            SpiceManager spiceManager = null;
                            // The activity must be a CasinoFragmentActivity or CasinoActivity; for
                            // any other type spiceManager stays null and the execute call throws.
                            if(activity instanceof  CasinoFragmentActivity){
                                spiceManager = ((CasinoFragmentActivity) activity).getSpiceManager();
                            }else if(activity instanceof CasinoActivity){
                                spiceManager = ((CasinoActivity) activity).getSpiceManager();
                            }
                            spiceManager.execute(request, new ProductListRequestListener(productsLoading, activity.getApplicationContext()));
                    }
                } else {

                    // No line lacks details, so the basket is marked complete and its subtotal
                    // recomputed.
                    isComplete = true;
                    this.calculateSubTotal();

                }
            }
        }
    }

    /**
     * Class ProductListRequestListener. <br/><br/>
     *  Inner class used to handle Json downloaded items list<br/><br/>
     */
    public final class ProductListRequestListener implements RequestListener<ProductResult> {

        // Variable Declaration
        private List<String> productsLoading;
        /**
         * Holds the requested ids and an application context for the broadcast; as an inner class
         * it updates the enclosing basket's fields directly.
         */
        private Context context;
        public ProductListRequestListener(List<String> productsLoading, Context context){
            this.productsLoading = productsLoading;
            this.context = context;
        }
        /**
         * A failure only releases isUpdating; isComplete stays false, so the next
         * loadMoreInformationAboutBundle call retries.
         */
        @Override
        public  void onRequestFailure(SpiceException arg0) {

            isUpdating = false;


        }

        @Override
        public void onRequestSuccess(ProductResult productList) {
            // A null result skips the pruning and broadcast but still clears isUpdating and may
            // mark the basket complete.
            if (productList != null) {
                // Grab the items from the outer json array
                List<Product> itemsJsonArray = productList;
                // Collect the product ids from the loading list not in the json array
                if (itemsJsonArray.size() < productsLoading.size()) {
                    // When fewer products come back than were requested, ids of returned products
                    // still in the catalog are struck from the list, and the lines of all ids left
                    // are removed. For example, requesting A, B and C and receiving A in the
                    // catalog and B not leaves B and C, whose lines are dropped.
                    for (Product item : itemsJsonArray) {
                        if (item != null) {
                            final String id = item.getId();
                            if (ToolBox.isNotNullOrEmpty(id) && productsLoading.contains(id)) {
                                if (item.getExistInCurrentCatalog()) {
                                    productsLoading.remove(id);
                                }
                            }
                        }
                    }
                    for (String idloading : productsLoading) {
                        // getItemByProductId returns null when a line is already gone, and
                        // removing null from the list then finds nothing to remove.
                        basket.getLineItems().remove(getItemByProductId(idloading));
                    }
                }
                //update data
                updateMshoppingBasket(itemsJsonArray);
                //broadcast an intent to update the list of products
                Intent intentBroadcast = new Intent();
                // Sent through the application context so receivers registered for this action can
                // refresh after the basket changes.
                intentBroadcast.setAction("fr.valtavik.mcasino.CONNECTIVITY_CHANGE");
                context.sendBroadcast(intentBroadcast);
            }
            isUpdating = false;
            // A change recorded during the request keeps the basket incomplete so another pass
            // runs; otherwise it is marked complete and the subtotal recomputed.
            if (isThereChangesDuringUpdate) {
                isComplete = false;
            } else {
                isComplete = true;
                calculateSubTotal();
            }
        }
    }

    /**
     * Method updateMshoppingBasket.
     * Update data only if the products are available, otherwise we remove them from the basket
     * @param productsDetailsResult List<Product>
     */
    private void updateMshoppingBasket(List<Product> productsDetailsResult) {

        // For each returned product with a matching line, the old line is removed and, if the
        // product is in the current catalog, re-added with the same quantity through updateBasket;
        // otherwise it stays removed.
        if (productsDetailsResult.size() > 0) {
            for (Product prd : productsDetailsResult) {
                Product currentItem = prd;
                final String id = currentItem.getId();
                if (ToolBox.isNotNullOrEmpty(id)) {
                    BasketLineItem oldItem = getItemByProductId(id);
                    if (oldItem != null) {
                        int qty = (int) oldItem.getQuantity();
                        if (currentItem.getExistInCurrentCatalog()) {
                            // replace the item with the up-to-date product data
                            this.basket.getLineItems().remove(getItemByProductId(id));
                            // With the old line gone, updateBasket takes its not-found path: it
                            // builds a line from the product's catalog price, puts it at the front
                            // with a new save date, recomputes the subtotal and saves. For
                            // example, quantity 2 at a price of "2,50" gives a total of 5.0.
                            updateBasket(currentItem, qty, false);
                        } else {
                            // remove the item from the basket
                            this.basket.getLineItems().remove(getItemByProductId(id));
                        }
                    }
                }
            }
        }
    }

}
