/*
 * Request for the products of one summary category of a catalogue. No credentials are forced, and
 * the whole URL comes from a string resource filled with the catalogue id, the summary id and the
 * API key.
 */
package fr.valtavik.mcasino.request.prospectus;

import android.content.Context;

import com.dalvalix.itframework.ITApplication;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.model.Prospectus.ListDetailSummaryProspectus;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;

/**
 * Une requête permettant de récupérer les produits d'une catégorie du sommaire d'un catalogue
 */
public class DetailSummaryProspectusCategoryRequest extends CasinoSpiceRequest<ListDetailSummaryProspectus> {

    private String catalogId;
    private String summaryId;

    public DetailSummaryProspectusCategoryRequest(String pCatalogId, String pSummaryId) {
        super(ListDetailSummaryProspectus.class);
        catalogId = pCatalogId;
        summaryId = pSummaryId;
    }

    @Override
    protected String getURL() {
        Context context = ITApplication.getItApplicationContext();
        // Arguments fill the template in order: catalogId, summaryId, then the apikey_monkee
        // resource. The string is returned as is, without ToolBox.getWsUrl.
        return context.getString(R.string.url_ws_prospectus_category_products, catalogId, summaryId,
                context.getString(R.string.apikey_monkee));
    }

    @Override
    public String getCacheKey() {
        // Both ids enter the key: catalogue "C1" and summary "S2" give
        // "DetailSummaryProspectusCategoryRequest.C1.S2".
        return "DetailSummaryProspectusCategoryRequest." + catalogId + "." + summaryId;
    }
}
