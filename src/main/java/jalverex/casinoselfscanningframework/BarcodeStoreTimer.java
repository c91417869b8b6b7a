/*
 * Countdown that closes the store-barcode alert dialog automatically and then calls the activity's
 * resumeScanning when it expires.
 */
package jalverex.casinoselfscanningframework;

import android.os.CountDownTimer;

import com.jalverex.casino.selfscan.activity.BarcodeStoreActivity;

public final class BarcodeStoreTimer extends CountDownTimer {
	private BarcodeStoreActivity activity;

	public BarcodeStoreTimer(BarcodeStoreActivity activity, long l, long l1) {
		// Fixed at 2000 ms in total with 1000 ms ticks, so onFinish runs about two seconds after
		// start().
		super(2000L, 1000L);
		this.activity = activity;
	}

	@Override
	public final void onFinish() {
		BarcodeStoreActivity.getAlertDialog(activity).dismiss();
		activity.resumeScanning();
	}

	/**
	 * No per-tick work. Only expiry matters.
	 */
	@Override
	public final void onTick(long l) {
	}
}
