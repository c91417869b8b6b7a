package fr.valtavik.mcasino.model.basket;

import com.fasterxml.jackson.annotation.JsonProperty;

import fr.valtavik.mcasino.model.product.ProductPost;

import java.util.List;

/**
 * Request body for updating basket contents. Wire names are lowercase camelCase.
 */
public class BasketPost {

	private String StoreId;
	
	private List<ProductPost> ProductsList;
	
	private String ApplicationType;
	
	private String DeliveryType;
	
	private Boolean EmptyBasket;

	public BasketPost(){
		
	}
	
	public BasketPost(String storeId, List<ProductPost> productsList,
			String applicationType, String deliveryType, Boolean emptyBasket) {
		this.StoreId = storeId;
		this.ProductsList = productsList;
		this.ApplicationType = applicationType;
		this.DeliveryType = deliveryType;
		this.EmptyBasket = emptyBasket;

		/*
			Lorsque le mode de retrait est LAD, le parametre "deliveryType" n'est pas précisé
		 */
		if("LAD".equalsIgnoreCase(this.DeliveryType))
		{
			this.DeliveryType = null;
		}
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

	/**
	 * @return the productsList
	 */
	@JsonProperty(value="productsList")
	public List<ProductPost> getProductsList() {
		return ProductsList;
	}

	/**
	 * @param productsList the productsList to set
	 */
	public void setProductsList(List<ProductPost> productsList) {
		this.ProductsList = productsList;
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
	
	@JsonProperty(value="deliveryType")
	public String getDeliveryType() {
		return DeliveryType;
	}

	public void setDeliveryType(String deliveryType) {
		this.DeliveryType = deliveryType;
	}

	/**
	 * @return the emptyBasket
	 */
	@JsonProperty(value="emptyBasket")
	public Boolean getEmptyBasket() {
		return EmptyBasket;
	}

	/**
	 * @param emptyBasket the emptyBasket to set
	 */
	public void setEmptyBasket(Boolean emptyBasket) {
		this.EmptyBasket = emptyBasket;
	}
}
