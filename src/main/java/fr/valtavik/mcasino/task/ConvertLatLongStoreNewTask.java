/*
 * Fills in, off the main thread, each StoreNew's LatLng from its latitude and longitude and, when
 * the bundle holds a current Location, its distance from that location in kilometres. The list
 * under KEY_STORES is changed in place and returned; if it is missing, null is returned.
 */
package fr.valtavik.mcasino.task;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import fr.valtavik.mcasino.model.store.StoreNew;

import java.util.List;

public class ConvertLatLongStoreNewTask extends AsyncTask<Bundle, Integer, List<StoreNew>> {
	
	public static final String KEY_STORES = "stores";
	public static final String KEY_LOCATION = "location";
	
	@Override
	protected List<StoreNew> doInBackground(Bundle... params) {
		Bundle bundle = params[0];
		
		List<StoreNew> listStores = bundle.getParcelableArrayList(KEY_STORES);
		Location currentLocation = (Location) bundle.get(KEY_LOCATION);
		if (listStores != null) {
			// lat / lng to latlng
			for (StoreNew store : listStores) {
				try {
					LatLng latLng = new LatLng(store.getLatitude(), store.getLongitude());
					store.setLatLng(latLng);

					Location magLocation = new Location("Magasin");
					magLocation.setLatitude(latLng.latitude);
					magLocation.setLongitude(latLng.longitude);

					if (currentLocation != null) {
						// distanceTo gives metres, so 2500 m becomes 2.5 km.
						float distance = currentLocation.distanceTo(magLocation) / 1000;
						store.setDistance(distance);
					} else {
						// With no current location, the distance is -Integer.MAX_VALUE, which
						// Float.compare in the sort tasks places before every real distance.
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
