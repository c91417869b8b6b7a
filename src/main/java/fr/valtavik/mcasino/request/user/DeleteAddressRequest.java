/*
 * Deletes one shipping address of the current user by its id, with authentication forced and no
 * cache key.
 */
package fr.valtavik.mcasino.request.user;

import fr.valtavik.mcasino.model.user.User;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.utils.ToolBox;

public class DeleteAddressRequest extends CasinoSpiceRequest<User> {

    private String addressId;

    public DeleteAddressRequest(String idAddress) {
        super(User.class);
        forceAuthentication = true;
        this.addressId = idAddress;
    }

    @Override
    protected String getURL() {
        // The id passes through ToolBox.UrlEncode before it is placed between id/ and /delete.
        return ToolBox.getWsUrl(String.format("userslad/current/shippingaddresses/id/%1$s/delete", ToolBox.UrlEncode(addressId)));
    }

    @Override
    public String getCacheKey() {
        return null;
    }

}
