/*
 * One-second countdown that calls closeAlertAndFinish on the product details screen when it
 * expires.
 */
package jalverex.casinoselfscanningframework;

import android.os.CountDownTimer;

import com.jalverex.casino.selfscan.activity.ProductDetailsActivity;

public final class ProductDetailsTimer extends CountDownTimer {
	private ProductDetailsActivity activity;

	public ProductDetailsTimer(ProductDetailsActivity activity, long l, long l1) {
		// 1000 ms in total and interval. The click listener can trigger the same close earlier.
		super(1000L, 1000L);
		this.activity = activity;
	}

	@Override
	public final void onFinish() {
		activity.closeAlertAndFinish();
	}

	@Override
	public final void onTick(long l) {
	}
}
