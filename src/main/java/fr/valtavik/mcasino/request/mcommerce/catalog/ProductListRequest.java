/*
 * Requests several products of a store at once, passing the product list as-is in the
 * ListProductId query parameter resolved by ToolBox.getWsUrl.
 */
package fr.valtavik.mcasino.request.mcommerce.catalog;

import fr.valtavik.mcasino.model.product.ProductResult;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.utils.ToolBox;

public class ProductListRequest extends CasinoSpiceRequest<ProductResult> {

	String storeId     = null;
	String productList = null;

	public ProductListRequest(String pStoreId, String pProductList) {
		super(ProductResult.class);
		storeId = pStoreId;
		productList = pProductList;
	}

	@Override
	protected String getURL() {
		return ToolBox.getWsUrl(String.format("catalog/%1$s/products/ids?ListProductId=%2$s", storeId, productList));
	}

	@Override
	public String getCacheKey() {

		// Hashing keeps the key short for long lists; a null productList throws
		// NullPointerException here.
		return "ProductListRequest." + storeId + "." + productList.hashCode();
	}

	public long getCacheDuration() {
		return 3600000L;
	}
}
