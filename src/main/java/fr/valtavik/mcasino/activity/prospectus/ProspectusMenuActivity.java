/*
 * Shows the catalogue menu fragment once on a fresh start and can open the store locator for a
 * result. When that locator returns RESULT_OK, the menu is rebuilt so it loads for the newly
 * chosen favourite store.
 */
package fr.valtavik.mcasino.activity.prospectus;

import android.content.Intent;
import android.os.Bundle;

import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.activity.storelocator.CasinoMapActivity;
import fr.valtavik.mcasino.activity.storelocator.base.BaseCasinoMapActivity;
import fr.valtavik.mcasino.fragment.prospectus.ProspectusMenuFragment;

/**
 * Catalogues entry: the catalogue list of the favourite store (or the default list). With the
 * extra "TAG_CATALOG_ID" the list opens that catalogue once loaded. Its store locator link lets
 * the user choose the favourite store, after which the list is loaded again for it.
 */
public class ProspectusMenuActivity extends CasinoFragmentActivity {

    /** Not 1: CasinoFragmentActivity treats a successful request 1 as an m-commerce store choice. */
    private static final int REQUEST_FAVORITE_STORE = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // The store id is left null: the fragment then uses the stored favourite store.
            setFragment(ProspectusMenuFragment.newInstance(null, getIntent().getStringExtra("TAG_CATALOG_ID")));
        }
    }

    /**
     * Opens the store locator to choose the favourite store.
     *
     * @param favorite true to save the chosen store as the favourite one
     */
    public void launchStoreLocatorProspectus(boolean favorite) {
        Intent intent = new Intent(this, CasinoMapActivity.class);
        // The locator activity receives the caller's choice of whether the picked store should
        // become the favourite one.
        intent.putExtra(BaseCasinoMapActivity.PARAM_STORE_FAVORITE, favorite);
        // Only this request code triggers the menu reload in onActivityResult below.
        startActivityForResult(intent, REQUEST_FAVORITE_STORE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass handles its own codes first; only request 3 with RESULT_OK matters here,
        // and a cancelled locator leaves the menu as it was.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FAVORITE_STORE && resultCode == RESULT_OK) {
            // The catalogue id is null this time, so the reload does not reopen the catalogue
            // given at launch. The new fragment is set under the tag "fragment".
            setFragment(ProspectusMenuFragment.newInstance(null, null), "fragment", false, true);
        }
    }
}
