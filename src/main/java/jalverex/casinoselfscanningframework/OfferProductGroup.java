/*
 * Ties one outlet offer to its definition and its product list, with a fallback value for
 * discounts set to -1 and the last discount applied.
 */
package jalverex.casinoselfscanningframework;

import java.util.List;

/**
 * An offer active in the outlet (t_promo_offer_outlet_group) for a group of products.
 */
public class OfferProductGroup {
	public Integer id;
	public String name;
	public String businessPromoCode;
	/** Value used by the discounts whose own value is -1. */
	public Integer value;
	public OfferDef offer;
	public List<ProductEntry> products;
	/** Id of the last discount applied to the group by CartPromoCalculator, -1 for none. */
	public int lastDiscountId = -1;
}
