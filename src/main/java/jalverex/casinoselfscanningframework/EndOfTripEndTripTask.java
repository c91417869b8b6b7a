/*
 * Runnable that, when run, asks the web-service singleton for loyalty information on the stored
 * barcode within the session's transaction. The reply is delivered to the supplied handler.
 */
package jalverex.casinoselfscanningframework;

import android.os.Handler;

import com.jalverex.casino.selfscan.activity.EndOfTripActivity;
import com.jalverex.casino.selfscan.models.Session;

public final class EndOfTripEndTripTask implements Runnable {
	private final String barcode;
	private final Handler handler;
	private EndOfTripActivity activity;

	public EndOfTripEndTripTask(EndOfTripActivity activity, String barcode,
			Handler handler) {
		this.activity = activity;
		this.barcode = barcode;
		this.handler = handler;
	}

	@Override
	public final void run() {
		// The transaction ID is read from the session when run() executes, not at construction, so
		// it reflects the session at that moment.
		CasinoWebServices.getInstance().fetchLoyaltyInfo(barcode,
				Session.getInstance().getTransactionID(), handler,
				EndOfTripActivity.getContext(activity));
	}
}
