/*
 * Handler that, on any message, closes the cart's progress dialog and opens details for the
 * product bound at construction.
 */
package jalverex.casinoselfscanningframework;

import android.os.Handler;
import android.os.Message;

import com.jalverex.casino.selfscan.activity.CartActivity;
import com.jalverex.casino.selfscan.models.Product;

public final class CartProductRefreshHandler extends Handler {
	private final Product product;
	private CartActivity activity;

	public CartProductRefreshHandler(CartActivity activity, Product product) {
		this.activity = activity;
		// Final, so every message opens this same product.
		this.product = product;
	}

	@Override
	public final void handleMessage(Message message) {
		// message.what is never read, so success and failure replies end the wait the same way.
		CartActivity.getProgressDialog(activity).dismiss();
		activity.openProductDetails(product);
	}
}
