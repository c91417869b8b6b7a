/*
 * Promo code state for the basket: the code, its label, and two flags for whether it is valid and
 * applied. The @JsonProperty names on the getters keep the capitalized keys PromoCode, PromoLabel,
 * PromoIsValid and PromoIsApplied. Without them, Jackson would derive lower-camel keys from the
 * getter names.
 */
package fr.valtavik.mcasino.model.basket;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PromoCode {
    private String PromoCode;
    private String PromoLabel;
    /**
     * Both flags are boxed Boolean, so they are null until set and callers must check for null
     * before unboxing.
     */
    private Boolean PromoIsValid;
    private Boolean PromoIsApplied;

    public PromoCode(){}

    public PromoCode ( String promoCode , String promoLabel , Boolean promoIsValid , Boolean promoIsApplied){
        this.PromoCode = promoCode;
        this.PromoLabel = promoLabel;
        this.PromoIsValid = promoIsValid;
        this.PromoIsApplied = promoIsApplied;
    }

    @JsonProperty("PromoCode")
    public String getPromoCode() {
        return PromoCode;
    }

    public void setPromoCode(String promoCode) {
        PromoCode = promoCode;
    }

    @JsonProperty("PromoLabel")
    public String getPromoLabel() {
        return PromoLabel;
    }

    public void setPromoLabel(String promoLabel) {
        PromoLabel = promoLabel;
    }

    @JsonProperty("PromoIsValid")
    public Boolean getPromoIsValid() {
        return PromoIsValid;
    }

    public void setPromoIsValid(Boolean promoIsValid) {
        PromoIsValid = promoIsValid;
    }

    @JsonProperty("PromoIsApplied")
    public Boolean getPromoIsApplied() {
        return PromoIsApplied;
    }

    public void setPromoIsApplied(Boolean promoIsApplied) {
        PromoIsApplied = promoIsApplied;
    }
}
