/*
 * Click handler that empties the cart: it cancels the dialog, stores the cart through CartStorage,
 * clears the Session cart and its local copy, then refreshes the list and the totals.
 */
package jalverex.casinoselfscanningframework;

import android.view.View;

import com.jalverex.casino.selfscan.activity.CartActivity;
import com.jalverex.casino.selfscan.models.Cart;
import com.jalverex.casino.selfscan.models.Session;

/**
 * This Click Listener cancels the Dialog, saves the cart, clears it along with its local storage and refreshes the list and the totals.
 * 
 */
public final class ClearCartClickListener implements View.OnClickListener {
	/**
	 * {@link com.jalverex.casino.selfscan.activity.CartActivity} instance representing the activity this listener is in.
	 */
	private CartActivity activity;

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            : the {@link com.jalverex.casino.selfscan.activity.CartActivity} instance referring to the current activity
	 */
	public ClearCartClickListener(CartActivity parent) {
		super();
		this.activity = parent;
	}

	@Override
	public void onClick(View v) {
		CartActivity.getAlertDialog(activity).cancel();

		// saveCart runs before clear(), so whatever it records is taken while the cart still holds
		// its items.
		CartStorage.saveCart(CartActivity.getActivityContext(activity));

		// The cart is the one held by the Session singleton, so every screen that reads the
		// Session sees it cleared.
		Session.getInstance().getCart().clear();

		Session.getInstance().getCart().removeLocalCart(activity.getApplicationContext());

		// The adapter is notified after the cart is emptied so the list redraws with no rows, and
		// updateTotals then works from the empty cart.
		CartActivity.getCartAdapter(activity).notifyDataSetChanged();
		activity.updateTotals();
	}

}
