/*
 * Request body for a planning query, holding four strings: the store, payment type, delivery
 * address number and withdrawal mode. Each getter carries @JsonProperty with its field's own name,
 * so the JSON keys stay fixed even if a getter is renamed. Build it with the four-argument
 * constructor, or with the empty one and then the setters; any field left unset is null.
 */
package fr.valtavik.mcasino.model.basket;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PlanningRequestPost {


    private String storeId;
    private String typePaiement;
    private String numeroAdresseLivraison;
    private String modeRetrait;


    /**
     * No-argument constructor lets Jackson create an instance and then fill it through the
     * setters.
     */
    public PlanningRequestPost(){}

    public PlanningRequestPost( String storeId , String typePaiement, String numeroAdresseLivraison, String modeRetrait) {
        this.storeId = storeId;
        this.typePaiement = typePaiement;
        this.numeroAdresseLivraison = numeroAdresseLivraison;
        this.modeRetrait = modeRetrait;
    }


    @JsonProperty("storeId")
    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    @JsonProperty("typePaiement")
    public String getTypePaiement() {
        return typePaiement;
    }

    public void setTypePaiement(String typePaiement) {
        this.typePaiement = typePaiement;
    }

    @JsonProperty("numeroAdresseLivraison")
    public String getNumeroAdresseLivraison() {
        return numeroAdresseLivraison;
    }

    public void setNumeroAdresseLivraison(String numeroAdresseLivraison) {
        this.numeroAdresseLivraison = numeroAdresseLivraison;
    }

    @JsonProperty("modeRetrait")
    public String getModeRetrait() {
        return modeRetrait;
    }

    public void setModeRetrait(String modeRetrait) {
        this.modeRetrait = modeRetrait;
    }
}
