/*
 * Lists nearby stores, ordered by distance from the activity's current location. showStores passes
 * the stores to sortByDistance, which runs a coordinate-conversion task and then a sort task. When
 * the sort finishes, a callback builds the StoreAdapter. A tap on a row hands that row's store to
 * the activity.
 */
package fr.valtavik.mcasino.fragment.storelocator;

import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.adapter.StoreAdapter;
import fr.valtavik.mcasino.fragment.storelocator.base.BaseStoreLocatorListFragment;
import fr.valtavik.mcasino.model.store.StoreShort;
import fr.valtavik.mcasino.task.ConvertLatLongStoreTask;
import fr.valtavik.mcasino.task.SortByDistanceTask;
import fr.valtavik.mcasino.utils.ToolBox;

import java.util.ArrayList;
import java.util.List;

public class StoreLocatorListFragment extends BaseStoreLocatorListFragment<StoreShort> {

    private static final String TAG = StoreLocatorListFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store_locator_list, container, false);
    }

    @Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// The row's store is read from mAdapter, which is the adapter set by the last finished
		// showStores call.
		StoreShort store = (StoreShort) mAdapter.getItem(position);

        mActivity.onStoreSelected(store);
	}
    
    @Override
    public void showStores(final List<StoreShort> listStores) {
    	// TODO cache this location 
    	Location location = mActivity.getCurrentLocation();
		
		// The adapter is built only inside the callback, after both tasks finish on the UI thread.
		sortByDistance(listStores, location, new Runnable() {

			@Override
			public void run() {
				
				// A new adapter is set only while the activity is still current, so results that
				// arrive after it has gone are dropped.
				if (ToolBox.isCurrentActivity(mActivity)) {
					mAdapter = new StoreAdapter(getApplicationContext(), listStores);
		        	setListAdapter(mAdapter);
				}
			}
		});

    }
    
    @Override
	public void sortByDistance(List<StoreShort> listStores, Location location, final Runnable runnable) {
		Bundle args = new Bundle();
		// The cast requires the caller's list to be an ArrayList; any other List type throws
		// ClassCastException here.
		args.putParcelableArrayList("stores", (ArrayList<? extends Parcelable>) listStores);
		args.putParcelable("location", location);
		
		// The conversion task's output list is the input of the sort task, and the runnable, which
		// may be null, runs from the sort task's onPostExecute.
		new ConvertLatLongStoreTask() {
			@Override
			protected void onPostExecute(List<StoreShort> storeList) {
	
				new SortByDistanceTask() {
					@Override
					protected void onPostExecute(List<StoreShort> result) {
	
						if (runnable != null)
							runnable.run();
					};
	            }.execute(storeList);
			};
        }.execute(args);
	}

}
