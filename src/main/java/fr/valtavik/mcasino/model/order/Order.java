/*
 * Extends OrderShort with store, delivery, cost and product-line details for a single order, keyed
 * by the capitalised names in the getter annotations. The long constructor writes the inherited
 * protected fields directly. It leaves NumeroCommande and ProductsInfoList unset, so those stay
 * null unless set later or read from JSON.
 */
package fr.valtavik.mcasino.model.order;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import fr.valtavik.mcasino.model.basket.BasketLineItem;

import java.util.List;

/**
 * Only this subclass ignores unknown keys; OrderShort itself carries no such annotation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Order extends OrderShort{

    //specific order properties:
    private String StoreId;
    private String StoreName;
    private String DeliveryType;  
    private String DeliveryDate;  
    /**
     * DeliveryHour and IsDummyDelivery are boxed, so they are null when absent; unboxing them
     * without a null check throws.
     */
    private Integer DeliveryHour;
    /**
     * The two totals are primitive doubles and read 0.0 when their keys are missing.
     */
    private double HandlingTotal;  
    private double ShippingTotal;  
    /**
     * These BasketLineItem lines are separate from the inherited ProductsInfoList of
     * ProductInfoKVP; each list has its own JSON key.
     */
    private List<BasketLineItem> ProductsList;
    private Boolean IsDummyDelivery;
    
    public Order() {
    }
    
      /**
       * montantTotal is the twelfth argument, after the handling and shipping totals; all three
       * are doubles, so a misplaced argument compiles silently.
       */
      public Order(String id, String dateCommande, int nombreArticles, String statutDescription, String StoreId, String StoreName, String DeliveryType, String DeliveryDate, Integer DeliveryHour, double HandlingTotal, double ShippingTotal, double montantTotal, List<BasketLineItem> ProductsList, Boolean IsDummyDelivery) {
            
            this.Id = id;
            this.DateCommande = dateCommande;
            this.NombreArticles = nombreArticles;
            this.StatutDescription = statutDescription;            
            this.StoreId = StoreId;
            this.StoreName = StoreName;
            this.DeliveryType = DeliveryType;
            this.DeliveryDate = DeliveryDate;
            this.DeliveryHour = DeliveryHour;
            this.HandlingTotal = HandlingTotal;
            this.ShippingTotal = ShippingTotal;
            this.MontantTotal = montantTotal;
            this.ProductsList = ProductsList;
            this.IsDummyDelivery = IsDummyDelivery;
            
    }
    
    @JsonProperty("StoreId")
    public String getStoreId() {
        return StoreId;
    }
    public void setStoreId(String StoreId) {
        this.StoreId = StoreId;
    }
     
    @JsonProperty("StoreName")
    public String getStoreName() {
        return StoreName;
    }
    public void setStoreName(String StoreName) {
        this.StoreName = StoreName;
    }
    
    @JsonProperty("DeliveryType")
    public String getDeliveryType() {
        return DeliveryType;
    }   
    public void setDeliveryType(String DeliveryType) {
        this.DeliveryType = DeliveryType;
    }
    
    @JsonProperty("DeliveryDate")
    public String getDeliveryDate() {
        return DeliveryDate;
    }
    public void setDeliveryDate(String DeliveryDate) {
        this.DeliveryDate = DeliveryDate;
    }
    
    @JsonProperty("DeliveryHour")
    public Integer getDeliveryHour() {
        return DeliveryHour;
    }
    public void setDeliveryHour(Integer DeliveryHour) {
        this.DeliveryHour = DeliveryHour;
    }
    
    @JsonProperty("HandlingTotal")
    public double getHandlingTotal() {
        return HandlingTotal;
    }
    public void setHandlingTotal(double HandlingTotal) {
        this.HandlingTotal = HandlingTotal;
    }
    
    @JsonProperty("ShippingTotal")
    public double getShippingTotal() {
        return ShippingTotal;
    } 
    public void setShippingTotal(double ShippingTotal) {
        this.ShippingTotal = ShippingTotal;
    }
    
    @JsonProperty("ProductsList")
    public List<BasketLineItem> getProductsList() {
        return ProductsList;
    }
    public void setProductsList(List<BasketLineItem> ProductsList) {
        this.ProductsList = ProductsList;
    }
    
    @JsonProperty("IsDummyDelivery")
    public Boolean getIsDummyDelivery()
    {
          return IsDummyDelivery;
    }

    public void setIsDummyDelivery(Boolean isDummyDelivery)
    {
          IsDummyDelivery = isDummyDelivery;
    }
}
