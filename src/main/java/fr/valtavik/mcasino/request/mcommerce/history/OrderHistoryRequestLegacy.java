/*
 * Request for the signed-in user's orders at one store through the older service; the store code
 * and application type fill both the URL template and the cache key.
 */
package fr.valtavik.mcasino.request.mcommerce.history;

import com.dalvalix.itframework.ITApplication;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.model.order.OrderShortResult;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ToolBox;

/**
 * Une requête permettant de récupérer les commandes de l'utilisateur
 * connecté pour un magasin (service historique, comme OrderService.getCommands)
 */
public class OrderHistoryRequestLegacy extends CasinoSpiceRequest<OrderShortResult> {

    private String codeMagasin;
    private String applicationType;

    public OrderHistoryRequestLegacy(String pCodeMagasin, String pApplicationType) {
        super(OrderShortResult.class);
        forceAuthentication = true;
        codeMagasin = pCodeMagasin;
        applicationType = pApplicationType;
    }

    @Override
    protected String getURL() {
        // The two values replace the resource's format placeholders in this order, so the resource
        // must declare them the same way; the result then goes through ToolBox.getWsUrl.
        return ToolBox.getWsUrl(ITApplication.getItApplicationContext().getString(
                R.string.url_ws_orders_get_commands, codeMagasin, applicationType));
    }

    @Override
    public String getCacheKey() {
        // Keyed by e-mail, store and application type, so each pair of account and store gets its
        // own entry.
        return "OrderHistoryRequestLegacy." + PreferenceHelper.getUserEmail() + "." + codeMagasin + "." + applicationType;
    }
}
