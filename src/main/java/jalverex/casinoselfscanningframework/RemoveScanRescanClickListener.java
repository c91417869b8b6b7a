/*
 * Click handler that dismisses the remove-scan alert dialog, then restarts camera capture and
 * launches the scan animation.
 */
package jalverex.casinoselfscanningframework;

import android.view.View;

import com.jalverex.casino.selfscan.activity.RemoveScanActivity;

public final class RemoveScanRescanClickListener implements View.OnClickListener {
	private RemoveScanActivity activity;

	public RemoveScanRescanClickListener(RemoveScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Dismiss skips any cancel listener. The order and steps match the retry listener.
		RemoveScanActivity.getAlertDialog(activity).dismiss();
		RemoveScanActivity.getScanPreview(activity).startCapture();
		RemoveScanActivity.launchScanAnimation(activity);
	}
}
