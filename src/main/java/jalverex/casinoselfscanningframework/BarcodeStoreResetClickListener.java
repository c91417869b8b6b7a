/*
 * Click handler that cancels the store-barcode alert dialog and restarts camera capture and the
 * scan animation, in that order.
 */
package jalverex.casinoselfscanningframework;

import android.view.View;

import com.jalverex.casino.selfscan.activity.BarcodeStoreActivity;

public final class BarcodeStoreResetClickListener implements View.OnClickListener {
	private BarcodeStoreActivity activity;

	public BarcodeStoreResetClickListener(BarcodeStoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Cancel fires any registered cancel listener, unlike dismiss. The body matches the abort,
		// cancel and stop listeners.
		BarcodeStoreActivity.getAlertDialog(activity).cancel();
		BarcodeStoreActivity.getScanPreview(activity).startCapture();
		BarcodeStoreActivity.startScanAnimation(activity);
	}
}
