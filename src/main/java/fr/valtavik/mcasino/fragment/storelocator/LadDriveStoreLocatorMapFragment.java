/*
 * Puts stores on the map as markers, adding only stores that have no marker yet. showStores first
 * calls clearMarkers, which drops markers whose store ID is missing from the new list. It then
 * runs convertStoresToMarkersTask, which builds marker options off the UI thread and adds them to
 * the map in onPostExecute. All three steps share the inherited mMarkers map from each Marker to
 * its store, so the clearing pass must come before the task for kept markers to be skipped.
 */
package fr.valtavik.mcasino.fragment.storelocator;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.fragment.storelocator.base.BaseStoreLocatorMapFragment;
import fr.valtavik.mcasino.model.store.StoreNew;
import fr.valtavik.mcasino.model.store.extension.Brand;
import fr.valtavik.mcasino.utils.ToolBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LadDriveStoreLocatorMapFragment extends BaseStoreLocatorMapFragment<StoreNew> { 
	
    private static String TAG = LadDriveStoreLocatorMapFragment.class.getSimpleName();

    @Override
    public void showStores(List<StoreNew> listStores) {
		// Clearing runs before conversion so that markers kept from an earlier call stay in
		// mMarkers, and the task then skips their stores instead of adding a second marker.
		clearMarkers(listStores);
		
		// converts Store In LatLng to Marker
		StoreNew[] arrayStores = listStores.toArray(new StoreNew[listStores.size()]);
		// Markers reach the map only later, in onPostExecute; this method returns before any are
		// added.
		new convertStoresToMarkersTask().execute(arrayStores);
    }
    
    @Override
	public void clearMarkers(List<StoreNew> listStores) {
    	// removes markers that are not in new list
		// list of keySet to remove
		ArrayList<Marker> markersToRemove = new ArrayList<Marker>();

		// For each existing marker, the new list is scanned for a store with the same ID, ignoring
		// case. Example: markers for stores A and B with a new list of B and C collect only A's
		// marker for removal.
		for (Iterator<Map.Entry<Marker, StoreNew>> iter = mMarkers.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<Marker, StoreNew> entry = iter.next();

			boolean isContained = false;
			for (StoreNew store : listStores) {
				if (store.getStoreId().equalsIgnoreCase(entry.getValue().getStoreId())) {
					isContained = true;
					break;
				}
			}
			if (isContained == false) {
				markersToRemove.add(entry.getKey());
			}
		}
		
		// Removal waits until the iteration is over so mMarkers is not changed while its entry
		// iterator is in use; each marker leaves both mMarkers and the map.
		if (markersToRemove.size() > 0) {
			for (int i = markersToRemove.size()-1; i >= 0; i--) {
				Marker marker = markersToRemove.get(i);
				mMarkers.remove(marker);
				marker.remove();
			}
			markersToRemove.clear();
		}
	}

	/**
	 * Builds a map from marker options to store on a worker thread, then turns each entry into a
	 * Marker on the UI thread.
	 */
	private class convertStoresToMarkersTask extends AsyncTask<StoreNew, Integer, HashMap<MarkerOptions, StoreNew>> {
		@Override
		protected HashMap<MarkerOptions, StoreNew> doInBackground(StoreNew... params) {

			HashMap<MarkerOptions, StoreNew> markers = new HashMap<MarkerOptions, StoreNew>();

			// do not add again same objects
			for (StoreNew store : params) {
				// Skips any store that already has a marker; the stores after it in the array
				// are still handled in this pass.
				if (mMarkers.containsValue(store)) {
					continue;
				}
				LatLng latLng = store.getLatLng();
				if (latLng != null) {
					try {
						String nom = store.getName();
						String desc = store.getStreet();

						// A banner code with no known brand falls back to the generic drive pin.
						Brand brand = Brand.getBrandByCodeEnseigne(store.getCodeEnseigne());

						int drawableID;
						if (brand != null)
							drawableID = brand.resIDpin;
						else
							drawableID = R.drawable.pin_drive;
						
						// With no map or a zero pin resource, no options are built, so the store
						// is not in mMarkers and a later showStores call will try it again.
						if (mMap != null && drawableID != 0) {
							markers.put(new MarkerOptions().position(latLng).title(nom).snippet(desc).icon(BitmapDescriptorFactory.fromResource(drawableID)), store);
						}

					} catch (NumberFormatException e) {
						// A bad number skips only this store; the loop goes on with the rest.
						Log.e(TAG, "NumberFormatException for store " + store.getStoreId() + " " + store.getName());
					}
				}
			}

			return markers;
		}

		@Override
		protected void onPostExecute(HashMap<MarkerOptions, StoreNew> result) {
			super.onPostExecute(result);

			// Results are dropped, and the spinner stays, when the activity is no longer current.
			if (ToolBox.isCurrentActivity(mActivity)) {
				for(Map.Entry<MarkerOptions, StoreNew> entry : result.entrySet()) {
					// The Marker returned by the map becomes the key in mMarkers, which
					// clearMarkers and the skip check rely on.
					Marker marker = mMap.addMarker(entry.getKey());
					mMarkers.put(marker, entry.getValue());
				}

				mActivity.hideSpinner();
			}
		}
	}
}
