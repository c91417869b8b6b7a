/*
 * A Jackson bean that maps label and value as strings, without changing them.
 */
package fr.valtavik.mcasino.model.product;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One labelled value of a product's details
 *
 */
public class LabelValuePair {

    private String label;
    private String value;

    @JsonProperty("label")
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @JsonProperty("value")
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
