/*
 * Wraps the product detail lists that Jackson reads from the JSON key array, alongside whatever
 * CasinoErrorCode supplies.
 */
package fr.valtavik.mcasino.model.product;

import com.fasterxml.jackson.annotation.JsonProperty;

import fr.valtavik.mcasino.model.CasinoErrorCode;

import java.util.List;

/**
 * product details array
 *
 */

public class ProductDetailsListArray extends CasinoErrorCode {

    private List<ProductDetailsList> array;

    @JsonProperty("array")
    public List<ProductDetailsList> getArray() {
        return array;
    }

    public void setArray(List<ProductDetailsList> array) {
        this.array = array;
    }
}
