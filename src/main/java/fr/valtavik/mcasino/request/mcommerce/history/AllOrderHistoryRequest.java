/*
 * Builds the request for every order of the signed-in account across all stores. The URL is a
 * fixed path passed through ToolBox.getWsUrl, and the credentials flag is set in the constructor.
 */
package fr.valtavik.mcasino.request.mcommerce.history;

import fr.valtavik.mcasino.model.order.OrderShortResult;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ToolBox;

/**
 * Une requête permettant de récupérer toutes les commandes
 * de l'utilisateur connecté, tous magasins confondus
 */
public class AllOrderHistoryRequest extends CasinoSpiceRequest<OrderShortResult> {

    public AllOrderHistoryRequest() {
        super(OrderShortResult.class);
        // Authentication is forced because the orders belong to the connected user.
        forceAuthentication = true;
    }

    @Override
    protected String getURL() {
        // the store history (R.string.url_ws_orders_get_commands) without the store filter
        return ToolBox.getWsUrl("orders/history");
    }

    @Override
    public String getCacheKey() {
        // The e-mail in the key keeps accounts apart; with no stored e-mail, concatenation yields
        // "AllOrderHistoryRequest.null".
        return "AllOrderHistoryRequest." + PreferenceHelper.getUserEmail();
    }
}
