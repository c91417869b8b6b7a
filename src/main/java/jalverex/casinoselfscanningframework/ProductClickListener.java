/*
 * Reports a click on a cart row's quantity to the adapter's listener, with the row position fixed
 * when the listener is made.
 */
package jalverex.casinoselfscanningframework;

import android.view.View;

final class ProductClickListener implements View.OnClickListener {
	private final int position;
	private CartAdapter adapter;

	ProductClickListener(CartAdapter adapter, int itemPosition) {
		this.adapter = adapter;
		position = itemPosition;
	}

	@Override
	public final void onClick(final View view) {
		adapter.listener.onProductSelected(position);
	}

}
