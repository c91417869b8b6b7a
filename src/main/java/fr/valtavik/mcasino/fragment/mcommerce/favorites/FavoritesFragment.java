/*
 * Shows the user's favorite products in a list with one section per category, lets the user pick
 * quantities, and adds the picks to the basket. After the activity is created, the favorites are
 * requested through ProfilesService with the stored brand filter. The result listener passes the
 * products to setFavoriteProducts, which builds the lookup maps and the sectioned adapter, or
 * shows the empty view when the list is missing or empty. Selection state is the id-to-quantity
 * map selectedProducts, changed by list rows through updateSelectedProductQty and by the
 * select/deselect-all dialog. The add button is enabled only while that map has entries, and
 * confirming the add dialog sends each selected product's guid and quantity to the basket.
 */
package fr.valtavik.mcasino.fragment.mcommerce.favorites;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.backelite.stats.xiti.XitiTagger;
import com.dalvalix.itframework.utils.Log;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.mcommerce.MCommerceActivity;
import fr.valtavik.mcasino.adapter.FavoriteProductAdapter;
import fr.valtavik.mcasino.adapter.SeparatedListAdapter;
import fr.valtavik.mcasino.context.CasinoActivityContext;
import fr.valtavik.mcasino.fragment.parent.CasinoListFragment;
import fr.valtavik.mcasino.model.product.FavoriteProduct;
import fr.valtavik.mcasino.model.product.FavoriteProductList;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ToolBox;
import fr.valtavik.mcasino.webservice.CasinoWsResultHandlerDetach;
import fr.valtavik.mcasino.webservice.ProfilesService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FavoritesFragment extends CasinoListFragment implements
		View.OnClickListener, FavoriteProductAdapter.OnFavoriteProductSelectedListener {

	public static final String TAG = FavoritesFragment.class.getSimpleName();

	protected View vLoading;
	protected View vEmpty;

	/**
	 * Product id to product, rebuilt on each load. addToBasket uses it to turn a selected id into
	 * a guid, and selectAll walks it. If two products share an id, the later one wins here, but
	 * both still appear in their category lists.
	 */
	protected Map<String, FavoriteProduct> fullProducts;
	/**
	 * Category name to that category's products, in the order the web service returned them. Each
	 * entry becomes one list section.
	 */
	protected Map<String, List<FavoriteProduct>> fullProductsByCategory;
	protected Map<String, String> sapProductCategory;

	protected Button selectBtn;
	protected Button addBtn;
	protected TextView tvTitle;
	protected View view;

	protected BaseAdapter sepAdapter;

	/**
	 * Stays null until setFavoriteProducts runs. The public accessors below read it without a null
	 * check, so they must only be called once a load has finished.
	 */
	protected Map<String, Integer> selectedProducts; // map of product ids and selected quantities

	protected Map<String, Integer> productIdsQtiesToDisplay; // map of product ids and quantities to display


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doesListContainImages = true;
		mCapptainFragmentName = "Mcommerce_favorites";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The page tag is sent each time the view is created, not once per fragment.
		view = inflater.inflate(R.layout.fragment_mcommerce_favorites, container, false);
		XitiTagger.getInstance().tagPage("mes_courses::produitsfavoris_ajoutpanier");

		tvTitle = (TextView)view.findViewById(R.id.mesCoursesProduitsFavoris_txt_title);
		
		//loading and empty views
		vLoading = view.findViewById(R.id.favorites_loading);
		vEmpty = view.findViewById(R.id.favorites_empty);
		vEmpty.setVisibility(View.GONE);

		selectBtn = (Button) view.findViewById(R.id.mesCoursesProduitsFavoris_btn_selection);
		addBtn = (Button) view.findViewById(R.id.mesCoursesProduitsFavoris_btn_ajouter);

		selectBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		
		// Starts disabled because nothing is selected yet. updateSelectedProductQty, selectAll and
		// deselectAll toggle it afterwards.
		addBtn.setEnabled(false);

		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		MCasinoApplication application = (MCasinoApplication)getApplicationContext();
		// Called here rather than in onCreateView because the request needs getActivity().
		getFavoriteProducts();
	}
	
	@Override
	public void onClick(View v) {
		
		// Both dialog buttons act on the whole list: the positive one selects all products, the
		// negative one clears the selection.
		if (v.getId() == R.id.mesCoursesProduitsFavoris_btn_selection) {
			String selectionTxt = getResources().getString(R.string.selection_texte);
			new AlertDialog.Builder(getActivity())
				.setTitle(getResources().getString(R.string.selection))
				.setMessage(selectionTxt)
				.setPositiveButton(getResources().getString(R.string.selectionner), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						selectAll();
					}
				})
				.setNegativeButton(getResources().getString(R.string.deselectionner), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deselectAll();
						
					}
				})
				.show();
		}
		else if (v.getId() == R.id.mesCoursesProduitsFavoris_btn_ajouter) {
			showAlertDialogValid();
		}
			
	}

	/**
	 * calls WS get the favorites products
	 */
	private void getFavoriteProducts() {
		String brandFilter = PreferenceHelper.getStoreMCommerce();
		
		// Get Favorites products
		ProfilesService.getFavoriteProducts(getActivity(), brandFilter, new FavoriteProductListRequestListener());
	}
	
	/**
	 * Set the favorite products to be displayed in the list
	 * @param favoriteProductList the products to display
	 */
	private void setFavoriteProducts(List<FavoriteProduct> favoriteProductList) {	
		
		// Every displayed quantity starts at 0, because any selection from a previous load is
		// dropped when selectedProducts is recreated below.
		for (FavoriteProduct fav : favoriteProductList) {
			fav.setQuantity("0");
		}
		
		productIdsQtiesToDisplay = new HashMap<String, Integer>(favoriteProductList.size());
		
		fullProducts = new HashMap<String, FavoriteProduct>(favoriteProductList.size());
		fullProductsByCategory = new HashMap<String, List<FavoriteProduct>>();
		for (FavoriteProduct favProduct : favoriteProductList) {
			String productId = favProduct.getId();
			productIdsQtiesToDisplay.put(productId, 0);
			
			//save all products for future purpose
			fullProducts.put(productId, favProduct);
			
			//group product by its category
			String category = favProduct.getCategory();
			
			List<FavoriteProduct> categoryFavoriteProducts = fullProductsByCategory.get(category);
			// First product of a category creates its list. The put below then stores it, or
			// stores the same list again for later products.
			if (categoryFavoriteProducts == null) {
				categoryFavoriteProducts = new ArrayList<FavoriteProduct>();
			}
			categoryFavoriteProducts.add(favProduct);
			
			//add this product to the category list
			fullProductsByCategory.put(category, categoryFavoriteProducts);	
		}
		
		// Maps each category to itself. buildAdapter uses the key to find the products and the
		// value as the section title, so each title is the raw category string.
		Map<String, String> mapCategories = new HashMap<String, String>();
		for (String category : fullProductsByCategory.keySet()) {
			mapCategories.put(category, category);
		}
				
		//qte product selected
		selectedProducts = new HashMap<String, Integer>();
		
		sapProductCategory = new HashMap<String, String>();
		
		// Section order follows HashMap iteration, so categories are not sorted.
		sepAdapter = this.buildAdapter(this, fullProductsByCategory, mapCategories);
		this.setListAdapter(sepAdapter);
	}
	
	/**
	 * Also hides the loading view, so the error and empty-result paths need no separate hide.
	 */
	private void showEmptyView() {
		vLoading.setVisibility(View.GONE);
		vEmpty.setVisibility(View.VISIBLE);
	}

	@Override
	public void onFavoriteProductSelected(FavoriteProduct product) {
		// Inside MCommerceActivity the product detail replaces the current fragment. From any
		// other activity, MCommerceActivity is started with the product id in the
		// "catalogue_product_id" extra.
		if(getActivity() instanceof MCommerceActivity) {
			((MCommerceActivity)getActivity()).displayProductDetailFragment(product.getId(), false, false, null, null);
		}else{  // Open MCommerce with associated product detail
			Intent intent = new Intent(getActivity(), MCommerceActivity.class);
			intent.putExtra("catalogue_product_id", product.getId());
			startActivity(intent);
		}
	}
	
	/**
	 * builds the ListViewAdapter with one section per category
	 */
	protected BaseAdapter buildAdapter(FavoritesFragment favoritesFragment,
			Map<String, List<FavoriteProduct>> map,
			Map<String, String> browseCategoryMap) {

		// The ArrayAdapter only supplies the header cell layout for section titles. Each section's
		// rows come from a FavoriteProductAdapter that calls back into this fragment.
		SeparatedListAdapter sa = new SeparatedListAdapter(new ArrayAdapter<String>(favoritesFragment.getApplicationContext(), R.layout.listviewcell_favorites_header));

		for (Map.Entry<String, String> bCategory : browseCategoryMap.entrySet()) {
			if (map.get(bCategory.getKey()) != null)
				sa.addSection(bCategory.getValue(), new FavoriteProductAdapter(favoritesFragment, map.get(bCategory.getKey()), this));
			else if (map.get(bCategory.getValue()) != null)
				sa.addSection(bCategory.getValue(), new FavoriteProductAdapter(favoritesFragment, map.get(bCategory.getValue()), this));
		}

		return sa;
	}
	
	/**
	 * show AlertDialog for validation 
	 */
	private void showAlertDialogValid() {
		AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
		alert.setTitle(getResources().getString(R.string.ajouter_a_mon_panier));

		int qty = getSelectedProductQty();
		// With nothing selected, quantity 0 picks the plural form for count 1, while the formatted
		// number is still 0. A total of 3 picks the form for 3 and formats 3.
		String message = getResources().getString(R.string.vous_avez_selectionne) + " " + getResources().getQuantityString(R.plurals.number_of_articles, qty == 0 ? 1 : qty, qty); 
				
		alert.setMessage(message);
		
		alert.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ajouter_a_mon_panier), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				addToBasket();
			}

		});
		alert.show();
	}
	
	/**
	 * adds the selected favorites to the basket
	 */
	public void addToBasket() {
		
		CasinoActivityContext casinoActivityContext = getCasinoActivityContext();
		
		// With no activity context, only a warning is logged and nothing reaches the basket.
		if(casinoActivityContext != null) {
			
			// Each selected product is sent as one basket update, using its guid and selected
			// quantity. The selection is not cleared afterwards.
			for (Map.Entry<String, Integer> pair : selectedProducts.entrySet()) {
				
				String prdId = pair.getKey();
				Integer qty = pair.getValue();
				
				FavoriteProduct obj = fullProducts.get(prdId);
				getCasinoActivityContext().updateBasket(obj.getGuid(), qty);
			}
		
		// Only in tablet landscape inside MCommerceActivity is the on-screen basket refreshed at
		// once.
		if(ToolBox.isTabletLandscape(getActivity()) && getActivity() instanceof MCommerceActivity)
			((MCommerceActivity)getActivity()).refreshBasket();
			
		} else {
			Log.w(TAG, "sync service not yet bound!, should not happen...");
		}
		
	}
	/**
	 * Refreshes the list view by either adding/removing a selected product to/from the selected products or updating its quantity
	 * @param productId the id of the selected/deselected product
	 * @param deltaQty quantity change -> the product is removed when its quantity drops to 0 or below
	 */
	public void updateSelectedProductQty(String productId, int deltaQty) {
		// A delta of -1 for a product that is not selected does nothing. Any other delta for a new
		// product is stored as its starting quantity. Example: an unselected product with delta 1
		// is stored as 1; a product at 3 with delta -1 becomes 2; a product at 1 with delta -1
		// reaches 0 and is removed.
		if (selectedProducts != null && (selectedProducts.containsKey(productId) || deltaQty != -1)) { // -1 means unselect -> if product is not selected, then nothing to do		
			
			if (!selectedProducts.containsKey(productId)) {
				selectedProducts.put(productId, deltaQty);
				addBtn.setEnabled(true);	
			}
			
			else {
				int prevQty = selectedProducts.get(productId);				
				if (prevQty + deltaQty > 0) {  // update qty
					selectedProducts.put(productId, prevQty + deltaQty);
					addBtn.setEnabled(true);
				}
				
				else {  // remove product 
					selectedProducts.remove(productId); 
					
					// The add button is disabled only when the last selected product is removed.
					if (selectedProducts.keySet().size() == 0) {
						addBtn.setEnabled(false);
					}
				}
			}
			
			// Each change redraws the list so rows can show the new selection state.
			sepAdapter.notifyDataSetChanged();
		}		
	}
	
	/**
	 * select all the products in the list
	 */
	private void selectAll() {
		if (fullProducts == null || selectedProducts == null) {
			return;
		}

		for (Map.Entry<String, FavoriteProduct> prdEntry : fullProducts.entrySet()) {
			String prdId = prdEntry.getKey();
			FavoriteProduct prd = prdEntry.getValue();
			// Products outside the current catalog get no new selection. If one is already
			// selected, it keeps its quantity.
			if (prd.existInCurrentCatalog()) {
				int qty;
				if (selectedProducts.containsKey(prdId)) {
					qty = selectedProducts.get(prdId);
				}
				else {
					qty = 1;
				}
				// Example: a product already at 4 stays at 4, and an unselected product in the
				// catalog gets 1.
				selectedProducts.put(prdId, qty); // keeps the current quantity, 1 unit for products not yet selected
			}		
		}
		
		// The button stays as it was if no product could be selected.
		if (selectedProducts.size() > 0) {
			addBtn.setEnabled(true);
		}
		
		sepAdapter.notifyDataSetChanged();
	}
	
	/**
	 * deselect all products from the list
	 */
	private void deselectAll() {
		if (selectedProducts == null) {
			return;
		}
		selectedProducts.clear();
		addBtn.setEnabled(false);
		sepAdapter.notifyDataSetChanged();
	}
	/**
	 * @return the total quantity of selected products
	 */
	public int getSelectedProductQty() {
		// Sums quantities, not products: two products at 2 and 3 give 5, which the add dialog
		// shows.
		int qty = 0;
		
		Iterator<String> pIterator = selectedProducts.keySet().iterator();		
		while (pIterator.hasNext()) {
			qty += selectedProducts.get(pIterator.next());
		}
		return qty;
	}
	
	/**
	 * @param prodId
	 * @return true if the product with the specified prodId is part of the selected products
	 */
	public boolean isProductSelected(String prodId) {
		return selectedProducts.containsKey(prodId);
	}
	
	/**
	 * @param prodId
	 * @return the quantity associated to the product with prodId
	 */
	public Integer getQtyForProductSelected(String prodId) {
		// Returns null for a product that is not selected.
		return selectedProducts.get(prodId);
	}
	
	/**
	 * Retrieved favorite products list handler
	 */
	private class FavoriteProductListRequestListener implements CasinoWsResultHandlerDetach<FavoriteProductList> {

		@Override
		public void onSuccessDetach(FavoriteProductList resultObject, Activity activity) {

		}
		
		@Override
		public void onSuccess(FavoriteProductList result, Activity activity) {
			
			// A null result or a null list is treated like an empty list. The else branch builds
			// an empty adapter so the selection map still exists.
			if (result != null && result.getFavoriteProductList() != null) {
				
				// Hide loading view
				vLoading.setVisibility(View.GONE);

				setFavoriteProducts(result.getFavoriteProductList());
				
				//save favoriteProductList
				ProfilesService.saveFavoriteProductList(result.getFavoriteProductList());
				
				if (result.getFavoriteProductList().isEmpty()) {
					showEmptyView();
				}
			}
			else {
				
				setFavoriteProducts(new ArrayList<FavoriteProduct>());
				showEmptyView();
			}
		}
		
		@Override
		public void onError(int errorCode, String message) {
			// Error code -666 skips logging and the error display, but still falls through to the
			// empty list and empty view.
			if (errorCode != -666) {
				Log.e(TAG, "An error occurred during favorite product list retrieving");
				ToolBox.displayStandardErrors(getActivity(), errorCode, message);
			}
			setFavoriteProducts(new ArrayList<FavoriteProduct>());
			showEmptyView();
		}

	}

}
