/*
 * Shows drive pickup stores on a map and in a list, and handles the store the user picks.
 * showStores keeps only stores with a pickup mode, runs a background conversion task on them, and
 * then gives the result to both fragments. Picking a store either asks the user to confirm or
 * opens its detail screen. A confirmed store goes to onStoreValidated, which sets the activity
 * result and then acts on the shared StoreLocatorContext: it prepares the commerce basket, saves a
 * favorite store, or just finishes.
 */
package fr.valtavik.mcasino.activity.storelocator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.mcommerce.MCommerceActivity;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.activity.storelocator.base.BaseCasinoMapActivity;
import fr.valtavik.mcasino.fragment.storelocator.LadDriveStoreLocatorListFragment;
import fr.valtavik.mcasino.fragment.storelocator.LadDriveStoreLocatorMapFragment;
import fr.valtavik.mcasino.listener.ShowAlertOnErrorRequestListener;
import fr.valtavik.mcasino.maps.LadDriveStoreLocatorController;
import fr.valtavik.mcasino.maps.StoreLocatorContext;
import fr.valtavik.mcasino.model.LocalBasket;
import fr.valtavik.mcasino.model.basket.Basket;
import fr.valtavik.mcasino.model.store.Store;
import fr.valtavik.mcasino.model.store.StoreNew;
import fr.valtavik.mcasino.task.ConvertLatLongStoreNewTask;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ToolBox;
import fr.valtavik.mcasino.webservice.CasinoWsResultHandler;
import fr.valtavik.mcasino.webservice.ProfilesService;
import fr.valtavik.mcasino.webservice.StoreService;

import java.util.ArrayList;
import java.util.List;

public class LadDriveCasinoMapActivity extends BaseCasinoMapActivity<StoreNew> {

	private static final String TAG = LadDriveCasinoMapActivity.class.getSimpleName();

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }  
	
	@Override
    public void onResume() {
        super.onResume();        
        // This is set on every resume, not only on creation, so the shared singleton context is in
        // drive mode whenever this screen is in front.
        StoreLocatorContext.getInstance().setIsDrv(true);
    }
    
    @Override
	protected void injectMapFragment() {
        // The fragment is added only when the container is empty, so a repeated call does not
        // stack a second map fragment on the first.
        if (mFlMapFragment.getChildCount() == 0) {
	        fragmentMap = new LadDriveStoreLocatorMapFragment();
	        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
	        transaction.add(R.id.store_locator_fl_fragment_map, fragmentMap);
	        transaction.commit();
        }
	}
	    
    @Override
	protected void injectListFragment() {
        // Same guard as for the map: the list fragment is added only once, to an empty container.
        if (mFlListFragment.getChildCount() == 0) {
	        fragmentList = new LadDriveStoreLocatorListFragment();
	        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
	        transaction.add(R.id.store_locator_fl_fragment_list, fragmentList);
	        transaction.commit();
        }
	}
	
	@Override
	protected void initStoreLocatorController() {
		storeLocatorController = new LadDriveStoreLocatorController(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {	
		// Any result other than OK, including a cancel, reopens the shipping choice popup. With
		// OK, only request code 2 is handled; it reads the store from "extra_store". Other codes
		// with OK do nothing.
		if(resultCode != RESULT_OK) {
			showPopupShippingChoice();
		} else {
			switch (requestCode) {	
				case 2 : 
							StoreNew store = data.getParcelableExtra("extra_store");
							onStoreValidated(store);
							break;
			}	
		}
		
	}
	
	@Override
	public void showStores(List<StoreNew> listStores) {
		// Only stores offering a pickup mode are shown
		List<StoreNew> filteredStores = new ArrayList<StoreNew>();
		// listStores must not be null. Stores whose pickup mode is null or empty are dropped: 5
		// stores, 2 of them with no mode, give 3.
		for (StoreNew item: listStores) {
			if(!TextUtils.isEmpty(item.getModeRetrait())){
				filteredStores.add(item);
			}
		}
		// The toast shows only while the map fragment is visible, so an empty result is not
		// announced when the map is hidden.
		if(filteredStores.size()==0 && fragmentMap.isVisible()){
			Toast.makeText(this, R.string.store_locator_no_result, Toast.LENGTH_SHORT).show();
		}
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("stores", (ArrayList<StoreNew>) filteredStores);
		bundle.putParcelable("location", mCurrentLocation);
		
		// The filtered list is stored right away and replaced later by the converted list in
		// onPostExecute. Until then, readers of listStores see stores that are not yet converted.
		this.listStores = filteredStores;
			
		new  ConvertLatLongStoreNewTask() {
			
			@Override
			protected void onPostExecute(List<StoreNew> result) {
				super.onPostExecute(result);
				// If the user has left this screen before the task ends, the result is dropped and
				// neither fragment is touched.
				if (ToolBox.isCurrentActivity(LadDriveCasinoMapActivity.this)) {
					LadDriveCasinoMapActivity.this.listStores = result;
					fragmentMap.showStores(result);
					fragmentList.showStores(result);
				}
			}
		}.execute(bundle);
	}
	
	@Override
	public void onStoreSelected(final StoreNew store) {
		
		if(store == null) {
			Log.e(TAG, "onStoreSelected : store is null.");
			return;
		}
		

		// getCallingActivity is non-null only when this screen was started for a result. In that
		// case a confirmation dialog leads to returning the store. Otherwise the user is just
		// browsing, and the store detail is shown.
		if(getCallingActivity() != null){
			
			String sellerName = store.getName();
			
			AlertDialog dialog = new AlertDialog.Builder(this)
				.setMessage(getString(R.string.store_locator_chose_store, sellerName))				
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();						
					}
				})
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						onStoreValidated(store);
					}
				}).create();
			dialog.show();
		} else {
			showStoreDetail(store.getStoreId());
		}
	}

	/**
	 * The result (store id, the store itself and type "MCC") is set before any branch, so every
	 * path that finishes hands the chosen store back to the caller. Every branch hides the spinner
	 * that is shown here.
	 */
	protected void onStoreValidated(StoreNew store) {
		showSpinner();
		int resultCode = RESULT_OK;
		
		String storeType = "MCC";
		Intent returnIntent = new Intent();
		returnIntent.putExtra("_Id", store.getStoreId());
		returnIntent.putExtra("store", store);
		returnIntent.putExtra("store_type", storeType);
		setResult(resultCode,returnIntent); 
		
		PreferenceHelper.setMCCStoreBrand(null);
		
		// The commerce flow is checked before the prospectus flow. When neither is selected, the
		// activity just finishes.
		if( getStoreLocatorContext().isSelectedMCommerce() ) {
			hideSpinner();
			
			PreferenceHelper.setStoreMCommerceObject(store);
			LocalBasket.getInstance().setCodeMagasin(store.getStoreId());
			LocalBasket.getInstance().getBasket().setStoreId(store.getStoreId());
			LocalBasket.getInstance().getBasket().setStoreName(store.getName());
			LocalBasket.getInstance().saveBasketIntoSharedPreference();
			MCasinoApplication.setApplicationType("MesCoursesCasinoSAP");
			
			// When isNewBasket is set, a new basket is requested first, and the basket reset and
			// navigation happen only on success. On failure the waiting dialog is hidden, the
			// error alert is shown, and this screen stays open.
			if (isNewBasket) {
				initBasket(new ShowAlertOnErrorRequestListener<Basket>() {
					@Override 
					protected Activity getActivity() {
						return LadDriveCasinoMapActivity.this; 
					}
					
					@Override
					public void onRequestFailure(SpiceException spiceException) {
						MCasinoApplication.unShowWaitingDialog();
						super.onRequestFailure(spiceException);
					}
					
					@Override
					public void onRequestSuccess(Basket newBasket) {
						ProfilesService.refreshFavoriteProducts(getActivity());

						MCasinoApplication.unShowWaitingDialog();
						LocalBasket.getInstance().resetBasket(newBasket);
						LocalBasket.getInstance().saveBasketIntoSharedPreference();
						MCasinoApplication.setApplicationType("MesCoursesCasinoSAP");
						MCasinoApplication.setForceUpdateUserAndInitBasket(true);
						
						// If the current activity sits inside an MCommerceActivity and a user is
						// stored, finishing returns to it. Otherwise MCommerceActivity is started
						// through the login flow. This relies on the current activity being a
						// CasinoFragmentActivity.
						Activity parent = ((MCasinoApplication) getApplicationContext()).getCurrentActivity().getParent();
						if(parent != null && parent instanceof MCommerceActivity && PreferenceHelper.checkUserIsStored()) {
							finish();
						}
						else {					
							Intent intent = new Intent(getApplicationContext(), MCommerceActivity.class);
							((CasinoFragmentActivity)  ((MCasinoApplication) getApplicationContext()).getCurrentActivity()).startActivityWithLoginMCC(intent);
							finish();
						}
					}
				});
			}
			else {
				// This is the same navigation as the success path above, without a basket request,
				// because the existing basket has already been updated and saved.
				ProfilesService.refreshFavoriteProducts(this);
				MCasinoApplication.setForceUpdateUserAndInitBasket(true);
				
				Activity parent = ((MCasinoApplication) getApplicationContext()).getCurrentActivity().getParent();
				if(parent != null && parent instanceof MCommerceActivity && PreferenceHelper.checkUserIsStored()) {
					finish();
				}
				else {					
					Intent intent = new Intent(getApplicationContext(), MCommerceActivity.class);
					((CasinoFragmentActivity)  ((MCasinoApplication) getApplicationContext()).getCurrentActivity()).startActivityWithLoginMCC(intent);
					finish();
				}
			}
		}
		else if( getStoreLocatorContext().isSelectedProspectus() ) {   
			hideSpinner();	
			
			Activity act = ((MCasinoApplication) getApplicationContext()).getCurrentActivity();
			
			// A cancelable waiting dialog covers the store detail request. On success the full
			// Store is saved as the favorite store and this screen finishes. On error only the
			// dialog is hidden, and this screen stays open.
			MCasinoApplication.showWaitingDialogCancelableAndCloseActivity(act);
	    	StoreService.getStoreDetails(act, store.getStoreId(), new CasinoWsResultHandler<Store>() {
				
				@Override
				public void onSuccess(Store resultObject, Activity activity) {
					MCasinoApplication.unShowWaitingDialog();
					
					PreferenceHelper.setFavoriteStore(resultObject);
					
					finish();
				}
				
				@Override
				public void onError(int code, String msg) {
					MCasinoApplication.unShowWaitingDialog();
				}
			});
		} else {
			hideSpinner();
			finish();
		}
	}
	
}
