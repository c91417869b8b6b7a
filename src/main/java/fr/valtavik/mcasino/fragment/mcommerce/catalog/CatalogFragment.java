/*
 * Shows the catalog's top-level categories in a grid, loading them once through the activity's
 * spice manager and keeping them for later views. onCreate picks a fragment name, onCreateView
 * wires the grid, the back button and the optional history and favorite buttons, and
 * onActivityCreated either starts the request or reattaches the list already loaded. Loaded
 * results land in categoryList and adapter through CategoriesRequestListener. Tapping a category
 * is not handled here: the item is passed to the hosting MCommerceActivity, so the host must be
 * that activity.
 */
package fr.valtavik.mcasino.fragment.mcommerce.catalog;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.mcommerce.MCommerceActivity;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.adapter.RootCategoryAdapter;
import fr.valtavik.mcasino.fragment.parent.CasinoFragment;
import fr.valtavik.mcasino.listener.OnCatalogUpdateListener;
import fr.valtavik.mcasino.listener.ShowAlertOnErrorRequestListener;
import fr.valtavik.mcasino.model.product.Categories;
import fr.valtavik.mcasino.model.product.Category;
import fr.valtavik.mcasino.request.mcommerce.catalog.CategoriesRequest;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.utils.PreferenceHelper;

import java.util.List;

/**
 * Fragment to display the root categories
 */
public class CatalogFragment extends CasinoFragment implements
    OnCatalogUpdateListener {

  /** TAG for logs */
  public static String TAG = CatalogFragment.class.getSimpleName();

  // View
  private AbsListView listRootCategories;

  // Categories
  private ArrayAdapter<Category> adapter;
  /**
   * Set only by a successful request and kept on the fragment instance, so a rebuilt view can
   * reuse it without asking the server again.
   */
  private List<Category> categoryList;

  private ImageButton mIbBack;

  private ProgressBar progressBar;

  /**
   * Chooses one of four fixed names for the inherited fragment-name field, from two flags: whether
   * the landscape tablet layout is active, and whether MCasinoApplication.isMCC() holds. For
   * example, a phone layout with isMCC() false gives "CS_Mcommerce_catalog_1".
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (!getResources().getBoolean(R.bool.tablet_layout_land)) {
      if (MCasinoApplication.isMCC()) {
        mCapptainFragmentName = "Mcommerce_catalog_1";
      }
      else {
        mCapptainFragmentName = "CS_Mcommerce_catalog_1";
      }
    }
    else {
      if (MCasinoApplication.isMCC()) {
        mCapptainFragmentName = "Mcommerce_Home_Tablet";
      }
      else {
        mCapptainFragmentName = "CS_Mcommerce_Home_Tablet";
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View fragmentView =
        inflater.inflate(R.layout.fragment_mcommerce_catalog_root, container,
            false);

    listRootCategories =
        (GridView) fragmentView
            .findViewById(R.id.mcommerce_catalog_root_category_fragment_lv_categories);

    // The grid only gets an adapter once categoryList is filled, so a click position always
    // indexes that same list.
    listRootCategories
        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(final AdapterView<?> listView,
              final View view, final int position, final long id) {
            final Category item = categoryList.get(position);
            ((MCommerceActivity) getActivity())
                .onCatalogUpdateRequested(item);
          }
        });

    mIbBack =
        (ImageButton) fragmentView
            .findViewById(R.id.mcommerce_catalog_root_category_fragment_ib_back);

    // At categoryIteration 0 the back button stays hidden but still takes up its space; at any
    // other depth it acts like the system back key.
    if (MCommerceActivity.categoryIteration == 0) {
      mIbBack.setVisibility(View.INVISIBLE);
    }
    else {
      mIbBack.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          getActivity().onBackPressed();
        }
      });
    }

    progressBar =
        (ProgressBar) fragmentView
            .findViewById(R.id.mcommerce_catalog_root_category_fragment_progress_bar);

    LinearLayout lltButtons =
        (LinearLayout) fragmentView
            .findViewById(R.id.mcommerce_catalog_root_category_fragment_llt_buttons);
    // The button row exists only in some layout variants, so both buttons are looked up and wired
    // only when the row is found.
    if (lltButtons != null) {
      Button btnOrderHistory =
          (Button) fragmentView
              .findViewById(R.id.mcommerce_catalog_root_category_fragment_bt_history);
      Button btnFavorite =
          (Button) fragmentView
              .findViewById(R.id.mcommerce_catalog_root_category_fragment_bt_favorite);
      // Casino shopping mode hides the favorites button; order history stays available in every
      // mode.
      if (MCasinoApplication.isCasinoShopping()) {
        btnFavorite.setVisibility(View.GONE);
      } else {
        btnFavorite.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            ((MCommerceActivity) getActivity()).goToFavoritesFragment();
          }
        });
      }
      btnOrderHistory.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ((MCommerceActivity) getActivity()).goToOrderHistory();
        }
      });
    }

    return fragmentView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // When the fragment instance survived and only its view was rebuilt, the cached adapter is put
    // on the new grid and the spinner is hidden; otherwise a fresh load starts and the spinner
    // stays visible until it succeeds.
    if ((categoryList == null) || (adapter == null)) {
      queryCategories();
    }
    else {
      listRootCategories.setAdapter(adapter);
      progressBar.setVisibility(View.GONE);
    }

  }

  /**
   * The store code comes from saved preferences and builds the request's cache key; results are
   * cached for one day, so repeat calls within that window can be served without a network hit.
   */
  private void queryCategories() {
    String codeMagasin = PreferenceHelper.getStoreMCommerce();
    if (!MCasinoApplication.isCasinoShopping()) {
      CategoriesRequest request = new CategoriesRequest(codeMagasin);
      ((CasinoFragmentActivity) getActivity()).getSpiceManager().execute(
          request, request.getCacheKey(),
          DurationInMillis.ONE_DAY, new CategoriesRequestListener(request));
    }
    else {
      CategoriesRequest request = new CategoriesRequest(codeMagasin);
      ((CasinoFragmentActivity) getActivity()).getSpiceManager().execute(
          request, request.getCacheKey(),
          DurationInMillis.ONE_DAY, new CategoriesRequestListener(request));
    }
  }

  /**
   * Receives the categories result; the override of getActivity at the end gives the parent
   * listener this fragment's current activity for its alerts.
   */
  public final class CategoriesRequestListener
      extends
      ShowAlertOnErrorRequestListener<Categories> {

    private CasinoSpiceRequest request;

    public CategoriesRequestListener(CasinoSpiceRequest request) {
      this.request = request;
    }

    @Override
    public void onRequestSuccess(Categories categories) {
      // A null body is only logged, so the spinner keeps turning. An error code of -1 first
      // removes the cached entry, so the next query goes to the server again instead of replaying
      // the bad answer, and is then handled as a failure.
      if (categories == null) {
        Log.e(TAG, "WS sent invalid data. cannot read it");
      }
      else if (categories.getErrorCode() == -1) {
        ((CasinoFragmentActivity) getActivity()).getSpiceManager()
            .removeDataFromCache(request.getClass(), request.getCacheKey());
        onRequestFailure(new SpiceException(categories.getErrorMessage()));
      }
      else {
        // A new adapter is built over the received list, and the same list is kept in categoryList
        // for click lookup and reuse.
        categoryList = categories.getAllCategories();
        adapter =
            new RootCategoryAdapter(getApplicationContext(),
                R.layout.gridviewcell_root_category, categoryList);
        listRootCategories.setAdapter(adapter);
        // Guarded because the result may arrive while no view has been created.
        if (progressBar != null) {
          progressBar.setVisibility(View.GONE);
        }
      }

    }

    @Override
    public void onRequestFailure(SpiceException exception) {
      // The flag is set before the parent shows its error alert so the alert can use it.
      onErrorBack = true;
      super.onRequestFailure(exception);
    }

    @Override
    protected Activity getActivity() {
      return CatalogFragment.this.getActivity();
    }

  }

  @Override
  public void onCatalogUpdateRequested(Category category) {
  }

}
