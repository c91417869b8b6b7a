/*
 * Keeps the map's store markers in step with a list of StoreShort. showStores first calls
 * clearMarkers, which removes every marker whose store id, compared ignoring case, is missing from
 * the new list. It then starts a background task that builds MarkerOptions for each store not
 * already present. When the task finishes, the UI thread adds those markers to the map. The shared
 * mMarkers map links each live Marker to its store, so the removal pass must run before the task,
 * whose skip test reads that map.
 */
package fr.valtavik.mcasino.fragment.storelocator;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dalvalix.itframework.utils.Log;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.fragment.storelocator.base.BaseStoreLocatorMapFragment;
import fr.valtavik.mcasino.model.store.StoreShort;
import fr.valtavik.mcasino.utils.ToolBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreLocatorMapFragment extends BaseStoreLocatorMapFragment<StoreShort> {
	private static String TAG = StoreLocatorMapFragment.class.getSimpleName();

		
	@Override
	public void clearMarkers(List<StoreShort> listStores) {
		// Markers are collected first and removed afterwards, because removing from mMarkers while
		// iterating its entrySet would throw ConcurrentModificationException.
		ArrayList<Marker> markersToRemove = new ArrayList<>();
		// remove old markers, that are not in the listStores
		for (Map.Entry<Marker, StoreShort> entry : mMarkers.entrySet()) {
			// check if its contained in the listStores
			boolean isContained = false;
			// The scan is linear for each marker, so cost grows as markers times stores; ids "A12"
			// and "a12" count as the same store.
			for(StoreShort store : listStores){
				if( store.get_Id().equalsIgnoreCase(entry.getValue().get_Id()) ){
					isContained = true;
					break;
				}
			}
			if( isContained == false ){
				markersToRemove.add(entry.getKey());
			}
		}
		// remove from map
		if(markersToRemove.size()>0){
			for(int i = markersToRemove.size() - 1; i >= 0; i--){
				Marker marker = markersToRemove.get(i);
				
				// Each marker is dropped from both mMarkers and the map itself, so the lookup
				// table never points at a marker that is gone from the screen.
				mMarkers.remove(marker);
				marker.remove();
			}
			markersToRemove.clear();
		}
	}
	
	@Override
	public void showStores(List<StoreShort> listStores) {
		// Clearing runs synchronously on the calling thread, so by the time the task reads
		// mMarkers it only holds stores that are still listed.
		clearMarkers(listStores);
		// convert to array of StoreShort
		StoreShort[] array = listStores.toArray(new StoreShort[listStores.size()]);
		new convertStoresToMarkersTask().execute(array);
	}
	
	/**
	 * Takes the stores as varargs and returns options keyed to their store, so onPostExecute can
	 * record each created Marker against the right store.
	 */
	private class convertStoresToMarkersTask extends AsyncTask<StoreShort, Integer, HashMap<MarkerOptions, StoreShort>>
	{
		@Override
		protected HashMap<MarkerOptions, StoreShort> doInBackground(StoreShort... params) {
			// marker options mapped to the store they represent
			HashMap<MarkerOptions, StoreShort> markers = new HashMap<MarkerOptions, StoreShort>();
			
			for (StoreShort store : params) {
				// store already retrieved, SKIP
				if (mMarkers.containsValue(store)) {
					continue;
				}
				LatLng latLng = store.getLatLng();
				
				try {
					// A store without coordinates gets no marker.
					if (latLng != null){
						
						String nom = store.get_Name();
						String desc = store.get_Adresse().toOneLineString();

						// The default pin is kept only when the store has no brand; a branded
						// store whose getPinID returns 0 is dropped by the check below.
						int drawableID = R.drawable.b_magasin_pin_geant_casino;
						// get pinID from brand associated to store
						if(store.getBrand() != null){
							drawableID = store.getPinID();
						}else{ // brand not found
							Log.e(TAG, "unknown codebranche: " + store.get_CodeBranche());
						}
						// if brand found for store, add marker on map
						if(mMap != null && drawableID != 0){
							markers.put(new MarkerOptions()
								.position(latLng)
								.title(nom)
								.snippet(desc)
								.icon(BitmapDescriptorFactory.fromResource(drawableID)), store);
						}
						
					}
				} catch (NumberFormatException e) {
					Log.e(TAG, "NumberFormatException for store " + store.get_Id()+" "+store.get_Name());
				}
			}
			
			return markers;
		}
		
		@Override
		protected void onPostExecute(HashMap<MarkerOptions, StoreShort> result) {
			super.onPostExecute(result);
			// If the host activity is no longer current, the results are discarded and the spinner
			// is left as it is.
			if(ToolBox.isCurrentActivity(mActivity)){
				for(Map.Entry<MarkerOptions, StoreShort> entry : result.entrySet()){
					// addMarker returns the live Marker, which becomes the key the base class uses
					// for info window clicks and marker clicks.
					Marker marker = mMap.addMarker(entry.getKey());
					mMarkers.put(marker, entry.getValue());
				}
				mActivity.hideSpinner();
			}
		}
	}
}
