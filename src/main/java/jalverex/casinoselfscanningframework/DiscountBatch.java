/*
 * Holds the map in a public field; it stays null until a caller assigns one.
 */
package jalverex.casinoselfscanningframework;

import java.util.HashMap;

/**
 * The cart content given to CartPromoCalculator, keyed by barcode.
 */
public class DiscountBatch {
	public HashMap<String, DiscountItem> items;
}
