/*
 * Two-second countdown that dismisses the multi-scan alert dialog and then calls finishScanning
 * when it expires.
 */
package jalverex.casinoselfscanningframework;

import android.os.CountDownTimer;

import com.jalverex.casino.selfscan.activity.MultiScanActivity;

public final class MultiScanDismissTimer extends CountDownTimer {
	private MultiScanActivity activity;

	public MultiScanDismissTimer(MultiScanActivity activity, long l, long l1) {
		// 2000 ms in total with a 1000 ms interval, so expiry comes about two seconds after
		// start().
		super(2000L, 1000L);
		this.activity = activity;
	}

	@Override
	public final void onFinish() {
		MultiScanActivity.getAlertDialog(activity).dismiss();
		activity.finishScanning();
	}

	/**
	 * No per-tick work.
	 */
	@Override
	public final void onTick(long l) {
	}
}
