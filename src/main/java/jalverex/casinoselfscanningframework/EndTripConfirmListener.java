/*
 * Click handler that confirms the end of a trip. It reloads the Session cart from local storage,
 * has the activity redisplay its items and register for updates, then dismisses the dialog.
 */
package jalverex.casinoselfscanningframework;

import android.view.View;

import com.jalverex.casino.selfscan.activity.CartActivity;
import com.jalverex.casino.selfscan.models.Session;

/**
 * This listener loads the cart from local storage, reloads the current cart items, registers the activity for updates and dismisses the
 * activity's dialog.
 * 
 */
public final class EndTripConfirmListener implements View.OnClickListener {

	/**
	 * {@link com.jalverex.casino.selfscan.activity.CartActivity} instance representing the activity this listener is in.
	 */
	private CartActivity activity;

	/**
	 * Constructor
	 * 
	 * @param parentActivity
	 *            : the {@link com.jalverex.casino.selfscan.activity.CartActivity} instance referring to the current activity.
	 */
	public EndTripConfirmListener(CartActivity parentActivity) {
		super();
		this.activity = parentActivity;
	}

	@Override
	public void onClick(View v) {
		// The stored cart is loaded into the Session before reloadCartItems, so the list is
		// rebuilt from the restored content rather than from what was already in memory.
		Session.getInstance().getCart().loadCartLocally(activity.getApplicationContext());

		activity.reloadCartItems();

		activity.registerForUpdates();

		// The dialog is dismissed only after the reload and the registration, so it stays on
		// screen while those run.
		CartActivity.getAlertDialog(activity).dismiss();
	}
}
