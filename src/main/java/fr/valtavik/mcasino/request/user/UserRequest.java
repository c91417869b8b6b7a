/*
 * Fetches the current user's account with authentication forced. Results are keyed by the stored
 * email and paired with a one-day CACHE_DURATION.
 */
package fr.valtavik.mcasino.request.user;

import android.text.format.DateUtils;

import fr.valtavik.mcasino.model.user.User;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ToolBox;

/**
 * Récupération des données du compte utilisateur
 * 
 */
public class UserRequest extends CasinoSpiceRequest<User> {

	public static final long CACHE_DURATION = DateUtils.DAY_IN_MILLIS; // 24 heures


	public UserRequest() {
		super(User.class);
		forceAuthentication = true;
	}

	@Override
	protected String getURL() {
		return ToolBox.getWsUrl("userslad/current");
    }

	@Override
    public String getCacheKey() {
    	// Keying by email keeps different accounts' results apart. A null email concatenates to
    	// UserRequest.null.
    	return "UserRequest." + PreferenceHelper.getUserEmail();
    }
}
