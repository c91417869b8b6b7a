/*
 * Does the same conversion for StoreShort, whose coordinates are strings, updating the list under
 * KEY_STORES in place and returning it. That list must be present, since it is iterated without a
 * null check. Stores with a null or empty coordinate are skipped and left untouched.
 */
package fr.valtavik.mcasino.task;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import fr.valtavik.mcasino.model.store.StoreShort;

import java.util.List;

public class ConvertLatLongStoreTask extends AsyncTask<Bundle, Integer, List<StoreShort>> {
	
	public static final String KEY_STORES = "stores";
	public static final String KEY_LOCATION = "location";
	
	@Override
	protected List<StoreShort> doInBackground(Bundle... params) {
		Bundle bundle = params[0];
		
		List<StoreShort> listStores = bundle.getParcelableArrayList(KEY_STORES);
		Location currentLocation = (Location) bundle.get(KEY_LOCATION);
		
		// lat / lng to latlng
		for (StoreShort store : listStores) {
			if (store.get_Latitude() != null && !store.get_Latitude().isEmpty() &&
					store.get_Longitude() != null && !store.get_Longitude().isEmpty()) {
				try {
					// A decimal comma becomes a point before parsing, so "48,85" parses as 48.85;
					// as a regex, "," matches only the comma itself.
					String latitude = store.get_Latitude().replaceAll(",", ".");
					String longitude = store.get_Longitude().replaceAll(",", ".");
					
					// The LatLng is built only after both values parse, so a bad longitude leaves
					// the latitude unused as well.
					LatLng latLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
					store.setLatLng(latLng);
					
					Location magLocation = new Location("Magasin");
					magLocation.setLatitude(latLng.latitude);
					magLocation.setLongitude(latLng.longitude);
					if (currentLocation != null) {
						float distance = currentLocation.distanceTo(magLocation) / 1000;
						store.setDistance(distance);
					} else {
						store.setDistance(-Integer.MAX_VALUE);
					}
				} catch (NumberFormatException e) {
					Log.e("ConvertLatLongStoreTask", "Cannot convert Lat or Lng to float for store: " + store.toString());
				}
			}
			
		}
		
		return listStores;
	}
	
}
