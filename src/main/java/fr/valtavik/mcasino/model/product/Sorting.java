/*
 * Jackson bean for one sort order of a product list: its id, the id of the same order reversed,
 * and the label to show.
 */
package fr.valtavik.mcasino.model.product;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A sort order offered for a product list; reverseId sorts the other way
 *
 */
public class Sorting {

    private String id;
    /**
     * Switching to this id flips the direction of the same order; null when the server sends none.
     */
    private String reverseId;
    private String label;

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("reverseId")
    public String getReverseId() {
        return reverseId;
    }

    public void setReverseId(String reverseId) {
        this.reverseId = reverseId;
    }

    @JsonProperty("label")
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
