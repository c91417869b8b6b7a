/*
 * Handles the result of a user lookup started from the application: a found user is written to
 * preferences, and errors are ignored.
 */
package fr.valtavik.mcasino.listener;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.model.user.User;
import fr.valtavik.mcasino.utils.PreferenceHelper;

public class FoundCasinoUserListener implements MCasinoApplication.FoundCasinoUserListenerInterface {

    @Override
    public void onError(int code, String msg) {
        // Nothing
    }

    @Override
    public void onFound(User user) {
        PreferenceHelper.setUser(user);
    }
}
