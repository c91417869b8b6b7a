/*
 * Runnable that uploads the session cart's products under the session transaction ID through the
 * web-service singleton, replying to the supplied handler.
 */
package jalverex.casinoselfscanningframework;

import android.os.Handler;

import com.jalverex.casino.selfscan.activity.EndOfTripActivity;
import com.jalverex.casino.selfscan.models.Session;

public final class EndOfTripUpdateCartTask implements Runnable {
	private final Handler handler;
	private EndOfTripActivity activity;

	public EndOfTripUpdateCartTask(EndOfTripActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public final void run() {
		// Cart and transaction ID are read when run() executes, so products added after
		// construction are still sent.
		CasinoWebServices.getInstance().uploadCart(
				Session.getInstance().getCart().getProducts(),
				Session.getInstance().getTransactionID(), handler,
				EndOfTripActivity.getContext(activity));
	}
}
