/*
 * Request for the catalogues of a store, or of no store at all; the constructor argument chooses
 * between two URL templates, both carrying the API key.
 */
package fr.valtavik.mcasino.request.prospectus;

import android.content.Context;

import com.dalvalix.itframework.ITApplication;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.model.marketing.Catalogs;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;

/**
 * Une requête permettant de récupérer les catalogues d'un magasin,
 * ou les catalogues nationaux sans magasin (même service que StoreService.getProspectusList)
 */
public class ProspectusRequest extends CasinoSpiceRequest<Catalogs> {

    private String storeId;

    /**
     * @param pStoreId le code du magasin, null pour les catalogues nationaux
     */
    public ProspectusRequest(String pStoreId) {
        super(Catalogs.class);
        storeId = pStoreId;
    }

    @Override
    protected String getURL() {
        Context context = ITApplication.getItApplicationContext();
        String apiKey = context.getString(R.string.apikey_monkee);
        // Only null picks the national template, which takes the key alone; any other value, even
        // "", uses the store template.
        if (storeId == null) {
            return context.getString(R.string.url_ws_prospectus_default_prod, apiKey);
        }
        // In this template the key comes before the store code in the argument order.
        return context.getString(R.string.url_ws_prospectus_prod, apiKey, storeId);
    }

    @Override
    public String getCacheKey() {
        // A null store gives "ProspectusRequest.null", a single shared entry for the national
        // catalogues.
        return "ProspectusRequest." + storeId;
    }
}
