/*
 * Lists a store's products either by category, capped at 250 results, or by keyword search when no
 * category id is given; the same choice decides which value goes into the cache key.
 */
package fr.valtavik.mcasino.request.mcommerce.catalog;

import android.net.Uri;

import fr.valtavik.mcasino.model.product.ProductShortResult;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.utils.ToolBox;

public class ShortProductListRequest extends CasinoSpiceRequest<ProductShortResult> {

	String productName = null;
	String categoryId  = null;
	String storeId     = null;

	public ShortProductListRequest(String pStoreId, String pProductName, String pCategoryID) {
		super(ProductShortResult.class);
		storeId = pStoreId;
		productName = pProductName;
		categoryId = pCategoryID;
	}

	@Override
	protected String getURL() {
		String wsUrl;

		// Any non-null category id selects the category path, even an empty one.
		if (categoryId != null) {
			wsUrl = ToolBox.getWsUrl(String.format("catalog/%1$s/products/category/%2$s?maxResults=250", storeId, categoryId));
		} else {
			// The encoded value is stored back into productName, which getCacheKey also reads.
			productName = Uri.encode(productName);
			wsUrl = ToolBox.getWsUrl(String.format("catalog/%1$s/products/keywords?search=%2$s", storeId, productName));
		}

		return wsUrl;
	}

	@Override
	public String getCacheKey() {
		return categoryId != null ? "ProductListRequest." + storeId + "." + categoryId : "ProductListRequest." + storeId + "." + productName;
	}

	public long getCacheDuration() {
		return 3600000L;
	}
}
