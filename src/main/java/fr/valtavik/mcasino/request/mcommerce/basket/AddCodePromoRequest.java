package fr.valtavik.mcasino.request.mcommerce.basket;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.model.basket.Basket;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.utils.ToolBox;

/**
 * Une requête permettant de ajouter et d'activer un code promo
 */
public class AddCodePromoRequest extends CasinoSpiceRequest<Basket> {

    /**
     * Je stocke le code Promo
     */
    private String promoCode;
    /**
     * Je stocke le code Magasin
     */
    private String storeId;

    public AddCodePromoRequest(String pCodePromo, String pStoreId) {
        super(Basket.class);
        // This is an authenticated call tied to the connected user's basket.
        forceAuthentication = true;
        promoCode = pCodePromo;
        storeId = pStoreId;
    }

    @Override
    protected String getURL() {
        // appel du web service
        return ToolBox.getWsUrl(String.format("orders/basket/promos/code/%1$s/add?applicationType=%2$s&storeId=%3$s", promoCode, MCasinoApplication.getApplicationType(), storeId));
    }

    @Override
    public String getCacheKey() {
        return null;
    }
}
