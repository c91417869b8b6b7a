/*
 * Posts one AddressUser as a new shipping address of the current user, with authentication forced,
 * and expects the User back. The path uses "current", so no user id is passed.
 */
package fr.valtavik.mcasino.request.user;

import fr.valtavik.mcasino.model.user.AddressUser;
import fr.valtavik.mcasino.model.user.User;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.utils.ToolBox;

public class CreateAddressRequest extends CasinoSpiceRequest<User> {


    public CreateAddressRequest(AddressUser userAddress) {
        super(User.class);
        forceAuthentication = true;
        mObjectPOST = userAddress;
    }

    @Override
    protected String getURL() {
        return ToolBox.getWsUrl("userslad/current/shippingaddresses/new");
    }

    @Override
    public String getCacheKey() {
        return null;
    }

}
