/*
 * Receives a finalized basket from JSON, which Jackson fills through the setters using the keys
 * set on the getters. Item lists arrive wrapped in BasketLineItems objects, and Basket's copy
 * constructor unwraps them into plain lists. The keys mix capitalised names such as StoreId, Total
 * and LineItems with lower-camel ones such as modeRetrait and removedItems. Changing a key changes
 * which JSON field fills that property.
 */
package fr.valtavik.mcasino.model.basket;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import fr.valtavik.mcasino.utils.DoubleCommaDeserializer;

public class BasketFinal {

	private String storeId;
	private String storeName;
	private double subTotal;
	private double shippingTotal;
	private double total;
	private BasketLineItems lineItems;
	private String modeRetrait;
	private String modeRetraitDefault;
	/**
	 * Held as an int, unlike the double that Basket uses for the same count.
	 */
	private int nombreArticle;
	private BasketLineItems removedItems;
	private double totalAvantCoupon;

	@JsonProperty("LineItems")
	public BasketLineItems getLineItems() {
		return lineItems;
	}

	public void setLineItems(BasketLineItems lineItems) {
		this.lineItems = lineItems;
	}

	/**
	 * An annotation on the getter applies to the whole property, so only ShippingTotal is read
	 * through DoubleCommaDeserializer. SubTotal, Total and totalAvantCoupon use Jackson's standard
	 * number handling.
	 */
	@JsonProperty("ShippingTotal")
	@JsonDeserialize(using=DoubleCommaDeserializer.class)
	public double getShippingTotal() {
		return shippingTotal;
	}

	public void setShippingTotal(double shippingTotal) {
		this.shippingTotal = shippingTotal;
	}

	/**
	 * @return the storeId
	 */
	@JsonProperty(value="StoreId")
	public String getStoreId() {
		return storeId;
	}

	/**
	 * @param storeId the storeId to set
	 */
	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	/**
	 * @return the storeName
	 */
	@JsonProperty(value="StoreName")

	public String getStoreName() {
		return storeName;
	}

	/**
	 * @param storeName the storeName to set
	 */
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	/**
	 * @return the subTotal
	 */
	@JsonProperty(value="SubTotal")
	public double getSubTotal() {
		return subTotal;
	}

	/**
	 * @param subTotal the subTotal to set
	 */
	public void setSubTotal(double subTotal) {
		this.subTotal = subTotal;
	}

	/**
	 * @return the total
	 */
	@JsonProperty(value="Total")
	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	@JsonProperty(value="modeRetrait")
	public String getModeRetrait() {
		return modeRetrait;
	}

	public void setModeRetrait(String modeRetrait) {
		this.modeRetrait = modeRetrait;
	}

	/**
	 * The getter and field are spelled Default, but the JSON key modeRetraitDefaut is what binds
	 * the value.
	 */
	@JsonProperty(value="modeRetraitDefaut")
	public String getModeRetraitDefault() {
		return modeRetraitDefault;
	}

	public void setModeRetraitDefault(String modeRetraitDefault) {
		this.modeRetraitDefault = modeRetraitDefault;
	}

	@JsonProperty(value="nombreArticle")
	public int getNombreArticle() {
		return nombreArticle;
	}

	public void setNombreArticle(int nombreArticle) {
		this.nombreArticle = nombreArticle;
	}

	@JsonProperty(value="removedItems")
	public BasketLineItems getRemovedItems() {
		return removedItems;
	}

	public void setRemovedItems(BasketLineItems removedItems) {
		this.removedItems = removedItems;
	}

	@JsonProperty(value="totalAvantCoupon")
	public double getTotalAvantCoupon() {
		return totalAvantCoupon;
	}

	public void setTotalAvantCoupon(double totalAvantCoupon) {
		this.totalAvantCoupon = totalAvantCoupon;
	}
}
