/*
 * Shows one level of the catalog as a list: the subcategories of a parent category passed in
 * through the fragment arguments. newInstance stores that category, onCreate reads it back, and
 * onActivityCreated fills the list. The static MCommerceActivity.categoryIteration decides the
 * fragment name, which child list is used and whether rows show pictures. Item clicks and the
 * title go to the hosting MCommerceActivity, which decides what to show next.
 */
package fr.valtavik.mcasino.fragment.mcommerce.catalog;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.mcommerce.MCommerceActivity;
import fr.valtavik.mcasino.adapter.CategoryAdapter;
import fr.valtavik.mcasino.fragment.parent.CasinoListFragment;
import fr.valtavik.mcasino.listener.OnCatalogUpdateListener;
import fr.valtavik.mcasino.model.product.Category;

import java.util.List;
import java.util.Locale;

/**
 * Fragment to display the content of a category, this is one of the recursive fragment used in catalog.
 */
public class CategoryFragment extends CasinoListFragment implements
    OnCatalogUpdateListener {

  /** TAG for logs */
  public static String TAG = CategoryFragment.class.getSimpleName();

  /**
   * The key starts with the class's simple name, so it stays tied to this class within the
   * arguments bundle.
   */
  private static final String KEY_ARG_CATEGORY = TAG + ".KEY_ARG_CATEGORY";

  // view
  private ImageButton mIbBack;
  private AbsListView ListCategories;

  // Categories
  private CategoryAdapter adapter;

  private Category category;

  /**
   * A freshly built fragment has no arguments yet, so a new bundle is created; the category must
   * be Parcelable-backed and non-null, since its id is logged first.
   */
  public static CategoryFragment newInstance(Category category) {
    Log.v(TAG, "newInstance: CategoryID = " + category.getSectionId());

    CategoryFragment categoryFragment = new CategoryFragment();

    Bundle args = categoryFragment.getArguments();
    if (args == null) {
      args = new Bundle();
    }

    args.putParcelable(KEY_ARG_CATEGORY, category);

    categoryFragment.setArguments(args);

    return categoryFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The suffix is the depth plus one, so at categoryIteration 1 the name ends in "_catalog_2",
    // following the root fragment's "_1".
    if (MCasinoApplication.isMCC()) {
      mCapptainFragmentName =
          "Mcommerce_catalog_"
              + (MCommerceActivity.categoryIteration + 1);
    }
    else {
      mCapptainFragmentName =
          "CS_Mcommerce_catalog_"
              + (MCommerceActivity.categoryIteration + 1);
    }
    // Assumes the fragment was created through newInstance; without arguments this read fails.
    Bundle args = getArguments();
    category = args.getParcelable(KEY_ARG_CATEGORY);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    Log.v(TAG, "onCreateView: savedInstanceState "
        + (savedInstanceState == null ? "==" : "!=") + " null");

    View fragmentView =
        inflater.inflate(R.layout.fragment_mcommerce_category, container,
            false);

    mIbBack =
        (ImageButton) fragmentView
            .findViewById(R.id.mcommerce_category_ib_back);

    ListCategories =
        (ListView) fragmentView
            .findViewById(android.R.id.list);

    TextView tvTitle =
        (TextView) fragmentView
            .findViewById(R.id.mcommerce_category_tv_title);

    // The label is upper-cased with French rules; without a category the title is empty.
    tvTitle.setText((category != null ? category.getLabel().toUpperCase(
        Locale.FRANCE) : ""));

    // Tapping the title returns to the root catalog, but only when hosted by MCommerceActivity.
    tvTitle.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (getActivity() instanceof MCommerceActivity) {
          ((MCommerceActivity) getActivity()).popToCatalogRootFragment();
        }
      }
    });

    mIbBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getActivity().onBackPressed();
      }
    });

    return fragmentView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    bindCategoriesToList();
  }

  private void bindCategoriesToList() {

    // Parsed as (depth >= 2 || shopping) ? false : true, so pictures show only at depths 0 and 1
    // outside shopping mode; depth 1 gives true, depth 2 gives false.
    final boolean showImages = MCommerceActivity.categoryIteration >= 2
        || MCasinoApplication.isCasinoShopping() ? false : true;

    List<Category> categoriesToDisplay;

    // The first sublevel uses the category's displayable subset, and deeper levels use its full
    // child list.
    if (MCommerceActivity.categoryIteration == 1) {
      categoriesToDisplay = category.getDisplayableCategories();
    }
    else {
      categoriesToDisplay = category.getChildCategoryList();
    }

    // On a later rebind the existing adapter is emptied, refilled and given the current picture
    // setting, then set on the list again so rows are redrawn.
    if (adapter == null) {
      adapter =
          new CategoryAdapter(getApplicationContext(),
              R.layout.listviewcell_category,
              categoriesToDisplay, showImages);
      ListCategories.setAdapter(adapter);
    }
    else {
      adapter.clear();
      adapter.addAll(categoriesToDisplay);
      adapter.setWithPicture(showImages);
      ListCategories.setAdapter(adapter);
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onListItemClick(ListView listView, View view, int position,
      long id) {

    if (adapter != null) {
      final Category item = adapter.getItem(position);
      ((MCommerceActivity) getActivity()).onCatalogUpdateRequested(item);
    }
  }

  /**
   * The passed category is ignored, and the list is rebuilt from the stored category and the
   * current depth.
   */
  @Override
  public void onCatalogUpdateRequested(Category category) {
    bindCategoriesToList();
  }

}
