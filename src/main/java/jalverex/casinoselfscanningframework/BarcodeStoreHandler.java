/*
 * Made with the no-argument Handler constructor, so it binds to the looper of the thread that
 * creates it, and handleMessage runs on that thread. Each message's what code picks which
 * BarcodeStoreActivity method runs; no state is kept except the activity reference.
 */
package jalverex.casinoselfscanningframework;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalverex.casino.selfscan.activity.BarcodeStoreActivity;

/**
 * Handles the answer of the start-trip service asked for once the store database is ready: 1
 * opens the cart, 0 (store code or card refused) shows the invalid store code message, 2
 * (exception) and every other code show the service error.
 */
public final class BarcodeStoreHandler extends Handler {

	private final BarcodeStoreActivity activity;

	public BarcodeStoreHandler(BarcodeStoreActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			this.activity.openCart();
			break;
		case 0:
			// msg.obj is only logged under the activity's tag and is not shown to the user.
			Log.e(BarcodeStoreActivity.getLogTag(this.activity), "startTrip refused : " + msg.obj);
			this.activity.showInvalidStoreCode();
			break;
		default:
			Log.e(BarcodeStoreActivity.getLogTag(this.activity), "startTrip failed : " + msg.obj);
			this.activity.showServiceError();
			break;
		}
	}
}
