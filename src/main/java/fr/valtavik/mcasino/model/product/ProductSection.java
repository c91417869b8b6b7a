/*
 * Jackson bean pairing a section name with its label/value rows, read as is from the product
 * details JSON.
 */
package fr.valtavik.mcasino.model.product;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A named group of a product's details (ingredients, nutrition...)
 *
 */
public class ProductSection {

    private String name;
    /**
     * Rows in server order; null when the key is missing, empty when the JSON array is empty.
     */
    private List<LabelValuePair> values;

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("values")
    public List<LabelValuePair> getValues() {
        return values;
    }

    public void setValues(List<LabelValuePair> values) {
        this.values = values;
    }
}
