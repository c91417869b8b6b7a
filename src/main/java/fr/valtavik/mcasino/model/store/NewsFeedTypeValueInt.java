/*
 * Jackson bean that unwraps a typed number of the news feed: only the "$" key is bound, and the
 * type key is skipped as unknown.
 */
package fr.valtavik.mcasino.model.store;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A typed number of the news feed: {"type": "int", "$": 123}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsFeedTypeValueInt {

    /**
     * 0 when "$" is missing.
     */
    private int value;

    @JsonProperty("$")
    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
