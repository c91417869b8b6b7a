package fr.valtavik.mcasino.request.mcommerce.basket;

import fr.valtavik.mcasino.model.basket.Basket;
import fr.valtavik.mcasino.model.basket.BasketPost;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.utils.ToolBox;

/**
 * Une requête permettant de mettre à jour le panier avec une supression ou un ajout d'article !
 */
public class UpdateBasketRequest extends CasinoSpiceRequest<Basket> {

    public UpdateBasketRequest(BasketPost pBasketPost) {
        super(Basket.class);
        forceAuthentication = true;
        // All additions and removals travel in the posted body; the URL never varies.
        mObjectPOST = pBasketPost;
    }

    @Override
    protected String getURL() {
        // création du chemin
        String url = String.format("orders/basket/items/update");
        return ToolBox.getWsUrl(url);
    }

    @Override
    public String getCacheKey() {
        return null;
    }
}
