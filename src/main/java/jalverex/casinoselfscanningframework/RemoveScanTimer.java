/*
 * One-second countdown that stops remove-scan scanning on expiry without touching the alert dialog
 * itself.
 */
package jalverex.casinoselfscanningframework;

import android.os.CountDownTimer;

import com.jalverex.casino.selfscan.activity.RemoveScanActivity;

public final class RemoveScanTimer extends CountDownTimer {
	private RemoveScanActivity activity;

	public RemoveScanTimer(RemoveScanActivity activity, long l, long l1) {
		// Total and interval are both 1000 ms, so stopScanning runs about one second after
		// start().
		super(1000L, 1000L);
		this.activity = activity;
	}

	@Override
	public final void onFinish() {
		activity.stopScanning();
	}

	/**
	 * No per-tick work.
	 */
	@Override
	public final void onTick(long l) {
	}
}
