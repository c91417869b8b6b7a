/*
 * Base map fragment for the store locators, generic over the store type its subclass shows. The
 * GoogleMap comes from a child SupportMapFragment in onCreateView. The marker click listener is
 * attached in onActivityCreated, and the info window adapter and its click listener are attached
 * in onStart. Subclasses implement clearMarkers and showStores and fill mMarkers, and an info
 * window click looks its marker up there to pass the store to the host activity's onStoreSelected.
 * A searched address is kept across recreation through the saved state, and several centerOnLoc
 * overloads animate the camera, all ending in the one that takes a zoom level.
 */
package fr.valtavik.mcasino.fragment.storelocator.base;

import android.app.Activity;
import android.graphics.Point;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.storelocator.base.BaseCasinoMapActivity;
import fr.valtavik.mcasino.adapter.MapInfoWindowAdapter;
import fr.valtavik.mcasino.fragment.parent.CasinoFragment;
import fr.valtavik.mcasino.model.store.GeocoderAddress;

import java.util.HashMap;
import java.util.List;

public abstract class BaseStoreLocatorMapFragment<StoreType> extends CasinoFragment  implements GoogleMap.OnMarkerClickListener {
	
	/**
	 * Bundle key under which the searched address is saved and restored.
	 */
	private static final String ADDRESS = "address";
	private static String TAG = BaseStoreLocatorMapFragment.class.getSimpleName();
	
	private MarkerOptions markerOptionsForAddress;
	private Marker markerForAddress;
	private Address address;
	
	/**
	 * Set in onAttach by an unchecked cast, so the host activity must be a BaseCasinoMapActivity
	 * or attaching throws ClassCastException.
	 */
	protected BaseCasinoMapActivity<StoreType> mActivity;
	/**
	 * Null until onCreateView; getMap can return null, which onStart and centerOnLoc check for.
	 */
	public GoogleMap mMap;
	
	/**
	 * Created in onCreate, before any marker can exist; it maps each store marker on screen to its
	 * store.
	 */
	protected HashMap<Marker, StoreType> mMarkers;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (BaseCasinoMapActivity<StoreType>) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mMarkers = new HashMap<Marker, StoreType>();
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_store_locator_map, container, false);

		  // The <fragment> inflated from this fragment's layout lives in its child FragmentManager.
		  SupportMapFragment supportMapFragment=(SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.map);
		  // The map is taken from the child fragment found in the layout just inflated, so the
		  // layout must contain a SupportMapFragment with id map.
		  mMap=supportMapFragment.getMap();
		  
		return v;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// On recreation the saved address rebuilds only the marker options, not a marker on the
		// map.
		if(savedInstanceState != null && savedInstanceState.getParcelable(ADDRESS) != null ) {
			showMarkerForAddress((Address)(savedInstanceState.getParcelable(ADDRESS)));
		}
		// This runs after onCreateView, so mMap has been assigned by this point.
		mMap.setOnMarkerClickListener(this);
	}
	
	
	/**
	 * Remember the address and prepare the marker options for it
	 * @param address
	 */
	public void showMarkerForAddress(Address address) {
		this.address = address;
		LatLng latLong = new LatLng(address.getLatitude(), address.getLongitude());
		// The marker title is the first address line.
		markerOptionsForAddress=new MarkerOptions().position(latLong).title(address.getAddressLine(0));
	}
	
	public void eraseMarkerForAddress(){
		// When no marker has been placed, nothing is reset, and the stored address and options are
		// kept.
		if(markerForAddress != null){
			markerForAddress.remove();
			markerForAddress = null;
			markerOptionsForAddress = null;
			address = null;
		}

	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A null address is saved as well; onActivityCreated skips it on restore because of its
		// null check.
		outState.putParcelable(ADDRESS, address);
	}
	
	

	/**
	 * Recenter Map to current location
	 */
	public void centerOnLoc() {
		Location loc = mActivity.getCurrentLocation();
		// Without a known location the camera stays where it is.
		if (loc != null) {
			centerOnLoc(new LatLng(loc.getLatitude(), loc.getLongitude()));
		}
	}
	
	public void centerOnLoc(LatLng latLong) {
		// Default zoom level 10.
		centerOnLoc(latLong, 10f);
	}
	
	public void centerOnLoc(LatLng latLong, float zoomLevel) {
		// Does nothing when the map is unavailable.
		if(mMap != null){
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLong, zoomLevel));	
		}
	}
	
	/**
	 * Recenter Map to the specified adress latlng
	 */
	public void centerOnLoc(GeocoderAddress geocoderAddress) {
		centerOnLoc(new LatLng(geocoderAddress.getLatitude(), geocoderAddress.getLongitude()));
	}
	
	

	
	/**
	 * Recenter Map to current location on click
	 */
	public void onClickLocation() {
		centerOnLoc();
	}
	
	
	public abstract void clearMarkers(List<StoreType> listStores);
	
	public abstract void showStores(List<StoreType> listStores);

	
	@Override
	public void onStart() {
		super.onStart();
		
		// enable my location
		if(mMap != null){
			// The blue my-location layer is on while the built-in button is off; recentering goes
			// through onClickLocation instead.
			mMap.setMyLocationEnabled(true);
			// remove location button
			mMap.getUiSettings().setMyLocationButtonEnabled(false);
			
			
			// Initial setup takes priority over m-commerce: if both hold, the startup mode is
			// used.
			MapInfoWindowAdapter.StoreLocatorType storeLocatorModeType = MapInfoWindowAdapter.StoreLocatorType.CHOOSE_FAVORITE_STORE; 
            if(mActivity.isInitialSetup){
            	storeLocatorModeType = MapInfoWindowAdapter.StoreLocatorType.CHOOSE_STARTUP_FAVORITE_STORE;
            }else if (mActivity.getStoreLocatorContext().isSelectedMCommerce()){
        		storeLocatorModeType = MapInfoWindowAdapter.StoreLocatorType.CHOOSE_MCOMMERCE_STORE;        		
        	}
			
			mMap.setInfoWindowAdapter(new MapInfoWindowAdapter(mActivity, storeLocatorModeType));

			// Set a listener for info window events.
			mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			    @Override
			    public void onInfoWindowClick(Marker marker) {
			    	// A marker not in mMarkers gives a null store, which is passed on as is.
			    	StoreType store = mMarkers.get(marker);
			    	mActivity.onStoreSelected(store);
			    }
			});
		}else{
			Log.e(TAG, "mMap is null :(");
		}
	}
	
	

    /**
     * Move the camera so the marker sits below the center, and show infoWindow on marker
     */
	@Override
	public boolean onMarkerClick(Marker marker) {
        // Needs the fragment's view to exist; the height is in pixels.
        int container_height = getView().getHeight();
        
        Projection projection = mMap.getProjection();                
        LatLng markerLatLng = new LatLng(marker.getPosition().latitude,
                marker.getPosition().longitude);
        // Example: with a view 1000 px high and the marker at y=600, the point chosen is at y=400
        // (one fifth of the height above). Centering the camera there leaves the marker 200 px
        // below the center.
        Point markerScreenPosition = projection.toScreenLocation(markerLatLng);
        Point pointHalfScreenAbove = new Point(markerScreenPosition.x,
                markerScreenPosition.y - (container_height/5)   );
        LatLng aboveMarkerLatLng = projection
                .fromScreenLocation(pointHalfScreenAbove);
        
        
		// The info window opens only for markers that appear in mMarkers, matched by id ignoring
		// case; any other marker just gets the camera move.
		for (Marker mark : mMarkers.keySet()) {
			if (!TextUtils.isEmpty(mark.getId())){
				if(mark.getId().equalsIgnoreCase(marker.getId())) {
					marker.showInfoWindow();
					break;
				}
			}
		}
		
		CameraUpdate center = CameraUpdateFactory.newLatLng(aboveMarkerLatLng);
        // The camera movement is animated over 300 ms, with no completion callback.
        mMap.animateCamera(center, 300, null);
		
		// we've taken care of the event, so return true
		return true;
	}



	
	
}
