/*
 * Click handler that cancels the dialog currently held by a CartActivity; it behaves the same as
 * CancelDialogClickListener.
 */
package jalverex.casinoselfscanningframework;

import android.view.View;

import com.jalverex.casino.selfscan.activity.CartActivity;

/**
 * This Click Listener cancels the activity's Dialog.
 * 
 */
public final class CancelPromptClickListener implements View.OnClickListener {

	/**
	 * {@link com.jalverex.casino.selfscan.activity.CartActivity} instance representing the activity this listener is in.
	 */
	private CartActivity activity;

	/**
	 * Constructor
	 * 
	 * @param activity
	 *            : the {@link com.jalverex.casino.selfscan.activity.CartActivity} instance referring to the current activity
	 */
	public CancelPromptClickListener(CartActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// cancel() rather than dismiss(): the dialog's cancel listener, if one is set, is notified
		// before the dialog closes.
		CartActivity.getAlertDialog(activity).cancel();
	}

}
