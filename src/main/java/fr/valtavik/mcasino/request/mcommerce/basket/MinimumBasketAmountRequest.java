package fr.valtavik.mcasino.request.mcommerce.basket;

import fr.valtavik.mcasino.model.basket.MinimumBasketAmount;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.utils.ToolBox;

/**
 * Une requête permettant de obtenir le montant minimum du CCTP
 */
public class MinimumBasketAmountRequest extends CasinoSpiceRequest<MinimumBasketAmount> {

    /**
     * Je stocke le code magasin
     */
    private String storeId;

    /**
     * Je stocke le type de retrait
     */
    private String retrievalMode;

    public MinimumBasketAmountRequest(String pCodeMagasin, String pRetrievalType) {
        super(MinimumBasketAmount.class);
        storeId = pCodeMagasin;
        forceAuthentication = true;
        retrievalMode = pRetrievalType;
    }

    @Override
    protected String getURL() {
        // création du chemin
        String url = String.format("%1$s/montantMinimumCommande/%2$s", storeId, retrievalMode);
        return ToolBox.getWsUrl(url);
    }

    @Override
    public String getCacheKey() {
        return null;
    }
}
