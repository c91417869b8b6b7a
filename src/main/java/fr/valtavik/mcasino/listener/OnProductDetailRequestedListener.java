/*
 * Callback fired when the detail of a short product record is requested.
 */
package fr.valtavik.mcasino.listener;

import fr.valtavik.mcasino.model.product.ProductShort;

public interface OnProductDetailRequestedListener {

    public void onProductDetailRequested(ProductShort product);

}
