/*
 * Callback asking for the catalogue to be updated for a given category.
 */
package fr.valtavik.mcasino.listener;

import fr.valtavik.mcasino.model.product.Category;

public interface OnCatalogUpdateListener {

    public void onCatalogUpdateRequested(Category category);

}
