/*
 * Jackson bean for a product in lists and in the basket. Jackson creates it with the no-argument
 * constructor and fills it through the setters, while app code can build a complete one with the
 * long constructor. The getter annotations give the JSON keys, which keep the server's mixed
 * naming: snake_case photo keys and a capitalised DeliveryType and ExistInCurrentCatalog. Values
 * are stored as given; nothing is parsed or checked.
 */
package fr.valtavik.mcasino.model.product;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/*
 * Product as shown in lists and put in the basket; Product adds the details
 *
 */
public class ProductShort {
    private String id;
    private String libelle;
    /**
     * Kept as text; parse it before doing any arithmetic with it.
     */
    private String prix;
    private String marque;
    /**
     * These field names follow the JSON keys, which is why they use underscores.
     */
    private String photo_url;
    private String photo_url_zoom;
    private String note;
    /**
     * Held by reference: the list passed in is the one returned, so later changes to that list
     * show in this product.
     */
    private List<Comment> commentaires;
    private String libelleMarketing;
    /**
     * Capitalised like its JSON key, which is why the setter assigns it without this. The long
     * constructor has no parameter for it, so it stays null there.
     */
    private String DeliveryType;
    private String idCategorie;
    /**
     * Default quantity when the product is selected in a list.
     */
    private int quantity;
    /**
     * Has no accessor here, so only the long constructor sets it.
     */
    private boolean selected;
    /**
     * Starts true, so a JSON answer without the key, or a product built with the no-argument
     * constructor, counts as still being in the catalogue.
     */
    private boolean existInCurrentCatalog = true;

    /**
     * Needed by Jackson, which creates the object before it calls the setters.
     */
    public ProductShort() {
    }

    /**
     * Arguments follow the field order except DeliveryType; the existInCurrentCatalog argument
     * replaces the default true.
     */
    public ProductShort(String id, String libelle, String prix, String marque, String photo_url, String photo_url_zoom, String note, List<Comment> commentaires, String libelleMarketing, String idCategorie, int quantity, boolean selected, boolean existInCurrentCatalog) {
        this.id = id;
        this.libelle = libelle;
        this.prix = prix;
        this.marque = marque;
        this.photo_url = photo_url;
        this.photo_url_zoom = photo_url_zoom;
        this.note = note;
        this.commentaires = commentaires;
        this.libelleMarketing = libelleMarketing;
        this.idCategorie = idCategorie;
        this.quantity = quantity;
        this.selected = selected;
        this.existInCurrentCatalog = existInCurrentCatalog;
    }

    @JsonProperty(value = "id")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty(value = "libelle")
    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    /**
     * The price as text; it may use a decimal comma, e.g. "2,50".
     */
    @JsonProperty(value = "prix")
    public String getPrix() {
        return prix;
    }

    public void setPrix(String prix) {
        this.prix = prix;
    }

    @JsonProperty(value = "marque")
    public String getMarque() {
        return marque;
    }

    public void setMarque(String marque) {
        this.marque = marque;
    }

    @JsonProperty(value = "photo_url")
    public String getPhoto_url() {
        return photo_url;
    }

    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }

    @JsonProperty(value = "photo_url_zoom")
    public String getPhoto_url_zoom() {
        return photo_url_zoom;
    }

    public void setPhoto_url_zoom(String photo_url_zoom) {
        this.photo_url_zoom = photo_url_zoom;
    }

    @JsonProperty(value = "note")
    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @JsonProperty(value = "commentaires")
    public List<Comment> getCommentaires() {
        return commentaires;
    }

    public void setCommentaires(List<Comment> commentaires) {
        this.commentaires = commentaires;
    }

    @JsonProperty(value = "libelleMarketing")
    public String getLibelleMarketing() {
        return libelleMarketing;
    }

    public void setLibelleMarketing(String libelleMarketing) {
        this.libelleMarketing = libelleMarketing;
    }

    @JsonProperty(value = "DeliveryType")
    public String getDeliveryType() {
        return DeliveryType;
    }

    public void setDeliveryType(String deliveryType) {
        DeliveryType = deliveryType;
    }

    @JsonProperty(value = "idCategorie")
    public String getIdCategorie() {
        return idCategorie;
    }

    public void setIdCategorie(String idCategorie) {
        this.idCategorie = idCategorie;
    }

    @JsonProperty(value = "quantity")
    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * False when the product is no longer sold in the current catalogue (true when not told).
     */
    @JsonProperty(value = "ExistInCurrentCatalog")
    public boolean getExistInCurrentCatalog() {
        // The getter uses the get prefix rather than is, and still binds because the explicit
        // @JsonProperty names the property.
        return existInCurrentCatalog;
    }

    public void setExistInCurrentCatalog(boolean existInCurrentCatalog) {
        this.existInCurrentCatalog = existInCurrentCatalog;
    }
}
