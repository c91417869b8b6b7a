/*
 * Wraps a JSON object whose productDetailsList key holds the array; the list is null when that key
 * is absent.
 */
package fr.valtavik.mcasino.model.product;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * product details list
 *
 */
public class ProductDetailsList {

    private List<ProductDetails> productDetailsList;

    @JsonProperty("productDetailsList")
    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }

    public void setProductDetailsList(List<ProductDetails> productDetailsList) {
        this.productDetailsList = productDetailsList;
    }
}
