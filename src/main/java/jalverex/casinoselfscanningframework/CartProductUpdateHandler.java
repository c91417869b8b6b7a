/*
 * Handler that, whatever message arrives, closes the cart's progress dialog and opens the details
 * of the product given at construction.
 */
package jalverex.casinoselfscanningframework;

import android.os.Handler;
import android.os.Message;

import com.jalverex.casino.selfscan.activity.CartActivity;
import com.jalverex.casino.selfscan.models.Product;

public final class CartProductUpdateHandler extends Handler {
	private final Product product;
	private CartActivity activity;

	public CartProductUpdateHandler(CartActivity activity, Product product) {
		this.activity = activity;
		// Kept final, so each handled message refers to this one product.
		this.product = product;
	}

	@Override
	public final void handleMessage(Message message) {
		// The message contents are ignored. The progress dialog always closes before the details
		// open.
		CartActivity.getProgressDialog(activity).dismiss();
		activity.openProductDetails(product);
	}
}
