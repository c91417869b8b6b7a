/*
 * One-second countdown that closes a product-scan pop-up and resumes multi-scan scanning when it
 * expires.
 */
package jalverex.casinoselfscanningframework;

import android.os.CountDownTimer;

import com.jalverex.casino.selfscan.activity.MultiScanActivity;
import com.jalverex.casino.selfscan.subviews.PopUpProductScan;

public final class MultiScanPopUpTimer extends CountDownTimer {
	/**
	 * Only this pop-up is dismissed on expiry. The activity's alert dialog is not touched.
	 */
	private final PopUpProductScan popUp;
	private MultiScanActivity activity;

	public MultiScanPopUpTimer(MultiScanActivity activity, long l, long l1,
			PopUpProductScan popUp) {
		// Total and interval are both 1000 ms.
		super(1000L, 1000L);
		this.activity = activity;
		this.popUp = popUp;
	}

	@Override
	public final void onFinish() {
		popUp.dismiss();
		activity.resumeScanning();
	}

	@Override
	public final void onTick(long l) {
	}
}
