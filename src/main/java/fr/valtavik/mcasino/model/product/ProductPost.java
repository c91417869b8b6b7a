/*
 * Holds one product id and quantity for a request body; Jackson writes them under the JSON keys
 * Key and Value, and the empty constructor lets data binding create the object.
 */
package fr.valtavik.mcasino.model.product;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProductPost {

    private String ProductId;
    private int    Quantity;

    @JsonProperty("Key")
    public String getProductId() {return ProductId;}

    public void setProductId(String productId) {ProductId = productId;}

    @JsonProperty("Value")
    public int getQuantity() {return Quantity;}

    public void setQuantity(int quantity) {Quantity = quantity;}

    public ProductPost(String productId, int quantity)
    {
        ProductId = productId;
        Quantity = quantity;
    }

    public ProductPost(){}
}
