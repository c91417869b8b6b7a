/*
 * A Jackson bean mapping Key and Value through the annotated getters. The value is an Integer, so
 * a missing or null quantity stays null instead of becoming 0.
 */
package fr.valtavik.mcasino.model.order;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A product of an order and its quantity, as a Key/Value pair.
 */
public class ProductInfoKVP {

    private String key;
    private Integer value;

    @JsonProperty("Key")
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @JsonProperty("Value")
    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }
}
