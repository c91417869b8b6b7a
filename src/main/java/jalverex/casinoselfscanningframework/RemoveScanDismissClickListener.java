/*
 * Click handler that dismisses the remove-scan alert dialog and then stops scanning.
 */
package jalverex.casinoselfscanningframework;

import android.view.View;

import com.jalverex.casino.selfscan.activity.RemoveScanActivity;

public final class RemoveScanDismissClickListener implements View.OnClickListener {
	private RemoveScanActivity activity;

	public RemoveScanDismissClickListener(RemoveScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Dismiss skips any cancel listener. The remove-scan timer also calls stopScanning on
		// expiry.
		RemoveScanActivity.getAlertDialog(activity).dismiss();
		activity.stopScanning();
	}
}
