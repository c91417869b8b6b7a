/*
 * A Jackson bean in which every value, price and quantity included, is kept as a string, so
 * callers must parse them. existInCurrentCatalog defaults to true, so JSON without that key leaves
 * the product marked as present in the catalogue. Its getter lacks the get or is prefix, so the
 * annotations on both the getter and the setter are what bind the key.
 */
package fr.valtavik.mcasino.model.product;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A product of the user's favourite list (mes courses)
 *
 */
public class FavoriteProduct {

    private String id;
    private String guid;
    private String category;
    private String description;
    /**
     * Not parsed here; whatever text the JSON gives is kept.
     */
    private String price;
    private String brand;
    private String photoUrl;
    private String pictoPromo;
    private String quantity;
    /**
     * True unless the JSON explicitly says false.
     */
    private boolean existInCurrentCatalog = true;

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The product GUID used by the basket and stored as favourite.
     */
    @JsonProperty("guid")
    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    @JsonProperty("category")
    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Name of the product, in HTML.
     */
    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty("price")
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    @JsonProperty("brand")
    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    @JsonProperty("photoUrl")
    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    @JsonProperty("pictoPromo")
    public String getPictoPromo() {
        return pictoPromo;
    }

    public void setPictoPromo(String pictoPromo) {
        this.pictoPromo = pictoPromo;
    }

    /**
     * The quantity as an integer text, e.g. "2".
     */
    @JsonProperty("quantity")
    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    /**
     * Annotated because the method name has no get or is prefix.
     */
    @JsonProperty("existInCurrentCatalog")
    public boolean existInCurrentCatalog() {
        return existInCurrentCatalog;
    }

    @JsonProperty("existInCurrentCatalog")
    public void setExistInCurrentCatalog(boolean existInCurrentCatalog) {
        this.existInCurrentCatalog = existInCurrentCatalog;
    }
}
