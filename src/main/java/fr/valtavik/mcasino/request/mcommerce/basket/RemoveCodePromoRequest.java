package fr.valtavik.mcasino.request.mcommerce.basket;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.model.basket.Basket;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.utils.ToolBox;

/**
 * Une requête permettant de supprimer un code promo d'un panier
 */
public class RemoveCodePromoRequest extends CasinoSpiceRequest<Basket> {

    /**
     * Je stocke le code Promo
     */
    private String promoCode;

    public RemoveCodePromoRequest(String pCodePromo) {
        super(Basket.class);
        forceAuthentication = true;
        promoCode = pCodePromo;
    }

    @Override
    protected String getURL() {
        // appel du web service
        return ToolBox.getWsUrl(String.format("orders/basket/promos/code/%1$s/delete?applicationType=%2$s", promoCode, MCasinoApplication.getApplicationType()));
    }

    @Override
    public String getCacheKey() {
        return null;
    }
}
