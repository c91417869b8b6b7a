/*
 * Mutable cart line with public fields. The price fields are boxed Doubles, so they can be null
 * until the calculator sets them.
 */
package jalverex.casinoselfscanningframework;

/**
 * One cart line handed to CartPromoCalculator; the calculator fills discountId, discountAmount
 * and totalPrice.
 */
public class DiscountItem {
	/** Product barcode (EAN). */
	public String code;
	public String label;
	/**
	 * Price of one article, as a float, while the totals are doubles.
	 */
	public float unitPrice;
	public int quantity;
	public Integer discountId;
	/** Sum of the discounts of the line (for NEW_PRICE: the original price minus totalPrice). */
	public Double discountAmount;
	/** Price of the whole line after discounts. */
	public Double totalPrice;
}
