/*
 * Wraps the favourite product list that Jackson reads from the JSON key listeCourseDetailMobile;
 * the list is stored as given and stays null when the key is absent.
 */
package fr.valtavik.mcasino.model.product;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * FavoriteProduct List on the onglet mes courses
 */

public class FavoriteProductList {

    private List<FavoriteProduct> favoriteProductList;

    @JsonProperty("listeCourseDetailMobile")
    public List<FavoriteProduct> getFavoriteProductList() {
        return favoriteProductList;
    }

    public void setFavoriteProductList(List<FavoriteProduct> favoriteProductList) {
        this.favoriteProductList = favoriteProductList;
    }
}
