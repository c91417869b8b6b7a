/*
 * Builds a StoreNewList from the local SQLite store table instead of a web service.
 * loadDataFromNetwork is overridden to read through StoreNewDao, so getURL and getCacheKey both
 * return null. With no StoreOptions, the full LAD list is loaded; with options, the DAO filters by
 * them.
 */
package fr.valtavik.mcasino.request.store;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.database.dao.StoreNewDao;
import fr.valtavik.mcasino.model.store.StoreNewList;
import fr.valtavik.mcasino.model.store.StoreOptions;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;

public class GetStoreFromDBNewRequest extends CasinoSpiceRequest<StoreNewList> {

    /**
     * Null when the no-argument constructor is used, which selects the unfiltered LAD list below.
     */
    private StoreOptions storeOptions;

    public GetStoreFromDBNewRequest(StoreOptions storeOptions) {
        super(StoreNewList.class);
        this.storeOptions = storeOptions;
    }

    public GetStoreFromDBNewRequest() {
        super(StoreNewList.class);
    }

    @Override
    public StoreNewList loadDataFromNetwork() throws Exception {
        StoreNewDao storeNewDao = MCasinoApplication.getSqliteOpenHelper().getStoreNewDao();
        StoreNewList ssr = new StoreNewList();
        if (storeOptions == null) {
            ssr.addAll(storeNewDao.getLADStoreNewList());
        } else {
            ssr.addAll(storeNewDao.getStoreNewListByStoreOptions(storeOptions));
        }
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
