package jalverex.casinoselfscanningframework;

import com.jalverex.promoengine.model.discount.PromoEngineDiscountType;

/**
 * The discount computed for one article of an offer group.
 */
public class OfferResult {
	public String productCode;
	/** Discount amount, or the new price for a NEW_PRICE discount. */
	public double offerPrice;
	public Integer discountId;
	public PromoEngineDiscountType discountType;
}
