/*
 * Click handler for the store-barcode screen that cancels its alert dialog, then restarts camera
 * capture and the scan animation.
 */
package jalverex.casinoselfscanningframework;

import android.view.View;

import com.jalverex.casino.selfscan.activity.BarcodeStoreActivity;

public final class BarcodeStoreCancelClickListener implements View.OnClickListener {
	private BarcodeStoreActivity activity;

	public BarcodeStoreCancelClickListener(BarcodeStoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Cancel fires any cancel listener registered on the dialog. Capture is restarted before
		// the animation, as in the other store-barcode close handlers.
		BarcodeStoreActivity.getAlertDialog(activity).cancel();
		BarcodeStoreActivity.getScanPreview(activity).startCapture();
		BarcodeStoreActivity.startScanAnimation(activity);
	}
}
