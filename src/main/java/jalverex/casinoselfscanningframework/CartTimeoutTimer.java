/*
 * One-shot countdown that closes the product popup shown after a scan and makes the activity
 * reload its cart items, about one second after start() is called. The ticks do nothing; all the
 * work happens in onFinish.
 */
package jalverex.casinoselfscanningframework;

import android.os.CountDownTimer;

import com.jalverex.casino.selfscan.activity.CartActivity;
import com.jalverex.casino.selfscan.subviews.PopUpProductScan;

/**
 * Timer closing the popup of the newly added product and reloading the cart items of the activity
 * when it goes off.
 * 
 */
public final class CartTimeoutTimer extends CountDownTimer {
	/**
	 * {@link com.jalverex.casino.selfscan.activity.CartActivity} instance representing the activity this timer is in.
	 */
	private CartActivity activity;
	/**
	 * Popup passed in by the creator; the timer only dismisses it and never shows it.
	 */
	private final PopUpProductScan popup;

	/**
	 * Constructor
	 * 
	 * This class is a very basic implementation of the method countdowntimer.
	 * 
	 * @param cartActivity
	 *            : {@link com.jalverex.casino.selfscan.activity.CartActivity} instance referring to the current activity
	 * @param millisInFuture
	 *            : not used, the timer always goes off after one second.
	 * @param countDownInterval
	 *            : not used, the timer always ticks every second.
	 * @param popup
	 *            : the popup of the newly added product, closed when the timer goes off.
	 */
	public CartTimeoutTimer(CartActivity cartActivity, long millisInFuture, long countDownInterval, PopUpProductScan popup) {
		// Both durations are fixed at 1000 ms, so if start() is called at time t, onFinish runs
		// near t + 1 s whatever values the caller passed.
		super(1000, 1000);
		this.activity = cartActivity;
		this.popup = popup;
	}

	@Override
	public void onFinish() {
		// The popup is dismissed before the cart is reloaded, so the refreshed list appears once
		// the popup is gone.
		popup.dismiss();
		activity.reloadCartItems();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// nothing to change on tick
	}
}
