/*
 * Posts the edited User to userslad/current with authentication forced, and marks the application
 * as updating user data.
 */
package fr.valtavik.mcasino.request.user;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.model.user.User;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.utils.ToolBox;

public class UserUpdateRequest extends CasinoSpiceRequest<User> {

    public UserUpdateRequest(User user) {
        super(User.class);
        mObjectPOST = user;
        forceAuthentication = true;
    }

    @Override
    protected String getURL() {
    	// Set as a side effect every time the URL is built. This class never sets it back to
    	// false.
    	MCasinoApplication.isUpdatingUserData = true;
        return ToolBox.getWsUrl("userslad/current");
    }

    @Override
    public String getCacheKey() {
        return null;
    }

}
