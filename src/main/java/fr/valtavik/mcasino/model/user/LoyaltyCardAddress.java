/*
 * Carries a five-part postal address under the same capitalised JSON names used for these parts in
 * AddressUserVerificationAddress. It has no @JsonIgnoreProperties, so a default Jackson mapper
 * fails on input holding any other property, unlike the account and info classes beside it.
 */
package fr.valtavik.mcasino.model.user;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LoyaltyCardAddress {
    private String Line1;
    private String Line2;
    private String CodePostale;
    private String Ville;
    private String Pays;

    public LoyaltyCardAddress() {
    }

    /**
     * Arguments go straight to the fields in line, postal code, city, country order; no value is
     * checked or trimmed.
     */
    public LoyaltyCardAddress(String line1, String line2, String codePostale, String ville, String pays) {
        Line1 = line1;
        Line2 = line2;
        CodePostale = codePostale;
        Ville = ville;
        Pays = pays;
    }

    @JsonProperty("Line1")
    public String getLine1() {
        return Line1;
    }

    public void setLine1(String line1) {
        Line1 = line1;
    }

    @JsonProperty("Line2")
    public String getLine2() {
        return Line2;
    }

    public void setLine2(String line2) {
        Line2 = line2;
    }

    @JsonProperty("CodePostale")
    public String getCodePostale() {
        return CodePostale;
    }

    public void setCodePostale(String codePostale) {
        CodePostale = codePostale;
    }

    @JsonProperty("Ville")
    public String getVille() {
        return Ville;
    }

    public void setVille(String ville) {
        Ville = ville;
    }


    @JsonProperty("Pays")
    public String getPays() {
        return Pays;
    }

    public void setPays(String pays) {
        Pays = pays;
    }
}
