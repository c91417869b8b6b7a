/*
 * Finalizes an order by sending the FinalizeOrderPost as an authenticated JSON POST; the same
 * object also fills the URL's path and query, and the address number is sent only for pickup mode
 * Z3.
 */
package fr.valtavik.mcasino.request.mcommerce.basket;

import android.text.TextUtils;

import fr.valtavik.mcasino.model.basket.FinalizeOrder;
import fr.valtavik.mcasino.model.basket.FinalizeOrderPost;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.utils.ToolBox;

/**
 * Une requête permettant de finaliser une commande
 */
public class FinalizeOrderRequest extends CasinoSpiceRequest<FinalizeOrder> {

    /**
     * Je stocke la requête POST pour finaliser la commande
     */
    private FinalizeOrderPost finalizeOrderPost;

    /**
     * Je stocke le numéro d'adresse
     */
    private String numeroAddress;

    public FinalizeOrderRequest(FinalizeOrderPost pFinalizeOrderPost, String pNumeroaddress) {
        super(FinalizeOrder.class);
        forceAuthentication = true;
        finalizeOrderPost = pFinalizeOrderPost;
        // Kept twice: mObjectPOST makes the parent POST it as JSON, while finalizeOrderPost gives
        // getURL typed access to its getters.
        mObjectPOST = pFinalizeOrderPost;
        numeroAddress = pNumeroaddress;
    }

    @Override
    protected String getURL() {
        String url;
        // url différente pour le mode de retrait Z3
        if(!TextUtils.isEmpty(finalizeOrderPost.getModeRetrait()) && finalizeOrderPost.getModeRetrait().equalsIgnoreCase("Z3")){
            // Z3 is matched case-insensitively, and a null or empty mode takes the shorter URL; Z3
            // adds dateFin, horaireFin and the address number as Id. getWsUrl runs on the template
            // before String.format fills it, so its %s markers must come through unchanged.
            url = String.format(ToolBox.getWsUrl("%s/finalisationCommande/%s/%s/%s?paiement=%s&dateFin=%s&horaireFin=%s&Id=%s"), finalizeOrderPost.getStoreId(), finalizeOrderPost.getModeRetrait(), finalizeOrderPost.getDateDebut(), finalizeOrderPost.getHoraireDebut(), finalizeOrderPost.getTypePaiement(), finalizeOrderPost.getDateFin(), finalizeOrderPost.getHoraireFin(), numeroAddress);
        }else{
            // création du chemin
            url = String.format(ToolBox.getWsUrl("%s/finalisationCommande/%s/%s/%s?paiement=%s"), finalizeOrderPost.getStoreId(), finalizeOrderPost.getModeRetrait(), finalizeOrderPost.getDateDebut(), finalizeOrderPost.getHoraireDebut(), finalizeOrderPost.getTypePaiement());
        }
        return url;
    }

    @Override
    public String getCacheKey() {
        return null;
    }
}
