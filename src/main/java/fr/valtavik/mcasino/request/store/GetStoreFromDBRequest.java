/*
 * Loads the short store list from the local database through StoreShortDao instead of a network
 * call, filtered by the given StoreOptions. The URL and cache key are null because nothing is
 * fetched remotely.
 */
package fr.valtavik.mcasino.request.store;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.model.store.StoreOptions;
import fr.valtavik.mcasino.model.store.StoreShortResult;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;

public class GetStoreFromDBRequest extends CasinoSpiceRequest<StoreShortResult> {

    private StoreOptions storeOptions;

    public GetStoreFromDBRequest(StoreOptions storeOptions) {
        super(StoreShortResult.class);
        this.storeOptions = storeOptions;
    }

    @Override
    public StoreShortResult loadDataFromNetwork() throws Exception {
        // Copies the DAO's list into a new StoreShortResult so the result has the type declared to
        // the base class.
        StoreShortResult ssr = new StoreShortResult();
        ssr.addAll(MCasinoApplication.getSqliteOpenHelper().getStoreShortDao().getStoreShortListByStoreOptions(storeOptions));
        return ssr;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    protected String getURL() {
        return null;
    }
}
