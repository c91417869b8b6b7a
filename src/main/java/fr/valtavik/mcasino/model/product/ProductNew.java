/*
 * Plain Jackson bean for one product of a catalogue section or search page. Jackson fills it
 * through the setters, and the @JsonProperty on each getter fixes the JSON key for both reading
 * and writing. Keys missing from the JSON leave the defaults: null strings, prix 0.0 and available
 * false.
 */
package fr.valtavik.mcasino.model.product;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Product of a catalogue section or a search result
 *
 */
public class ProductNew {

    /**
     * Composite id as sent by the server, stored and returned unchanged, so splitting it into its
     * category and product parts is left to callers.
     */
    private String id;
    private String url;
    private String imageUrl;
    /**
     * Second picture used for promotions; null when the JSON has no such key.
     */
    private String imagePromoUrl;
    private String descriptif;
    private String marque;
    /**
     * Price as a number here, unlike the text price of ProductShort; a missing key also gives 0.0,
     * so that case cannot be told from a price of zero.
     */
    private double prix;
    private boolean available;

    /**
     * The product GUID (category GUID followed by the product id).
     */
    @JsonProperty("id")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Path of the product page, starting with "/".
     */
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

    @JsonProperty("imagePromoUrl")
    public String getImagePromoUrl() {
        return imagePromoUrl;
    }

    public void setImagePromoUrl(String imagePromoUrl) {
        this.imagePromoUrl = imagePromoUrl;
    }

    /**
     * Name of the product, in HTML.
     */
    @JsonProperty("descriptif")
    public String getDescriptif() {
        return descriptif;
    }

    public void setDescriptif(String descriptif) {
        this.descriptif = descriptif;
    }

    @JsonProperty("marque")
    public String getMarque() {
        return marque;
    }

    public void setMarque(String marque) {
        this.marque = marque;
    }

    @JsonProperty("prix")
    public double getPrix() {
        return prix;
    }

    public void setPrix(double prix) {
        this.prix = prix;
    }

    @JsonProperty("available")
    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
