/*
 * Runs the store-setup step of sign-in, where the user confirms or picks a favourite store. On
 * start it picks one candidate: the store code saved in the legacy favourite preference, an empty
 * chooser if the user already has a favourite store, the nearest matching store from the local
 * store database when a location is known, or a fixed fallback store code. Each candidate's
 * details are fetched with StoreService and shown with a confirm button, which saves the store and
 * goes home. "Choose another" opens the map with request code 1, and the store it returns is
 * fetched the same way. The fields openedStoreLocator and mStoreID are shared by the location
 * callbacks, the delayed runnables and the lookups, and they stop any later automatic search once
 * a lookup has started.
 */
package fr.valtavik.mcasino.fragment.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvalix.itframework.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.evriza.capptain.android.sdk.CapptainAgent;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.Magasinfavori;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.parent.CasinoActivity;
import fr.valtavik.mcasino.activity.storelocator.CasinoMapActivity;
import fr.valtavik.mcasino.activity.user.UserAuthenticationActivity;
import fr.valtavik.mcasino.fragment.parent.CasinoFragment;
import fr.valtavik.mcasino.listener.OnStoreDBOperationFinishedListener;
import fr.valtavik.mcasino.model.store.Store;
import fr.valtavik.mcasino.model.store.StoreLocation;
import fr.valtavik.mcasino.model.store.StoreOptions;
import fr.valtavik.mcasino.model.store.StoreShort;
import fr.valtavik.mcasino.model.store.StoreShortResult;
import fr.valtavik.mcasino.model.store.extension.Brand;
import fr.valtavik.mcasino.model.user.Address;
import fr.valtavik.mcasino.model.user.User;
import fr.valtavik.mcasino.request.store.GetStoreFromDBRequest;
import fr.valtavik.mcasino.task.ConvertLatLongStoreTask;
import fr.valtavik.mcasino.task.SortByDistanceTask;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ToolBox;
import fr.valtavik.mcasino.webservice.CasinoWsResultHandler;
import fr.valtavik.mcasino.webservice.StoreService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Both store-database callbacks only dismiss the waiting dialog opened in onCreate; the
 * LocationListener callbacks other than onLocationChanged are empty.
 */
public class StoreChooserFragment extends CasinoFragment implements LocationListener, OnStoreDBOperationFinishedListener  {

	public static final String TAG = StoreChooserFragment.class.getSimpleName();
	private LocationManager locationManager;
	private String provider;
	/**
	 * Set to true on any return from the map activity, whatever the result. After that onStart no
	 * longer searches, onResume and onPause skip location updates, and onLocationChanged is
	 * ignored.
	 */
	private Boolean openedStoreLocator = false;
	private ImageButton mImageButtonSkip;
	private Button mButtonChoseAnother;
	private Button mButtonConfirm;
	private Button mButtonLater;
	private TextView mTextView;
	private LinearLayout mLayoutStore; 
	private TextView tvName; private TextView tvAddress;
	/**
	 * Last store returned by a details request; the confirm button saves exactly this object.
	 */
	private Store mStore;
	/**
	 * Set as soon as a details request starts and overwritten with the returned store's id. While
	 * it is non-null, the delayed runnables and onLocationChanged start no new search.
	 */
	private String mStoreID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCapptainFragmentName = "Store_Setup";
		// A waiting dialog is shown only when no save date is recorded for stores;
		// OnStoreDBOperation callbacks close it.
		if(PreferenceHelper.getDBSaveDateGetStores() == null) {
			MCasinoApplication.showWaitingDialog(getActivity());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_login_store_chooser, null);
		mImageButtonSkip = (ImageButton) fragmentView.findViewById(R.id.login_fgt_storechooser_ibt_skip);
		mTextView = (TextView) fragmentView.findViewById(R.id.login_fgt_storechooser_tv_question);
		mLayoutStore = (LinearLayout) fragmentView.findViewById(R.id.login_fgt_store_chooser_llt_store);
		mButtonConfirm = (Button) fragmentView.findViewById(R.id.login_fgt_storechooser_btn_confirm);
		mButtonChoseAnother = (Button) fragmentView.findViewById(R.id.login_fgt_storechooser_btn_store_locator);
		mButtonLater = (Button) fragmentView.findViewById(R.id.login_fgt_storechooser_btn_later);
		// Name and address views are filled by showConfirmStore(String, Address).
		tvName = (TextView) fragmentView.findViewById(R.id.login_fgt_store_chooser_tv_store_name);
		tvAddress = (TextView) fragmentView.findViewById(R.id.login_fgt_store_chooser_tv_store_address);
		return fragmentView;
	}

	public void onStart() {
		super.onStart();

		// Get activity to call the activity's method (goToHome)
		final UserAuthenticationActivity activity = (UserAuthenticationActivity) getActivity();

		//On Click LISTENER
		final OnClickListener clickToGoHome = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The skip icon and the later button share this listener, so both send the same
				// event.
				CapptainAgent.getInstance(getActivity()).sendEvent("click_end_store_setup", null);
				activity.goToHome();
			}
		};
		mImageButtonSkip.setOnClickListener(clickToGoHome);
		mButtonLater.setOnClickListener(clickToGoHome);

		OnClickListener listenerOpenStoreLocator = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent launchIntent = new Intent(getActivity(), CasinoMapActivity.class);
				launchIntent.putExtra("INITIAL_SETUP", true);
				// Started from the fragment, so the result reaches this fragment's
				// onActivityResult, which matches request code 1.
				startActivityForResult(launchIntent, 1);
			}
		};
		mButtonChoseAnother.setOnClickListener(listenerOpenStoreLocator);

		OnClickListener listenerConfirm = new OnClickListener() {

			@Override
			public void onClick(View v) {
				PreferenceHelper.setFavoriteStore(mStore);
				activity.goToHome();
			}
		};
		mButtonConfirm.setOnClickListener(listenerConfirm);

		// get Magasin Favori saved in the legacy preferences

		if (!openedStoreLocator && mStoreID == null) {

			// Stays open until a details request or showConfirmStore dismisses it, or a branch
			// below closes it.
			MCasinoApplication.showWaitingDialogCancelableAndCloseActivity(getActivity());

			Magasinfavori magasinFavori = PreferenceHelper.getFavoriteStoreLegacy(getActivity());
			User user = PreferenceHelper.getUser();

			if(magasinFavori != null) {
				// Replace current text with a new text that ask to configure the store
				mTextView.setText(getString(R.string.login_store_chooser_confirm_store).toUpperCase(Locale.FRANCE));
				// Get store detail with legacy's magasinFavori.getCodemagasin()
				requestStoreDetails(magasinFavori.getCodemagasin());
			} else {
				// A user who already has a favourite store gets the empty chooser with no
				// automatic lookup.
				if(user != null && !StringUtils.isNullOrEmpty(user.getFavoriteStore())) {
					// Replace current text with a new text that ask to configure the store
					mTextView.setText(getString(R.string.login_store_chooser_confirm_store).toUpperCase(Locale.FRANCE));
					MCasinoApplication.unShowWaitingDialog();
					showEmptyStoreChooser();
				} else {
					locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
					Criteria criteria = new Criteria();
					// An empty Criteria with enabledOnly false may return a disabled provider,
					// whose last known location can then be null. Setting locationManager and
					// provider here also lets onResume, which runs after onStart, register for
					// updates.
					provider = locationManager.getBestProvider(criteria, false);
					Location location = locationManager.getLastKnownLocation(provider);

					// Waits 2000 ms, then reads the last known location again. If a location
					// update started a lookup in the meantime, mStoreID is already set and the
					// runnable does nothing.
					if (location != null){
						Toast.makeText(getActivity(), R.string.login_store_chooser_geolocation, Toast.LENGTH_SHORT).show();
						Handler handler = new Handler();
    					handler.postDelayed(new Runnable() {
    						public void run() {
    							//Tricky code to avoid crashes due to PostDelayed Handler
    							try {
    								if (mStoreID == null)
    									onLocationChanged(locationManager.getLastKnownLocation(provider));
    							} catch (Exception e) {
    								// Any exception is logged instead of crashing, for example a
    								// null location or a detached fragment.
    								Log.d( TAG , "Runnable onLocationChanged has been terminated too soon by exiting the activity.");
    							}
    						}
    					}, 2000);
					} else {
						// default Store
						Handler handler = new Handler();
    					// With no known location, the fallback store is requested after 1000 ms,
    					// unless an update has started a lookup first.
    					handler.postDelayed(new Runnable() {
    						public void run() {
    						    //Tricky code to avoid crashes due to PostDelayed Handler
    							try {
    								if (mStoreID == null)
									showDefaultStore();
    							} catch (Exception e) {
    								Log.d( TAG , "Runnable onLocationChanged has been terminated too soon by exiting the activity.");
    							}
    						}
    					}, 1000);

					}
				}
			}
		}
	}

	/**
	 * Used whenever no nearby store is found: no location fix, a failed database query or an empty
	 * result.
	 */
	private void showDefaultStore() {
		// default Store
		// execute getStoreDetails from the WS
		requestStoreDetails("CG800");
	}

	public void onResume() {
		super.onResume();
		// Updates at most every 10000 ms or every 1 m of movement. This runs only when onStart
		// took the location branch and set provider.
		if (!openedStoreLocator && locationManager != null && provider != null)
			locationManager.requestLocationUpdates(provider, 10000, 1, this);
	}

	public void onPause() {
		super.onPause();
		// Removes the listener registered in onResume, under the same openedStoreLocator
		// condition.
		if (!openedStoreLocator && locationManager != null)
			locationManager.removeUpdates(this);
	}

	/**
	 * mStoreID is recorded before the call so pending runnables and location updates stop at once.
	 * The dialog is dismissed on every outcome, but views change only while the activity is still
	 * current. On error the standard errors are shown and then the empty chooser.
	 */
	private void requestStoreDetails(String storeID) {
		mStoreID = storeID;
		MCasinoApplication.showWaitingDialogCancelableAndCloseActivity(getActivity());
		StoreService.getStoreDetails(getActivity(), storeID, new CasinoWsResultHandler<Store>() {
			
			@Override
			public void onSuccess(Store resultObject, Activity activity) {
				MCasinoApplication.unShowWaitingDialog();
				if (ToolBox.isCurrentActivity(getActivity())) {
					mStore = resultObject;
					showConfirmStore(resultObject);
				}
			}
			
			@Override
			public void onError(int code, String msg) {
				MCasinoApplication.unShowWaitingDialog();
				if (ToolBox.isCurrentActivity(getActivity())) {
					ToolBox.displayStandardErrors(getActivity(), code, msg);
					showEmptyStoreChooser();
				}
			}
		});
	}

	/**
	 * Hides the store card and confirm button, shows the later button, and relabels the map button
	 * as the first choice.
	 */
	private void showEmptyStoreChooser() {
		mTextView.setText(getString(R.string.login_store_chooser_no_store_found).toUpperCase(Locale.FRANCE));
		mLayoutStore.setVisibility(View.GONE);
		mButtonConfirm.setVisibility(View.GONE);
		mButtonLater.setVisibility(View.VISIBLE);
		mButtonChoseAnother.setText(getString(R.string.login_store_chooser_chose_store).toUpperCase(Locale.FRANCE));
	}

	/**
	 * Photo priority: a non-empty photo URL is loaded through the shared image loader, else the
	 * brand's large logo, else the no-picture drawable. getView() is null once the view is
	 * destroyed, so the image step is skipped then.
	 */
	public void showConfirmStore(Store store) {
		mStoreID = store.get_Id();
		showConfirmStore(store.get_Name(), store.get_Adresse());
		if(getView() != null) {
			ImageView ivPhoto = (ImageView) getView().findViewById(R.id.login_fgt_store_chooser_iv_store_photo);
			if(ToolBox.isNotNullOrEmpty(store.get_PhotoUrl())) {
				ImageLoader imgLoader = MCasinoApplication.getImageLoader();
				imgLoader.displayImage(store.getPhotoAbsoluteUrl(getResources()), ivPhoto);
			} else if(store.getBrand() != null) {
				ivPhoto.setImageResource(store.getLogoBigResID());
			}
			else ivPhoto.setImageResource(R.drawable.no_picture);
		}
	}

	/**
	 * Also closes the waiting dialog, so every successful lookup ends here. A null address clears
	 * the text.
	 */
	public void showConfirmStore(String name, Address address) {
		mButtonLater.setVisibility(View.GONE);
		mLayoutStore.setVisibility(View.VISIBLE);
		mButtonConfirm.setVisibility(View.VISIBLE);
		// Update Text of ChoseAnother
		mButtonChoseAnother.setText(getString(R.string.login_store_chooser_chose_another).toUpperCase(Locale.FRANCE));
		// Fill datas to store
		tvName.setText(name);

		if(address != null) {
			tvAddress.setText(address.toString());
		}
		else tvAddress.setText("");

		MCasinoApplication.unShowWaitingDialog();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Set before the request code is checked, so even a cancelled map visit turns off
		// automatic search.
		openedStoreLocator = true;
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {

				// Reads the chosen store id from the "_Id" extra; data is used without a null
				// check on RESULT_OK.
				String storeID = data.getStringExtra("_Id");
				// Replace current text with a new text that ask to configure the store
				mTextView.setText(getString(R.string.login_store_chooser_closest).toUpperCase(Locale.FRANCE));
				// Get store detail with storeID
				requestStoreDetails(storeID);
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Ignored once the user has picked a store on the map or a store lookup has started
		// (mStoreID set), so a later location fix cannot start another search or replace the store.
		if (!openedStoreLocator && mStoreID == null) {

				// Query: the fix's coordinates with radius 20.0, limited to the two brands below,
				// with every other option null or false.
				StoreLocation loc  = new StoreLocation();
				loc.setLatitude(location.getLatitude());
				loc.setLongitude(location.getLongitude());
				loc.setRadius(20.0);
				List<Brand> brands = new ArrayList<Brand>();
				brands.add(Brand.GEANTCASINO);
				brands.add(Brand.SUPERCASINO);
				StoreOptions storeOptions = new StoreOptions(null, null, null, null, false, false, false, false, loc);
				storeOptions.setBrandsForDB(brands);
				((CasinoActivity) getActivity()).getSpiceManager().execute(new GetStoreFromDBRequest(storeOptions), new RequestListener<StoreShortResult>() {

					@Override
					public void onRequestFailure(SpiceException arg0) {
						// A failed database query falls back to the fixed store.
						showDefaultStore();
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onRequestSuccess(StoreShortResult resultObject) {
						// The result object is used directly as the list of short stores.
						final List<StoreShort> storeList = (List<StoreShort>)resultObject;
						if(storeList != null && storeList.size() > 0) {
							// Calculate closest
							sortByDistance(storeList, location, new Runnable() {
								@Override
								public void run() {
									try {
										// The sort finishes asynchronously, so the activity may be
										// gone or finishing by then.
										if (getActivity()!=null && !getActivity().isFinishing()) {
											//Replace current text with a new text that ask to configure the store
											mTextView.setText(getString(R.string.login_store_chooser_closest).toUpperCase(Locale.FRANCE));
											// Takes the first entry of storeList as the closest
											// store once sorting is done.
											StoreShort store = storeList.get(0);
											if(store != null) {
												// Get store detail with storeID
												requestStoreDetails(store.get_Id());
											}
										}
									} catch (Exception e) {
										Log.d( TAG , "Runnable sortByDistance has been terminated too soon by exiting the activity.");
									}
								}
							});
						} else {
							// No stores within the radius for those brands, so the fixed store is
							// used.
							showDefaultStore();
						}
					}
				});
		}

	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void OnStoreDBOperationSuccessfullyFinished() {
		MCasinoApplication.unShowWaitingDialog();
	}

	@Override
	public void OnStoreDBOperationFailedFinished() {
		MCasinoApplication.unShowWaitingDialog();
	}

	/**
	 * Puts the stores and location into a Bundle under "stores" and "location", runs
	 * ConvertLatLongStoreTask, then runs SortByDistanceTask from its onPostExecute, and finally
	 * runs the callback. listStores must be an ArrayList of Parcelables, or the cast throws.
	 */
	public void sortByDistance(List<StoreShort> listStores, final Location location, final Runnable runnable) {
		final Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("stores", (ArrayList<? extends Parcelable>) listStores);
		bundle.putParcelable("location", location);
		new ConvertLatLongStoreTask(){
			@Override
			protected void onPostExecute(List<StoreShort> storeList) {
				new SortByDistanceTask() {

					@Override
					protected void onPostExecute(List<StoreShort> result) {
						// A null runnable is allowed; the tasks then run only for their side
						// effects.
						if(runnable != null)
							runnable.run();
					}
				}.execute(storeList);
			}
		}.execute(bundle);
	}
}
