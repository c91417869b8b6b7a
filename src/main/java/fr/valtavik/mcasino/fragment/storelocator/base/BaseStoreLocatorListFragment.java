/*
 * From onAttach on, keeps the host activity, typed with the same store model, so subclasses can
 * reach it. The adapter field is left for subclasses to fill. Subclasses decide how stores are
 * shown and how they are sorted by distance.
 */
package fr.valtavik.mcasino.fragment.storelocator.base;

import android.app.Activity;
import android.location.Location;

import fr.valtavik.mcasino.activity.storelocator.base.BaseCasinoMapActivity;
import fr.valtavik.mcasino.adapter.base.BaseStoreAdapter;
import fr.valtavik.mcasino.fragment.parent.CasinoListFragment;

import java.util.List;

/**
 * Base list fragment shared by store locator screens, the list counterpart of
 * BaseStoreLocatorMapFragment. StoreType is the store model of its rows.
 */
public abstract class BaseStoreLocatorListFragment<StoreType> extends CasinoListFragment {

	/**
	 * Null until onAttach; the generic StoreType is not checked at runtime, only the raw activity
	 * class.
	 */
	protected BaseCasinoMapActivity<StoreType> mActivity;

	/**
	 * Never assigned here; a subclass must set it before using it.
	 */
	protected BaseStoreAdapter<StoreType> mAdapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must be a BaseCasinoMapActivity, or this cast throws
		// ClassCastException.
		mActivity = (BaseCasinoMapActivity<StoreType>) activity;
	}

	/** Shows these stores in the list */
	public abstract void showStores(List<StoreType> listStores);

	/** Sorts the stores by their distance from the location, then runs the runnable */
	public abstract void sortByDistance(List<StoreType> listStores, Location location, Runnable runnable);
}
