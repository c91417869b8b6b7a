/*
 * Carries a settings payload of two URLs, two version strings and two flags, each mapped to the
 * JSON key named in its getter annotation. The versions stay plain strings and nothing here
 * compares them. The class has no ignoreUnknown annotation, so handling of extra keys depends on
 * how the mapper is set up.
 */
package fr.valtavik.mcasino.model.marketing;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MBLSettings {

    private String url;
    private String imageUrl;
    private String versionDisponible;
    private String versionMinimum;
    /**
     * Both flags are primitive, so they read false when their key is missing from the JSON.
     */
    private boolean isSAPActivated;
    private boolean isCasinoShopping;
    
    @JsonProperty("url")
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    
    @JsonProperty("imageUrl")
    public String getImageUrl() {
        return imageUrl;
    }
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    
    @JsonProperty("versionDisponible")
    public String getVersionDisponible() {
        return versionDisponible;
    }
    public void setVersionDisponible(String versionDisponible) {
        this.versionDisponible = versionDisponible;
    }
    
    @JsonProperty("versionMinimum")
    public String getVersionMinimum() {
        return versionMinimum;
    }
    public void setVersionMinimum(String versionMinimum) {
        this.versionMinimum = versionMinimum;
    }

    /**
     * The annotation keeps the key as "isSAPActivated" even though the getter and setter names
     * drop the "is" prefix.
     */
    @JsonProperty("isSAPActivated")
    public boolean isSAPActivated() {
        return isSAPActivated;
    }
    public void setSAPActivated(boolean isSAPActivated) {
        this.isSAPActivated = isSAPActivated;
    }
    
    @JsonProperty("isCasinoShopping")
    public boolean isCasinoShopping() {
        return isCasinoShopping;
    }
    public void setCasinoShopping(boolean isCasinoShopping) {
        this.isCasinoShopping = isCasinoShopping;
    }
    
    /**
     * The fifth argument fills isSAPActivated and the sixth fills isCasinoShopping; both are
     * booleans, so swapping them at a call site compiles without error.
     */
    public MBLSettings(String url, String imageUrl, String versionDisponible, String versionMinimum, boolean SAPActivated, boolean isCasinoShopping) {
        this.url = url;
        this.imageUrl = imageUrl;
        this.versionDisponible = versionDisponible;
        this.versionMinimum = versionMinimum;
        this.isSAPActivated = SAPActivated;
        this.isCasinoShopping = isCasinoShopping;
    }
    
    public MBLSettings() {        
    }
}
