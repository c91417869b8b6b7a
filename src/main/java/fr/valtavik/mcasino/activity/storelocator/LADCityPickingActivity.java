/*
 * A two-fragment flow in one activity. LADFragment is added at start under its tag,
 * showStoreSelectionView stacks CityPickingFragment over it with a store list, onStoreSelected
 * pops back and gives the picked store to LADFragment, and onStoreValidated returns the store to
 * the caller. These steps are driven through the ILADManager methods.
 */
package fr.valtavik.mcasino.activity.storelocator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.activity.storelocator.base.BaseCasinoMapActivity;
import fr.valtavik.mcasino.fragment.storelocator.CityPickingFragment;
import fr.valtavik.mcasino.fragment.storelocator.LADFragment;
import fr.valtavik.mcasino.interfaces.ILADManager;
import fr.valtavik.mcasino.maps.StoreLocatorContext;
import fr.valtavik.mcasino.model.store.StoreNew;

import java.util.List;

/**
 * Home delivery (LAD) store choice: LADFragment shows the chosen city, CityPickingFragment searches
 * the cities on top of it, and the confirmed store goes back to the caller under "extra_store".
 */
public class LADCityPickingActivity extends CasinoFragmentActivity implements ILADManager {

    /**
     * Builds the launch intent, so callers do not need to know the key under which isNewBasket
     * travels.
     */
    public static Intent newIntent(Context context, boolean isNewBasket) {
        Intent intent = new Intent(context, LADCityPickingActivity.class);
        intent.putExtra(BaseCasinoMapActivity.PARAM_IS_NEW_BASKET, isNewBasket);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // Added with its tag so that onStoreSelected can find it again by findFragmentByTag
            // after the picker is removed.
            setFragment(LADFragment.newInstance(), LADFragment.TAG, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Home delivery: a basket initialised on return from here is a LAD one, not a drive one.
        StoreLocatorContext.getInstance().setIsDrv(false);
    }

    @Override
    public void showStoreSelectionView(List<StoreNew> stores) {
        // Each call sets a new picker fragment built from the given stores.
        setFragment(CityPickingFragment.newInstance(stores), CityPickingFragment.TAG, true);
    }

    /** Back to LADFragment, which then shows the picked city */
    @Override
    public void onStoreSelected(StoreNew storeNew) {
        // Pops immediately rather than scheduling the pop, so the lookup below sees the fragments
        // as they are after the pop.
        getSupportFragmentManager().popBackStackImmediate();
        LADFragment ladFragment = (LADFragment) getSupportFragmentManager().findFragmentByTag(LADFragment.TAG);
        // If LADFragment is not found, the picked store is dropped without any message.
        if (ladFragment != null) {
            // mFragment points at LADFragment again once the picker is gone.
            mFragment = ladFragment;
            ladFragment.setSelectedStore(storeNew);
        }
    }

    @Override
    public void onStoreValidated(StoreNew storeNew) {
        Intent result = new Intent();
        // The chosen store goes back under BaseCasinoMapActivity.EXTRA_STORE, together with
        // RESULT_OK.
        result.putExtra(BaseCasinoMapActivity.EXTRA_STORE, storeNew);
        setResult(RESULT_OK, result);
        finish();
    }
}
