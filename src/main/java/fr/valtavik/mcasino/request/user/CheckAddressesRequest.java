/*
 * Calls the address-check endpoint for one store id with authentication forced, and returns an
 * AddressList with no cache key.
 */
package fr.valtavik.mcasino.request.user;

import fr.valtavik.mcasino.model.user.AddressList;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.utils.ToolBox;

/**
 * Vérification des adresses enregistrées pour un magasin donné
 */
public class CheckAddressesRequest extends CasinoSpiceRequest<AddressList> {

    private final String storeId;

    public CheckAddressesRequest(String storeId) {
        super(AddressList.class);
        forceAuthentication = true;
        this.storeId = storeId;
    }

    @Override
    protected String getURL() {
        // The whole prefixed URL becomes the format string, so storeId fills the %s only after
        // ToolBox.getWsUrl has run. The id is inserted without URL encoding.
        String baseUrl = ToolBox.getWsUrl("users/%s/verificationAdresse");
        return String.format(baseUrl, storeId);
    }

    @Override
    public String getCacheKey() {
        return null;
    }
}
