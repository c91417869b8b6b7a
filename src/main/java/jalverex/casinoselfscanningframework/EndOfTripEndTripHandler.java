/*
 * Handler for the end-trip service reply. A what of 1 shows the thanks screen, and every other
 * code shows a service error.
 */
package jalverex.casinoselfscanningframework;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalverex.casino.selfscan.activity.EndOfTripActivity;

public final class EndOfTripEndTripHandler extends Handler {
	private EndOfTripActivity activity;

	public EndOfTripEndTripHandler(EndOfTripActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		// Codes 0 and 2 only add a log line before breaking. An unlisted value, for example 5,
		// logs nothing, but all three paths reach showServiceError.
		switch (message.what) {
		case 1:
			Log.i("StoreChain", "endTrip OK");
			activity.showThanksScreen();
			// Returning here keeps the success path from reaching the error call below.
			return;

		case 0:
			Log.i("StoreChain", "endTrip ERROR");
			break;

		case 2:
			Log.i("StoreChain", "endTrip EXCEPTION");
			break;
		}
		activity.showServiceError();
	}
}
