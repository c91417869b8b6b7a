/*
 * Handler for a product lookup reply on the multi-scan screen. It normally shows the product
 * pop-up, but for code 1 it shows a promotion when the cart's copy of the product has a discount
 * to display.
 */
package jalverex.casinoselfscanningframework;

import android.os.Handler;
import android.os.Message;

import com.jalverex.casino.selfscan.activity.MultiScanActivity;
import com.jalverex.casino.selfscan.models.Product;
import com.jalverex.casino.selfscan.models.Session;

public final class MultiScanProductHandler extends Handler {
	private final Product product;
	private MultiScanActivity activity;

	public MultiScanProductHandler(MultiScanActivity activity, Product product) {
		this.activity = activity;
		this.product = product;
	}

	@Override
	public final void handleMessage(Message message) {
		// Codes 0, 2, 6 and any unlisted value all show the pop-up for the product bound at
		// construction.
		switch (message.what) {
		case 0:
		default:
			activity.showProductPopup(product);
			break;

		case 2:
			activity.showProductPopup(product);
			break;

		case 1:
			// Looks the product up again in the session cart by barcode. A nonzero discount shows
			// that cart copy as a promotion, while zero falls back to the original product's
			// pop-up.
			Product product1 = Session.getInstance().getCart()
					.getProduct(product.getBarcode());
			if (product1.getDiscountToDisplay() != 0)
				activity.showPromotion(product1);
			else
				activity.showProductPopup(product);
			break;

		case 6:
			activity.showProductPopup(product);
			break;
		}
	}
}
