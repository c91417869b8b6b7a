/*
 * Builds the request for a store's category menus: the store id given to the constructor goes into
 * the depots/<store>/menus path, which ToolBox.getWsUrl resolves, and into the cache key, so each
 * store gets its own entry.
 */
package fr.valtavik.mcasino.request.mcommerce.catalog;

import android.text.format.DateUtils;

import fr.valtavik.mcasino.model.product.Categories;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.utils.ToolBox;

public class CategoriesRequest extends CasinoSpiceRequest<Categories> {

	/**
	 * One day in milliseconds, exposed as a public constant.
	 */
	public static final long CACHE_DURATION = DateUtils.DAY_IN_MILLIS;

	private String storeId;

	public CategoriesRequest(String pStoreId) {
		super(Categories.class);
		storeId = pStoreId;
	}

	@Override
	protected String getURL() {
		String requestUrl = String.format("depots/%1$s/menus", storeId);
		return ToolBox.getWsUrl(requestUrl);
	}

	@Override
	public String getCacheKey() {

		return "CategoriesRequest" + "." + storeId;
	}
}
