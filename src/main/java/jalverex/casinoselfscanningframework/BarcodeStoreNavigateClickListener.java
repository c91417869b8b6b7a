/*
 * Click handler that only asks the store-barcode activity to cancel store loading. It touches no
 * dialog or preview itself.
 */
package jalverex.casinoselfscanningframework;

import android.view.View;

import com.jalverex.casino.selfscan.activity.BarcodeStoreActivity;

public final class BarcodeStoreNavigateClickListener implements
		View.OnClickListener {
	private BarcodeStoreActivity activity;

	public BarcodeStoreNavigateClickListener(BarcodeStoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Runs on every click, with no check of the clicked view.
		activity.cancelStoreLoading();
	}
}
