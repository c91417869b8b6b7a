/*
 * Requests a single catalog product by store and product id, resolving the
 * catalog/<store>/products/id/<product> path through ToolBox.getWsUrl and keying the cache on both
 * ids.
 */
package fr.valtavik.mcasino.request.mcommerce.catalog;

import fr.valtavik.mcasino.model.product.Product;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.utils.ToolBox;

public class ProductRequest extends CasinoSpiceRequest<Product> {

	/**
	 * One hour in milliseconds, exposed as a public constant.
	 */
	public static final long CACHE_DURATION = 3600000L;

	String storeId   = null;
	String productId = null;

	public ProductRequest(String pStoreId, String pProductId) {
		super(Product.class);
		storeId = pStoreId;
		productId = pProductId;
	}

	@Override
	protected String getURL() {
		return ToolBox.getWsUrl(String.format("catalog/%1$s/products/id/%2$s", storeId, productId));
	}

	@Override
	public String getCacheKey() {
		return "ProductRequest." + storeId + "." + productId;
	}
}
