/*
 * Carries the parameters for finalizing a basket order, and Jackson turns it into JSON through its
 * getters. The getters for storeId, modeRetrait, dateDebut and horaireDebut carry @JsonIgnore, so
 * those values stay readable in code but are left out of the JSON body. The dateFin, horaireFin,
 * coupon and payment type values are written out. The constructor fills every field except the
 * payment type, which keeps its default unless setTypePaiement is called.
 */
package fr.valtavik.mcasino.model.basket;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class FinalizeOrderPost {


    /**
     * Starts as "sips" for every instance and is written under the JSON key "paiement", not under
     * the field name.
     */
    private String typePaiement = "sips";

    private String storeId;
    private String modeRetrait;
    private String dateDebut;
    private String horaireDebut;
    private String dateFin;
    private String horaireFin;
    private String coupon;


    public FinalizeOrderPost(String storeId , String modeRetrait, String dateDebut, String horaireDebut , String dateFin , String horaireFin, String coupon) {
        this.storeId = storeId;
        this.modeRetrait = modeRetrait;
        this.dateDebut = dateDebut;
        this.horaireDebut = horaireDebut;
        this.dateFin = dateFin;
        this.horaireFin = horaireFin;
        this.coupon = coupon;
    }

    /**
     * Ignoring the getter drops storeId from the serialized body; the value is still held here for
     * callers that read it directly.
     */
    @JsonIgnore
    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    @JsonIgnore
    public String getModeRetrait() {
        return modeRetrait;
    }

    public void setModeRetrait(String modeRetrait) {
        this.modeRetrait = modeRetrait;
    }

    @JsonIgnore
    public String getDateDebut() {
        return dateDebut;
    }

    public void setDateDebut(String dateDebut) {
        this.dateDebut = dateDebut;
    }

    @JsonIgnore
    public String getHoraireDebut() {
        return horaireDebut;
    }

    public void setHoraireDebut(String horaireDebut) {
        this.horaireDebut = horaireDebut;
    }

    @JsonProperty("dateFin")
    public String getDateFin() {
        return dateFin;
    }

    public void setDateFin(String dateFin) {
        this.dateFin = dateFin;
    }

    @JsonProperty("horaireFin")
    public String getHoraireFin() {
        return horaireFin;
    }

    public void setHoraireFin(String horaireFin) {
        this.horaireFin = horaireFin;
    }

    @JsonProperty("coupon")
    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    @JsonProperty("paiement")
    public String getTypePaiement() {
        return typePaiement;
    }

    public void setTypePaiement(String typePaiement) {
        this.typePaiement = typePaiement;
    }
}
