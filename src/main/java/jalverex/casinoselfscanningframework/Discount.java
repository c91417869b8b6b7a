/*
 * Plain holder with public fields and no checks. quantityTrigger, applyToQuantity and defaultValue
 * together describe one application: a trigger of 3 with applyToQuantity 1 prices one article for
 * each three used up. defaultValue is a boxed Integer and may also be null.
 */
package jalverex.casinoselfscanningframework;

import com.jalverex.promoengine.model.discount.PromoEngineDiscountType;
import com.jalverex.promoengine.model.discount.PromoEngineDiscountValueType;

/**
 * One discount of an offer definition (a row of t_promo_discount), as read by SqlitePromoDataSource
 * and applied by CartPromoCalculator.
 */
public class Discount {
	public int id;
	/** Number of articles a single application of the discount uses up. */
	public int quantityTrigger;
	public PromoEngineDiscountValueType valueType;
	public PromoEngineDiscountType discountType;
	/** Cents or percent depending on valueType; -1 means the offer group's value applies. */
	public Integer defaultValue;
	/** Number of articles priced by one application, -1 for all the remaining ones. */
	public int applyToQuantity;
}
