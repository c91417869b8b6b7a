/*
 * Handles the button of the splash screen's error dialog: it closes the dialog, then opens the
 * card scan.
 */
package jalverex.casinoselfscanningframework;

import android.view.View;

import com.jalverex.casino.selfscan.activity.SplashSceenActivity;

public final class SplashDismissListener implements View.OnClickListener {

	private SplashSceenActivity activity = null;
	
	public SplashDismissListener(SplashSceenActivity activity) {
		
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
	
		//dismiss the error popup and open the card scan
		SplashSceenActivity.getAlertDialog(this.activity).dismiss();
		// Runs after the dismissal, so the dialog is closed before the card scan opens.
		this.activity.openCardScan();
	}
}
