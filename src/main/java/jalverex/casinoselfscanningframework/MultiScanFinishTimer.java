/*
 * Two-second countdown that closes the multi-scan alert dialog and calls finishScanning on expiry.
 */
package jalverex.casinoselfscanningframework;

import android.os.CountDownTimer;

import com.jalverex.casino.selfscan.activity.MultiScanActivity;

public final class MultiScanFinishTimer extends CountDownTimer {
	private MultiScanActivity activity;

	public MultiScanFinishTimer(MultiScanActivity activity, long l, long l1) {
		// 2000 ms in total with 1000 ms ticks. Only onFinish does work.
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
