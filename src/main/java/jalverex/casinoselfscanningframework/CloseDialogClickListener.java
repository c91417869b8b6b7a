/*
 * Click handler that closes the CartActivity's current dialog with dismiss().
 */
package jalverex.casinoselfscanningframework;

import android.view.View;

import com.jalverex.casino.selfscan.activity.CartActivity;

/**
 * This listener closes the activity's Dialog.
 * 
 */
public final class CloseDialogClickListener implements View.OnClickListener {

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
	public CloseDialogClickListener(CartActivity parentActivity) {
		super();
		this.activity = parentActivity;
	}

	@Override
	public void onClick(View v) {
		// dismiss() closes the dialog without calling its cancel listener, unlike the listeners
		// here that call cancel().
		CartActivity.getAlertDialog(activity).dismiss();
	}

}
