/*
 * Fetches the loyalty points of a card account, identified by a card number and password that go
 * into both the URL path and the cache key. Results are paired with a four-hour CACHE_DURATION.
 * getCacheKeyWithAccount lets callers rebuild the key of the account saved in preferences.
 */
package fr.valtavik.mcasino.request.user.fid;

import android.text.format.DateUtils;

import fr.valtavik.mcasino.model.user.LoyaltyCardInfo;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ToolBox;

/**
 * Donne la position des points fidélité de l'utilisateur
 */
public class SmilesRequest extends CasinoSpiceRequest<LoyaltyCardInfo> {

    public static final long CACHE_DURATION = DateUtils.HOUR_IN_MILLIS * 4; // 4 HEURES


    private String smileUser;   // Le numéro de carte fidélité
    private String smilePassword;

    /**
     * Constructeur
     */
    public SmilesRequest(String smileUser, String smilePassword) {
        super(LoyaltyCardInfo.class);
        this.smileUser = smileUser;
        this.smilePassword = smilePassword;
    }

    /**
     * Constructeur qui utilise le compte enregistré dans les préférences,
     * ou le compte par défaut s'il est incomplet
     */
    public SmilesRequest() {
        super(LoyaltyCardInfo.class);
        smileUser = PreferenceHelper.getFidNumber();
        smilePassword = PreferenceHelper.getFidPassword();

        // If either stored value is null or empty, both are replaced by the default pair, so this
        // constructor never uses a half-filled account.
        if (!ToolBox.isNotNullOrEmpty(smileUser) || !ToolBox.isNotNullOrEmpty(smilePassword)) {
            smileUser = "<DEFAULT_FID_NUMBER>";
            smilePassword = "<DEFAULT_FID_PASSWORD>";
        }
    }

    /**
     * Constructeur qui utilise le compte par défaut si demandé
     */
    public SmilesRequest(boolean useDefault) {
        super(LoyaltyCardInfo.class);
        // With false, both fields stay null, which gives the path
        // users/fidelitycardaccount/null/null and the key SmilesRequest.null-null.
        if (useDefault) {
            smileUser = "<DEFAULT_FID_NUMBER>";
            smilePassword = "<DEFAULT_FID_PASSWORD>";
        }
    }

    @Override
    public String getCacheKey() {
        return "SmilesRequest." + smileUser + "-" + smilePassword;
    }

    public static String getCacheKeyWithAccount() {
        String smileUser = PreferenceHelper.getFidNumber();
        String smilePassword = PreferenceHelper.getFidPassword();
        // Uses the same key format as getCacheKey, but returns null instead of the default
        // account's key when preferences are incomplete. The two formats must change together or
        // the keys will stop matching.
        return !ToolBox.isNotNullOrEmpty(smileUser) || !ToolBox.isNotNullOrEmpty(smilePassword)
               ? null : "SmilesRequest." + smileUser + "-" + smilePassword;
    }

    @Override
    protected String getURL() {
        String url = String.format("users/fidelitycardaccount/%1$s/%2$s", smileUser, smilePassword);
        return ToolBox.getWsUrl(url);
    }

}
