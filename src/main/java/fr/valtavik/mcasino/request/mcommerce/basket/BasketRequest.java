package fr.valtavik.mcasino.request.mcommerce.basket;

import fr.valtavik.mcasino.model.basket.Basket;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.utils.ToolBox;

/**
 * Une requête permettant de obtenir le panier de
 * l'utilisateur connecté
 */
public class BasketRequest extends CasinoSpiceRequest<Basket> {

    /*
    *  Je stocke le code Magasin
    */
    String storeId;

    /*
    *  Je stocke le code AppType
    */
    String applicationType;

    /**
     * Une requête MCommerce permettant de récupérer le panier d'un utilisateur connecté
     * @param pStoreId le code du magasin
     * @param pApplicationType le type d'application
     */
    public BasketRequest(String pStoreId, String pApplicationType) {
        super(Basket.class);
        // Authentication is forced because the basket belongs to the connected user.
        forceAuthentication = true;
        applicationType = pApplicationType;
        storeId = pStoreId;
    }

    @Override
    protected String getURL() {
        // création du chemin
        String url = String.format("orders/basket?storeId=%1$s&applicationType=%2$s", storeId, applicationType);
        return ToolBox.getWsUrl(url);
    }

    @Override
    public String getCacheKey() {
        return null;
    }
}
