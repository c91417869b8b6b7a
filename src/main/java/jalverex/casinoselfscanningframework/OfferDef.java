/*
 * Holds an offer definition's id, its per-cart application limit and the discounts it grants.
 */
package jalverex.casinoselfscanningframework;

import java.util.List;

/**
 * An offer definition (t_promo_offer_def) with its discounts.
 */
public class OfferDef {
	public int id;
	/** Most applications of the offer's discounts in one cart. */
	public int countLimit;
	public List<Discount> discounts;
}
