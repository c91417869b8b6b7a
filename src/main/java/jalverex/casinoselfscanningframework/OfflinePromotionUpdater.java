/*
 * Applies the on-device discount rules to a list of cart products without network access, then
 * writes the results back into the shared session cart. Each product is copied into a
 * DiscountBatch keyed by barcode, and a CartPromoCalculator backed by the local casino.db database
 * processes that batch. The loop then reads each entry's discount id, amount and total back from
 * the batch and updates the matching Product in Session's cart. For discounted items it also loads
 * discount properties and values through SqlitePromoDataSource. Database errors go through
 * DatabaseErrorHandler, and the method posts code 1 once every item is processed, or code 6 when
 * the input is missing or empty.
 */
package jalverex.casinoselfscanningframework;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalverex.casino.selfscan.models.Product;
import com.jalverex.casino.selfscan.models.Session;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The OfflinePromotionUpdater class updates the promotions in the Cart. It works using the discount logic available in the device, and does not require any network access.
 *
 */
public class OfflinePromotionUpdater {
//Field definition
	final static String logTag = OfflinePromotionUpdater.class.getName(); //!< Log tag for messages to avoid collision with other classes.

	/**
	 * This method updates the promotions of the items in the cart
	 * @param list List of products that will be updated with the new promotions
	 * @param handler The handler to send the message to, along with the response
	 * @param context Context of the calling activity
	 */
	public static void updateCartForPromotionsOffline(ArrayList<Product> list, final Handler handler, final Context context) {
		// The batch is created before the input check but is filled and used only when that check
		// passes.
		DiscountBatch cartContent = new DiscountBatch();

		// A null list, handler or context, or an empty list, skips all work and goes to the code 6
		// branch.
		if (list != null && handler != null && context != null && list.size() > 0) {
			//Generating the batch to check
			for (Product target : list) {
				Log.d(logTag, "target product : " + target.toString());
				DiscountItem item = new DiscountItem();
				item.code = target.getBarcode();
				item.label = target.getName();
				item.unitPrice = target.getPrice();
				item.quantity = target.getQuantity();
				String barcode = item.code;
				// The map is created on the first product. Because the list is known to be
				// non-empty here, items is never null when the result loop runs.
				if (cartContent.items == null) {
					cartContent.items = new HashMap<>();
				}
				// Entries are keyed by barcode, so two products with the same barcode collapse
				// into one entry and the later product's price and quantity win.
				cartContent.items.put(barcode, item);
			}

			//The calculator to check the promotion
			CartPromoCalculator calc = new CartPromoCalculator(context, DatabaseHelper.casinoDataPath, "casino.db", new DatabaseErrorHandler(handler));

			//applying the promotion in the cart
			calc.applyPromotions(cartContent);


			//parsing response and update cart items with it
			for (String barcode : cartContent.items.keySet()){
				DiscountItem response = cartContent.items.get(barcode);
				// The product that gets updated comes from the session cart by barcode, not from
				// the passed list, so the list's barcodes are expected to be present in that cart.
				Product cartItem = Session.getInstance().getCart().getProduct(barcode);

				Log.v(logTag, "The discount ID is : " + response.discountId);

				// A missing discount id is stored as 0, and the check below treats 0 as "no
				// discount".
				if (response.discountId == null) {
					cartItem.setDiscountToDisplay(0);
				}
				else {
					cartItem.setDiscountToDisplay(response.discountId.intValue());
				}

				// Reading the value back from cartItem means an id of 0 from the calculator takes
				// the same no-discount path as a null id.
				if(cartItem.getDiscountToDisplay() != 0){
					Log.i(logTag, "The discount id est code barre: "+ response.code);
					Log.v(logTag, "The discount id is : " + response.discountId);
					Log.i(logTag, "The discount id est quantit\ufffd: "+ response.quantity);
					Log.v(logTag, "The discount price is : " + response.discountAmount);
					Log.v(logTag, "The discount final price is : " + response.totalPrice);
					// The discount amount is narrowed to float for the offer price, while the
					// total price is passed as it is.
					cartItem.setOfferPrice(response.discountAmount.floatValue());
					cartItem.setFinalPrice(response.totalPrice);

					DatabaseErrorHandler dbHandler = new DatabaseErrorHandler(handler);

					// Both lookups use the same discount id and go through
					// SqlitePromoDataSource.getInstance with the same path and database name. The
					// second lookup also takes the item's barcode.
					cartItem.setDetailMap(SqlitePromoDataSource.getInstance(DatabaseHelper.casinoDataPath, "casino.db", dbHandler).getDiscountProperties(response.discountId.intValue()));
					cartItem.setExtraDetails(SqlitePromoDataSource.getInstance(DatabaseHelper.casinoDataPath, "casino.db", dbHandler).getDiscountValue(response.discountId.intValue(), response.code));
				}
				else {
					// There is no discount associated to this product
					Log.v(logTag, "no discount");
					// Resetting the offer price to 0 clears any discount left on this product by
					// an earlier run.
					Session.getInstance().getCart().getProduct(barcode).setOfferPrice(0.0F);
				}
			}
			Log.i(logTag, "UpdateCartForPromotionsOffline terminated");
			Message me = handler.obtainMessage();
			// Code 1 is posted only after every barcode in the batch has been written back to the
			// cart.
			me.what = 1;
			me.sendToTarget();
		} else {
			Message me = handler.obtainMessage();
			me.what = 6;
			me.sendToTarget();
		}
	}

}
