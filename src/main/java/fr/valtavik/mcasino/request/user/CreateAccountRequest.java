/*
 * Sends a new user to userslad/new after tagging it with the applications it signs up for. The
 * constructor changes the given User before storing it as the payload in mObjectPOST.
 */
package fr.valtavik.mcasino.request.user;

import fr.valtavik.mcasino.model.user.User;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.utils.ToolBox;

import java.util.ArrayList;
import java.util.List;

public class CreateAccountRequest extends CasinoSpiceRequest<User> {

    private static final String TAG = CreateAccountRequest.class.getSimpleName();


    public CreateAccountRequest(User userToCreate) {
        super(User.class);
        // The list always starts with mCasino and then gets one more entry. That entry is
        // MesCoursesCasinoSAP when the eco basket is used, otherwise CasinoShopping when marketing
        // characteristics are present, otherwise mCasino again, which gives [mCasino, mCasino].
        List<String> applicationTypes = new ArrayList<>();
        applicationTypes.add("mCasino");
        if (userToCreate.getUseEcoBasket()) {
            applicationTypes.add("MesCoursesCasinoSAP");
        } else if (userToCreate.getMarketingCharacteristics() != null && userToCreate.getMarketingCharacteristics().size() > 0) {
            applicationTypes.add("CasinoShopping");
        } else {
            applicationTypes.add("mCasino");
        }
        userToCreate.setApplicationTypes(applicationTypes);
        mObjectPOST = userToCreate;
    }

    @Override
    protected String getURL() {
        return ToolBox.getWsUrl("userslad/new");
    }

    @Override
    public String getCacheKey() {
        return TAG;
    }

}
