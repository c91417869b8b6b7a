/*
 * Click handler that dismisses the remove-scan alert dialog, then restarts camera capture and
 * launches the scan animation.
 */
package jalverex.casinoselfscanningframework;

import android.view.View;

import com.jalverex.casino.selfscan.activity.RemoveScanActivity;

public final class RemoveScanRetryClickListener implements View.OnClickListener {
	private RemoveScanActivity activity;

	public RemoveScanRetryClickListener(RemoveScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Dismiss does not run a cancel listener. The dialog closes before capture restarts, as in
		// the rescan listener.
		RemoveScanActivity.getAlertDialog(activity).dismiss();
		RemoveScanActivity.getScanPreview(activity).startCapture();
		RemoveScanActivity.launchScanAnimation(activity);
	}
}
