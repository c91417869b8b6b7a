/*
 * Requests planning availabilities for a store and delivery type in a given city, formatting all
 * three values into the path and cityCode query and resolving them through ToolBox.getWsUrl;
 * getCacheKey returns null instead of a key.
 */
package fr.valtavik.mcasino.request.mcommerce.checkout;

import fr.valtavik.mcasino.model.order.Disponibility;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.utils.ToolBox;

public class PlanningAvailabilityRequest extends CasinoSpiceRequest<Disponibility> {

	private String storeId;
	private String deliveryType;
	private String cityCode;

	public PlanningAvailabilityRequest(String pStoreId, String pDeliveryType, String pCityCode) {
		super(Disponibility.class);
		storeId = pStoreId;
		deliveryType = pDeliveryType;
		cityCode = pCityCode;
	}

	@Override
	protected String getURL() {
		return ToolBox.getWsUrl(String.format("planning/availabilities/store/%1$s/%2$s?cityCode=%3$s", storeId, deliveryType, cityCode));
	}

	@Override
	public String getCacheKey() {
		return null;
	}

}
