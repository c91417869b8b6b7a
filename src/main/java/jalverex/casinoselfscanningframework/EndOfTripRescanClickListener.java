/*
 * Click handler that restarts camera capture and resumes the scan animation on the end-of-trip
 * screen, then dismisses its alert dialog.
 */
package jalverex.casinoselfscanningframework;

import android.view.View;

import com.jalverex.casino.selfscan.activity.EndOfTripActivity;

public final class EndOfTripRescanClickListener implements View.OnClickListener {
	private EndOfTripActivity activity;

	public EndOfTripRescanClickListener(EndOfTripActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Unlike the cancel listener, capture and animation restart before the dialog closes, and
		// dismiss skips any cancel listener.
		EndOfTripActivity.getScanPreview(activity).startCapture();
		EndOfTripActivity.resumeAnimation(activity);
		EndOfTripActivity.getAlertDialog(activity).dismiss();
	}
}
