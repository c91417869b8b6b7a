/*
 * Carries the full detail of one product as read from JSON, each field keyed by the name given on
 * its getter. It extends ProductShort and overrides several of its accessors, so those values live
 * in this class's own fields whichever type the caller holds. All values, prices included, are
 * kept as strings with no parsing, and the comment list is stored as given. Objects come either
 * from Jackson, through the empty constructor and the setters, or from the long positional
 * constructor.
 */
package fr.valtavik.mcasino.model.product;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/*
 * Pojo for Mon Casino product details view
 *
 */
public class Product extends ProductShort {
    /**
     * These private fields belong to this class alone; the overriding accessors below read and
     * write them, not any storage in ProductShort.
     */
    private String id;
    private String libelle;
    private String libelleLong;
    private String prix;
    private String marque;
    private String poids_net;
    private String contenance;
    private String conservation;
    private String mention_legale;
    private String composition;
    private String descriptif;
    private String photo_url;
    private String photo_url_zoom;
    private String infos_compl;
    private String note;
    /**
     * Null when the JSON has no commentaires key or the constructor was given null.
     */
    private List<Comment> commentaires;
    private String isProduitMaster;
    private String libelleMarketing;
    private String fabrication;
    private String prixUVC;
    private String uniteUVC;
    private String idCategorie;
    private String cASCodeTVA;
    private String cASCodeEAN;
    private String cASCodeFamille;
    /**
     * The capital letter matches the JSON key DeliveryType, while the getter and setter use the
     * usual camel case.
     */
    private String DeliveryType;


    /**
     * Because this getter overrides the parent's, code that holds a ProductShort also reads this
     * id.
     */
    @Override
    @JsonProperty(value = "id")
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    @JsonProperty(value = "libelle")
    public String getLibelle() {
        return libelle;
    }

    @Override
    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    @JsonProperty(value = "libelleLong")
    public String getLibelleLong() {
        return libelleLong;
    }

    public void setLibelleLong(String libelleLong) {
        this.libelleLong = libelleLong;
    }

    /**
     * The price is text exactly as sent in the JSON; callers must parse it themselves and handle
     * null or a non-numeric value.
     */
    @Override
    @JsonProperty(value ="prix")
    public String getPrix() {
        return prix;
    }

    @Override
    public void setPrix(String prix) {
        this.prix = prix;
    }

    @Override
    @JsonProperty(value ="marque")
    public String getMarque() {
        return marque;
    }

    @Override
    public void setMarque(String marque) {
        this.marque = marque;
    }

    /**
     * The snake_case getter names mirror the JSON keys, which the annotations also pin explicitly.
     */
    @JsonProperty(value ="poids_net")
    public String getPoids_net() {
        return poids_net;
    }

    public void setPoids_net(String poids_net) {
        this.poids_net = poids_net;
    }

    @JsonProperty(value ="contenance")
    public String getContenance() {
        return contenance;
    }

    public void setContenance(String contenance) {
        this.contenance = contenance;
    }

    @JsonProperty(value ="conservation")
    public String getConservation() {
        return conservation;
    }

    public void setConservation(String conservation) {
        this.conservation = conservation;
    }

    @JsonProperty(value ="mention_legale")
    public String getMention_legale() {
        return mention_legale;
    }

    public void setMention_legale(String mention_legale) {
        this.mention_legale = mention_legale;
    }

    @JsonProperty(value ="composition")
    public String getComposition() {
        return composition;
    }

    public void setComposition(String composition) {
        this.composition = composition;
    }

    @JsonProperty(value ="descriptif")
    public String getDescriptif() {
        return descriptif;
    }

    public void setDescriptif(String descriptif) {
        this.descriptif = descriptif;
    }

    @Override
    @JsonProperty(value ="photo_url")
    public String getPhoto_url() {
        return photo_url;
    }

    @Override
    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }

    @Override
    @JsonProperty(value ="photo_url_zoom")
    public String getPhoto_url_zoom() {
        return photo_url_zoom;
    }

    @Override
    public void setPhoto_url_zoom(String photo_url_zoom) {
        this.photo_url_zoom = photo_url_zoom;
    }

    @JsonProperty(value ="infos_compl")
    public String getInfos_compl() {
        return infos_compl;
    }

    public void setInfos_compl(String infos_compl) {
        this.infos_compl = infos_compl;
    }

    @Override
    @JsonProperty(value ="note")
    public String getNote() {
        return note;
    }

    @Override
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this product.
     */
    @Override
    @JsonProperty(value ="commentaires")
    public List<Comment> getCommentaires() {
        return commentaires;
    }

    @Override
    public void setCommentaires(List<Comment> commentaires) {
        this.commentaires = commentaires;
    }

    @JsonProperty(value ="isProduitMaster")
    public String getIsProduitMaster() {
        return isProduitMaster;
    }

    public void setIsProduitMaster(String isProduitMaster) {
        this.isProduitMaster = isProduitMaster;
    }

    @Override
    @JsonProperty(value ="libelleMarketing")
    public String getLibelleMarketing() {
        return libelleMarketing;
    }

    @Override
    public void setLibelleMarketing(String libelleMarketing) {
        this.libelleMarketing = libelleMarketing;
    }

    @JsonProperty(value ="fabrication")
    public String getFabrication() {
        return fabrication;
    }

    public void setFabrication(String fabrication) {
        this.fabrication = fabrication;
    }

    /**
     * The unit price and its unit are separate strings; pairing them for display is left to the
     * caller.
     */
    @JsonProperty(value ="prixUVC")
    public String getPrixUVC() {
        return prixUVC;
    }

    public void setPrixUVC(String prixUVC) {
        this.prixUVC = prixUVC;
    }

    @JsonProperty(value ="uniteUVC")
    public String getUniteUVC() {
        return uniteUVC;
    }

    public void setUniteUVC(String uniteUVC) {
        this.uniteUVC = uniteUVC;
    }

    @JsonProperty(value ="idCategorie")
    public String getIdCategorie() {
        return idCategorie;
    }

    public void setIdCategorie(String idCategorie) {
        this.idCategorie = idCategorie;
    }

    /**
     * The explicit key pins the JSON name to cASCodeTVA, whatever name Jackson would derive from
     * the getter getcASCodeTVA.
     */
    @JsonProperty(value ="cASCodeTVA")
    public String getcASCodeTVA() {
        return cASCodeTVA;
    }

    public void setcASCodeTVA(String cASCodeTVA) {
        this.cASCodeTVA = cASCodeTVA;
    }

    @JsonProperty(value ="cASCodeEAN")
    public String getcASCodeEAN() {
        return cASCodeEAN;
    }

    public void setcASCodeEAN(String cASCodeEAN) {
        this.cASCodeEAN = cASCodeEAN;
    }

    @JsonProperty(value ="cASCodeFamille")
    public String getcASCodeFamille() {
        return cASCodeFamille;
    }

    public void setcASCodeFamille(String cASCodeFamille) {
        this.cASCodeFamille = cASCodeFamille;
    }

    /**
     * Serialised and read under the capitalised key DeliveryType.
     */
    @Override
    @JsonProperty(value ="DeliveryType")
    public String getDeliveryType() {
        return DeliveryType;
    }

    /**
     * Assigns the capitalised field; without a this prefix the name still resolves to the field,
     * because the parameter is spelled in lower case.
     */
    @Override
    public void setDeliveryType(String deliveryType) {
        DeliveryType = deliveryType;
    }

    /**
     * Arguments fill the fields in the exact order they are declared. With 26 mostly string
     * parameters, a swapped pair compiles without complaint, so match each position against the
     * field list above.
     */
    public Product(String id, String libelle, String libelleLong, String prix, String marque, String poids_net, String contenance, String conservation, String mention_legale, String composotion, String descriptif, String photo_url, String photo_url_zoom, String infos_compl, String note, List<Comment> commentaires, String isProduitMaster, String libelleMarketing, String fabrication, String prixUVC, String uniteUVC, String idCategorie, String cASCodeTVA, String cASCodeEAN, String cASCodeFamille, String deliveryType) {
        this.id = id;
        this.libelle = libelle;
        this.libelleLong = libelleLong;
        this.prix = prix;
        this.marque = marque;
        this.poids_net = poids_net;
        this.contenance = contenance;
        this.conservation = conservation;
        this.mention_legale = mention_legale;
        // The parameter spelled composotion feeds the composition field.
        this.composition = composotion;
        this.descriptif = descriptif;
        this.photo_url = photo_url;
        this.photo_url_zoom = photo_url_zoom;
        this.infos_compl = infos_compl;
        this.note = note;
        // The list reference is kept, not copied, so later edits to the caller's list change this
        // product.
        this.commentaires = commentaires;
        this.isProduitMaster = isProduitMaster;
        this.libelleMarketing = libelleMarketing;
        this.fabrication = fabrication;
        this.prixUVC = prixUVC;
        this.uniteUVC = uniteUVC;
        this.idCategorie = idCategorie;
        this.cASCodeTVA = cASCodeTVA;
        this.cASCodeEAN = cASCodeEAN;
        this.cASCodeFamille = cASCodeFamille;
        // The last argument goes into the capitalised DeliveryType field.
        this.DeliveryType = deliveryType;
    }
    /**
     * Lets Jackson create an empty product and then fill it through the setters; every field
     * starts as null.
     */
    public Product() {
    }

}
