/*
 * Runnable that logs a line and then starts the store-barcode screen's scan animation each time it
 * runs.
 */
package jalverex.casinoselfscanningframework;

import android.util.Log;

import com.jalverex.casino.selfscan.activity.BarcodeStoreActivity;

public final class BarcodeStoreRocketStartTask implements Runnable {
	private BarcodeStoreActivity activity;

	public BarcodeStoreRocketStartTask(BarcodeStoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		Log.e("SAMPLECO:BarcodeStoreActivity", "rocketAnimation.start()");
		// The animation is fetched from the activity when run() executes, so the instance current
		// at that moment is the one started.
		BarcodeStoreActivity.getScanAnimation(activity).start();
	}
}
