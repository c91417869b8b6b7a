/*
 * Unwraps a typed text value the same way as the number form: the "$" value is kept and the type
 * key is ignored.
 */
package fr.valtavik.mcasino.model.store;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A typed text value of the news feed: {"type": "string", "$": "..."}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsFeedTypeValueString {

    /**
     * Null when "$" is missing; otherwise the string exactly as sent.
     */
    private String value;

    @JsonProperty("$")
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
