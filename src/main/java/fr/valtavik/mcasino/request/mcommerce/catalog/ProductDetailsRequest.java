/*
 * Fetches one product's details in a store, where the product value is sent either as a Guid, as
 * an encoded URL, or as an IDCas identifier. getURL picks the form from the two flags, and the
 * cache key joins the store with the raw product value.
 */
package fr.valtavik.mcasino.request.mcommerce.catalog;

import android.net.Uri;
import android.text.TextUtils;

import fr.valtavik.mcasino.model.product.ProductDetailsListArray;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.utils.ToolBox;

public class ProductDetailsRequest extends CasinoSpiceRequest<ProductDetailsListArray> {

	private static final String TAG = ProductDetailsRequest.class.getSimpleName();
	private String storeId;
	private String productUrl;
	private final boolean isGuid;
	private final boolean isSparkowUrl;

	public ProductDetailsRequest(String pStoreId, String pProductUrl, boolean pIsGuid, boolean pIsSparkowUrl) {
		super(ProductDetailsListArray.class);
		storeId = pStoreId;
		productUrl = pProductUrl;
		isGuid = pIsGuid;
		isSparkowUrl = pIsSparkowUrl;
	}

	@Override
	protected String getURL() {
		String requestProductUrl;
		// isGuid takes precedence when both flags are true; e.g. productUrl "123" gives
		// "Guid-123", or "IDCas-123" when neither flag is set.
		if (isGuid) {
			requestProductUrl = "Guid-" + productUrl;
		} else if (isSparkowUrl) {
			// The value is URL-decoded before it goes into the query string; a null or empty value
			// yields an empty urlProduct parameter.
			if (!TextUtils.isEmpty(productUrl)) {
				requestProductUrl = Uri.decode(productUrl);
			} else {
				requestProductUrl = "";
			}
		} else {
			requestProductUrl = "IDCas-" + productUrl;
		}

		return ToolBox.getWsUrl(String.format("depots/%1$s?urlProduct=%2$s", storeId, requestProductUrl));
	}

	@Override
	public String getCacheKey() {
		// Uses the unprefixed productUrl, so the same value requested with different flags maps to
		// the same cache entry.
		return TAG + "." + storeId + "." + productUrl;
	}

	public long getCacheDuration() {
		// One hour in milliseconds.
		return 3600000L;
	}
}
