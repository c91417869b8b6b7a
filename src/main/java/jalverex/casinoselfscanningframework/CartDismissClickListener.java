/*
 * Click handler that dismisses the cart screen's alert dialog and leaves the rest of the screen
 * untouched.
 */
package jalverex.casinoselfscanningframework;

import android.view.View;

import com.jalverex.casino.selfscan.activity.CartActivity;

public final class CartDismissClickListener implements View.OnClickListener {
	private CartActivity activity;

	public CartDismissClickListener(CartActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Dismiss does not fire a cancel listener. The cart timer performs the same dismiss on
		// expiry.
		CartActivity.getAlertDialog(activity).dismiss();
	}
}
