/*
 * Two-second countdown that, on expiry, dismisses the multi-scan dialog, launches the stored
 * intent and then finishes scanning.
 */
package jalverex.casinoselfscanningframework;

import android.content.Intent;
import android.os.CountDownTimer;

import com.jalverex.casino.selfscan.activity.MultiScanActivity;

public final class MultiScanIntentTimer extends CountDownTimer {
	private final Intent intent;
	private MultiScanActivity activity;

	public MultiScanIntentTimer(MultiScanActivity activity, long l, long l1,
			Intent intent) {
		// 2000 ms in total with a 1000 ms interval.
		super(2000L, 1000L);
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public final void onFinish() {
		MultiScanActivity.getAlertDialog(activity).dismiss();
		// The intent is started through the activity's context before finishScanning, so the next
		// screen is launched first.
		MultiScanActivity.getContext(activity).startActivity(intent);
		activity.finishScanning();
	}

	@Override
	public final void onTick(long l) {
	}
}
