/*
 * Wraps a list of StoreNew items that Jackson reads and writes under the JSON name storeMobile.
 * The list stays null until add or addAll creates an ArrayList on first use, and setStoreNewList
 * replaces it by reference.
 */
package fr.valtavik.mcasino.model.store;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StoreNewList {
    private List<StoreNew> storeNewList;

    @JsonProperty("storeMobile")
    public List<StoreNew> getStoreNewList() {
        return storeNewList;
    }

    public void setStoreNewList(List<StoreNew> storeNewList) {
        this.storeNewList = storeNewList;
    }

    public void add(StoreNew store) {
        if (storeNewList == null) {
            storeNewList = new ArrayList<>();
        }
        storeNewList.add(store);
    }

    public void addAll(Collection<StoreNew> storeNewCollection) {
        if (storeNewList == null) {
            storeNewList = new ArrayList<>();
        }
        storeNewList.addAll(storeNewCollection);
    }
}
