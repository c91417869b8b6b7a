/*
 * Fetches one store's details by code, with one cache key per store id so each store's result is
 * kept apart.
 */
package fr.valtavik.mcasino.request.store;

import android.text.format.DateUtils;

import fr.valtavik.mcasino.model.store.Store;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.utils.ToolBox;

public class StoreDetailRequest extends CasinoSpiceRequest<Store> {

    public static final long CACHE_DURATION = DateUtils.DAY_IN_MILLIS;

    private String storeId;

    public StoreDetailRequest(String storeId) {
        super(Store.class);
        this.storeId = storeId;
    }

    @Override
    protected String getURL() {
        // Spaces are escaped after the base URL is built, so id "AB 12" gives stores/code/AB%2012.
        // Other characters are left as they are.
        return ToolBox.getWsUrl(String.format("stores/code/%1$s", storeId)).replaceAll(" ", "%20");
    }

    @Override
    public String getCacheKey() {
        return "StoreDetailRequest." + storeId;
    }

}
