/*
 * Click handler that delegates to the product details activity's closeAlertAndFinish.
 */
package jalverex.casinoselfscanningframework;

import android.view.View;

import com.jalverex.casino.selfscan.activity.ProductDetailsActivity;

public final class ProductDetailsClickListener implements View.OnClickListener {
	private ProductDetailsActivity activity;

	public ProductDetailsClickListener(ProductDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// This is the same call the details timer makes on expiry, so clicking and timing out end
		// identically.
		activity.closeAlertAndFinish();
	}
}
