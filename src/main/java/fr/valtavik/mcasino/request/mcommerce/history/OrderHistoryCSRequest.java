/*
 * Request for the signed-in user's current order. Its URL is taken from a string resource and
 * passed through ToolBox.getWsUrl, and the store code and application type are kept for the cache
 * key.
 */
package fr.valtavik.mcasino.request.mcommerce.history;

import com.dalvalix.itframework.ITApplication;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.model.order.Order;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ToolBox;

/**
 * Une requête permettant de récupérer la commande Casino Shopping en cours
 * de l'utilisateur connecté (comme OrderService.getCurrentCasinoShoppingCommand)
 */
public class OrderHistoryCSRequest extends CasinoSpiceRequest<Order> {

    private String codeMagasin;
    private String applicationType;

    public OrderHistoryCSRequest(String pCodeMagasin, String pApplicationType) {
        super(Order.class);
        forceAuthentication = true;
        codeMagasin = pCodeMagasin;
        applicationType = pApplicationType;
    }

    @Override
    protected String getURL() {
        // The resource is read through the application context because the request holds no
        // Context of its own.
        return ToolBox.getWsUrl(ITApplication.getItApplicationContext().getString(
                R.string.url_ws_orders_get_current_casinoshoppingorder));
    }

    @Override
    public String getCacheKey() {
        // The e-mail, store and application type all enter the key, giving for example
        // "OrderHistoryCSRequest.<e-mail>.123.A".
        return "OrderHistoryCSRequest." + PreferenceHelper.getUserEmail() + "." + codeMagasin + "." + applicationType;
    }
}
