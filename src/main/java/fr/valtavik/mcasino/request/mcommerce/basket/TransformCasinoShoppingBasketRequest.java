package fr.valtavik.mcasino.request.mcommerce.basket;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.model.order.Order;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.utils.ToolBox;

/**
 * Une requête permettant de transformer le panier de Casino en commande !
 */
public class TransformCasinoShoppingBasketRequest  extends CasinoSpiceRequest<Order> {

    /**
     * Je stocke le code Magasin
     */
    private String storeId;

    public TransformCasinoShoppingBasketRequest(String pStoreID) {
        super(Order.class);
        forceAuthentication = true;
        storeId = pStoreID;
    }

    @Override
    protected String getURL() {
        // appel du web service
        return ToolBox.getWsUrl(String.format("orders/basket/transform?storeId=%1$s&applicationType=%2$s", storeId, MCasinoApplication.getApplicationType()));
    }

    @Override
    public String getCacheKey() {
        return null;
    }
}
