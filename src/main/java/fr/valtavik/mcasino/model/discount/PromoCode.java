/*
 * Promo code as used for discounts, with the same shape as the basket promo but a PromoLibelle
 * label key and primitive flags. Because the flag getters start with "is", Jackson would otherwise
 * name the keys promoIsValid and promoIsApplied; the @JsonProperty annotations keep the
 * capitalized keys.
 */
package fr.valtavik.mcasino.model.discount;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PromoCode {

    private String PromoCode;
    private String PromoLibelle;
    /**
     * Primitive booleans default to false, so a flag missing from the JSON reads the same as an
     * explicit false.
     */
    private boolean PromoIsValid;
    private boolean PromoIsApplied;


    @JsonProperty("PromoCode")
    public String getPromoCode() {
        return PromoCode;
    }

    public void setPromoCode(String promoCode) {
        PromoCode = promoCode;
    }

    @JsonProperty("PromoLibelle")
    public String getPromoLibelle() {
        return PromoLibelle;
    }

    public void setPromoLibelle(String promoLibelle) {
        PromoLibelle = promoLibelle;
    }

    @JsonProperty("PromoIsValid")
    public boolean isPromoIsValid() {
        return PromoIsValid;
    }

    public void setPromoIsValid(boolean promoIsValid) {
        PromoIsValid = promoIsValid;
    }

    @JsonProperty("PromoIsApplied")
    public boolean isPromoIsApplied() {
        return PromoIsApplied;
    }

    public void setPromoIsApplied(boolean promoIsApplied) {
        PromoIsApplied = promoIsApplied;
    }

    public PromoCode(String promoCode, String promoLibelle, boolean promoIsValid, boolean promoIsApplied) {
        PromoCode = promoCode;
        PromoLibelle = promoLibelle;
        PromoIsValid = promoIsValid;
        PromoIsApplied = promoIsApplied;
    }

    public PromoCode() {

    }
}
