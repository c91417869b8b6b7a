/*
 * Compares on unitPrice only, so articles with the same price keep their order under a stable
 * sort.
 */
package jalverex.casinoselfscanningframework;

import java.util.Comparator;

/**
 * Orders the articles of an offer group by unit price, cheapest first, so that a discount taking
 * the first articles (a free article for instance) goes to the cheapest ones.
 */
public class DiscountItemComparator implements Comparator<DiscountItem> {
	@Override
	public int compare(DiscountItem first, DiscountItem second) {
		// Float.compare also orders -0.0 and NaN in a fixed way. Example: 1.20 against 0.99 gives
		// a positive result, so 0.99 comes first.
		return Float.compare(first.unitPrice, second.unitPrice);
	}
}
