/*
 * Fetches the eco basket of the current LocalBasket store as an authenticated GET, decoded into
 * EcoBasket.
 */
package fr.valtavik.mcasino.request.mcommerce.basket;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.model.LocalBasket;
import fr.valtavik.mcasino.model.basket.EcoBasket;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.utils.ToolBox;

/**
 * Une requête permettant de récupérer l'ecobasket du magasin courant
 */
public class EcoCasinoRequest  extends CasinoSpiceRequest<EcoBasket> {

    public EcoCasinoRequest() {
        super(EcoBasket.class);
        // The parent adds the Authorization header when one exists; mObjectPOST stays null, so
        // this is a GET.
        forceAuthentication = true;
    }

    /**
     * The store code is read when the URL is built, not at construction.
     */
    @Override
    protected String getURL() {
        // appel du web service
        return ToolBox.getWsUrl(String.format("orders/ecobasket?applicationType=%1$s&storeId=%2$s", MCasinoApplication.getApplicationType(), LocalBasket.getInstance().getCodeMagasin()));
    }

    @Override
    public String getCacheKey() {
        return null;
    }
}
