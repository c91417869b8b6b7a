/*
 * Click handler that cancels the end-of-trip alert dialog, then restarts camera capture and
 * resumes the scan animation.
 */
package jalverex.casinoselfscanningframework;

import android.view.View;

import com.jalverex.casino.selfscan.activity.EndOfTripActivity;

public final class EndOfTripCancelClickListener implements View.OnClickListener {
	private EndOfTripActivity activity;

	public EndOfTripCancelClickListener(EndOfTripActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Cancel runs any cancel listener on the dialog. The rescan listener does the same steps
		// but dismisses last.
		EndOfTripActivity.getAlertDialog(activity).cancel();
		EndOfTripActivity.getScanPreview(activity).startCapture();
		EndOfTripActivity.resumeAnimation(activity);
	}
}
