/*
 * Requests one page of products in a store section, with optional sorting, filter and pagination.
 * The constructor first splits a section id that embeds a filter into separate section and filter
 * values. getURL then builds the path and query parameters and resolves them through
 * ToolBox.getWsUrl. getCacheKey appends only the non-empty parts, so the key reflects the split
 * values rather than the raw section id.
 */
package fr.valtavik.mcasino.request.mcommerce.catalog;

import android.net.Uri;
import android.text.TextUtils;

import com.dalvalix.itframework.utils.Log;

import fr.valtavik.mcasino.model.product.ProductResultNew;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.utils.ToolBox;

public class ProductListNewRequest extends CasinoSpiceRequest<ProductResultNew> {

	private static final String TAG = ProductListNewRequest.class.getSimpleName();

	private String storeId = null;
	private String sectionId = null;
	private String sortingId;
	private String filterId;
	private String paginationId;

	public ProductListNewRequest(String pStoreId, String pSectionId, String pTriId, String pFilterId, String pPaginationId) {
		super(ProductResultNew.class);
		this.storeId = pStoreId;
		this.sectionId = pSectionId;
		sortingId = pTriId;
		filterId = pFilterId;
		paginationId = pPaginationId;

		// Must run after the fields are assigned, because it reads sectionId and may overwrite
		// both sectionId and the filterId passed in.
		handleSectionIdWithFilter();
	}

	@Override
	protected String getURL() {
		String url = buildUrl();
		Log.d("TOTO", "Url : " + url);
		return ToolBox.getWsUrl(url);
	}

	@Override
	public String getCacheKey() {
		String cacheKey = TAG;

		if (!TextUtils.isEmpty(storeId)) {
			// No dot separates the class name from the store id, e.g. "ProductListNewRequest42".
			cacheKey += storeId;
		}

		if (!TextUtils.isEmpty(sectionId)) {
			cacheKey += "." + sectionId;
		}

		if (!TextUtils.isEmpty(sortingId)) {
			cacheKey += "." + sortingId;
		}

		if (!TextUtils.isEmpty(filterId)) {
			cacheKey += "." + filterId;
		}

		if (!TextUtils.isEmpty(paginationId)) {
			cacheKey += "." + paginationId;
		}

		return cacheKey;
	}

	public long getCacheDuration() {
		return 3600000L;
	}

	// A section id of the form "section/N-..." carries a filter after the slash
	private void handleSectionIdWithFilter() {
		if (!TextUtils.isEmpty(sectionId) && sectionId.contains("/")) {
			String[] splittedSectionId = sectionId.split("\\/");

			if (splittedSectionId.length >= 2) {
				String       newSectionId = splittedSectionId[0];
				final String newFilterId  = splittedSectionId[1];

				// Only a second part starting with "N-" is taken as the filter, and it replaces
				// any caller-supplied filterId. E.g. "abc/N-xyz" gives section "abc" and filter
				// "N-xyz", and "a/N-b/c" drops "c". "abc/def" is left unchanged.
				if (!TextUtils.isEmpty(newFilterId) && newFilterId.startsWith("N-")) {
					sectionId = newSectionId;
					filterId = newFilterId;
				}
			}
		}
	}

	private String buildUrl() {
		if (!TextUtils.isEmpty(sectionId)) {
			// Decoding writes back into the field, so later cache keys see the decoded section id.
			sectionId = Uri.decode(sectionId);
		}
		String url = String.format("depots/%1$s/sections/%2$s/", storeId, sectionId);
		Uri.Builder builder = Uri.parse("").buildUpon().path(url);

		if (!TextUtils.isEmpty(sortingId)) {
			builder.appendQueryParameter("sorting", sortingId);
		}

		if (!TextUtils.isEmpty(filterId)) {
			builder.appendQueryParameter("filter", filterId);
		}

		if (!TextUtils.isEmpty(paginationId)) {
			builder.appendQueryParameter("pagination", paginationId);
		}

		Uri uri = builder.build();
		// The whole built URI is decoded again, so the query values encoded by the builder come
		// back in raw form in the returned string.
		return Uri.decode(uri.toString());
	}
}
