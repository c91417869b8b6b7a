/*
 * Requests the delivery slot list for a store and delivery type, optionally narrowed by a
 * transport zone. The two-argument constructor delegates with a null zone, and getURL adds the
 * zoneTransport parameter only when the zone is non-empty.
 */
package fr.valtavik.mcasino.request.mcommerce.checkout;

import android.text.TextUtils;

import fr.valtavik.mcasino.model.order.DisponibilityNEW;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.utils.ToolBox;

public class PlanningAvailabilityNEWRequest extends CasinoSpiceRequest<DisponibilityNEW> {

	private String storeId;
	private String deliveryType;
	private String zoneTransport;

	public PlanningAvailabilityNEWRequest(String pStoreId, String pDeliveryType) {
		this(pStoreId, pDeliveryType, null);
	}

	public PlanningAvailabilityNEWRequest(String pStoreId, String pDeliveryType, String pZoneTransport) {
		super(DisponibilityNEW.class);
		// Sets the inherited forceAuthentication flag on every instance, whichever constructor is
		// used.
		this.forceAuthentication = true;
		storeId = pStoreId;
		deliveryType = pDeliveryType;
		zoneTransport = pZoneTransport;
	}

	@Override
	protected String getURL() {
		String url;

		if (TextUtils.isEmpty(zoneTransport)) {
			url = String.format("%1$s/listeCreneau/%2$s", storeId, deliveryType);
		} else {
			url = String.format("%1$s/listeCreneau/%2$s?zoneTransport=%3$s", storeId, deliveryType, zoneTransport);
		}

		return ToolBox.getWsUrl(url);
	}

	@Override
	public String getCacheKey() {
		return null;
	}

}
