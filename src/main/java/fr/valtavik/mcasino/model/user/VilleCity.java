/*
 * Describes a city by a label and three codes, with JSON names in French snake case (libelle,
 * code_site, code_referentiel_ville, code) instead of the field names. Renaming a getter therefore
 * leaves the JSON unchanged, while changing an annotation changes the JSON names.
 */
package fr.valtavik.mcasino.model.user;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VilleCity {

    private String cityLabel;
    private String cityCodeSite;
    private String cityCodeVille;
    private String cityCode;

    public VilleCity(String cityLabel, String cityCodeSite, String cityCodeVille, String cityCode) {
        this.cityLabel = cityLabel;
        this.cityCodeSite = cityCodeSite;
        this.cityCodeVille = cityCodeVille;
        this.cityCode = cityCode;
    }

    @JsonProperty("libelle")
    public String getCityLabel() {
        return cityLabel;
    }

    public void setCityLabel(String cityLabel) {
        this.cityLabel = cityLabel;
    }

    @JsonProperty("code_site")
    public String getCityCodeSite() {
        return cityCodeSite;
    }

    public void setCityCodeSite(String cityCodeSite) {
        this.cityCodeSite = cityCodeSite;
    }

    @JsonProperty("code_referentiel_ville")
    public String getCityCodeVille() {
        return cityCodeVille;
    }

    public void setCityCodeVille(String cityCodeVille) {
        this.cityCodeVille = cityCodeVille;
    }

    @JsonProperty("code")
    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    /**
     * The four-argument constructor has no creator annotation, so a default Jackson mapper builds
     * instances from JSON through this one and the setters.
     */
    public VilleCity() {
    }
}
