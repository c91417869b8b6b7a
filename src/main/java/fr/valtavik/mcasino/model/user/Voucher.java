package fr.valtavik.mcasino.model.user;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Un voucher.
 */
public class Voucher {

	/**
	 * Je stocke l'id
	 */
	private int Id;

	/**
	 * Je stocke le code segmentation
	 */
	private int SegmentCode;

	/**
	 * Je stocke la marque
	 */
	private String Brand;

	/**
	 * Je stocke la catégorie
	 */
	private String Category;

	/**
	 * Je stocke le libellé
	 */
	private String Label;

	/**
	 * Je stocke la description
	 */
	private String Description;

	/**
	 * Je stocke les conditions
	 */
	private String Conditions;

	/**
	 * Je stocke l'adresse de l'image
	 */
	private String ImageUrl;

	/**
	 * Je stocke la date de validation début
	 */
	private String ValidityStartDate;

	/**
	 * Je stocke la date de validation fin
	 */
	private String ValidityEndDate;

	/**
	 * Je stocke la date de publication début
	 */
	private String PublicationStartDate;

	/**
	 * Je stocke la date de publication fin
	 */
	private String PublicationEndDate;

	/**
	 * Je stocke le montant de la réduction
	 */
	private Double DiscountAmount;

	/**
	 * Je stocke le flag d'activation
	 */
	private Boolean IsActivated;
	
	/**
	 * The no-argument constructor lets Jackson create the object before filling it through the
	 * setters.
	 */
	public Voucher() {
	}

	/**
	 * Category and Conditions are not set by this constructor, so they stay null until their
	 * setters are called.
	 */
	public Voucher(int pId, int pSegmentCode, String pLabel, String pDescription, String pBrand, String pImageUrl, String pValidityStartDate, String pValidityEndDate, String pPublicationStartDate, String pPublicationEndDate, Double pDiscountAmount, Boolean pIsActivated) {
		this.Id = pId;
		this.SegmentCode = pSegmentCode;
		this.Label = pLabel;
		this.Description = pDescription;
		this.Brand = pBrand;
		this.ImageUrl = pImageUrl;
		this.ValidityStartDate = pValidityStartDate;
		this.ValidityEndDate = pValidityEndDate;
		this.PublicationStartDate = pPublicationStartDate;
		this.PublicationEndDate = pPublicationEndDate;
		this.DiscountAmount = pDiscountAmount;
		this.IsActivated = pIsActivated;
	}

	/**
	 * Brand, Category, Conditions and the four dates are left out of this text form.
	 */
	@Override
	public String toString() {
		return "Voucher " + Id +
				", " + SegmentCode +
				", " + Label +
				", " + Description +
				", " + ImageUrl +
				", " + DiscountAmount +
				", " + IsActivated;
	}

	/**
	 * Renvoie l'id du Voucher
	 * @return
     */
	@JsonProperty("Id")
	public int getId() {
		// The JSON key is capitalised to match the service's field names; the getter name alone
		// would give "id".
		return Id;
	}

	/**
	 * Je renseigne l'id du Voucher
	 * @param pId
	 */
	public void setId(int pId) {
		Id = pId;
	}

	/**
	 * Renvoie le segment du Voucher
	 * @return
	 */
	@JsonProperty("SegmentCode")
	public int getSegmentCode() {
		return SegmentCode;
	}

	/**
	 * Je renseigne le segment du Voucher
	 * @param pSegmentCode
	 */
	public void setSegmentCode(int pSegmentCode) {
		SegmentCode = pSegmentCode;
	}

	/**
	 * Je renvoie le libellé du Voucher
	 * @return
	 */
	@JsonProperty("Label")
	public String getLabel() {
		return Label;
	}

	/**
	 * Je renseigne le libellé du Voucher
	 * @param pLabel
	 */
	public void setLabel(String pLabel) {
		Label = pLabel;
	}

	/**
	 * Je renvoie la description du Voucher
	 * @return
	 */
	@JsonProperty("Description")
	public String getDescription() {
		return Description;
	}

	/**
	 * Je renseigne la description du Voucher
	 * @param pDescription
	 */
	public void setDescription(String pDescription) {
		Description = pDescription;
	}

	/**
	 * Je renvoie la marque du Voucher
	 * @return
	 */
	@JsonProperty("Brand")
	public String getBrand() {
		return Brand;
	}

	/**
	 * Je renseigne la marque du Voucher
	 * @param pBrand
	 */
	public void setBrand(String pBrand) {
		Brand = pBrand;
	}

	/**
	 * Je renvoie l'adresse de l'image du Voucher
	 * @return
	 */
	@JsonProperty("ImageUrl")
	public String getImageUrl() {
		return ImageUrl;
	}

	/**
	 * Je renseigne l'adresse de l'image du Voucher
	 * @param pImageUrl
	 */
	public void setImageUrl(String pImageUrl) {
		ImageUrl = pImageUrl;
	}

	/**
	 * Je renvoie la date de début de validation du Voucher
	 * @return
     */
	@JsonProperty("ValidityStartDate")
	public String getValidityStartDate() {
		// Dates are kept as raw strings with no parsing, and nothing checks that a start date
		// comes before its end date.
		return ValidityStartDate;
	}

	/**
	 * Je renseigne la date de début de validation du Voucher
	 * @param pValidityStartDate
	 */
	public void setValidityStartDate(String pValidityStartDate) {
		ValidityStartDate = pValidityStartDate;
	}

	/**
	 * Je renvoie la date de fin de validation du Voucher
	 * @return
     */
	@JsonProperty("ValidityEndDate")
	public String getValidityEndDate() {
		return ValidityEndDate;
	}

	/**
	 * Je renseigne la date de fin de validation du Voucher
	 * @param pValidityEndDate
	 */
	public void setValidityEndDate(String pValidityEndDate) {
		ValidityEndDate = pValidityEndDate;
	}

	/**
	 * Je renvoie la date de début de publication du Voucher
	 * @return
	 */
	@JsonProperty("PublicationStartDate")
	public String getPublicationStartDate() {
		return PublicationStartDate;
	}

	/**
	 * Je renseigne la date de début de publication du Voucher
	 * @param pPublicationStartDate
	 */
	public void setPublicationStartDate(String pPublicationStartDate) {
		PublicationStartDate = pPublicationStartDate;
	}

	/**
	 * Je renvoie la date de fin de publication du Voucher
	 * @return
	 */
	@JsonProperty("PublicationEndDate")
	public String getPublicationEndDate() {
		return PublicationEndDate;
	}

	/**
	 * Je renseigne la date de fin de publication du Voucher
	 * @param pPublicationEndDate
	 */
	public void setPublicationEndDate(String pPublicationEndDate) {
		PublicationEndDate = pPublicationEndDate;
	}

	/**
	 * Je renvoie le montant de la réduction
	 * @return
	 */
	@JsonProperty("DiscountAmount")
	public Double getDiscountAmount() {
		// The amount is boxed, so it can be null when the service omits it; unboxing it without a
		// check throws.
		return DiscountAmount;
	}

	/**
	 * Je renseigne le montant de la réduction
	 * @param pDiscountAmount
	 */
	public void setDiscountAmount(Double pDiscountAmount) {
		DiscountAmount = pDiscountAmount;
	}

	/**
	 * Je renvoie le flag d'activation du Voucher
	 * @return
	 */
	@JsonProperty("IsActivated")
	public Boolean getIsActivated() {
		// This is a boxed Boolean: null (absent) is distinct from false, and unboxing null throws.
		return IsActivated;
	}

	/**
	 * Je renseigne le flag d'activation du Voucher
	 * @param pIsActivated
	 */
	public void setIsActivated(Boolean pIsActivated) {
		IsActivated = pIsActivated;
	}

	/**
	 * Je renvoie la catégorie
	 * @return
     */
	@JsonProperty("Category")
	public String getCategory() {
		return Category;
	}

	/**
	 * Je renseigne la catégorie
	 * @param pCategory
     */
	public void setCategory(String pCategory) {
		Category = pCategory;
	}

	/**
	 * Je renvoie les conditions
	 * @return
     */
	@JsonProperty("Conditions")
	public String getConditions() {
		return Conditions;
	}

	/**
	 * Je renseigne les conditions
	 * @param pConditions
     */
	public void setConditions(String pConditions) {
		Conditions = pConditions;
	}
}
