package fr.valtavik.mcasino.model.store;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * API Model
 */
public class TeaserList {

    /**
     * Null until setList is called or the JSON supplies "list".
     */
    private List<TeaserItem> list;

    /**
     *
     * @return
     * The list
     */
    @JsonProperty("list")
    public List<TeaserItem> getList() {
        return list;
    }

    /**
     *
     * @param list
     * The list
     */
    public void setList(List<TeaserItem> list) {
        this.list = list;
    }

}
