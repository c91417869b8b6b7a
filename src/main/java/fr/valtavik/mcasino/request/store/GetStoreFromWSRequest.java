/*
 * Posts the StoreOptions to the stores web service and expects a StoreShortResult. The options are
 * the request's only input and are held in the inherited mObjectPOST field.
 */
package fr.valtavik.mcasino.request.store;

import fr.valtavik.mcasino.model.store.StoreOptions;
import fr.valtavik.mcasino.model.store.StoreShortResult;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.utils.ToolBox;

public class GetStoreFromWSRequest extends CasinoSpiceRequest<StoreShortResult> {


    public GetStoreFromWSRequest(StoreOptions storeOptions) {
        super(StoreShortResult.class);
        mObjectPOST = storeOptions;
    }

    @Override
    protected String getURL() {
        return ToolBox.getWsUrl("stores");
    }

    @Override
    public String getCacheKey() {
        return null;
    }

}
