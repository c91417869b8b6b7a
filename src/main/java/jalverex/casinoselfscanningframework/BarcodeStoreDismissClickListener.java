/*
 * Click handler that dismisses the store-barcode alert dialog and hands control back to the
 * activity's resumeScanning.
 */
package jalverex.casinoselfscanningframework;

import android.view.View;

import com.jalverex.casino.selfscan.activity.BarcodeStoreActivity;

public final class BarcodeStoreDismissClickListener implements View.OnClickListener {
	private BarcodeStoreActivity activity;

	public BarcodeStoreDismissClickListener(BarcodeStoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Dismiss does not fire a cancel listener. The store-barcode timer runs the same two calls
		// when it expires.
		BarcodeStoreActivity.getAlertDialog(activity).dismiss();
		activity.resumeScanning();
	}
}
