/*
 * Groups the data of one loyalty card: the holder's title and names, the card number, two account
 * balances, one address, lifestyle and habit strings, and vouchers with a total discount. Jackson
 * maps each property through the annotated getters and skips unknown input properties. Every field
 * is a plain reference set by the constructor or a setter; nothing here is computed or validated.
 */
package fr.valtavik.mcasino.model.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoyaltyCardInfo {

    /**
     * Smiles and Euros are two separate LoyaltyCardAccount objects, each with its own active flag
     * and amount; either may be null when the JSON lacks it.
     */
    private LoyaltyCardAccount Smiles;
    private LoyaltyCardAccount Euros;
    private String LifeStyle;
    private String PurchaseHabits;
    /**
     * Despite the plural JSON name Adresses, this property holds a single LoyaltyCardAddress, so
     * JSON input must give an object here, not an array.
     */
    private LoyaltyCardAddress Adresses;
    private List<Voucher> Vouchers;
    /**
     * Stored as given and never derived from Vouchers. A change to the list does not update this
     * total, so callers keep the two in step.
     */
    private Double VouchersTotalDiscount;
    private String Civilite;
    private String FirstName;
    private String LastName;
    private String CardNumber;

    /**
     * Leaves every field null, including Vouchers, so a card read from JSON without that key has a
     * null list, not an empty one.
     */
    public LoyaltyCardInfo() {
    }

    public LoyaltyCardInfo(LoyaltyCardAccount smiles, LoyaltyCardAccount euros, String lifeStyle, String purchaseHabits, LoyaltyCardAddress adresses, List<Voucher> vouchers, Double vouchersTotalDiscount, String civilite, String firstName, String lastName, String cardNumber) {
        Smiles = smiles;
        Euros = euros;
        LifeStyle = lifeStyle;
        PurchaseHabits = purchaseHabits;
        Adresses = adresses;
        Vouchers = vouchers;
        VouchersTotalDiscount = vouchersTotalDiscount;
        Civilite = civilite;
        FirstName = firstName;
        LastName = lastName;
        CardNumber = cardNumber;
    }

    @JsonProperty("Smiles")
    public LoyaltyCardAccount getSmiles() {
        return Smiles;
    }

    public void setSmiles(LoyaltyCardAccount smiles) {
        Smiles = smiles;
    }

    @JsonProperty("Euros")
    public LoyaltyCardAccount getEuros() {
        return Euros;
    }

    public void setEuros(LoyaltyCardAccount euros) {
        Euros = euros;
    }

    @JsonProperty("LifeStyle")
    public String getLifeStyle() {
        return LifeStyle;
    }

    public void setLifeStyle(String lifeStyle) {
        LifeStyle = lifeStyle;
    }

    @JsonProperty("PurchaseHabits")
    public String getPurchaseHabits() {
        return PurchaseHabits;
    }

    public void setPurchaseHabits(String purchaseHabits) {
        PurchaseHabits = purchaseHabits;
    }

    @JsonProperty("Adresses")
    public LoyaltyCardAddress getAdresses() {
        return Adresses;
    }

    public void setAdresses(LoyaltyCardAddress adresses) {
        Adresses = adresses;
    }

    @JsonProperty("Vouchers")
    public List<Voucher> getVouchers() {
        return Vouchers;
    }

    public void setVouchers(List<Voucher> vouchers) {
        Vouchers = vouchers;
    }

    @JsonProperty("VouchersTotalDiscount")
    public Double getVouchersTotalDiscount() {
        return VouchersTotalDiscount;
    }

    public void setVouchersTotalDiscount(Double vouchersTotalDiscount) {
        VouchersTotalDiscount = vouchersTotalDiscount;
    }

    @JsonProperty("Civilite")
    public String getCivilite() {
        return Civilite;
    }

    public void setCivilite(String civilite) {
        Civilite = civilite;
    }

    @JsonProperty("FirstName")
    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    @JsonProperty("LastName")
    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    @JsonProperty("CardNumber")
    public String getCardNumber() {
        return CardNumber;
    }

    public void setCardNumber(String cardNumber) {
        CardNumber = cardNumber;
    }
}
