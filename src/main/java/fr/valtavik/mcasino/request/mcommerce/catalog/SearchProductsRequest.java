/*
 * Runs a product search in one store with optional sorting, filter and pagination. getURL builds
 * an encoded path and query with Uri.Builder and prefixes it with ToolBox.getWsUrl. It then
 * URL-decodes the full result, so the returned URL holds the raw search term. The cache key joins
 * every field and lasts one second.
 */
package fr.valtavik.mcasino.request.mcommerce.catalog;

import android.net.Uri;
import android.text.TextUtils;

import com.dalvalix.itframework.utils.Log;

import fr.valtavik.mcasino.model.product.ProductResultNew;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.utils.ToolBox;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class SearchProductsRequest extends CasinoSpiceRequest<ProductResultNew> {

	private static final String TAG = SearchProductsRequest.class.getSimpleName();

	private String storeId;
	private String searchTerm;
	private String sortingId;
	private String filterId;
	private String paginationId;


	public SearchProductsRequest(String pStoreId, String pSearch, String pTriId, String pFilterId, String pPaginationId) {
		super(ProductResultNew.class);
		storeId = pStoreId;
		searchTerm = pSearch;
		sortingId = pTriId;
		filterId = pFilterId;
		paginationId = pPaginationId;
	}

	@Override
	protected String getURL() {
		String url = buildUrl();
		url = ToolBox.getWsUrl(url);

		try {
			// URLDecoder also turns '+' into spaces; if UnsupportedEncodingException is thrown,
			// the still-encoded URL is returned.
			url = URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "", e);
		}

		return url;
	}

	@Override
	public String getCacheKey() {
		// Null fields still appear as "null" between the dots, and empty ones leave an empty
		// segment.
		return TAG + storeId + "." + searchTerm + "." + sortingId + "." + filterId + "." + paginationId;
	}

	public long getCacheDuration() {
		return 1000;
	}

	private String buildUrl() {
		String url = String.format("depots/%1$s/search", storeId);
		Uri.Builder builder = Uri.parse("").buildUpon().path(url);
		// Unlike the optional parameters below, query is added without an emptiness check.
		builder.appendQueryParameter("query", searchTerm);

		if (!TextUtils.isEmpty(sortingId)) {
			builder.appendQueryParameter("sorting", sortingId);
		}

		if (!TextUtils.isEmpty(filterId)) {
			builder.appendQueryParameter("filter", filterId);
		}

		if (!TextUtils.isEmpty(paginationId)) {
			builder.appendQueryParameter("pagination", paginationId);
		}

		return builder.build().toString();
	}
}
