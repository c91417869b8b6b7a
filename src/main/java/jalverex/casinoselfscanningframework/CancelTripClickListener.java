/*
 * Click handler that ends a trip without checkout: it cancels the activity's dialog, has the
 * activity discard the cart and clears the transaction id kept in the Session singleton.
 */
package jalverex.casinoselfscanningframework;

import android.view.View;

import com.jalverex.casino.selfscan.activity.CartActivity;
import com.jalverex.casino.selfscan.models.Session;

/**
 * This listener cancels the Dialog, clears the cart and removes the transaction from the session.
 * 
 */
public final class CancelTripClickListener implements View.OnClickListener {

	/**
	 * {@link com.jalverex.casino.selfscan.activity.CartActivity} instance representing the activity this listener is in.
	 */
	private CartActivity activity;

	/**
	 * Constructor
	 * 
	 * @param activity
	 *            : the {@link com.jalverex.casino.selfscan.activity.CartActivity} instance referring to the current activity.
	 */
	public CancelTripClickListener(CartActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The dialog is closed first, so it is gone before the cart view changes; the Session
		// transaction id is reset last, after the cart is discarded.
		CartActivity.getAlertDialog(activity).cancel();
		activity.discardCart();
		Session.getInstance().setTransactionId(null);
	}
}
