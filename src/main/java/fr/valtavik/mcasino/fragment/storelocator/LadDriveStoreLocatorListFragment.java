/*
 * Shows stores as a list ordered by distance from the host activity's current location, and
 * reports a tapped store to that activity. showStores hands the list to sortByDistance. That
 * method runs a coordinate conversion task and then a distance sort task. Only after both finish
 * does it build and set the adapter, and only if the host is still the current activity.
 */
package fr.valtavik.mcasino.fragment.storelocator;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.adapter.LadDriveStoreAdapter;
import fr.valtavik.mcasino.fragment.storelocator.base.BaseStoreLocatorListFragment;
import fr.valtavik.mcasino.model.store.StoreNew;
import fr.valtavik.mcasino.task.ConvertLatLongStoreNewTask;
import fr.valtavik.mcasino.task.SortByDistanceNewTask;
import fr.valtavik.mcasino.utils.ToolBox;

import java.util.ArrayList;
import java.util.List;

public class LadDriveStoreLocatorListFragment extends BaseStoreLocatorListFragment<StoreNew> {

    private static final String TAG = LadDriveStoreLocatorListFragment.class.getSimpleName();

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

        // The cast relies on the adapter holding StoreNew items, which showStores ensures by
        // building it from the store list.
        mActivity.onStoreSelected((StoreNew) mAdapter.getItem(position));
    }

    @Override
    public void showStores(final List<StoreNew> storeList) {

        // Sort the stores
        Location location = mActivity.getCurrentLocation();
        // The adapter uses storeList itself, not the list the sort task returns, so it shows
        // whatever order storeList holds when the tasks finish.
        sortByDistance(storeList, location, new Runnable() {
            @Override
            public void run() {
                // Skips the update if the user left the activity while the tasks were running.
                if(ToolBox.isCurrentActivity(mActivity)) {
                    mAdapter = new LadDriveStoreAdapter(getApplicationContext(), storeList);
                    setListAdapter(mAdapter);
                }
            }
        });

    }

    /**
     * Sort the stores by distance.
     */
    @Override
    public void sortByDistance(List<StoreNew> listStores, Location location, final Runnable runnable) {
        Bundle params = new Bundle();
        // Callers must pass an ArrayList, since the list is cast to one to go into the Bundle.
        params.putParcelableArrayList("stores", (ArrayList) listStores);
        params.putParcelable("location", location);
        new ConvertLatLongStoreNewTask() {
            @Override
            protected void onPostExecute(List<StoreNew> stores) {
                // The sort starts only after the conversion finishes and works on the converted
                // list, so the two tasks run one after the other.
                new SortByDistanceNewTask() {
                    @Override
                    protected void onPostExecute(List<StoreNew> list) {
                        // With a null runnable the tasks still run, but nothing follows them.
                        if(runnable != null){
                            runnable.run();
                        }
                    }
                }.execute(new List[]{stores});
            }
        }.execute(params);
    }
}
