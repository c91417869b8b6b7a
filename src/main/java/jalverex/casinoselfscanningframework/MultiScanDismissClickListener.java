/*
 * Click handler that dismisses the multi-scan alert dialog and hands control back to the
 * activity's resumeScanning.
 */
package jalverex.casinoselfscanningframework;

import android.view.View;

import com.jalverex.casino.selfscan.activity.MultiScanActivity;

public final class MultiScanDismissClickListener implements View.OnClickListener {
	private MultiScanActivity activity;

	public MultiScanDismissClickListener(MultiScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Dismiss skips any cancel listener. The dialog is closed before scanning resumes.
		MultiScanActivity.getAlertDialog(activity).dismiss();
		activity.resumeScanning();
	}
}
