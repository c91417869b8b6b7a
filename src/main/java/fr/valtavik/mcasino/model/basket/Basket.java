/*
 * Holds a basket as a Jackson bean whose JSON keys are fixed by @JsonProperty on each getter, not
 * by the field names. It can be filled three ways: by Jackson through the no-argument constructor
 * and setters, by the fifteen-argument constructor, or by copying from a BasketFinal. Each route
 * sets only some fields, and the rest keep Java defaults: null for references and 0.0 for doubles.
 * Getters return the stored lists themselves, so a caller that edits one edits this basket.
 */
package fr.valtavik.mcasino.model.basket;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Basket {

	/**
	 * The JSON names come from the getter annotations, not from these capitalised field names.
	 */
	private String StoreId;
	private String StoreName;
	private String StoreBranch;
	private String StoreCatalogName;
	private double SubTotal;
	private double ShippingTotal;
	private double Total;
	private List<BasketLineItem> LineItems;
	private List<PromoCode> PromoList;
	private String DeletedProducts;
	private String ModeLivraison;
	private double MinimumOrderAmount;
	/**
	 * Boxed Boolean, so it stays null when the JSON leaves it out or when the basket is copied
	 * from a BasketFinal.
	 */
	private Boolean IsDummyDelivery;
	private String HtmlSips;
	private String ErrorCode;
	private String ErrorMessage;
	private String ModeRetrait;
	private String ModeRetraitDefaut;
	private double NombreArticle;
	private List<BasketLineItem> RemovedItems;
	private double TotalAvantCoupon;
	private double DiscountTotal;
	
	public Basket(){
		
	}
	
	/**
	 * Sets only the fields named in its parameters, so error fields, pickup modes, article count,
	 * removed items and the pre-coupon total stay null or 0.0. discountTotal comes before total,
	 * and both are doubles, so swapped arguments still compile.
	 */
	public Basket(String storeId, String storeName, String storeBranch,
			String storeCatalogName, double subTotal, double shippingTotal,
			double discountTotal, double total, List<BasketLineItem> lineItems,
			List<PromoCode> promoList, String deletedProducts, String modeLivraison, 
			double minimumOrderAmmount, Boolean isDummyDelivery, String htmlSips) {
		this.StoreId = storeId;
		this.StoreName = storeName;
		this.StoreBranch = storeBranch;
		this.StoreCatalogName = storeCatalogName;
		this.SubTotal = subTotal;
		this.ShippingTotal = shippingTotal;
		this.DiscountTotal = discountTotal;
		this.Total = total;
		this.LineItems = lineItems;
		this.PromoList = promoList;
		this.DeletedProducts = deletedProducts;
		this.ModeLivraison = modeLivraison;
		this.MinimumOrderAmount = minimumOrderAmmount;
		this.IsDummyDelivery = isDummyDelivery;
		this.HtmlSips = htmlSips;
	}

	/**
	 * Copies a finalized basket, leaving branch, catalogue name, promo list, discount total,
	 * delivery mode, dummy flag, HtmlSips and error fields unset. Both basket.getLineItems() and
	 * basket.getRemovedItems() must be non-null, because each is dereferenced to unwrap its list
	 * and a null wrapper throws NullPointerException.
	 */
	public Basket(BasketFinal basket) {
		// The unwrapped list is shared with the source wrapper, not copied, so edits through
		// either object show in both.
		this.LineItems = basket.getLineItems().getBasketLineItemList();
		this.ShippingTotal = basket.getShippingTotal();
		this.StoreId = basket.getStoreId();
		this.StoreName = basket.getStoreName();
		this.SubTotal = basket.getSubTotal();
		this.Total = basket.getTotal();
		this.ModeRetrait = basket.getModeRetrait();
		// The source getter is spelled getModeRetraitDefault while this field is
		// ModeRetraitDefaut, and both map to the JSON key modeRetraitDefaut.
		this.ModeRetraitDefaut = basket.getModeRetraitDefault();
		// The int count from BasketFinal widens to double here, so 3 becomes 3.0.
		this.NombreArticle = basket.getNombreArticle();
		this.RemovedItems = basket.getRemovedItems().getBasketLineItemList();
		this.TotalAvantCoupon = basket.getTotalAvantCoupon();
	}

	/**
	 * @return the storeId
	 */
	@JsonProperty(value="StoreId")
	public String getStoreId() {
		return StoreId;
	}

	/**
	 * @param storeId the storeId to set
	 */
	public void setStoreId(String storeId) {
		this.StoreId = storeId;
	}

	/**
	 * @return the storeName
	 */
	@JsonProperty(value="StoreName")
	
	public String getStoreName() {
		return StoreName;
	}

	/**
	 * @param storeName the storeName to set
	 */
	public void setStoreName(String storeName) {
		this.StoreName = storeName;
	}

	/**
	 * @return the storeBranch
	 */
	@JsonProperty(value="StoreBranch")
	public String getStoreBranch() {
		return StoreBranch;
	}

	/**
	 * @param storeBranch the storeBranch to set
	 */
	public void setStoreBranch(String storeBranch) {
		this.StoreBranch = storeBranch;
	}

	/**
	 * @return the storeCatalogName
	 */
	@JsonProperty(value="StoreCatalogName")
	public String getStoreCatalogName() {
		return StoreCatalogName;
	}

	public void setStoreCatalogName(String storeCatalogName) {
		this.StoreCatalogName = storeCatalogName;
	}

	/**
	 * @return the subTotal
	 */
	@JsonProperty(value="SubTotal")
	public double getSubTotal() {
		return SubTotal;
	}

	/**
	 * @param subTotal the subTotal to set
	 */
	public void setSubTotal(double subTotal) {
		this.SubTotal = subTotal;
	}

	@JsonProperty(value="ShippingTotal")
	public double getShippingTotal() {
		return ShippingTotal;
	}

	public void setShippingTotal(double shippingTotal) {
		this.ShippingTotal = shippingTotal;
	}

	/**
	 * Serialized as DiscountsTotal, which differs from the getter name, and the key must stay
	 * exactly as written.
	 */
	@JsonProperty(value="DiscountsTotal")
	public double getDiscountTotal() {
		return DiscountTotal;
	}

	public void setDiscountTotal(double discountTotal) {
		this.DiscountTotal = discountTotal;
	}

	/**
	 * @return the total
	 */
	@JsonProperty(value="Total")
	public double getTotal() {
		return Total;
	}

	/**
	 * @param total the total to set
	 */
	public void setTotal(double total) {
		this.Total = total;
	}

	/**
	 * @return the lineItems
	 */
	@JsonProperty(value="LineItems")
	public List<BasketLineItem> getLineItems() {
		return LineItems;
	}

	/**
	 * @param lineItems the lineItems to set
	 */
	public void setLineItems(List<BasketLineItem> lineItems) {
		this.LineItems = lineItems;
	}

	@JsonProperty(value="PromoList")
	public List<PromoCode> getPromoList() {
		return PromoList;
	}

	public void setPromoList(List<PromoCode> promoList) {
		this.PromoList = promoList;
	}

	@JsonProperty(value="DeletedProducts")
	public String getDeletedProducts() {
		return DeletedProducts;
	}
	
	public void setDeletedProducts(String DeletedProducts) {
		this.DeletedProducts = DeletedProducts;
	}
	
	@JsonProperty(value="ModeLivraison")
	public String getModeLivraison() {
		return ModeLivraison;
	}
	
	public void setModeLivraison(String modeLivraison) {
		this.ModeLivraison = modeLivraison;
	}

	/**
	 * JSON uses the key MinimumOrderAmmount, spelled with two m's, for this value in both
	 * directions.
	 */
	@JsonProperty(value="MinimumOrderAmmount")
	public double getMinimumOrderAmount() {
		return MinimumOrderAmount;
	}

	public void setMinimumOrderAmount(double minimumOrderAmount) {
		this.MinimumOrderAmount = minimumOrderAmount;
	}
	
	@JsonProperty(value="IsDummyDelivery")
	public Boolean getIsDummyDelivery() {
		return IsDummyDelivery;
	}

	public void setIsDummyDelivery(Boolean isDummyDelivery) {
		this.IsDummyDelivery = isDummyDelivery;
	}

	@JsonProperty(value="HtmlSips")
	public String getHtmlSips() {
		return HtmlSips;
	}

	public void setHtmlSips(String htmlSips) {
		this.HtmlSips = htmlSips;
	}

	@JsonProperty(value="ErrorCode")
	public String getErrorCode() {
		return ErrorCode;
	}

	public void setErrorCode(String errorCode) {
		this.ErrorCode = errorCode;
	}

	@JsonProperty(value="ErrorMessage")
	public String getErrorMessage() {
		return ErrorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.ErrorMessage = errorMessage;
	}

	public void setModeRetrait(String modeRetrait) {
		this.ModeRetrait = modeRetrait;
	}
	
	/**
	 * From here on the keys are lower camel case, unlike the capitalised keys above, and match the
	 * keys BasketFinal reads.
	 */
	@JsonProperty(value="modeRetrait")
	public String getModeRetrait() {
		return ModeRetrait;
	}

	public void setModeRetraitDefaut(String modeRetraitDefaut) {
		this.ModeRetraitDefaut = modeRetraitDefaut;
	}

	@JsonProperty(value="modeRetraitDefaut")
	public String getModeRetraitDefaut() {
		return ModeRetraitDefaut;
	}

	public void setNombreArticle(double nombreArticle) {
		this.NombreArticle = nombreArticle;
	}

	@JsonProperty(value="nombreArticle")
	public double getNombreArticle() {
		return NombreArticle;
	}

	public void setRemovedItems(List<BasketLineItem> removedItems) {
		this.RemovedItems = removedItems;
	}

	/**
	 * Here removedItems is a plain list, while BasketFinal reads the same key as a BasketLineItems
	 * wrapper holding its items under BasketLineItemMobile.
	 */
	@JsonProperty(value="removedItems")
	public List<BasketLineItem> getRemovedItems() {
		return RemovedItems;
	}

	public void setTotalAvantCoupon(double totalAvantCoupon) {
		this.TotalAvantCoupon = totalAvantCoupon;
	}

	@JsonProperty(value="totalAvantCoupon")
	public double getTotalAvantCoupon() {
		return TotalAvantCoupon;
	}

	
}
