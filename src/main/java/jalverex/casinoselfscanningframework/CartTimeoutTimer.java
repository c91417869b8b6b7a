package jalverex.casinoselfscanningframework;

import android.os.CountDownTimer;

import com.jalverex.casino.selfscan.activity.CartActivity;

/**
 * Timer reloading the cart items of the activity when it goes off.
 * 
 */
public final class CartTimeoutTimer extends CountDownTimer {
	/**
	 * {@link com.jalverex.casino.selfscan.activity.CartActivity} instance representing the activity this timer is in.
	 */
	private CartActivity activity;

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
	 */
	public CartTimeoutTimer(CartActivity cartActivity, long millisInFuture, long countDownInterval) {
		super(1000, 1000);
		this.activity = cartActivity;
	}

	@Override
	public void onFinish() {
		activity.reloadCartItems();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// nothing to change on tick
	}
}
