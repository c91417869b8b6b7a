/*
 * Carries a basket check request: application type, store, contact details, delivery address, date
 * and start hour, a dummy-delivery flag and a coupon. Jackson maps it through the annotated
 * getters, which use lower-camel-case keys.
 */
package fr.valtavik.mcasino.model.basket;

import com.fasterxml.jackson.annotation.JsonProperty;

import fr.valtavik.mcasino.model.user.ContactInfos;

public class BasketCheckPost {

	private String ApplicationType;
	private String StoreId;
	private ContactInfos ContactInfos;
	private String DeliveryAddressId;
	private String DeliveryDate;
	private String StartHour;
	/**
	 * Boxed, so it can be null when filled through the setter or JSON, but the full constructor
	 * takes a primitive boolean and so always stores true or false.
	 */
	private Boolean IsDummyDelivery;
	private String Coupon;
	
	public BasketCheckPost(){
		
	}
	
	/**
	 * codeMagasin is stored as StoreId, and deliveryDate comes before shippingAddressId, so
	 * swapped String arguments compile without warning.
	 */
	public BasketCheckPost(String applicationType, String codeMagasin, String deliveryDate, String shippingAddressId, String startHour, 
			ContactInfos info, boolean isDummyDelivery, String coupon) {
		this.ApplicationType = applicationType;
		this.StoreId = codeMagasin;
		this.ContactInfos = info;
		this.DeliveryAddressId = shippingAddressId;
		this.DeliveryDate = deliveryDate;
		this.StartHour = startHour;
		this.IsDummyDelivery = isDummyDelivery;
		this.Coupon = coupon;
	}

	/**
	 * @return the applicationType
	 */
	@JsonProperty(value="applicationType")
	public String getApplicationType() {
		return ApplicationType;
	}

	/**
	 * @param applicationType the applicationType to set
	 */
	public void setApplicationType(String applicationType) {
		this.ApplicationType = applicationType;
	}

	/**
	 * @return the storeId
	 */
	@JsonProperty(value="storeId")
	public String getStoreId() {
		return StoreId;
	}

	/**
	 * @param storeId the storeId to set
	 */
	public void setStoreId(String storeId) {
		this.StoreId = storeId;
	}
	
	@JsonProperty(value="deliveryAddressId")
	public String getDeliveryAddressId() {
		return DeliveryAddressId;
	}

	public void setDeliveryAddressId(String deliveryAddressId) {
		this.DeliveryAddressId = deliveryAddressId;
	}

	@JsonProperty(value="deliveryDate")
	public String getDeliveryDate() {
		return DeliveryDate;
	}

	public void setDeliveryDate(String deliveryDate) {
		this.DeliveryDate = deliveryDate;
	}

	@JsonProperty(value="startHour")
	public String getStartHour() {
		return StartHour;
	}

	public void setStartHour(String startHour) {
		this.StartHour = startHour;
	}

	@JsonProperty(value="isDummyDelivery")
	public Boolean getIsDummyDelivery() {
		return IsDummyDelivery;
	}

	public void setIsDummyDelivery(Boolean isDummyDelivery) {
		this.IsDummyDelivery = isDummyDelivery;
	}

	@JsonProperty(value="coupon")
	public String getCoupon() {
		return Coupon;
	}

	public void setCoupon(String coupon) {
		this.Coupon = coupon;
	}

	public ContactInfos getContactInfos() {
		return ContactInfos;
	}

	public void setContactInfos(ContactInfos contactInfos) {
		this.ContactInfos = contactInfos;
	}
}
