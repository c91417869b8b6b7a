package fr.valtavik.mcasino.request.mcommerce.basket;

import fr.valtavik.mcasino.model.basket.Basket;
import fr.valtavik.mcasino.model.basket.BasketPost;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.utils.ToolBox;

/**
 * Une requête permettant de créer et/ou de réinitialiser le panier.
 */
public class InitBasketRequest extends CasinoSpiceRequest<Basket> {

    /**
     * Je stocke le code Magasin
     */
    private String storeId;
    /**
     * Je stocke le mode de retrait
     */
    private String deliveryType;
    /**
     * Je stocke le flag s'il faut supprimer le panier ou en créer un vide
     */
    private Boolean isEmptyBasket;

    /**
     * Crée la requête d'initialisation du panier
     * @param pCodeMagasin le code du magasin de retrait
     * @param pDeliveryType le mode de retrait
     * @param pIsEmptyBasket Si je supprime tous les articles du panier
     * @param pBasketPost L'objet necessaire pour les articles
     */
    public InitBasketRequest(String pCodeMagasin, String pDeliveryType, Boolean pIsEmptyBasket, BasketPost pBasketPost){
        super(Basket.class);
        forceAuthentication = true;
        storeId = pCodeMagasin;
        deliveryType = pDeliveryType;
        isEmptyBasket = pIsEmptyBasket;
        // Articles travel in the posted BasketPost, not in the URL.
        mObjectPOST = pBasketPost;
        // le mode LAD n'est pas conservé
        if("LAD".equalsIgnoreCase(deliveryType)){
            deliveryType = null;
        }
    }

    @Override
    protected String getURL() {
        // appel du web service
        return ToolBox.getWsUrl(String.format("orders/basket/init", storeId, deliveryType, isEmptyBasket));
    }

    @Override
    public String getCacheKey() {
        return null;
    }
}
