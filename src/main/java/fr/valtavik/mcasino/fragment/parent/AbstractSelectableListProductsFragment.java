package fr.valtavik.mcasino.fragment.parent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.mcommerce.MCommerceActivity;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.adapter.AbstractSelectableListProductsAdapter;
import fr.valtavik.mcasino.adapter.SeparatedListAdapter;
import fr.valtavik.mcasino.context.CasinoActivityContext;
import fr.valtavik.mcasino.listener.ShowAlertOnErrorRequestListener;
import fr.valtavik.mcasino.model.LocalBasket;
import fr.valtavik.mcasino.model.product.Categories;
import fr.valtavik.mcasino.model.product.Category;
import fr.valtavik.mcasino.model.product.Product;
import fr.valtavik.mcasino.model.product.ProductResult;
import fr.valtavik.mcasino.model.product.ProductShort;
import fr.valtavik.mcasino.request.mcommerce.catalog.CategoriesRequest;
import fr.valtavik.mcasino.request.mcommerce.catalog.ProductListRequest;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ToolBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * An abstract fragment that contains a selectable list of products.<BR>
 * the selectable products must be defined with {@link #retrieveAndDisplayFullProducts(Map, int)}<BR>
 * The fragment layout contains the following views:<BR>
 * - tvTitle (a title)<BR>
 * - selectBtn (a btn to select all products). A click on a product also add it to the selection.<BR>
 * - addBtn (a btn to add the selected products into the basket, with a confirmation dialog)<BR>
 * <BR>
 * If you want action on one of the buttons, you must override the onClick() method.
 *
 */
public abstract class AbstractSelectableListProductsFragment extends CasinoListFragment implements
		View.OnClickListener {
	
	/**
	 * Log tag shared by this fragment and its two request listeners.
	 */
	public static final String TAG = AbstractSelectableListProductsFragment.class.getSimpleName();
	private View view;
	protected TextView tvTitle;
	protected Button selectBtn;
	/** Selected products {SAP id, quantity}. */
	protected Map<String, Integer> selectedProducts;
	protected Button addBtn;
	/** Full data, i.e. Categorized products. All products are valid in this collection */
	protected Map<String, List<Product>> fullProductsByCategory;
	/** Full data, i.e products by Product ID. All products are valid in this collection */
	protected Map<String, Product> fullProducts;
	/**
	 * Input map given to retrieveAndDisplayFullProducts, product id to requested quantity; read
	 * again once categories are known to set each product's default quantity.
	 */
	protected Map<String, Integer> productIdsQtiesToDisplay;
	/** ProductId received by a request and that must be loaded in fullData if the category is valid */
	protected List<String> productIdsToLoad;
	/**
	 * Maps the part after the first '_' of a partial id (the product) to the part before it (its
	 * category), e.g. "CASINO_123456" gives "123456" -> "CASINO"; a trailing-underscore id is
	 * stored under a null key.
	 */
	protected Map<String, String> sapProductCategory;
	protected BaseAdapter sepAdapter;
	protected View vLoading;
	/** The view used to display the empty state. */
	protected View vEmpty;


	/**
	 * We initialise shared view.<BR>
	 * To add behaviour to addBtn, you must override the onAddButtonToDialog() method. Moreover, if the
	 * default behaviour does not fit for you, you can override addToBasket().<BR>
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.fragment_mcommerce_favorites, container, false);
		tvTitle = (TextView) view.findViewById(R.id.mesCoursesProduitsFavoris_txt_title);
		selectBtn = (Button) view.findViewById(R.id.mesCoursesProduitsFavoris_btn_selection);
		addBtn = (Button) view.findViewById(R.id.mesCoursesProduitsFavoris_btn_ajouter);
		vLoading = view.findViewById(R.id.favorites_loading);
		vEmpty = view.findViewById(R.id.favorites_empty);
		vEmpty.setVisibility(View.GONE);
		selectBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		addBtn.setEnabled(false);
		return view;
	}
	

	@SuppressWarnings("boxing")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Set before super.onActivityCreated runs so the parent installs the pause-on-scroll image
		// listener.
		doesListContainImages = true;
	}
	
	
	/**
	 * Retrieves all products needed through WS calls and displays them in the list.
	 *
	 * @param pProductIdsQtiesToDisplay SAPProductId -> qty. The SAPProductId can be full ("123456") or
	 *             partial ("CASINO_123456"), in which case the CASINO indicates the category
	 *             of the product.
	 * @param idResMsgNoData the message displayed to the user, if no data available
	 */
	@SuppressWarnings("boxing")
	protected void retrieveAndDisplayFullProducts(final Map<String, Integer> pProductIdsQtiesToDisplay, final int idResMsgNoData) {
		
		// Every call rebuilds all collections, so results from an earlier call are dropped,
		// including the current selection.
		this.productIdsQtiesToDisplay = pProductIdsQtiesToDisplay;
		this.fullProductsByCategory = new LinkedHashMap<String, List<Product>>();
		this.fullProducts = new HashMap<String, Product>();
		this.selectedProducts = new HashMap<String, Integer>();
		sapProductCategory = new HashMap<String, String>();
		String cat, product;
		for (final Entry<String, Integer> productIdQuantity : this.productIdsQtiesToDisplay.entrySet()) {
			
			String productId = productIdQuantity.getKey();
			// split("_") drops trailing empty strings, so "ABC_" yields one element and product
			// stays null.
			if (productId.indexOf('_') != -1) { // _ exist => product partial id, keep cat
				Log.d(TAG, "productId : " + productId);
				String[] productSplitted;
				productSplitted = productId.split("_");
				cat = null;
				product = null;
				if (productSplitted.length > 0) {
					cat = productSplitted[0];
				}
				if (productSplitted.length > 1) {
					product = productSplitted[1];
				}
				if (cat != null) {
					this.sapProductCategory.put(product, cat);
				}
			}
		}
		
		final ArrayList<String> productsToLoad = new ArrayList<String>(productIdsQtiesToDisplay
				.keySet());
		// An empty input map makes no request, leaves both buttons disabled and only sets the
		// empty-list message.
		if (productIdsQtiesToDisplay.size() > 0) {
			callWsLoadProducts(productsToLoad);
		} else {
			selectBtn.setEnabled(false);
			addBtn.setEnabled(false);
			vLoading.setVisibility(View.GONE);
			TextView tv = (TextView) view.findViewById(android.R.id.empty);
			tv.setText(getResources().getString(idResMsgNoData));
		}
	}
	
	
	/**
	 * Loads products in batches of at most 25 ids. Each success callback calls this again until
	 * productIdsToLoad is empty, so ids are fetched one batch at a time in order: 60 ids give
	 * requests of 25, 25 and 10.
	 */
	private void callWsLoadProducts(final List<String> productIdsToLoad) {
		
		final String codeMagasin = LocalBasket.getInstance().getCodeMagasin();
		
		final List<String> productsLoading;
		this.productIdsToLoad = productIdsToLoad;
		// dans le cas où on aurait plus de 25 produits on ne remplit la requete
		// qu'avec les 25 premiers produits.
		// sauvegarde des produits
		if (this.productIdsToLoad.size() > 25) {
			// subList is a view backed by productIdsToLoad, so the set() and clear() calls below
			// change productIdsToLoad itself.
			productsLoading = this.productIdsToLoad.subList(0, 25);
		} else {
			productsLoading = this.productIdsToLoad;
		}
		
		// Dans le cas du WE, on ne garde que la partie de l'id avant le '_'.
		if (codeMagasin.toLowerCase().contains("we")) {
			if (productsLoading != null && !productsLoading.isEmpty()) {
				for (int i = 0; i < productsLoading.size(); i++) {
					// Rewrites the ids in place for this batch only; the keys of
					// productIdsQtiesToDisplay stay unchanged.
					String productsID = productsLoading.get(i).split("_")[0];
					productsLoading.set(i, productsID);
				}
			}
		}
		
		// The id string must be built before the clear below, which empties the same list view.
		final String paramProducts = ToolBox.join(productsLoading, ",");
		// removes the ids sent in this request from productIdsToLoad
		productsLoading.clear();
		final ProductListRequest request = new ProductListRequest(codeMagasin,
				paramProducts);
		// avoid trying to performRequest() while the fragment is currently being closed
		if (getActivity() != null) {
			
			((CasinoFragmentActivity) getActivity()).getSpiceManager().execute(
					request,
					request.getCacheKey(),
					request.getCacheDuration(),
					new ProductListRequestListener());
		}
	}
	
	
	/**
	 * @param categoryList the categories returned by the webservice
	 * @return sectionId => label, ending with the "other products" category
	 */
	protected Map<String, String> parseCategories(final Context ctx, final List<Category> categoryList) {
		
		// A LinkedHashMap keeps the web service order, and that order becomes the section order in
		// the list.
		Map<String, String> categories = new LinkedHashMap<String, String>();
		for (final Category childCat : categoryList) {
			categories.put(childCat.getSectionId(), childCat.getLabel());
		}
		// Added last so the "other products" section is always shown after the store's categories.
		categories.put("AutresProduits", ctx
				.getString(R.string.autres_produits));
		return categories;
	}
	
	
	/**
	 * Runs only after every product batch has loaded; the categories response then groups them and
	 * builds the list.
	 */
	private void createProductListAndSetAdapter() {
		
		final String codeMagasin = PreferenceHelper.getStoreMCommerce();
		final CategoriesRequest request = new CategoriesRequest(codeMagasin);
		// avoid trying to performRequest() while the fragment is closing
		// (ex when closing app and processing done async)
		if (this.getActivity() != null && !getActivity().isFinishing()
				&& getActivity() instanceof CasinoFragmentActivity) {
			
			CasinoFragmentActivity activity = (CasinoFragmentActivity) this.getActivity();
			// Categories are cached for one day (24 * 60 * 60 * 1000 ms).
			final long oneDay = 86400000L;
			activity.getSpiceManager().execute(request,
					request.getCacheKey(),
					oneDay,
					new CategoriesRequestListener());
		}
	}
	
	
	/**
	 * Builds the adapter
	 *
	 * @param categories SAPId => label
	 */
	static BaseAdapter buildAdapter(AbstractSelectableListProductsFragment abstractSelectableListProductsFragment, final Map<String, List<Product>> pFullProductsByCategory,
			final Map<String, String> categories) {
		
		final SeparatedListAdapter sepAdapter = new SeparatedListAdapter(new ArrayAdapter<Object>(abstractSelectableListProductsFragment.getApplicationContext(),
				R.layout.listviewcell_favorites_header));
		// Sections follow the order of the categories map. A category with no products gets no
		// section, and products under a key found neither as an id nor as a label are not shown.
		for (final Entry<String, String> categoryEntry : categories.entrySet()) {
			// Short ids are grouped by section id, while SAP ids are grouped by the label taken
			// from allValidCatId, so both lookups are needed.
			if (pFullProductsByCategory.get(categoryEntry.getKey()) != null) {
				// if category has products in it, then add one section
				sepAdapter.addSection(
						categoryEntry.getValue(),
						new AbstractSelectableListProductsAdapter(abstractSelectableListProductsFragment, pFullProductsByCategory
								.get(categoryEntry.getKey())));
			} else if (pFullProductsByCategory.get(categoryEntry.getValue()) != null) { // already have the categoryValue to use
				sepAdapter.addSection(
						categoryEntry.getValue(),
						new AbstractSelectableListProductsAdapter(abstractSelectableListProductsFragment, pFullProductsByCategory
								.get(categoryEntry.getValue())));
			}
		}
		return sepAdapter;
	}
	
	
	/**
	 * Method using valid catId (ie broadcast by categories request). Moves all products not in a valid category to the "other
	 * products" category.
	 * 
	 * @param allValidCatId
	 */
	private void sortProductsByValidCategories(final Map<String, String> allValidCatId) {
		
		String cat;
		for (final Product product : this.fullProducts.values()) {
			String productId = product.getId();
			// Ids shorter than 6 characters use the category sent by the web service; longer (SAP)
			// ids use the prefix taken from the input id.
			if (productId.length() < 6) {
				cat = product.getIdCategorie();
				if (!ToolBox.isNotNullOrEmpty(cat)) {
					cat = "AutresProduits";
				} else {
					if (cat.contains("_")) { // handle WE id response
						// Keeps only the part before the first '_', e.g. "12_3" gives "12".
						cat = cat.substring(0, cat.indexOf("_"));
					}
					// cat id not valid => classify in "others" category
					if (!allValidCatId.keySet().contains(cat)) {
						cat = "AutresProduits";
					}
				}
			} else {
				// SAP inputProduct => must check if local basket and input product have same catId
				String catId = this.sapProductCategory.get(productId);
				if (allValidCatId.keySet().contains(catId)) {
					// Stores the label, not the id, as the group key; buildAdapter also matches on
					// labels for this case.
					cat = allValidCatId.get(catId);
				} else {
					cat = "AutresProduits";
				}
			}
			// Groups are created as needed, so unknown keys still get a list even if buildAdapter
			// shows no section for them.
			if (this.fullProductsByCategory.containsKey(cat)) {
				List<Product> productsOfThisCategory = this.fullProductsByCategory.get(cat);
				productsOfThisCategory.add(product);
			} else { // categorie pas dans la liste proposée
				List<Product> newList = new ArrayList<Product>();
				newList.add(product);
				this.fullProductsByCategory.put(cat, newList);
			}
		}
	}
	
	
	/**
	 * Sets quantities from input products
	 *
	 * @param productIdsToDisplay
	 */
	@SuppressWarnings("boxing")
	private void setQuantitiesFromInputProducts(final Map<String, Integer> productIdsToDisplay) {
		// find qty of selected products
		for (final Entry<String, List<Product>> entry : fullProductsByCategory.entrySet()) {
			for (final Product product : entry.getValue()) {
				String currentId = product.getId();
				
				Integer qty = productIdsToDisplay.get(currentId);
				if (qty == null && this.sapProductCategory.containsKey(currentId)) {
					qty = productIdsToDisplay.get(this.sapProductCategory.get(currentId) + "_" + currentId);
				}
				// A missing or zero quantity becomes 1, so checking a product always selects at
				// least one unit.
				if (qty == null || qty.equals(0)) { // note : default qty = 1
					qty = 1;
				}
				
				product.setQuantity(qty);
			}
		}
	}
	
	
	@Override
	public void onClick(final View view) {
		
		if (view.getId() == R.id.mesCoursesProduitsFavoris_btn_selection) { // selection btn clicked
			
			final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
			alertDialog.setTitle(getResources().getString(R.string.selection));
			String label = getResources().getString(R.string.selection_texte);
			alertDialog.setMessage(label);
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(
					R.string.selectionner), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					
					AbstractSelectableListProductsFragment.this.selectAll();
				}
			});
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(
					R.string.deselectionner), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					
					AbstractSelectableListProductsFragment.this.deselectAll();
				}
			});
			alertDialog.show();
		} else if (view.getId() == R.id.mesCoursesProduitsFavoris_btn_ajouter) {
			
			this.showAlertDialogValid();
		}
	}
	
	
	/**
	 * Display the alertDialog for validation without selectionner button
	 */
	private void showAlertDialogValid() {
		
		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.setTitle(getResources().getString(R.string.ajouter_a_mon_panier));
		int qty = this.getSelectedProductQty();
		String label = getResources().getString(R.string.vous_avez_selectionne) + " "
				+ getResources().getQuantityString(R.plurals.number_of_articles, qty == 0 ? 1 : qty, qty);
		alertDialog.setMessage(label);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(
				R.string.ajouter_a_mon_panier), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				
				AbstractSelectableListProductsFragment.this.addToBasket();
			}
		});
		// Subclasses may add more buttons before the dialog is shown.
		this.onAddButtonToDialog(alertDialog);
		
		if (alertDialog != null) {
			alertDialog.show();
		}
	}
	
	protected abstract void onAddButtonToDialog(AlertDialog dialog);
	
	
	/**
	 * Pushes each selected product and its quantity into the basket. If the id is not in
	 * fullProducts, a null product is passed.
	 */
	public void addToBasket() {
		
		// add to basket if possible
		CasinoActivityContext activityContext = this.getCasinoActivityContext();
		if (activityContext != null) {
			for (final Entry<String, Integer> entry : selectedProducts.entrySet()) {
				String id = entry.getKey();
				Integer qty = entry.getValue();
				
				final ProductShort obj = fullProducts.get(id);
				getCasinoActivityContext().updateBasket(obj, qty, null);
			}
			
			// on met à jour le panier sur le fragment lorsque le layout est en tablette
			if (ToolBox.isTabletLandscape(getActivity())
					&& getActivity() instanceof MCommerceActivity) {
				((MCommerceActivity) getActivity()).refreshBasket();
			}
		} else {
			Log.w(AbstractSelectableListProductsFragment.TAG,
					"sync servic not yet bound!, should not happen...");
		}
	}
	
	/**
	 * Applies a signed change to one product's selected quantity. A result of 0 or less removes
	 * the entry. The add button is turned off only when no products remain selected.
	 */
	@SuppressWarnings("boxing")
	public void updateSelectedProductQty(final String id, final int deltaQty) {
		
		if (!this.selectedProducts.containsKey(id)) {
			// A new entry takes deltaQty as given, even when it is 0 or negative.
			this.selectedProducts.put(id, deltaQty); // from 0 to deltaQty
			addBtn.setEnabled(true); // total qty > 0 here
		} else {
			int qty = this.selectedProducts.get(id);
			if (qty + deltaQty > 0) {
				this.selectedProducts.put(id, qty + deltaQty);
				addBtn.setEnabled(true); // total qty > 0 here
			} else {
				this.selectedProducts.remove(id);
				
				if (this.selectedProducts.keySet().size() == 0) {
					addBtn.setEnabled(false);
				}
			}
		}

		sepAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Select all products in the list (without decrementing qtities !)
	 */
	@SuppressWarnings("boxing")
	private void selectAll() {
		if (this.fullProducts == null) {
			return;
		}
		
		for (final Entry<String, Product> entry : this.fullProducts.entrySet()) {
			String id = entry.getKey();
			final ProductShort obj = entry.getValue();
			// Only products in the current catalog are selected. Quantities already chosen are
			// kept, and new entries start at 1.
			if (obj.getExistInCurrentCatalog()) {
				int qty;
				if (this.selectedProducts.containsKey(id)) {
					qty = this.selectedProducts.get(id);
				} else {
					qty = 1;
				}
				this.selectedProducts.put(id, qty);
			}
		}
		if (this.selectedProducts.size() > 0) {
			addBtn.setEnabled(true);
		}
		if (this.sepAdapter != null) {
			this.sepAdapter.notifyDataSetChanged();
		}
		
	}
	
	
	private void deselectAll() {
		if (this.selectedProducts == null) {
			return;
		}
		
		this.selectedProducts.clear();
		this.addBtn.setEnabled(false);
		if (this.sepAdapter != null) {
			this.sepAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Called when a product is selected.<BR>
	 * This code select the product and display the corresponding checkbox with the default quantity.<BR>
	 * If you override this method, you must handle the view update by yourself
	 *
	 * @param data
	 */
	@SuppressWarnings("boxing")
	public void onCheckBoxClick(final View v, final ProductShort data) {
		
		final String id = data.getId();
		final CheckBox checkbox = (CheckBox) v
				.findViewById(R.id.mescoursesListViewCellSelectableListProduit_chk_selected);
		if (this.selectedProducts.containsKey(id)) { // deselect
			
			// Passing the negated quantity brings the total to 0, which removes the entry.
			int qty = this.selectedProducts.get(id) * -1;
			
			this.updateSelectedProductQty(id, qty);
			checkbox.setChecked(false);
		} else { // select (default qty)
			// Uses the default quantity set by setQuantitiesFromInputProducts.
			int qty = data.getQuantity();
			
			this.updateSelectedProductQty(id, qty);
			checkbox.setChecked(true);
		}
		this.sepAdapter.notifyDataSetChanged();
	}
	
	
	@SuppressWarnings("boxing")
	public int getSelectedProductQty() {
		int qty = 0;
		for (final Iterator<String> pIterator = this.selectedProducts.keySet().iterator(); pIterator
				.hasNext();) {
			qty += this.selectedProducts.get(pIterator.next());
		}
		return qty;
	}
	
	public boolean isProductSelected(final String id) {
		
		return this.selectedProducts.containsKey(id);
	}
	
	public Integer getQtyForProductSelected(final String id) {
		
		return this.selectedProducts.get(id);
	}
	
	/** Listener used to load the valid categories of this store. */
	public final class CategoriesRequestListener extends
			ShowAlertOnErrorRequestListener<Categories> {
		
		@Override
		public void onRequestSuccess(final Categories categories) {
			
			if (categories == null) {
				Log.e(AbstractSelectableListProductsFragment.TAG,
						"WS sent invalid data. cannot read it");
			} else if (getActivity() != null) {
				final Map<String, String> mapCategories = AbstractSelectableListProductsFragment.this
						.parseCategories(getActivity(),
								categories.getAllCategories());
				
				// The order matters: products must be grouped before quantities are set, because
				// setQuantitiesFromInputProducts walks the groups.
				AbstractSelectableListProductsFragment.this.sortProductsByValidCategories(mapCategories);
				AbstractSelectableListProductsFragment.this.setQuantitiesFromInputProducts(productIdsQtiesToDisplay);
				
				sepAdapter = buildAdapter(AbstractSelectableListProductsFragment.this, fullProductsByCategory, mapCategories);
				AbstractSelectableListProductsFragment.this.setListAdapter(sepAdapter);
				vLoading.setVisibility(View.GONE);
				vEmpty.setVisibility(View.GONE);
			}
		}
		
		
		@Override
		public void onRequestFailure(final SpiceException spiceException) {
			
			// Marks the failure as one that should go back, then lets the parent show the alert.
			this.onErrorBack = true;
			super.onRequestFailure(spiceException);
		}
		
		
		@Override
		protected Activity getActivity() {
			
			return AbstractSelectableListProductsFragment.this.getActivity();
		}
	}
	
	/** Listener used to load all products from their productId. */
	public final class ProductListRequestListener extends ShowAlertOnErrorRequestListener<ProductResult> {
		
		@Override
		public void onRequestSuccess(final ProductResult productList) {
			
			if (productList == null) {
				Log.e(AbstractSelectableListProductsFragment.TAG,
						"WS sent invalid data. cannot read it");
			} else {
				for (final Product prd : productList) {
					AbstractSelectableListProductsFragment.this.fullProducts.put(prd.getId(),
							prd);
				}
				// productIdsToLoad was shortened by the batch just sent, so this loop ends once
				// every id has been requested.
				if (AbstractSelectableListProductsFragment.this.productIdsToLoad.size() > 0) {
					// encore des produits à loader
					callWsLoadProducts(productIdsToLoad);
				} else { // tous les produits ont été loadés
					createProductListAndSetAdapter();
				}
			}
		}
		
		
		@Override
		public void onRequestFailure(final SpiceException spiceException) {
			
			this.onErrorBack = true;
			super.onRequestFailure(spiceException);
		}
		
		
		@Override
		protected Activity getActivity() {
			
			return AbstractSelectableListProductsFragment.this.getActivity();
		}
	}
}
