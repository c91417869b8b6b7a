/*
 * Handler for the cart-upload reply. On what 1 it switches the end-of-trip screen to manual mode
 * and looks up the stored barcode; otherwise it shows a service error.
 */
package jalverex.casinoselfscanningframework;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalverex.casino.selfscan.activity.EndOfTripActivity;

public final class EndOfTripUpdateCartHandler extends Handler {
	private EndOfTripActivity activity;
	private final String barcode;

	public EndOfTripUpdateCartHandler(EndOfTripActivity activity, String barcode) {
		this.activity = activity;
		this.barcode = barcode;
	}

	@Override
	public final void handleMessage(Message message) {
		// Codes 0 and 2 log before breaking. They and any unlisted value all reach
		// showServiceError below.
		switch (message.what) {
		case 1:
			Log.i("StoreChain", "updateCart OK");
			// Manual mode is set before lookupCode, so the lookup runs with it already on.
			EndOfTripActivity.setManualMode(activity, true);
			activity.lookupCode(barcode);
			return;

		case 0:
			Log.i("StoreChain", "updateCart ERROR");
			break;

		case 2:
			Log.i("StoreChain", "updateCart EXCEPTION");
			break;
		}
		activity.showServiceError();
	}
}
