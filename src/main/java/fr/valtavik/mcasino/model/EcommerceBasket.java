/*
 * Keeps one shared in-memory basket whose lines are JSON objects keyed by ProductId. resetBasket
 * replaces the contents from a server response, and updateBasket applies quantity changes. Each
 * change recomputes the subtotal through calculateSubTotal, and updateBasket then drops lines
 * whose quantity is zero. getItems returns the lines newest first by their "datesave" timestamp,
 * and getItemsToPost reduces them to product id and quantity pairs. All state sits in protected
 * fields that subclasses read and overwrite directly.
 */
package fr.valtavik.mcasino.model;

import android.util.Log;

import com.dalvalix.itframework.utils.StringUtils;

import fr.valtavik.mcasino.utils.ToolBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class EcommerceBasket {
	private static final String TAG = EcommerceBasket.class.getSimpleName();

	/**
	 * Created on the first getInstance call and read back by getBasketSingleton; a subclass
	 * declaring a field with this name hides it rather than sharing it.
	 */
	protected static EcommerceBasket mBasketSingleton = null;

	/**
	 * Becomes NaN as soon as any line has no "Total", and getSubTotalWithPromo returns it
	 * unchanged.
	 */
	protected Double subtotal = 0.0;
	protected double total = 0.0;
	protected double shippingTotal = 0.0;
	protected String typeLivraison = null;
	protected String storeName = null;
	protected String codeBranche = "";
	/**
	 * -1 means no minimum known yet; resetBasket only fills in a default while the value is still
	 * -1.
	 */
	protected int minOrder = -1;

	/**
	 * Lines keyed by ProductId; the LinkedHashMap keeps insertion order, which updateBasket
	 * changes by re-putting an updated line.
	 */
	protected Map<String, JSONObject> items = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
	
	protected List<JSONObject> codesPromos = new ArrayList<JSONObject>();
	protected String codemagasin;
	protected String htmlSips;

	protected EcommerceBasket() {

	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static EcommerceBasket getInstance() {
		if (mBasketSingleton == null) {
			mBasketSingleton = new EcommerceBasket();
		}
		return (EcommerceBasket) mBasketSingleton;
	}

	/**
	 * Appends only non-null entries whose "PromoIsValid" is true; it never clears the list itself.
	 */
	private void addCodesPromos(JSONArray cp) {
		if (cp != null) {
			for (int i = 0; i < cp.length(); i++) {
				JSONObject codePromo = cp.optJSONObject(i);
                if (codePromo != null && codePromo.optBoolean("PromoIsValid")) {
					codesPromos.add(codePromo);
				}
			}
		}
	}

	/**
	 * Does nothing unless the response has a non-empty StoreName. The lines are rebuilt through
	 * addItems, which computes a subtotal, but the server's SubTotal then overwrites it.
	 */
	public void resetBasket(JSONObject json) {

		JSONArray itemsJson = (JSONArray) json.optJSONArray("LineItems");
		storeName = (String)json.optString("StoreName");
		if(ToolBox.isNotNullOrEmpty(storeName))
		{
			setCodeMagasin((json.optString("StoreId")));
			total = json.optDouble("Total");
			items.clear();
			addItems(itemsJson);
			subtotal = json.optDouble("SubTotal");
			shippingTotal = json.optDouble("ShippingTotal");
			typeLivraison = json.optString("ModeLivraison");
			codeBranche=json.optString("StoreBranch");
			// isNull is also true when the key is absent. In that case an existing minimum is
			// kept, and only an unset one (-1) defaults to 1 for "DRV" or to 60 otherwise; for
			// example ModeLivraison "DRV" on a fresh basket gives 1.
			if(json.isNull("MinimumOrderAmmount")) {
				if(minOrder == -1) {
					if("DRV".equals(typeLivraison)) // drive
						minOrder = 1;
					else
						minOrder = 60;
				}
			}
			else
				minOrder = json.optInt("MinimumOrderAmmount");
			
			JSONArray cp = json.optJSONArray("PromoList");
			// Old codes are cleared when StoreId has exactly five characters or the response
			// carries a non-empty PromoList; otherwise new valid codes are appended to the
			// previous ones.
			if (((json.optString("StoreId")).length() == 5)|| (cp != null && cp.length()> 0)) {
				codesPromos.clear();
			}
			addCodesPromos(cp);
			htmlSips = json.optString("HtmlSips");
		}

	}

	/**
	 * Restores the initial values, except codeBranche, which becomes null rather than the initial
	 * empty string.
	 */
	public void makeBasketEmpty()
	{
		setCodeMagasin(null);
		subtotal = 0.0;
		total = 0.0;
		items.clear();
		shippingTotal = 0.0;
		typeLivraison = null;
		storeName = null;
		codeBranche = null;
		codesPromos.clear();
		minOrder = -1;
		htmlSips = null;

	}


	/**
	 * Returns the field itself, so changes made by the caller change the basket.
	 */
	public List<JSONObject> getCodesPromos() {
		return codesPromos;
	}


	public String getCodeBranche() {
		return codeBranche;
	}

	public void setCodeBranche(String codeBranche) {
		this.codeBranche = codeBranche;
	}

	public String getTypeLivraison() {
		return typeLivraison;
	}

	public void setTypeLivraison(String typeLivraisonDrv) {
		this.typeLivraison = typeLivraisonDrv;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public double getShippingTotal() {
		return shippingTotal;
	}


	public String getHtmlSips() {
		return htmlSips;
	}

	/**
	 * Falls back to a fixed store code when none is set or the stored one is empty.
	 */
	public String getCodeMagasin() {
		return !StringUtils.isNullOrEmpty(codemagasin) ? codemagasin : "E9805";
	}

	public void setCodeMagasin(String codeMagasin) {
		codemagasin = codeMagasin;
	}

	/**
	 * Sorts a copy, leaving the map order untouched; lines without "datesave" read as -1 and end
	 * up last.
	 */
	public List<JSONObject> getItems() {
		List<JSONObject> json = new ArrayList<JSONObject>(items.values());
		Collections.sort(json, new Comparator<JSONObject>() {
			public int compare(JSONObject json1, JSONObject json2) {
				long time1 = json1.optLong("datesave", -1);
				long time2 = json2.optLong("datesave", -1);
				return Long.compare(time2, time1);
			}
		});
		return json;
	}

	public double getTotal() {
		return total;
	}

	/**
	 * minOrder widened to double; -1 still means no minimum known.
	 */
	public double getMinOrder() {
		return minOrder;
	}


	/**
	 * A product already present is raised by exactly one, whatever Quantity the incoming object
	 * carries, and its datesave is refreshed. A new product is stored as given, with Quantity
	 * defaulting to 1.
	 */
	private void addItem(JSONObject item) {
		try {
			final String id = item.optString("ProductId");
			if (id != null) {
				if (items.containsKey(id)) {
					JSONObject itemToIncrement = items.get(id);
					itemToIncrement.put("Quantity", itemToIncrement.optInt("Quantity") + 1);

					itemToIncrement.put("datesave", new Date().getTime());
				} else {
					int qtytoadd = item.optInt("Quantity", 1);
					item.put("Quantity", qtytoadd);
					item.put("datesave", new Date().getTime());
					items.put(id, item);
				}
				// Recomputed after every single line, so a line without Total turns the running
				// subtotal into NaN.
				calculateSubTotal();
			}

		} catch (JSONException e) {
			Log.e(TAG, "Cannot add this item: " + item.toString());
		}
	}

	/**
	 * Returns 0 for a null id or a product not in the basket.
	 */
	public int getQtyOfItem(String id)
	{
		if(id == null)
			return 0;
		else
		{
			if (items.containsKey(id))
			{
				return items.get(id).optInt("Quantity",0);
			}
			else
				return 0;
		}
	}


	/**
	 * Renvoie la quantite totale d'articles dans le panier (somme des quantites de chaque ligne)
	 */
	public int getQuantity()
	{
		int qty =0;
		for (JSONObject object : items.values()) {
			qty += object.optInt("Quantity",0);
		}
		return qty;
	}

	/**
	 * Met a jour le panier
	 * @param id : id de l'article à ajout du panier
	 * @param deltaQty : quantite à ajouter ou supprimer du panier
	 * @param item : Json correspondant a l'article ajouter au panier
	 */
	public boolean updateBasket(String id, int deltaQty, JSONObject item) {
        // Same as the four-argument form with putOnTheTop true.
        return updateBasket(id, deltaQty, item, true);
	}

    /**
	 * Met a jour le panier
	 * @param id : id de l'article à ajout du panier
	 * @param deltaQty : quantite à ajouter ou supprimer du panier
	 * @param item : Json correspondant a l'article ajouter au panier
	 * @param putOnTheTop: deplace ou non l'element ajoute en haut du panier
	 */
	public boolean updateBasket(String id, int deltaQty, JSONObject item, boolean putOnTheTop) {
		// The return value is true only when a line was removed because its quantity reached zero,
		// not when a line was merely added or changed.
		boolean found = false;
		boolean nbLinesChanged = false;
		// When getBasketSingleton returns null, nothing is changed and false is returned.
		if (getBasketSingleton() != null) {
			try {
				Iterator<JSONObject> iterator = items.values().iterator();
				while (iterator.hasNext() && !found) {
					JSONObject lineItem = iterator.next();
					String productId = lineItem.optString("ProductId");
					if (productId.equals(id)) {
						found = true;
						int quantity = lineItem.optInt("Quantity");
						// Derives the unit price from the line Total divided by its quantity,
						// after turning a decimal comma into a dot. For example, Total "4,50" with
						// Quantity 3 gives 1.5, and deltaQty -1 then stores Quantity 2 and Total
						// 3.0.
						String prixString = lineItem.optString("Total").replace(",",".");
						Double oldPriceUnit = null;
						if(ToolBox.isNotNullOrEmpty(prixString))
							oldPriceUnit = Double.valueOf(lineItem.optString("Total").replace(",", "."))/ quantity;
						else
							oldPriceUnit =  Double.NaN;

						quantity += deltaQty;
						Double newPrice = quantity * oldPriceUnit;
						lineItem.put("Quantity", quantity);

						// With no price the unit is NaN, and putting null removes "Total", so
						// calculateSubTotal will later yield NaN.
						if(!newPrice.isNaN())
							lineItem.put("Total", newPrice );
						else
							lineItem.put("Total",  null);

						// Only increases with putOnTheTop get a fresh datesave, which moves the
						// line to the front of getItems.
						if(deltaQty > 0 && putOnTheTop)
						{
							lineItem.remove("datesave");
							lineItem.put("datesave", new Date().getTime());
						}

						// The line is stored as a copy, removed through the iterator and put
						// again, which moves it to the end of the map's insertion order.
						JSONObject json= new JSONObject(lineItem.toString());
						iterator.remove();
						items.put(id, json);
					}
				}
				
				// An item with a non-empty "id" is in catalog form, and its fields are mapped to
				// the basket line names. Any other item is copied as an already-formed line.
				// Either way the new line starts at deltaQty.
				if (!found) {
					JSONObject newitem;
					String idTest = item.optString("id");
					if(ToolBox.isNotNullOrEmpty(idTest))
					{
						newitem = new JSONObject();
						newitem.put("ListPrice", item.optString("prix"));
						newitem.put("Total",  item.optString("prix"));
						newitem.put("ProductId", item.optString("id"));
						newitem.put("CASLibelleMarketing", item.optString("libelleMarketing"));
						newitem.put("CASMarque", item.optString("marque"));
						newitem.put("Product_Image_FileName", item.optString("photo_url"));

						newitem.put("Quantity", deltaQty);
						newitem.put("datesave", new Date().getTime());

					}
					else
					{
						newitem = new JSONObject(item.toString());
						newitem.put("Quantity", deltaQty);
						newitem.put("datesave", new Date().getTime());

					}
					items.put(newitem.optString("ProductId"), newitem);
				}
                // Only lines at exactly zero are removed afterwards; a line pushed below zero
                // stays.
                calculateSubTotal();
				nbLinesChanged = removeEmptyLinesBasket();
			} catch (JSONException e) {
				Log.e(TAG, "cannot update data, basket is not valid.", e);
			}
		}
		return nbLinesChanged;
	}

	private void addItems(JSONArray jsonarray) {
		for(int i=0; jsonarray != null && i < jsonarray.length(); i++ ){
			addItem(jsonarray.optJSONObject(i));
		}
	}

	/**
	 * A missing Quantity reads as 0, so such lines are removed too.
	 */
	private boolean removeEmptyLinesBasket() {
		boolean nbLinesChanged = false;
		Iterator<JSONObject> iterator = items.values().iterator();
		while (iterator.hasNext()) {
			int qty = iterator.next().optInt("Quantity");
			if (qty == 0) {
				iterator.remove();
                nbLinesChanged = true;
			}
		}
        return nbLinesChanged;
	}
	
	/**
	 * Sums every line Total, with a comma read as a decimal point; for example "2,50" and "1.00"
	 * give 3.5. An empty basket gives 0.0, and the first line without a Total stops the sum at
	 * NaN.
	 */
	public void calculateSubTotal() {
		subtotal = 0.0;
		for(JSONObject item : items.values()) {
			if(!ToolBox.isNotNullOrEmpty(item.optString("Total")))
			{
				subtotal = Double.NaN;
				break;
			}
			else
				subtotal += Double.valueOf(item.optString("Total").replace(",","."));
		}
	}

	/**
	 * Returns subtotal as last set by calculateSubTotal or resetBasket, which may be NaN.
	 */
	public Double getSubTotalWithPromo() {
		return subtotal;
	}

	/**
	 * Overridden so a subclass can answer with its own singleton field.
	 */
	protected EcommerceBasket getBasketSingleton() {
		return (EcommerceBasket) mBasketSingleton;
	}

	/**
	 * Construit un JSON contenant les elements du panier de magasinage
	 */
	public JSONArray getItemsToPost() {
		JSONArray data = new JSONArray();
		JSONObject itemData;
		// Each line becomes {"Key": ProductId, "Value": Quantity}.
		for(JSONObject item : items.values()) {
			itemData = new JSONObject();
			try {
				itemData.put("Key", item.optString("ProductId"));
				itemData.put("Value", item.optInt("Quantity"));
				data.put(itemData);
			} catch (JSONException e) {
				Log.e(TAG,
					"Impossible to save this item:" + item.toString());
			}
		}
		return data;
	}
}
