/*
 * Loads the LAD store list once the activity exists, from the local database when a save date is
 * recorded and from the web service otherwise, and keeps it for the city picker. The pick button
 * asks the host ILADManager to show the selection view with that list. The host later calls
 * setSelectedStore, and the confirm button passes the chosen store back through onStoreValidated.
 * A list fetched from the web service is saved to the database in the background and the save date
 * is recorded, and an empty database result falls back to the web service.
 */
package fr.valtavik.mcasino.fragment.storelocator;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.fragment.parent.CasinoFragment;
import fr.valtavik.mcasino.interfaces.ILADManager;
import fr.valtavik.mcasino.listener.ShowAlertOnErrorRequestListener;
import fr.valtavik.mcasino.model.store.StoreNew;
import fr.valtavik.mcasino.model.store.StoreNewList;
import fr.valtavik.mcasino.request.store.GetStoreFromDBNewRequest;
import fr.valtavik.mcasino.request.store.GetStoreFromWSNewRequest;
import fr.valtavik.mcasino.task.database.AddStoreNewAsyncTask;
import fr.valtavik.mcasino.utils.PreferenceHelper;

/**
 * Fragment for the LAD activity.
 * Loads the LAD stores and lets the user pick and confirm a store by city.
 */

public class LADFragment extends CasinoFragment {

    public static final String TAG = LADFragment.class.getSimpleName();

    @Bind(R.id.home_delivery_city_picking_tv_city) protected TextView mTvCity;

    /**
     * Null until setSelectedStore runs; confirm shows a toast instead of proceeding while it is
     * null.
     */
    private StoreNew mSelectedStore;
    /**
     * Null until a request succeeds, so tapping the pick button before then does nothing.
     */
    private StoreNewList mStoreNewList;

    public static LADFragment newInstance() {
        return new LADFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setHideActionBar(true);

        View view = inflater.inflate(R.layout.fragment_home_delivery, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here because both requests need the host activity's SpiceManager.
        getStores();
    }

    @OnClick(R.id.home_delivery_city_picking_iv_close)
    public void onCloseBtnClicked() {
        // Closes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    @OnClick(R.id.home_delivery_btn_pick_city)
    public void onSearchClicked() {
        launchStoreSelection();
    }

    @OnClick(R.id.home_delivery_city_picking_btn_confirm)
    public void onConfirmBtnClicked() {
        if (mSelectedStore == null) {
            Toast.makeText(getActivity(), R.string.lad_error_no_city_selected, Toast.LENGTH_SHORT).show();
        } else if (getActivity() instanceof ILADManager) {
            ((ILADManager) getActivity()).onStoreValidated(mSelectedStore);
        }
    }

    private void getStores() {
        // A recorded save date marks the database as filled, and any non-null value routes the
        // load to the database.
        if (PreferenceHelper.getDBSaveDateGetStoresNewLAD() != null) {
            getStoresFromDB(); // DB
        } else {
            getStoresFromWS(); // WS
        }
    }

    private void getStoresFromDB() {
        Log.d(TAG, "Get LAD stores from DB");
        // The false flag tells the listener the list came from the database, so it is not saved
        // again and an empty result triggers the web service.
        SpiceRequest<StoreNewList> request = new GetStoreFromDBNewRequest();
        ((CasinoFragmentActivity) getActivity()).getSpiceManager().execute(request, new StoreListRequestListener(false));
    }

    private void getStoresFromWS() {
        Log.d(TAG, "Get LAD stores from WS");
        // The true flag makes the listener save a non-empty result to the database.
        SpiceRequest<StoreNewList> request = new GetStoreFromWSNewRequest("LAD");
        ((CasinoFragmentActivity) getActivity()).getSpiceManager().execute(request, new StoreListRequestListener(true));
    }

    private void launchStoreSelection() {
        if (mStoreNewList != null && getActivity() instanceof ILADManager) {
            ((ILADManager) getActivity()).showStoreSelectionView(mStoreNewList.getStoreNewList());
        }
    }

    public void setSelectedStore(StoreNew selectedStore) {
        mSelectedStore = selectedStore;
        // For example, a store with city Lyon and postal code 69001 shows as "LYON (69001)";
        // toUpperCase here uses the default locale.
        final String storeDisplayName = mSelectedStore.getCity().toUpperCase() + " (" + mSelectedStore.getPostalCode() + ")";
        mTvCity.setText(storeDisplayName);
    }

    public final class StoreListRequestListener extends ShowAlertOnErrorRequestListener<StoreNewList> {
        private final boolean isFromWS;

        public StoreListRequestListener(boolean isFromWS) {
            this.isFromWS = isFromWS;
        }

        @Override
        public void onRequestSuccess(StoreNewList storeNewList) {
            // isAdded keeps a detached fragment from acting on the result; an empty web service
            // list is kept as is and not saved, so the database-to-web-service fallback happens at
            // most once.
            if (storeNewList.getStoreNewList().isEmpty() && !isFromWS && isAdded()) {
                // If the DB store list is empty, we call the WS store list again
                getStoresFromWS();
            } else if (isAdded()) {
                mStoreNewList = storeNewList;
                if (isFromWS) {
                    loadStoresNewIntoDB(mStoreNewList);
                }
            }
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(TAG, "Error during store retrieval");
            // Logs, then leaves the rest to the parent listener, which reaches this fragment's
            // activity through the getActivity override below.
            super.onRequestFailure(spiceException);
        }

        @Override
        protected Activity getActivity() {
            return LADFragment.this.getActivity();
        }
    }

    private void loadStoresNewIntoDB(StoreNewList storeNewList) {
        // We save store date into DB in background. After, we will get the DB store list if necessary
        if (storeNewList != null && storeNewList.getStoreNewList() != null && !storeNewList.getStoreNewList().isEmpty()) {
            // Init isDrv param
            for (StoreNew storeNew : storeNewList.getStoreNewList()) {
                // Every store in this list is marked as not drive before being saved.
                storeNew.setIsDrv(false);
            }

            // Save data into DB
            new AddStoreNewAsyncTask(storeNewList).executeParallel();
            // The date is recorded as soon as the save task starts, not when it completes; if a
            // later database read finds no stores, the listener falls back to the web service.
            PreferenceHelper.setDBSaveDateGetStoresNewLAD();
        }
    }
}
