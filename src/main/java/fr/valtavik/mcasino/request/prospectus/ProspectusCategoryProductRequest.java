/*
 * Request for the summary categories of one catalogue, built from a string resource filled with
 * the catalogue id and the API key; it sets no credentials flag.
 */
package fr.valtavik.mcasino.request.prospectus;

import android.content.Context;

import com.dalvalix.itframework.ITApplication;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.model.Prospectus.ListProspectus;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;

/**
 * Une requête permettant de récupérer le sommaire (les catégories) d'un catalogue
 */
public class ProspectusCategoryProductRequest extends CasinoSpiceRequest<ListProspectus> {

    private String catalogId;

    public ProspectusCategoryProductRequest(String pCatalogId) {
        super(ListProspectus.class);
        catalogId = pCatalogId;
    }

    @Override
    protected String getURL() {
        Context context = ITApplication.getItApplicationContext();
        // Arguments fill the template in order, catalogId and then the API key; the URL is used
        // without ToolBox.getWsUrl.
        return context.getString(R.string.url_ws_prospectus_categories, catalogId, context.getString(R.string.apikey_monkee));
    }

    @Override
    public String getCacheKey() {
        // One cache entry per catalogue id.
        return "ProspectusCategoryProductRequest." + catalogId;
    }
}
