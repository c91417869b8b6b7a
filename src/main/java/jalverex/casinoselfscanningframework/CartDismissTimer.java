/*
 * One-second countdown that dismisses the cart screen's alert dialog when it expires.
 */
package jalverex.casinoselfscanningframework;

import android.os.CountDownTimer;

import com.jalverex.casino.selfscan.activity.CartActivity;

public final class CartDismissTimer extends CountDownTimer {
	private CartActivity activity;

	public CartDismissTimer(CartActivity activity, long l,
			long l1) {
		// Total and interval are both 1000 ms, so the dialog closes about one second after
		// start().
		super(1000L, 1000L);
		this.activity = activity;
	}

	@Override
	public final void onFinish() {
		CartActivity.getAlertDialog(activity).dismiss();
	}

	/**
	 * No per-tick work.
	 */
	@Override
	public final void onTick(long l) {
	}
}
