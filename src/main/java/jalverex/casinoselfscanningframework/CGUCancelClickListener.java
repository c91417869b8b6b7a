/*
 * Click handler that cancels the CGU activity's alert dialog and does nothing else.
 */
package jalverex.casinoselfscanningframework;

import android.view.View;

import com.jalverex.casino.selfscan.activity.CGUActivity;

public final class CGUCancelClickListener implements View.OnClickListener {
	private CGUActivity activity;

	public CGUCancelClickListener(CGUActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Cancel rather than dismiss, so any cancel listener on the dialog still runs.
		CGUActivity.getAlertDialog(activity).cancel();
	}
}
