/*
 * Click handler that closes the dialog held by a CartActivity with cancel(), so any cancel
 * listener set on that dialog also runs.
 */
package jalverex.casinoselfscanningframework;

import android.view.View;

import com.jalverex.casino.selfscan.activity.CartActivity;

/**
 * This listener cancels the activity's Dialog.
 * 
 */
public final class CancelDialogClickListener implements View.OnClickListener {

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
	public CancelDialogClickListener(CartActivity parentActivity) {
		super();
		this.activity = parentActivity;
	}

	@Override
	public void onClick(View v) {
		// The dialog is looked up through the static accessor when the button is pressed, so the
		// listener acts on whatever dialog the activity holds at that moment.
		CartActivity.getAlertDialog(activity).cancel();
	}

}
