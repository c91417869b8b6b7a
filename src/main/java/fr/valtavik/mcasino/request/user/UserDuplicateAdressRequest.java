/*
 * Requests the billingaddress/duplicate action for the current user with authentication forced. It
 * takes no input and has no cache key, so the "current" segment of the path is the only thing that
 * selects the account.
 */
package fr.valtavik.mcasino.request.user;

import fr.valtavik.mcasino.model.user.User;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.utils.ToolBox;

public class UserDuplicateAdressRequest extends CasinoSpiceRequest<User> {

    public UserDuplicateAdressRequest() {
        super(User.class);
        forceAuthentication = true;
    }

    @Override
    protected String getURL() {
        return ToolBox.getWsUrl("users/current/billingaddress/duplicate");
    }

    @Override
    public String getCacheKey() {
        return null;
    }

}
