/*
 * Jackson reads and writes Key and Value through the annotated getters, using the empty
 * constructor to create instances. Since equals and hashCode use only the key, a HashSet keeps one
 * option per key, and contains or remove on a list match by key alone.
 */
package fr.valtavik.mcasino.model.marketing;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A marketing choice of the user (e.g. a newsletter opt-in), as a Key/Value pair. Two options are
 * equal when they have the same key, whatever their values.
 */
public class MarketingOption {

    private String key;
    private String value;

    public MarketingOption() {
    }

    public MarketingOption(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @JsonProperty("Key")
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @JsonProperty("Value")
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MarketingOption)) {
            return false;
        }
        String otherKey = ((MarketingOption) o).key;
        // Two null keys count as equal.
        return key == null ? otherKey == null : key.equals(otherKey);
    }

    @Override
    public int hashCode() {
        // Matches equals: the same key gives the same hash, and a null key gives 0.
        return key == null ? 0 : key.hashCode();
    }
}
