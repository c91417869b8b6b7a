/*
 * Cart list click handler that takes the tapped row's product from the cart adapter and asks the
 * activity to load its details.
 */
package jalverex.casinoselfscanningframework;

import android.view.View;
import android.widget.AdapterView;

import com.jalverex.casino.selfscan.activity.CartActivity;

public final class CartItemClickListener implements AdapterView.OnItemClickListener {
	private CartActivity activity;

	public CartItemClickListener(CartActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view, int i,
			long l) {
		CartActivity.getCartAdapter(activity);
		// Position i indexes the adapter's products, so tapping row 0 loads
		// CartAdapter.getProduct(0).
		activity.loadProductDetails(CartAdapter.getProduct(i));
	}
}
