/*
 * Drives the m-commerce screens inside one activity. onCreate picks the first fragment from intent
 * extras: a product id, then search text, then the catalog in tablet landscape, else the home
 * screen. Later navigation swaps fragments through setFragment. Catalog depth is tracked by the
 * static categoryIteration counter: it is raised in onCatalogUpdateRequested, lowered on back from
 * category or product-list screens, and reset when the catalog root is shown or popped to. Order
 * history runs as background requests behind a waiting dialog; the all-orders request falls back
 * to the legacy request on non-network failures, and results open a list or summary fragment.
 */
package fr.valtavik.mcasino.activity.mcommerce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.fragment.mcommerce.HomeMCommerceFragment;
import fr.valtavik.mcasino.fragment.mcommerce.basket.BasketFragment;
import fr.valtavik.mcasino.fragment.mcommerce.catalog.CatalogFragment;
import fr.valtavik.mcasino.fragment.mcommerce.catalog.CategoryFragment;
import fr.valtavik.mcasino.fragment.mcommerce.catalog.ProductDetailsFragment;
import fr.valtavik.mcasino.fragment.mcommerce.catalog.ProductListFragment;
import fr.valtavik.mcasino.fragment.mcommerce.favorites.FavoritesFragment;
import fr.valtavik.mcasino.fragment.mcommerce.history.OrderHistoryDetailFragment;
import fr.valtavik.mcasino.fragment.mcommerce.history.OrderHistoryFragment;
import fr.valtavik.mcasino.fragment.mcommerce.history.OrderHistorySummaryFragment;
import fr.valtavik.mcasino.listener.OnCatalogUpdateListener;
import fr.valtavik.mcasino.listener.OnProductDetailRequestedListener;
import fr.valtavik.mcasino.listener.ShowAlertOnErrorRequestListener;
import fr.valtavik.mcasino.model.order.Order;
import fr.valtavik.mcasino.model.order.OrderShortResult;
import fr.valtavik.mcasino.model.product.Category;
import fr.valtavik.mcasino.model.product.ProductShort;
import fr.valtavik.mcasino.request.mcommerce.history.AllOrderHistoryRequest;
import fr.valtavik.mcasino.request.mcommerce.history.OrderHistoryCSRequest;
import fr.valtavik.mcasino.request.mcommerce.history.OrderHistoryRequestLegacy;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ToolBox;

public class MCommerceActivity extends CasinoFragmentActivity implements OnCatalogUpdateListener, OnProductDetailRequestedListener {

    private static String TAG = MCommerceActivity.class.getSimpleName();


    /**
     * Static, so one depth count is shared across instances of this activity; it also suffixes
     * CategoryFragment tags so each nesting level gets its own tag.
     */
    public static int categoryIteration = 0;

    /**
     * Search text from the launching intent, used by the no-argument search overload.
     */
    String mSearchValue;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate runs, so any use of these flags during the parent's
        // creation already sees true.
        useMCommerceTheme = true;
        alwaysShowBasket = true;
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        mSearchValue = intent.getStringExtra("productname"); //from search box
        String productId = intent.getStringExtra("catalogue_product_id");

        showHeader = true;
        showHeaderSearch();

        // The order of checks sets priority: a non-empty product id wins over search text, and an
        // empty search string still counts as a search because only null is tested.
        if (!TextUtils.isEmpty(productId)) { //product
            displayProductDetailFragment(productId, true, false, null, null);
        } else if (mSearchValue != null) { //productname
            goToSearchMCommerceFragment();
            setSearchBar(mSearchValue);
        } else if (ToolBox.isTabletLandscape(this)) {
            
            displayCatalogRootFragment();
        } else {
            goToHomeMCommerceFragment();
        }
    }

    public void goToHomeMCommerceFragment() {
        setFragment(new HomeMCommerceFragment(), HomeMCommerceFragment.TAG, false);
    }

    /**
     * The initial search screen is not added to the back stack, while the overload taking an
     * argument adds its screen.
     */
    public void goToSearchMCommerceFragment() {
        setFragment(ProductListFragment.newInstance(mSearchValue), ProductListFragment.TAG, false);
    }

    public void goToSearchMCommerceFragment(String searchValue) {
        setFragment(ProductListFragment.newInstance(searchValue), ProductListFragment.TAG, true);
    }

    public void goToBasketFragment() {
        setFragment(new BasketFragment(), BasketFragment.TAG, true);
    }

    public void goToFavoritesFragment() {
        setFragment(new FavoritesFragment(), FavoritesFragment.TAG, true);
    }


    /**
     * Retrieve OrderHistory of CS or MCC
     */
    public void goToOrderHistory() {

        // MCC builds list all orders, with a legacy fallback; other builds ask the CS request for
        // a single Order.
        if (MCasinoApplication.isMCC()) {

            getAllOrderHistory();
        } else {

            String codeMagasin = PreferenceHelper.getStoreMCommerce();
            String applicationType = MCasinoApplication.getApplicationType();
            OrderHistoryCSRequest requestCS = new OrderHistoryCSRequest(codeMagasin, applicationType);
            MCasinoApplication.showWaitingDialogCancelRequest(this, requestCS);
            // The result is cached for one minute under the request's cache key, so a repeat
            // within that window can be served from the cache.
            getSpiceManager().execute(requestCS, requestCS.getCacheKey(), DurationInMillis.ONE_MINUTE, new OrderHistoryCSRequestListener());
        }
    }

    /**
     * Handles the CS result: a null order shows a no-order alert, otherwise a summary fragment is
     * pushed onto the back stack.
     */
    public final class OrderHistoryCSRequestListener extends ShowAlertOnErrorRequestListener<Order> {

        @Override
        public void onRequestSuccess(Order order) {
            MCasinoApplication.unShowWaitingDialog();

            if (order == null) {
                int resIDMess = R.string.aucune_commande_trouve_cs;
                ToolBox.displayAlert(MCommerceActivity.this, R.string.info_title, resIDMess);
            } else {
                OrderHistorySummaryFragment frag = OrderHistorySummaryFragment.newInstance(order);
                setFragment(frag, OrderHistorySummaryFragment.TAG, true);
            }
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {

            // Error display is left entirely to ShowAlertOnErrorRequestListener.
            super.onRequestFailure(spiceException);
        }

        @Override
        protected Activity getActivity() {
            // Supplies the outer activity to the parent listener.
            return MCommerceActivity.this;
        }
    }

    /**
     * 获取订单历史
     */
    private void getOrderHistoryLegacy() {

        // Reached only from OrderHistoryRequestListener.onRequestFailure, after the all-orders
        // request failed for a reason other than no network.
        String codeMagasin = PreferenceHelper.getStoreMCommerce();

        String applicationType = MCasinoApplication.getApplicationType();

        OrderHistoryRequestLegacy request = new OrderHistoryRequestLegacy(codeMagasin, applicationType);

        MCasinoApplication.showWaitingDialogCancelRequest(this, request);
        // This listener receives the legacy request, so a failure of that request is not retried
        // and goes to the alert path.
        getSpiceManager().execute(request, request.getCacheKey(), DurationInMillis.ONE_MINUTE, new OrderHistoryRequestListener(request));
    }

    private void getAllOrderHistory() {

        AllOrderHistoryRequest request = new AllOrderHistoryRequest();

        MCasinoApplication.showWaitingDialogCancelRequest(this, request);
        // Passing the request lets the listener tell this call apart from the legacy one when it
        // decides whether to fall back.
        getSpiceManager().execute(request, request.getCacheKey(), DurationInMillis.ONE_MINUTE, new OrderHistoryRequestListener(request));
    }

    public final class OrderHistoryRequestListener extends ShowAlertOnErrorRequestListener<OrderShortResult> {
        /**
         * Request that produced the result; its type decides the failure path.
         */
        private SpiceRequest<OrderShortResult> request;

        public OrderHistoryRequestListener(SpiceRequest<OrderShortResult> request) {
            this.request = request;
        }

        @Override
        public void onRequestSuccess(OrderShortResult orderList) {
            MCasinoApplication.unShowWaitingDialog();

            // An empty list shows a no-orders alert whose text depends on whether this is an MCC
            // build.
            if (orderList.size() == 0) {
                int resIDMess = R.string.aucune_commande_trouve_cs;
                if (MCasinoApplication.isMCC()) {
                    resIDMess = R.string.aucune_commande_trouve_mcc;
                }
                ToolBox.displayAlert(MCommerceActivity.this, R.string.info_title, resIDMess);
            } else if (MCasinoApplication.isMCC()) {
                OrderHistoryFragment frag = new OrderHistoryFragment();
                // The result is set on the fragment's field before the fragment is shown.
                frag.mOrderShotResult = orderList;
                setFragment(frag, OrderHistoryFragment.TAG, true);
            } else {
                //Outside MCC only the first order is shown
                OrderHistorySummaryFragment frag = OrderHistorySummaryFragment.newInstance(orderList.get(0));
                setFragment(frag, OrderHistorySummaryFragment.TAG, true);
            }
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            //Fall back to the legacy history request unless the network is missing
            if ((request instanceof AllOrderHistoryRequest) && !(spiceException instanceof NoNetworkException)) {
                getOrderHistoryLegacy();
            } else {
                // Reached for a NoNetworkException or for any failure of the legacy request, so
                // the fallback runs at most once per history attempt.
                super.onRequestFailure(spiceException);
            }
        }

        @Override
        protected Activity getActivity() {
            return MCommerceActivity.this;
        }
    }

    public void goToOrderHistoryDetail(Fragment frag) {
        setFragment(frag, OrderHistoryDetailFragment.TAG, true);
    }

    /**
     * Used as a back-stack entry id by popToCatalogRootFragment; it stays -1 until the catalog
     * root has been displayed.
     */
    private int rootCatalogIndexInBackStack = -1;

    public void displayCatalogRootFragment() {

        displayCatalogRootFragment(false);
    }

    public void displayCatalogRootFragment(boolean addToBackStack) {

        categoryIteration = 0;
        setFragment(new CatalogFragment(), CatalogFragment.TAG, addToBackStack);
        // Tablet-landscape layouts use entry 0 and others use entry 1; the value is fixed by
        // layout, not read from the FragmentManager.
        if (getResources().getBoolean(R.bool.tablet_layout_land)) {
            rootCatalogIndexInBackStack = 0;
        } else {
            rootCatalogIndexInBackStack = 1;
        }
    }

    public void popToCatalogRootFragment() {
        categoryIteration = 0;
        if (rootCatalogIndexInBackStack != -1) {
            // POP_BACK_STACK_INCLUSIVE pops that entry together with everything above it.
            getSupportFragmentManager().popBackStack(rootCatalogIndexInBackStack, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {

            // If no root has been shown yet, the catalog root is shown instead, without a
            // back-stack entry.
            displayCatalogRootFragment();
        }
    }

    public void displayCategoryFragment(Category category) {
        Fragment fragment = CategoryFragment.newInstance(category);
        // The tag includes the depth, so depth 2 gives CategoryFragment.TAG + "2" and nested
        // category fragments don't share one tag.
        setFragment(fragment, CategoryFragment.TAG + categoryIteration, true);
    }

    public void displayProductListFragment(Category category) {

        setFragment(ProductListFragment.newInstance(category), ProductListFragment.TAG, true);
    }

    public void displayProductDetailFragment(String productID, boolean isGuid, boolean isSparkowUrl, String categoryId, String categoryLabel) {

        // If details are already showing, the same fragment is refreshed in place instead of a new
        // one being pushed; the refresh call takes no isGuid.
        if (mFragment instanceof ProductDetailsFragment) {
            ((ProductDetailsFragment) mFragment).refreshWithProduct(productID, isSparkowUrl, categoryId, categoryLabel);
        } else {
            setFragment(ProductDetailsFragment.newInstance(productID, isGuid, isSparkowUrl, categoryId, categoryLabel), ProductDetailsFragment.TAG, true);
        }
    }

    public void displayProductDetailFragment(String productID, String searchTerm) {

        if (mFragment instanceof ProductDetailsFragment) {
            ((ProductDetailsFragment) mFragment).refreshWithProduct(productID, searchTerm);
        } else {
            setFragment(ProductDetailsFragment.newInstance(productID, searchTerm), ProductDetailsFragment.TAG, true);
        }
    }

    @Override
    public void onBackPressed() {
        // Checked before super.onBackPressed, so the counter follows the screen being left; it
        // never goes below 0.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

        if ((currentFragment instanceof CategoryFragment || currentFragment instanceof ProductListFragment) && categoryIteration > 0) {
            categoryIteration--;
        }
        super.onBackPressed();
    }

    @Override
    public void onCatalogUpdateRequested(Category cat) {
        // The counter rises first, so the first request always opens a CategoryFragment. Deeper
        // down, more than one child opens a category, exactly one child skips to that child's
        // product list, and no children or a null list opens the category's own product list. For
        // example, at depth 2 a category with children [A] shows A's products.
        categoryIteration++;

        if (categoryIteration == 1 || (cat.getChildCategoryList() != null && cat.getChildCategoryList().size() > 1)) {
            displayCategoryFragment(cat);
        } else {
            if (cat.getChildCategoryList() != null && cat.getChildCategoryList().size() == 1) {
                displayProductListFragment(cat.getChildCategoryList().get(0));
            } else {
                displayProductListFragment(cat);
            }
        }
    }

    public void onProductDetailRequested(String productId, String categoryId, String categoryLabel) {
        // Empty or null ids are ignored; these details open with isSparkowUrl true and the given
        // category.
        if (!TextUtils.isEmpty(productId)) {
            displayProductDetailFragment(productId, false, true, categoryId, categoryLabel);
        }
    }

    public void onProductDetailRequested(String productId, String searchTerm) {
        if (!TextUtils.isEmpty(productId)) {
            displayProductDetailFragment(productId, searchTerm);
        }
    }

    @Override
    public void onProductDetailRequested(ProductShort product) {
        // A null product is ignored; otherwise its id is opened as a non-GUID, Sparkow-style
        // detail without category.
        if (product != null) {
            displayProductDetailFragment(product.getId(), false, true, null, null);
        }
    }

    public void refreshProductList() {
        FragmentManager fm = getSupportFragmentManager();
        // Fragments are looked up by tag, so one still held by the FragmentManager but not visible
        // is refreshed too.
        ProductListFragment frag = (ProductListFragment) fm.findFragmentByTag(ProductListFragment.TAG);
        if (frag != null)
            frag.refresh();
        ProductDetailsFragment detailsFragment = (ProductDetailsFragment) fm.findFragmentByTag(ProductDetailsFragment.TAG);
        if (detailsFragment != null)
            detailsFragment.refresh();
    }

    /**
     * Shows the catalog root without adding it to the back stack.
     */
    public void LaunchCatalogActivity() {
        displayCatalogRootFragment();
    }


}
