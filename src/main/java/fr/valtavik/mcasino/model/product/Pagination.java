package fr.valtavik.mcasino.model.product;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * One page result
 *
 */

public class Pagination {

    private int count;
    private int currentIndex;
    private List<String> pageList;
    private int pageSize;

    /**
     * Number of page
     * @return : the number of page
     */
    @JsonProperty("count")
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Return the current index
     * @return : the current index
     */
    @JsonProperty("currentIndex")
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    /**
     * Return the page list
     * @return : all page
     */
    @JsonProperty("list")
    public List<String> getPageList() {
        return pageList;
    }

    /**
     * set page list, empty entries are dropped
     * @param pageList : page list
     */
    public void setPageList(List<String> pageList) {

        List<String> filteredPageList = new ArrayList<>();

        for (String page : pageList) {

            if (!TextUtils.isEmpty(page)) {
                filteredPageList.add(page);
            }
        }
        this.pageList = filteredPageList;

    }

    /**
     * Return the page size
     * @return : the page size
     */
    @JsonProperty("pageSize")
    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Check if we are on the last page
     * @return: true if this is last page
     */
    @JsonIgnore
    public boolean isLastPage() {

        // Throws NullPointerException if pageList was never set.
        boolean isLastPage;
        // check last
        if (currentIndex == 0) {    //the first index of list
            // At index 0 this is true only when pageList is empty, so a first page with entries is
            // never treated as the last.
            isLastPage = (currentIndex == pageList.size());
        } else {
            // Otherwise the last page is reached when the index points at the final entry, e.g.
            // index 2 with 3 entries.
            isLastPage = (currentIndex == pageList.size() - 1);
        }

        return isLastPage;
    }

    /**
     * Return the next page of the page list
     * @return : the next page, or null on the last page
     */
    @JsonIgnore
    public String getNextPage() {

        String nextPage = null;

        if (!isLastPage()) {

            // From index 0 the next page is entry 0, not entry 1; from any other index it is index
            // + 1, e.g. index 1 gives entry 2.
            if (currentIndex == 0) {
                nextPage = pageList.get(0);
            } else {
                nextPage = pageList.get(currentIndex + 1);
            }
        }
        return nextPage;
    }
}
