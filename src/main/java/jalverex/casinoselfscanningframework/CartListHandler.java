/*
 * Handler that rebuilds the cart screen whenever it receives a message. It ignores the message's
 * contents, so posting any message refreshes the list, the remove button and the totals.
 */
package jalverex.casinoselfscanningframework;

import android.os.Handler;
import android.os.Message;

import com.jalverex.casino.selfscan.activity.CartActivity;

/**
 * This handler refreshes the cart's list view and totals when it gets a message. The method handleMessage is executed to update the UI.
 * 
 */
public final class CartListHandler extends Handler {

	/**
	 * {@link com.jalverex.casino.selfscan.activity.CartActivity} instance representing the activity this listener is in.
	 */
	private CartActivity activity;

	/**
	 * Constructor
	 * 
	 * @param cartActivity
	 *            : the {@link com.jalverex.casino.selfscan.activity.CartActivity} instance referring to the current activity.
	 */
	public CartListHandler(CartActivity cartActivity) {
		super();
		this.activity = cartActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		// The adapter is set again before notifyDataSetChanged, so the list is bound to the
		// adapter the activity holds now.
		CartActivity.getProductListView(activity).setAdapter(CartActivity.getCartAdapter(activity));
		CartActivity.refreshRemoveButtonState(activity);
		CartActivity.getCartAdapter(activity).notifyDataSetChanged();
		// Scrolls to the last row so the newest item is visible: with 3 items the selection is
		// position 2, and with an empty cart the position passed is -1.
		CartActivity.getProductListView(activity).setSelection(CartActivity.getCartAdapter(activity).getCount() - 1);
		activity.updateTotals();
	}

}
