/*
 * Request for the lines of one order, identified by its order id and store id; credentials are
 * forced and the URL is built from a path template.
 */
package fr.valtavik.mcasino.request.mcommerce.history;

import fr.valtavik.mcasino.model.order.OrderShort;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.utils.ToolBox;

/**
 * Une requête permettant de récupérer le détail (produits et quantités)
 * d'une commande de l'utilisateur connecté
 */
public class OrderHistoryDetailRequest extends CasinoSpiceRequest<OrderShort> {

    private String storeId;
    private String orderId;

    public OrderHistoryDetailRequest(String pStoreId, String pOrderId) {
        super(OrderShort.class);
        forceAuthentication = true;
        storeId = pStoreId;
        orderId = pOrderId;
    }

    @Override
    protected String getURL() {
        // The orderId is URL-encoded since it sits in the path; for order "123" and store "45",
        // the relative URL is "orders/history/123?storeId=45" before getWsUrl.
        return ToolBox.getWsUrl(String.format("orders/history/%1$s?storeId=%2$s",
                ToolBox.UrlEncode(orderId), storeId));
    }

    @Override
    public String getCacheKey() {
        // This key has no e-mail: the store and order ids alone keep entries apart.
        return "OrderHistoryDetailRequest." + storeId + "." + orderId;
    }
}
