/*
 * Holds one loyalty balance as an active flag and an amount, both boxed so either can be null;
 * Jackson maps them as Active and Amount and skips unknown JSON properties.
 */
package fr.valtavik.mcasino.model.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoyaltyCardAccount {
    private Boolean Active;
    private Double Amount;

    public LoyaltyCardAccount() {
    }

    public LoyaltyCardAccount(Boolean active, Double amount) {
        Active = active;
        Amount = amount;
    }

    @JsonProperty("Active")
    public Boolean getActive() {
        return Active;
    }

    public void setActive(Boolean active) {
        Active = active;
    }


    @JsonProperty("Amount")
    public Double getAmount() {
        return Amount;
    }

    public void setAmount(Double amount) {
        Amount = amount;
    }
}
