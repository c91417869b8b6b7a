/*
 * Looks up a product EAN's offer group and a discount by id.
 */
package jalverex.casinoselfscanningframework;

public interface PromoDataSource {
	public OfferProductGroup getProductGroup(String eanProduct);
	public Discount getDiscount(int discountId);
}
