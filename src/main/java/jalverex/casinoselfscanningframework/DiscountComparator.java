/*
 * Orders discounts by quantityTrigger alone; no other field breaks ties.
 */
package jalverex.casinoselfscanningframework;

import java.util.Comparator;

/**
 * Orders discounts by quantity trigger, smallest first; CartPromoCalculator reverses the sorted
 * list so that the discounts needing the most articles are tried first.
 */
public class DiscountComparator implements Comparator<Discount> {
	@Override
	public int compare(Discount first, Discount second) {
		// Example: triggers 3 and 2 give 1, so the discount with 2 sorts first. Equal triggers
		// give 0, so a stable sort such as Collections.sort keeps them in their input order.
		return first.quantityTrigger < second.quantityTrigger ? -1 : (first.quantityTrigger == second.quantityTrigger ? 0 : 1);
	}
}
