/*
 * Jackson bean for one page of results: the products of the page, the sort orders the server
 * offers, the one in use and the pagination data. It inherits from CasinoErrorCode.
 */
package fr.valtavik.mcasino.model.product;

import com.fasterxml.jackson.annotation.JsonProperty;

import fr.valtavik.mcasino.model.CasinoErrorCode;

import java.util.List;

/**
 * One page of a catalogue section or of a search, with its sort orders
 *
 */
public class ProductResultNew extends CasinoErrorCode {

    private Pagination pagination;
    /**
     * Products of this page only; the list is kept as given, not copied, and is null when the key
     * is absent.
     */
    private List<ProductNew> productList;
    private List<Sorting> sortingList;
    /**
     * Sort order in effect for this page; its reverseId names the same order in the opposite
     * direction.
     */
    private Sorting currentSorting;

    @JsonProperty("pagination")
    public Pagination getPagination() {
        return pagination;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }

    @JsonProperty("productList")
    public List<ProductNew> getProductList() {
        return productList;
    }

    public void setProductList(List<ProductNew> productList) {
        this.productList = productList;
    }

    @JsonProperty("sortingList")
    public List<Sorting> getSortingList() {
        return sortingList;
    }

    public void setSortingList(List<Sorting> sortingList) {
        this.sortingList = sortingList;
    }

    @JsonProperty("currentSorting")
    public Sorting getCurrentSorting() {
        return currentSorting;
    }

    public void setCurrentSorting(Sorting currentSorting) {
        this.currentSorting = currentSorting;
    }
}
