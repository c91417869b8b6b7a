/*
 * Asks for the towns that match a zip code and a country code, without forcing authentication, and
 * returns them as an AddressUserList.
 */
package fr.valtavik.mcasino.request.user;

import fr.valtavik.mcasino.model.user.AddressUserList;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.utils.ToolBox;

/**
 * Suggère les communes correspondant à un code postal et un code pays
 */
public class UserSuggestCityRequest extends CasinoSpiceRequest<AddressUserList> {

    private final String zipCode;
    private final String countryCode;

    public UserSuggestCityRequest(String zipCode, String countryCode) {
        super(AddressUserList.class);
        forceAuthentication = false;

        this.zipCode = zipCode;
        this.countryCode = countryCode;
    }

    @Override
    protected String getURL() {
        // The prefixed URL is used as the format string, so 75001 and FR give
        // .../users/suggererCommunes/75001/FR. Neither value is URL-encoded.
        String baseUrl = ToolBox.getWsUrl("users/suggererCommunes/%1$s/%2$s");
        String url = String.format(baseUrl, zipCode, countryCode);
        return url;
    }

    @Override
    public String getCacheKey() {
        return null;
    }
}
