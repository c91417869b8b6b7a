/*
 * Shared base for store locator controllers, generic over the store list type their requests
 * return. It holds the activity, the shared locator context and the list of running requests that
 * subclasses fill and cancelCurrentTask empties. The two filter init methods write default flags
 * into the context only when none exist, so calling them again leaves the user's choices intact.
 */
package fr.valtavik.mcasino.maps.base;

import com.octo.android.robospice.request.listener.RequestCancellationListener;
import com.octo.android.robospice.request.listener.RequestListener;

import fr.valtavik.mcasino.activity.storelocator.base.BaseCasinoMapActivity;
import fr.valtavik.mcasino.maps.StoreLocatorContext;
import fr.valtavik.mcasino.model.store.extension.Brand;
import fr.valtavik.mcasino.model.store.extension.Service;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;

import java.util.ArrayList;

public abstract class BaseStoreLocatorController<StoreListType> {

    private static final String TAG = BaseStoreLocatorController.class.getSimpleName();

    protected BaseCasinoMapActivity mActivity;

    /**
     * Shared with the activity and may be null until set; the init methods dereference it without
     * checking.
     */
    protected StoreLocatorContext storeLocatorContext;

    public StoreLocatorContext getStoreLocatorContext() {
        return storeLocatorContext;
    }

    public void setStoreLocatorContext(StoreLocatorContext storeLocatorContext) {
        this.storeLocatorContext = storeLocatorContext;
    }

    /**
     * Subclasses must create this list; cancelCurrentTask iterates it, so a null list throws.
     */
    protected ArrayList<CasinoSpiceRequest<StoreListType>> mCurrentTaskList;

    /**
     * Cancels pending requests, then asks the subclass for stores with no role and no listener,
     * leaving the choice of listener to the subclass.
     */
    public void getStores() {
        this.cancelCurrentTask(false);
        this.getStores(null, null);
    }

    public abstract void getStoresMCommerce();

    public abstract void getStores(String mCommerce, RequestListener<StoreListType> resultHandler);

    /**
     * Defaults depend on isInitialSetup: only SUPERCASINO and GEANTCASINO are on during the first
     * setup, otherwise every brand is on. The number of active brands is stored with the flags.
     */
    public void initBrandFilter() {
        // Si aucun réglage n'a encore été fait
        if (storeLocatorContext.getSelectedFilterByBrand() == null) {
            int length;
            if (storeLocatorContext.isSelectedMCommerce()) {
                length = Brand.brandsMCommerce.size();
            } else {
                length = Brand.brands.size();
            }
            int nBrandsActivated = 0;

            boolean[] initSelectedFilterByStoreBrand = new boolean[length];
            for (int i = 0; i < length; i++) {
                Brand b = storeLocatorContext.isSelectedMCommerce() ? Brand.brandsMCommerce.get(i) : Brand.brands.get(i);
                // Lors du setup initial, seuls Supercasino et Géant sont actifs ; sinon toutes les marques le sont.
                if (storeLocatorContext.isInitialSetup() && !b.equals(Brand.SUPERCASINO) && !b.equals(Brand.GEANTCASINO)) {
                    initSelectedFilterByStoreBrand[i] = false;
                } else {
                    initSelectedFilterByStoreBrand[i] = true;
                    nBrandsActivated++;
                }
            }

            storeLocatorContext.setNumberFilterBrand(nBrandsActivated);
            storeLocatorContext.setSelectedFilterByBrand(initSelectedFilterByStoreBrand);
        }
    }

    /**
     * Every service starts off and the active count is 0, so a first search has no service filter.
     */
    public void initServicesFilter() {
        // Si aucun réglage n'a encore été fait
        if (storeLocatorContext.getSelectedFilterByServices() == null) {
            int length = Service.services.size();

            // Tous les services sont désactivés
            boolean[] initSelectedFilterByStoreServices = new boolean[length];
            for (int i = 0; i < length; i++) {
                initSelectedFilterByStoreServices[i] = false;
            }

            storeLocatorContext.setNumberFilterServicesActivated(0);
            storeLocatorContext.setSelectedFilterByServices(initSelectedFilterByStoreServices);
        }
    }

    public boolean cancelCurrentTask(boolean mayInterruptIfRunning) {
        boolean cancelled = false;

        for (CasinoSpiceRequest<StoreListType> task : mCurrentTaskList) {
            // A do-nothing cancellation listener replaces any earlier one, so this cancellation
            // triggers no callback.
            task.setRequestCancellationListener(new RequestCancellationListener() {
                @Override
                public void onRequestCancelled() {}
            });
            task.cancel();
        }
        // Clearing the list means a later call does not cancel these requests again.
        mCurrentTaskList.clear();

        return cancelled;
    }

}
