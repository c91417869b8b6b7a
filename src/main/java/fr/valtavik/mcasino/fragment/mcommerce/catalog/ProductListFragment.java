/*
 * Shows a paged, sortable list of shop products for either a category or a search term, both taken
 * from the fragment arguments. Each page is fetched through the hosting activity's spice manager;
 * the inner request listener stores the response in mLastProductResult, appends or replaces
 * mProductList, and rebinds the two sorting buttons and the adapter. Scrolling near the end of the
 * list asks for the next page while no request is pending, and a sorting click restarts from the
 * first page. Row actions convert the clicked item and hand it to the activity's basket.
 */
package fr.valtavik.mcasino.fragment.mcommerce.catalog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.mcommerce.MCommerceActivity;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.adapter.ProductListAdapter;
import fr.valtavik.mcasino.fragment.parent.CasinoListFragment;
import fr.valtavik.mcasino.listener.OnProductDetailRequestedListener;
import fr.valtavik.mcasino.listener.ShowAlertOnErrorRequestListener;
import fr.valtavik.mcasino.model.product.Category;
import fr.valtavik.mcasino.model.product.Pagination;
import fr.valtavik.mcasino.model.product.ProductNew;
import fr.valtavik.mcasino.model.product.ProductResultNew;
import fr.valtavik.mcasino.model.product.ProductShort;
import fr.valtavik.mcasino.model.product.Sorting;
import fr.valtavik.mcasino.request.mcommerce.catalog.ProductListNewRequest;
import fr.valtavik.mcasino.request.mcommerce.catalog.SearchProductsRequest;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ProductNewConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This fragment displays a list of products
 *
 */
@SuppressLint("ValidFragment")
public class ProductListFragment extends CasinoListFragment implements AbsListView.OnScrollListener, OnProductDetailRequestedListener{

    /**
     * Also used as the prefix of the argument keys below, so the keys depend on this value at
     * class initialisation.
     */
    public static String TAG = ProductListFragment.class.getSimpleName();

    /**
     * The category we want to display products for will be set in this key.
     */
    private static final String KEY_ARG_CATEGORY = TAG + ".KEY_ARG_CATEGORY";

    /**
     * Holds the search term; the category factory does not set it, so this key is absent for
     * category lists.
     */
    private static final String KEY_ARG_SEARCH_TERM = TAG + ".KEY_ARG_SEARCH_TERM";

    /**
     * Minimum number of items that must remain below the visible window; e.g. 20 items with 10
     * scrolled past and 6 visible leaves 4, which is under 6 and triggers the next page.
     */
    private static final int PRODUCT_THRESHOLD = 6;

    /**
     * When non-null it wins over mSearchTerm in requests, row clicks and the title.
     */
    private Category mCategory;

    private String mSearchTerm;

    /**
     * The same list instance is given to the adapter, so pages added here show up after
     * notifyDataSetChanged without rebuilding the adapter.
     */
    private List<ProductNew> mProductList = new ArrayList<ProductNew>();

    private ProductListAdapter adapter;

    private Button mBtnFirstSorting;
    private Button mBtnSecondSorting;
    private ImageButton mIbBack;
    private ProgressBar progressBar ;
    private ProgressBar titleProgressBar ;
    private TextView tvEmpty;

    /**
     * Index of the selected sorting button: 0 or 1. It follows the current sorting and button clicks.
     */
    private int mSelectedSortingIndex;
    /**
     * Whether the current sorting's reverse id is sent; getNextProductsPage reads it so later
     * pages keep the same order as the first.
     */
    private boolean mIsReversed = false;
    /**
     * Set before each request and cleared on success or failure, so onScroll does not start a
     * second page request while one is pending.
     */
    private boolean mIsRequestInProgress = false;
    /**
     * Latest response, the source of pagination and sorting data; null until the first page
     * arrives, which disables sorting clicks.
     */
    private ProductResultNew mLastProductResult;

    /**
     * Creates a new instance of the ProductListFragment class, taking a Category
     * object to show products for
     */
    public static  ProductListFragment newInstance(Category category){
        // The category must be non-null, since the log line already reads its fields.
        Log.d(TAG, "newInstance for category with id: " + category.getSectionId() + " and name: " + category.getLabel());

        ProductListFragment plistFragment = new ProductListFragment();
        // On a freshly constructed fragment this is normally null, hence the new bundle below.
        Bundle args = plistFragment.getArguments();

        if(args == null){
            args = new Bundle();
        }

        args.putParcelable(KEY_ARG_CATEGORY, category);

        plistFragment.setArguments(args);

        return plistFragment;
    }

    /**
     * Creates a new instance of the ProductListFragment class, taking a search term
     * to show products for
     */
    public static ProductListFragment newInstance(String searchTerm){
        Log.d(TAG, "newInstance for search term: " + searchTerm);

        ProductListFragment plistFragment = new ProductListFragment();
        Bundle args = plistFragment.getArguments();

        if (args == null) {
            args = new Bundle();
        }

        // Only the search key is set, so onCreate leaves mCategory null and requests go through
        // the search request.
        args.putString(KEY_ARG_SEARCH_TERM, searchTerm);
        plistFragment.setArguments(args);

        return plistFragment;
    }

    /**
     * Receives the category to show products for in the arguments bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(MCasinoApplication.isMCC()){
        	mCapptainFragmentName = "Mcommerce_catalog_listproducts";
        }
        else{
        	mCapptainFragmentName = "CS_Mcommerce_catalog_listproducts";
        }

        doesListContainImages = true;

        // Both keys are read; whichever the factory did not set leaves its field null.
        if(getArguments() != null){
            mCategory = (Category) getArguments().getParcelable(KEY_ARG_CATEGORY);
            mSearchTerm = getArguments().getString(KEY_ARG_SEARCH_TERM);
        }

    }

    /**
     * Inflates the view and binds the sorting buttons if a result is already known
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_mcommerce_productlist, container, false);

        mBtnFirstSorting = (Button)fragmentView.findViewById(R.id.mcommerce_productlist_btn_first_sorting);
        mBtnSecondSorting = (Button)fragmentView.findViewById(R.id.mcommerce_productlist_btn_second_sorting);
        mIbBack = (ImageButton) fragmentView.findViewById(R.id.mcommerce_productlist_ib_back);
        progressBar = (ProgressBar) fragmentView.findViewById(R.id.mcommerce_productlist_progress_bar);
        titleProgressBar = (ProgressBar) fragmentView.findViewById(R.id.mcommerce_productlist_title_progress_bar);
        tvEmpty = (TextView) fragmentView.findViewById(R.id.mcommerce_productlist_tv_empty);

        mBtnFirstSorting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSortingButtonClicked(0);
            }
        });

        mBtnSecondSorting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSortingButtonClicked(1);
            }
        });

        mIbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // When the view is rebuilt while the fragment keeps its state, the buttons are relabelled
        // from the kept result without a new request.
        if (mLastProductResult != null) {
            bindSorting(mLastProductResult.getSortingList(), mLastProductResult.getCurrentSorting());
        }


        return fragmentView;
    }

    /**
     * We are safe to perform a service call now.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only the first creation loads a page; a rebuilt view with products already loaded just
        // hides the loading spinner.
        if(mProductList.isEmpty()){
            retrieveNextProductPage(null, null, null);
        }
        else{
        	progressBar.setVisibility(View.GONE);
        }

        // Makes this fragment the scroll listener that drives paging through onScroll.
        getListView().setOnScrollListener(this);
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProductNew item = adapter.getItem(position);
                // The first character of the product URL is dropped before it is passed to the
                // activity.
                String sparkowUrl = item.getUrl().substring(1);
                // The detail request carries the same context as the list: category id and label,
                // else the search term, else nothing.
                if (mCategory != null) {
                    ((MCommerceActivity) getActivity()).onProductDetailRequested(sparkowUrl,
                            mCategory.getSectionId(), mCategory.getLabel());
                }
                else if (!TextUtils.isEmpty(mSearchTerm)) {
                    ((MCommerceActivity) getActivity()).onProductDetailRequested(sparkowUrl, mSearchTerm);
                }
                else {
                    ((MCommerceActivity) getActivity()).onProductDetailRequested(sparkowUrl, null, null);
                }
            }

        });

        TextView tvTitle = (TextView) getView().findViewById(R.id.mcommerce_productlist_tv_title);
        String title = "";
        // Category label takes priority; a search list gets a quoted search prefix; both are
        // upper-cased with the French locale, and with neither the title is empty.
        if (mCategory != null && !TextUtils.isEmpty(mCategory.getLabel())) {
            title = mCategory.getLabel().toUpperCase(Locale.FRANCE);
        } else if (!TextUtils.isEmpty(mSearchTerm)) {
            title = "RECHERCHE : \"" + mSearchTerm.toUpperCase(Locale.FRANCE) + "\"";
        }
        tvTitle.setText(title);

        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MCommerceActivity) getActivity()).popToCatalogRootFragment();
                // The activity's search bar is cleared only for search lists on the landscape
                // tablet layout.
                if (mSearchTerm != null && getResources().getBoolean(R.bool.tablet_layout_land)) {
                    ((CasinoFragmentActivity)getActivity()).clearSearchBar();
                }
            }
        });

    }

    /**
     * To avoid a recreation of the adapter if it already exists, we check if one is existing
     */
    private void bindProductsToList(){

        // The adapter is created once around mProductList; later pages only notify it.
        if(adapter == null){
            adapter =  new ProductListAdapter(this, mProductList);
            setListAdapter(adapter);
        }

        adapter.notifyDataSetChanged();
        
        progressBar.setVisibility(View.GONE);
        titleProgressBar.setVisibility(View.GONE);
        // The empty label is shown when a response leaves the list empty; nothing here hides it
        // again.
        if (mProductList.isEmpty()) {
            tvEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refresh the product list in the view.
     */
    public void refresh() {
        // Does nothing before the first page has bound the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /* (non-Javadoc)
     * @see fr.valtavik.mcasino.listener.OnProductDetailRequestedListener#onProductDetailRequested(fr.valtavik.mcasino.model.product.ProductShort)
     */
    @Override
    public void onProductDetailRequested(ProductShort productShort) {
        
    }

    /**
     * Adds a product to the user's shopping cart
     * @param groupPosition position of the product in the list
     * @param view the row view of the product
     * 
     */
    public void addToCart(int groupPosition, View view){
        // Adding is an update of +1.
        updateFromCart(groupPosition, view, 1);
    }


    /**
     * Removes a product from the user's shopping cart
     * @param groupPosition position of the product in the list
     * @param view the row view of the product
     * 
     */
    public void  removeFromCart(int groupPosition, View view){
    	// Removing is an update of -1.
    	updateFromCart(groupPosition, view, -1);
    }

    /**
     * Update amount of product in user's shopping cart
     * @param groupPosition position of the product in the list
     * @param view the row view of the product
     * @param qty can be negative or positive
     * 
     */
    public void updateFromCart(int groupPosition, View view, int qty) {

    	TextView qtyLabel = null;
    	ImageView productPicture = null;
        // The id is read before the view check, so a null view still updates the basket, only
        // without label, picture or animation.
        String productId = adapter.getItem(groupPosition).getId();
    	if (view != null){
    		qtyLabel = (TextView)view.findViewById(R.id.listViewCellProduct_txt_qte_panier);
    		productPicture = (ImageView)view.findViewById(R.id.listViewCellProduct_img_produit);

    		//Ajout en panier
    		if(qty > 0){
    			// The add-to-basket animation runs only for positive quantities, from the row
    			// picture to the activity's basket view.
    			getCasinoActivityContext().playAddBasketAnim(productPicture, getCasinoActivityContext().getmBasketView(), getActivity(), "ProductListFragment");
    		}

    	}

    	// The quantity label is passed as the clicked view and the row position is used to look
    	// the product up again.
    	updateProductInBasket(productId, qty, qtyLabel, groupPosition, productPicture);
    }


    /**
     * Update amount of product in user's shopping cart
     *
     * @param productId product's id
     * @param quantity can be negative or positive
     */
    public void updateProductInBasket(final String productId, int quantity, View clickedView, int position, ImageView productPicture) {
        // Search lists have no category, so the converted product gets a null section id.
        String sectionId = mCategory == null ? null : mCategory.getSectionId();
        // The position indexes mProductList, which is the same list the adapter shows.
        ProductShort productShort = ProductNewConverter.convert(mProductList.get(position), sectionId);

        // The activity applies the quantity change, then the basket and the list are refreshed so
        // the rows show the new quantities.
        getCasinoActivityContext().updateBasket(productShort, quantity, productPicture);

        ((CasinoFragmentActivity)getActivity()).refreshBasket();

        adapter.notifyDataSetChanged();
    }

    /**
     * get next page of results
     */
    private void getNextProductsPage() {
        // Proceeds when nothing has loaded yet or the last page is not the final one; with no
        // result every id stays null, which asks for the first page in the default order.
        if (mLastProductResult == null || !mLastProductResult.getPagination().isLastPage()) {
            String sortingId = null;
            if (mLastProductResult != null) {
                if (mIsReversed) {
                    // Keeps the reversed order chosen by a second click on the same sorting
                    // button.
                    sortingId = mLastProductResult.getCurrentSorting().getReverseId();
                }
                else {
                    sortingId = mLastProductResult.getCurrentSorting().getId();
                }
            }

            String nextPageId = null;
            if (mLastProductResult != null) {
                Pagination pagination = mLastProductResult.getPagination();
                // The server-supplied next-page token is sent back as the pagination id.
                nextPageId = pagination.getNextPage();
            }

            // No filter is ever sent from this fragment.
            retrieveNextProductPage(sortingId, null, nextPageId);

        }
    }

    /**
     * Retrieve the next page of results
     *
     * @param sortingId
     * @param filterId
     * @param paginationId
     */
    private void retrieveNextProductPage(String sortingId, String filterId, String paginationId) {

        // Both request kinds are scoped to the store saved in preferences.
        String storeId = PreferenceHelper.getStoreMCommerce();

        // The flag is raised before the request starts so scroll events arriving meanwhile are
        // ignored.
        mIsRequestInProgress = true;
        titleProgressBar.setVisibility(View.VISIBLE);
        // Category requests are executed with their cache key and duration; search requests are
        // executed without cache arguments.
        if (mCategory != null) {
            String categoryId = mCategory.getSectionId();
            ProductListNewRequest request = new ProductListNewRequest(storeId, categoryId, sortingId, filterId, paginationId);
            ((CasinoFragmentActivity)getActivity()).getSpiceManager().execute(request, request.getCacheKey(),request.getCacheDuration(),new ProductListRequestListener(request));
        }
        else {
            SearchProductsRequest request = new SearchProductsRequest(storeId, mSearchTerm, sortingId, filterId, paginationId);
            ((CasinoFragmentActivity)getActivity()).getSpiceManager().execute(request, new ProductListRequestListener(request));

        }

    }

    /**
     * Bind the sorting buttons
     */
    private void bindSorting(List<Sorting> sortingList, Sorting currentSorting) {

        // Stays -1 when the current sorting is not in the list, in which case neither button's
        // selected state nor mSelectedSortingIndex changes.
        int selectedSortingIndex = -1;
        for (int i = 0; i < sortingList.size(); i++) {
            Sorting sorting = sortingList.get(i);
            if (sorting.getId().equals(currentSorting.getId())) {
                selectedSortingIndex = i;
                mSelectedSortingIndex = i;
            }
        }

        // Only the first two sortings have buttons; further entries are ignored.
        if (sortingList.size() > 0) {
            Sorting firstSorting = sortingList.get(0);
            // btn label
            mBtnFirstSorting.setText(firstSorting.getLabel());

            if (selectedSortingIndex == 0) {
                mBtnFirstSorting.setSelected(true);
                mBtnSecondSorting.setSelected(false);
            }
        }

        if (sortingList.size() > 1) {
            Sorting secondSorting = sortingList.get(1);
            // btn label
            mBtnSecondSorting.setText(secondSorting.getLabel());

            if (selectedSortingIndex == 1) {
                mBtnFirstSorting.setSelected(false);
                mBtnSecondSorting.setSelected(true);
            }
        }

    }

    /**
     * On Sorting button clicked
     */
    private void onSortingButtonClicked(int buttonIndex) {
        // Clicks before the first result do nothing, since there is no sorting list yet.
        String sortingId = null;
        if (mLastProductResult != null) {
            // Clicking the selected button flips the order: e.g. index 0 unreversed, click 0 sends
            // its reverse id, a second click on 0 sends its normal id again.
            if (buttonIndex == mSelectedSortingIndex) {
                // revert sorting
                mIsReversed = !mIsReversed ? true : false;
                if (mIsReversed) {
                    sortingId = mLastProductResult.getSortingList().get(mSelectedSortingIndex).getReverseId();
                }
                else {
                    sortingId = mLastProductResult.getSortingList().get(mSelectedSortingIndex).getId();
                }
            }
            else {
                // new sorting
                mSelectedSortingIndex = buttonIndex;

                // don't reverse the first click
                mIsReversed = false;

                // The new sorting is bound immediately so the button highlight moves before the
                // response arrives.
                Sorting newSorting = mLastProductResult.getSortingList().get(mSelectedSortingIndex);

                // rebind sorting buttons with the new values
                bindSorting(mLastProductResult.getSortingList(), newSorting);

                // A new sorting always starts unreversed; the request is sent with no pagination
                // id, so the first page comes back and replaces the list.
                sortingId = newSorting.getId();
            }


            // call WS
            retrieveNextProductPage(sortingId, null, null);
        }
    }

    /* (non-Javadoc)
     * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    /* (non-Javadoc)
     * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    	
        // Counts items below the last visible row; e.g. total 30, first visible 18, 8 visible
        // gives 4 left.
        int nbItemLeft = totalItemCount - (firstVisibleItem + visibleItemCount);

        // An empty list is skipped so paging never starts before the first page has loaded through
        // onActivityCreated.
        if(mProductList != null
                && !mProductList.isEmpty()
                && !mIsRequestInProgress
                && nbItemLeft < PRODUCT_THRESHOLD) {

            getNextProductsPage();
        }

    }

    /**
     * Request listener
     */
    public final class ProductListRequestListener extends ShowAlertOnErrorRequestListener<ProductResultNew>{
        /**
         * Kept so its cache entry can be evicted when the service reports an error.
         */
        private CasinoSpiceRequest request;

        public ProductListRequestListener(CasinoSpiceRequest mProductListNewRequest) {
            this.request = mProductListNewRequest;
        }

        @Override
        public void onRequestSuccess(ProductResultNew productResult) {
            // A null body is only logged; the list stays as it was and the flag below is still
            // cleared.
            if(productResult == null){
                Log.e(TAG, "WS sent invalid data. cannot read it");
            }
            else if(productResult.getErrorCode() == -1){
                ((CasinoFragmentActivity)getActivity()).getSpiceManager().removeDataFromCache(request.getClass(), request.getCacheKey());
                // The cached copy of an error response is removed so a later identical request
                // refetches it, then the error is handled like any other failure.
                onRequestFailure(new SpiceException(productResult.getErrorMessage()));
            }
            else{
                // A response arriving after the fragment is detached is dropped so no views or
                // activity are touched.
                if(isAdded()){

                    mLastProductResult = productResult;

                    // Page index 0 means a fresh first page, e.g. after a sorting change, so it
                    // replaces the list instead of being appended.
                    if (productResult.getPagination().getCurrentIndex() == 0){
                        mProductList.clear();
                    }

                    mProductList.addAll(productResult.getProductList());
                    titleProgressBar.setVisibility(View.GONE);

                    bindSorting(productResult.getSortingList(), productResult.getCurrentSorting());
                    bindProductsToList();
                }
            }

            // Cleared in every success branch, including the dropped and invalid ones, so
            // scrolling can request again.
            mIsRequestInProgress = false;
        }

        /* (non-Javadoc)
         * @see fr.valtavik.mcasino.listener.ShowAlertOnErrorRequestListener#onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException)
         */
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Resets the in-progress flag and hides the title spinner before the base class shows
            // its alert.
            onErrorBack = true;
            mIsRequestInProgress = false;
            titleProgressBar.setVisibility(View.GONE);

            super.onRequestFailure(spiceException);
        }

        /**
         * Gives the base listener this fragment's current activity, which is null once the
         * fragment is detached.
         */
        @Override
        protected Activity getActivity() {
            return ProductListFragment.this.getActivity();
        }
    }

}
