/*
 * The empty constructor lets Jackson create items, and the two-argument one serves code that adds
 * an item.
 */
package fr.valtavik.mcasino.model.product;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An item of the shopping list (pense-bête) as stored in JSON
 */
public class MyList {

    private String itemName;
    /**
     * False when the JSON has no checked key.
     */
    private boolean checked;

    public MyList(String itemName, boolean checked) {
        this.itemName = itemName;
        this.checked = checked;
    }

    public MyList() { }

    @JsonProperty(value = "itemName")
    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    @JsonProperty(value = "checked")
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
