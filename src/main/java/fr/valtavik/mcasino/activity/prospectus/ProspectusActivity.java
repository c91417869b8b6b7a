/*
 * Runs a catalogue browse inside one fragment activity: onCreate reads the catalogue from the
 * intent and shows the summary, and goToProductList and goToProductDetail then replace the shown
 * fragment. The catalogue id, date text and current category name are kept in fields so that each
 * later fragment can be built from them.
 */
package fr.valtavik.mcasino.activity.prospectus;

import android.os.Bundle;
import android.text.TextUtils;

import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.fragment.prospectus.ProspectusProductDetailFragment;
import fr.valtavik.mcasino.fragment.prospectus.ProspectusProductListFragment;
import fr.valtavik.mcasino.fragment.prospectus.ProspectusSummaryFragment;
import fr.valtavik.mcasino.model.Prospectus.DetailSummaryProspectusCategoryResult;
import fr.valtavik.mcasino.model.Prospectus.ProspectusCategoryResult;

/**
 * One catalogue: its summary (categories), then the products of a category, then a product. The
 * catalogue comes in the extras "TAG_CATALOG_ID", "TAG_CATALOG_NAME", "TAG_TEXT_DATE" and
 * "TAG_NODE_ALONE"; a catalogue with a lone node shows its product list in place of the summary.
 */
public class ProspectusActivity extends CasinoFragmentActivity {

    private String catalogID;
    private String textDate;
    private boolean nodeAlone;
    /** Name of the category whose products are listed */
    private String categoryName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read on every create, including recreation, so the fields are set even when the fragment
        // manager restores the shown fragment.
        catalogID = getIntent().getStringExtra("TAG_CATALOG_ID");
        textDate = getIntent().getStringExtra("TAG_TEXT_DATE");
        String node = getIntent().getStringExtra("TAG_NODE_ALONE");
        // Any non-empty value other than "0" or "false" (in any case) counts as true. For example,
        // "1" or "yes" gives true, while null, "" or "FALSE" gives false.
        nodeAlone = !TextUtils.isEmpty(node) && !"0".equals(node) && !"false".equalsIgnoreCase(node);
        if (savedInstanceState == null) {
            setFragment(new ProspectusSummaryFragment(catalogID, getIntent().getStringExtra("TAG_CATALOG_NAME"), textDate));
        }
    }

    public void goToProductList(ProspectusCategoryResult category) {
        // Remembered so that the product detail, built later, can show the category it came from.
        categoryName = category.getLibelle();
        // The flag is !nodeAlone, so a lone-node catalogue passes false and any other catalogue
        // passes true; this is how the list can stand in place of the summary.
        setFragment(new ProspectusProductListFragment(textDate, categoryName, catalogID, category.getId()), !nodeAlone);
    }

    public void goToProductDetail(DetailSummaryProspectusCategoryResult product) {
        // Uses the category name stored by the last goToProductList call; it is null if that
        // method has not run since the activity was created.
        setFragment(new ProspectusProductDetailFragment(product, textDate, categoryName), true);
    }
}
