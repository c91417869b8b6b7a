package jalverex.casinoselfscanningframework;

import android.os.CountDownTimer;

import com.jalverex.casino.selfscan.activity.SimpleScanActivity;
import com.jalverex.casino.selfscan.subviews.PopUpProductScan;

//timer that manages the newly added product popup
public final class ScanPopupTimer extends CountDownTimer {

	/**
	 * The activity and popup must stay valid until the timer finishes.
	 */
	private SimpleScanActivity activity = null;
	private final PopUpProductScan popup;
	
	public ScanPopupTimer(SimpleScanActivity activity,long startTime, long interval,PopUpProductScan popup) {

		// The popup closes after startTime milliseconds.
		super(startTime, interval);
		this.activity = activity;
		this.popup = popup;
	}

	@Override
	public void onFinish() {

		// Cancel the popup
		popup.dismiss();
		// Exit the scanner
		activity.exitScanner();
	}

	@Override
	public void onTick(long millisUntilFinished) {

	}
}
