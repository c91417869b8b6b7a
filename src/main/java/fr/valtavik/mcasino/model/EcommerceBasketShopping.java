/*
 * Extends the basket to start with delivery type "DRV" and branch "U", to save the whole basket as
 * one JSON string in shared preferences and to restore it from there. The isComplete flag gates
 * the subtotal: while it is false, calculateSubTotal yields NaN. loadMoreInformationAboutBundle
 * sets the flag once no line lacks an image file name. updateMshoppingBasket merges product detail
 * results by removing each matching line and re-adding it through updateBasket, or dropping it
 * when the product is not in the current catalog. This class keeps its own static singleton, so
 * its getInstance and the parent's return different objects.
 */
package fr.valtavik.mcasino.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import fr.valtavik.mcasino.utils.ToolBox;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class EcommerceBasketShopping extends EcommerceBasket {
	private static String TAG = EcommerceBasketShopping.class.getSimpleName();

	/**
	 * Hides the parent field; the getBasketSingleton override returns this one, so the parent's
	 * updateBasket checks it.
	 */
	protected static EcommerceBasketShopping mBasketSingleton;
	protected boolean isWall = false;

	/**
	 * Stays false until no line lacks an image file name; while false, the subtotal is NaN.
	 */
	private boolean isComplete = false;
	/**
	 * Set when a detail load is started, and reset only by reloadBasketFromSharedPreference.
	 */
	private boolean isUpdating = false;
	private boolean isThereChangesDuringUpdate = false;
	
	protected boolean isWallLad = false;
	

	protected EcommerceBasketShopping() {
		this.typeLivraison = "DRV";
	    this.codeBranche ="U";

	}

	public boolean isWallLad() {
		return isWallLad;
	}

	public void setIsWallLad(boolean iSWallLad) {
		this.isWallLad = iSWallLad;
	}

	public static EcommerceBasketShopping getInstance() {
		if (mBasketSingleton == null) {
			mBasketSingleton = new EcommerceBasketShopping();
		}
		return (EcommerceBasketShopping) mBasketSingleton;
	}
	

	@Override
	protected EcommerceBasketShopping getBasketSingleton() {
		return (EcommerceBasketShopping) mBasketSingleton;
	}

	/**
	 * Saves only when a store code is set. Otherwise the stored basket is set to null and the
	 * singleton is replaced by a fresh instance, while this object keeps its fields.
	 */
	public void saveBasketIntoSharedPreference(Activity act) {
		JSONObject basketSummary = new JSONObject();
		SharedPreferences settings = act.getSharedPreferences("mCasino", 0);
		SharedPreferences.Editor editor = settings.edit();

		if (act != null && codemagasin != null) {
			try {
				basketSummary.put("codebranche", codeBranche);
				basketSummary.put("codemagasin", codemagasin);
				basketSummary.put("items", new JSONArray(items.values()));
				basketSummary.put("storename", storeName);

				// JSONObject rejects NaN, so an unknown subtotal is written as null, which leaves
				// the key out.
				if(subtotal.isNaN())
					basketSummary.put("subtotal", null);
				else
					basketSummary.put("subtotal", subtotal);

				basketSummary.put("total", total);
				basketSummary.put("shippingtotal", shippingTotal);
				basketSummary.put("typelivraison", typeLivraison);
				basketSummary.put("iswall", isWall);
				basketSummary.put("isLad", isWallLad);

				editor.putString("casinoShoppingBasket",
						basketSummary.toString());
				editor.commit();
			} catch (JSONException e) {
				editor.putString("casinoShoppingBasket", null);
				mBasketSingleton = new EcommerceBasketShopping();
				editor.commit();
				Log.e(TAG, "Impossible to save Casino Shopping Basket");
			}
		} else {
			editor.putString("casinoShoppingBasket", null);
			mBasketSingleton = new EcommerceBasketShopping();
			editor.commit();
		}
	}
	
	/**
	 * Skips empty or "{}" data. Required keys are read with getString, getDouble and getBoolean,
	 * so a missing one throws and replaces the singleton, while this object keeps the fields
	 * already assigned.
	 */
	public void reloadBasketFromSharedPreference(Activity act) {
		if (act != null) 
		{
			SharedPreferences settings = act.getSharedPreferences("mCasino", 0);
			String basketFromSharedPrefs = settings.getString("casinoShoppingBasket",new JSONObject().toString());
			if (ToolBox.isNotNullOrEmpty(basketFromSharedPrefs) && !basketFromSharedPrefs.trim().equals("{}"))
			{
				try {
					JSONObject basketSummary = new JSONObject(
							basketFromSharedPrefs);
					setCodeMagasin(basketSummary.getString("codemagasin"));
					JSONArray itemsTmp = basketSummary.getJSONArray("items");
					items = ToolBox.getJSONObjectMapFromJsonArray(itemsTmp);
					this.storeName = basketSummary.optString("storename");
					// A subtotal saved as NaN was left out, so optDouble returns NaN again here.
					subtotal = basketSummary.optDouble("subtotal");
					total = basketSummary.getDouble("total");
					shippingTotal = basketSummary.getDouble("shippingtotal");
					typeLivraison = basketSummary.getString("typelivraison");
					isWall = basketSummary.getBoolean("iswall");
					this.isWallLad = basketSummary.getBoolean("isLad");
					// A restored basket counts as incomplete, so its subtotal stays NaN until the
					// details are confirmed.
					isComplete = false;
					isUpdating = false;
					isThereChangesDuringUpdate = false;
				} catch (JSONException e) {
					Log.e(TAG, "Impossible to load Casino Shopping Basket");
					mBasketSingleton = new EcommerceBasketShopping();
				}
			}
		}
	
	}

	/**
	 * Collects the ids of lines that have a ProductId but no Product_Image_FileName. When there
	 * are any and no update is running, it marks the basket as updating. When there are none, it
	 * marks the basket complete and recomputes the subtotal.
	 */
	public void loadMoreInformationAboutBundle(Context context) {
		if (this.codemagasin != null && !isComplete )
		{
			// products that still lack their image details
			List<String> productsLoading = new ArrayList<String>();
			Iterator<JSONObject> iterator = items.values().iterator();
			while (iterator.hasNext()) {
				JSONObject item = iterator.next();
				String id = item.optString("ProductId");
				if(ToolBox.isNotNullOrEmpty(id))
				{
					if(!ToolBox.isNotNullOrEmpty(item.optString("Product_Image_FileName")))
					{
						productsLoading.add(id);
					}
				}
			}
			
			if(!productsLoading.isEmpty())
			{
				if(!isUpdating)
				{
					isUpdating = true;
					ToolBox.join(productsLoading, ",");
				}
			}
			else
			{
				isComplete = true;
				calculateSubTotal();
			}

		}
	}
	
	/**
	 * Each result whose "id" matches a line gives that line's datesave to the result. If the
	 * product still exists in the catalog (true when the flag is absent), the old line is removed
	 * and re-added through updateBasket with its old quantity, so the new line is built from the
	 * result's catalog fields. Otherwise the line is just removed.
	 */
	private void updateMshoppingBasket(JSONArray productsDetailsResult) {
		if(productsDetailsResult.length() > 0)
		{
			for(int i =0; i< productsDetailsResult.length(); i++)
			{
				JSONObject currentItem = productsDetailsResult.optJSONObject(i);
				String id = currentItem.optString("id");
					
				if(ToolBox.isNotNullOrEmpty(id))
				{
					JSONObject oldItem = items.get(id);
					if(oldItem != null)
					{
						int qty = oldItem.optInt("Quantity");
						long date = oldItem.optLong("datesave", new Date().getTime());
						try {
							currentItem.put("datesave", date);
						} catch (JSONException e) {
							Log.e(TAG, "Problem to save date");
						}
						if(currentItem.optBoolean("ExistInCurrentCatalog", true))
						{
							items.remove(id);
							updateBasket(id, qty,currentItem);
						}
						else
						{
							items.remove(id);
						}
					}
				
				}
			}
		}
	}
	

	/**
	 * A new product arriving without "photo_url_zoom" marks the basket incomplete; updates to
	 * existing lines leave the flag alone.
	 */
	@Override
	public boolean updateBasket(String id, int deltaQty, JSONObject item,	boolean upToTop) {

		if(item != null && !ToolBox.isNotNullOrEmpty(item.optString("photo_url_zoom")) && !items.containsKey(id))
		{
			isComplete = false;
		}
		boolean result = super.updateBasket(id, deltaQty, item, upToTop);
		return result;
	}
	

	@Override
	public boolean updateBasket(String id, int deltaQty, JSONObject item) {

		if(item != null && !ToolBox.isNotNullOrEmpty(item.optString("photo_url_zoom")) && !items.containsKey(id))
		{
			isComplete = false;
		}
		boolean result = super.updateBasket(id, deltaQty, item);
		return result;
	}
	

	/**
	 * Restores this class's own defaults after the parent reset, putting branch "U" back in place
	 * of the parent's null.
	 */
	@Override
	public void makeBasketEmpty() {
		super.makeBasketEmpty();
		isWall = false;
		this.isWallLad = false;
		this.codeBranche = "U";
	}

	void setIsComplete(boolean isComplete)
	{
		this.isComplete = isComplete;
	}

	public boolean isWall() {
		return isWall;
	}

	public void setIsWall(boolean isWall) {
		this.isWall = isWall;
	}


	/**
	 * Until the basket is complete, the subtotal is forced to NaN instead of summing the lines.
	 */
	@Override
	public void calculateSubTotal() {
		
		if(isComplete)
			super.calculateSubTotal();
		else
			subtotal = Double.NaN;
	
	}
}
