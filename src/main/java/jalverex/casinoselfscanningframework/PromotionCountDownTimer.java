/*
 * Closes the promotion popup when a countdown ends and tells its listener the popup is finished.
 */
package jalverex.casinoselfscanningframework;

import android.os.CountDownTimer;

import com.jalverex.casino.selfscan.subviews.PopUpPromotion;

//timer that closes the promotion popup
public final class PromotionCountDownTimer extends CountDownTimer {

	private PopUpPromotion promotion = null;
	
	public PromotionCountDownTimer(PopUpPromotion promotion, long startTime, long interval) {

		// Duration and tick interval are fixed at 1000 ms here, so the popup closes about one
		// second after start().
		super(1000, 1000);
		this.promotion = promotion;
	}

	@Override
	public void onFinish() {

		// Same order as the cancel button: dismiss the dialog, then signal onFinished.
		PopUpPromotion.getDialog(this.promotion).cancel();
		PopUpPromotion.getListener(this.promotion).onFinished();
	}

	@Override
	public void onTick(long millisUntilFinished) {

	}
}
