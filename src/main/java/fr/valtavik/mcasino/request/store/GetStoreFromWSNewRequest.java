/*
 * Describes a web-service call for the store list of one type. It builds the path shopList/<type>,
 * prefixes it with ToolBox.getWsUrl and gives no cache key.
 */
package fr.valtavik.mcasino.request.store;

import android.text.format.DateUtils;

import fr.valtavik.mcasino.model.store.StoreNewList;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.utils.ToolBox;

public class GetStoreFromWSNewRequest extends CasinoSpiceRequest<StoreNewList> {

    public static final long CACHE_DURATION = DateUtils.DAY_IN_MILLIS; // 24 heures

    public static final String TAG = GetStoreFromWSNewRequest.class.getSimpleName();
    public static final String TYPE_LAD = "LAD";
    public static final String TYPE_DRV = "DRV";


    /**
     * Inserted as is into the path: TYPE_DRV gives shopList/DRV. The constructor does not check
     * the value against the two constants.
     */
    private final String selectedType;

    public GetStoreFromWSNewRequest(String selectedType) {
        super(StoreNewList.class);
        this.selectedType = selectedType;
    }

    @Override
    protected String getURL() {
        String url = String.format("shopList/%1$s", selectedType);
        return ToolBox.getWsUrl(url);
    }

    @Override
    public String getCacheKey() {
        return null;
    }

}
