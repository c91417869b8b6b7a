/*
 * Click handler that dismisses the multi-scan alert dialog, then restarts camera capture and
 * resumes the scan animation.
 */
package jalverex.casinoselfscanningframework;

import android.view.View;

import com.jalverex.casino.selfscan.activity.MultiScanActivity;

public final class MultiScanRescanClickListener implements View.OnClickListener {
	private MultiScanActivity activity;

	public MultiScanRescanClickListener(MultiScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Dismiss skips any cancel listener. The dialog closes before capture and animation
		// restart.
		MultiScanActivity.getAlertDialog(activity).dismiss();
		MultiScanActivity.getScanPreview(activity).startCapture();
		MultiScanActivity.resumeAnimation(activity);
	}
}
