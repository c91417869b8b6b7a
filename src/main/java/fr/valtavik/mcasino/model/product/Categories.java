/*
 * Receives the store category lists from the JSON response, one normal list and one promotional
 * category, and merges them on demand. Jackson fills the three fields through the setters, keyed
 * by the names on the getters. getAllCategories builds a fresh list on each call, with the
 * promotional category first and then the normal ones minus two fixed sections.
 */
package fr.valtavik.mcasino.model.product;

import com.fasterxml.jackson.annotation.JsonProperty;

import fr.valtavik.mcasino.model.CasinoErrorCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Category list
 *
 */

public class Categories extends CasinoErrorCode {

    private List<Category> classicCategoryList;
    private Category promoCategory;
    private String xsi;

    @JsonProperty("listeBoutiqueNormale")
    public List<Category> getClassicCategoryList() {
        return classicCategoryList;
    }

    public void setClassicCategoryList(List<Category> classicCategoryList) {
        this.classicCategoryList = classicCategoryList;
    }

    @JsonProperty("listeBoutiquePromotionnelle")
    public Category getPromoCategory() {
        return promoCategory;
    }

    public void setPromoCategory(Category promoCategory) {
        this.promoCategory = promoCategory;
    }

    @JsonProperty("xsi")
    public String getXsi() {
        return xsi;
    }

    public void setXsi(String xsi) {
        this.xsi = xsi;
    }

    /**
     * Return all category list
     * @return : all category
     */
    public List<Category> getAllCategories() {

        // A new list on each call, so changing the result leaves the stored fields untouched.
        List<Category> categoryList = new ArrayList<>();

        // add promo category
        if (promoCategory != null) {
            categoryList.add(promoCategory);
        }

        if (classicCategoryList != null && !classicCategoryList.isEmpty()) {

            // add classic category
            for (Category category : classicCategoryList) {

                // Drops the two named sections; a null section id passes the check and is kept.
                // Example: promo P and normal [A, Mes-boutiques, B] give [P, A, B].
                if (!"Showroom--bons-plans".equals(category.getSectionId()) && !"Mes-boutiques".equals(category.getSectionId())) {
                    categoryList.add(category);
                }
            }
        }

        return categoryList;
    }
}
