/*
 * Carries one article's computed discount: the product code, the amount, and the id and type of
 * the discount that produced it.
 */
package jalverex.casinoselfscanningframework;

import com.jalverex.promoengine.model.discount.PromoEngineDiscountType;

/**
 * The discount computed for one article of an offer group.
 */
public class OfferResult {
	public String productCode;
	/** Discount amount; for a NEW_PRICE discount, the unit price minus the new price. */
	public double offerPrice;
	public Integer discountId;
	public PromoEngineDiscountType discountType;
}
