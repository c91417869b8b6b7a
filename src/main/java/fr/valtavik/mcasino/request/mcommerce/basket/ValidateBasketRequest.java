/*
 * Validates the basket by sending the BasketCheckPost as an authenticated JSON POST to
 * orders/basket/validate, decoding the reply as a Basket.
 */
package fr.valtavik.mcasino.request.mcommerce.basket;

import fr.valtavik.mcasino.model.basket.Basket;
import fr.valtavik.mcasino.model.basket.BasketCheckPost;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.utils.ToolBox;

/**
 * Une requête permettant de valider le panier.
 */
public class ValidateBasketRequest  extends CasinoSpiceRequest<Basket> {

    public ValidateBasketRequest(BasketCheckPost pBasketPost) {
        super(Basket.class);
        forceAuthentication = true;
        // A null argument leaves mObjectPOST null, so the parent would send a GET.
        mObjectPOST = pBasketPost;
    }

    @Override
    protected String getURL() {
        // appel du web service
        return ToolBox.getWsUrl("orders/basket/validate");
    }

    @Override
    public String getCacheKey() {
        return null;
    }
}
