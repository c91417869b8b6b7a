/*
 * A concrete store locator over StoreShort. It fills BaseCasinoMapActivity's map and list
 * containers with their fragments, and each store list it receives is converted by a background
 * task together with the current location before being pushed to both fragments. A tap on a store
 * either opens its detail or, when the activity was started for a result, asks for confirmation
 * and returns the store id. For the catalogues, it first fetches the full Store so that it can be
 * saved as the favourite.
 */
package fr.valtavik.mcasino.activity.storelocator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.Toast;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.storelocator.base.BaseCasinoMapActivity;
import fr.valtavik.mcasino.fragment.storelocator.StoreLocatorListFragment;
import fr.valtavik.mcasino.fragment.storelocator.StoreLocatorMapFragment;
import fr.valtavik.mcasino.maps.StoreLocatorController;
import fr.valtavik.mcasino.model.store.Store;
import fr.valtavik.mcasino.model.store.StoreShort;
import fr.valtavik.mcasino.task.ConvertLatLongStoreTask;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ToolBox;
import fr.valtavik.mcasino.webservice.CasinoWsResultHandler;
import fr.valtavik.mcasino.webservice.StoreService;

import java.util.ArrayList;
import java.util.List;

/**
 * Store locator of the shops (StoreShort): from the drawer it opens the detail of the chosen store;
 * started for a result (favourite store at setup) it hands the chosen store back under "_Id"; started
 * for the catalogues it makes the chosen store the favourite one.
 */
public class CasinoMapActivity extends BaseCasinoMapActivity<StoreShort> {

	private static final String TAG = CasinoMapActivity.class.getSimpleName();

	@Override
	protected void injectMapFragment() {
		// Adds the fragment only when the container is empty, so a second call does not stack a
		// second map over the first.
		if (mFlMapFragment.getChildCount() == 0) {
			// fragmentMap is assigned only here, so showStores depends on this method having run
			// before it is called.
			fragmentMap = new StoreLocatorMapFragment();
			final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.store_locator_fl_fragment_map, fragmentMap);
			// commit only schedules the transaction, so the fragment is not yet attached when this
			// method returns.
			transaction.commit();
		}
	}

	@Override
	protected void injectListFragment() {
		if (mFlListFragment.getChildCount() == 0) {
			// As with the map, fragmentList is assigned only here, and the task callback in
			// showStores writes to it.
			fragmentList = new StoreLocatorListFragment();
			final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.store_locator_fl_fragment_list, fragmentList);
			transaction.commit();
		}
	}

	@Override
	protected void initStoreLocatorController() {
		storeLocatorController = new StoreLocatorController(this);
	}

	@Override
	public void showStores(List<StoreShort> stores) {
		// The toast shows only while the map is visible, so an empty result seen from the list
		// gives no toast.
		if (stores.size() == 0 && fragmentMap.isVisible()) {
			// This check dereferences fragmentMap, so a list of stores must not arrive before
			// injectMapFragment has run.
			Toast.makeText(this, R.string.store_locator_no_result, Toast.LENGTH_SHORT).show();
		}
		// Copied into an ArrayList because putParcelableArrayList needs that type; this also means
		// later changes to the caller's list do not reach the task.
		ArrayList<StoreShort> storeList = new ArrayList<StoreShort>(stores);
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList(ConvertLatLongStoreTask.KEY_STORES, storeList);
		// The current location travels in the same bundle, so the task converts the stores
		// relative to it.
		bundle.putParcelable(ConvertLatLongStoreTask.KEY_LOCATION, mCurrentLocation);

		// The unconverted list is kept until the task finishes, then replaced by the converted one.
		this.listStores = storeList;

		// A new task is started for every call, so a slow earlier task can finish after a later
		// one. Its result then replaces listStores and the fragments' contents.
		new ConvertLatLongStoreTask() {

			@Override
			protected void onPostExecute(List<StoreShort> result) {
				super.onPostExecute(result);
				// Dropped if this activity is no longer current, so fragments of a left screen are
				// not updated.
				if (ToolBox.isCurrentActivity(CasinoMapActivity.this)) {
					CasinoMapActivity.this.listStores = result;
					// Both fragments receive the same converted list instance that is stored in
					// listStores.
					fragmentMap.showStores(result);
					fragmentList.showStores(result);
				}
			}
		}.execute(bundle);
	}

	@Override
	public void onStoreSelected(final StoreShort store) {
		// A null store is logged and ignored; no result is set and the activity stays open.
		if (store == null) {
			Log.e(TAG, "onStoreSelected : store is null.");
			return;
		}

		// Started for a result: the user confirms the store in a dialog before it is used.
		// Otherwise the store detail is just shown.
		if (getCallingActivity() != null) {
			// The store's name is put into the confirmation text.
			AlertDialog dialog = new AlertDialog.Builder(this)
				.setMessage(getString(R.string.store_locator_chose_store, store.get_Name()))
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling only closes the dialog; no result is set and the locator
						// stays on screen.
						dialog.cancel();
					}
				})
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is closed before validation, since validation may show a
						// waiting dialog and finish the activity.
						dialog.dismiss();
						onStoreValidated(store);
					}
				}).create();
			dialog.show();
		} else {
			showStoreDetail(store.get_Id());
		}
	}

	/**
	 * Sets the result with the store id, then for the catalogues saves the store's details as the
	 * favourite store before finishing.
	 */
	protected void onStoreValidated(StoreShort store) {
		// The result is set first, so the caller receives RESULT_OK with the id under "_Id"
		// whichever path later closes the activity.
		Intent returnIntent = new Intent();
		returnIntent.putExtra("_Id", store.get_Id());
		setResult(RESULT_OK, returnIntent);

		if (getStoreLocatorContext().isSelectedProspectus()) {
			// The waiting dialog and the request use the application's current activity rather
			// than this instance.
			Activity act = ((MCasinoApplication) getApplicationContext()).getCurrentActivity();

			// The favourite store is saved only when the detail request succeeds.
			MCasinoApplication.showWaitingDialogCancelableAndCloseActivity(act);
			StoreService.getStoreDetails(act, store.get_Id(), new CasinoWsResultHandler<Store>() {

				@Override
				public void onSuccess(Store resultObject, Activity activity) {
					MCasinoApplication.unShowWaitingDialog();
					// The full Store returned by the detail request, not the StoreShort that was
					// tapped, is what becomes the favourite.
					PreferenceHelper.setFavoriteStore(resultObject);
					// Finishing only after saving means a caller such as ProspectusMenuActivity
					// reloads with the new favourite already stored.
					finish();
				}

				@Override
				public void onError(int code, String msg) {
					// On error the dialog is hidden but the activity stays open.
					MCasinoApplication.unShowWaitingDialog();
				}
			});
		} else {
			// Outside the catalogues the store id is returned at once, with no network call.
			finish();
		}
	}
}
