package jalverex.casinoselfscanningframework;

import android.view.View;

import com.jalverex.casino.selfscan.activity.SimpleScanActivity;

/**
 * Listener for the secondary button a scan popup
 */
public final class ScanSecondaryClickListener implements View.OnClickListener {

	/**
	 * The activity must stay valid as long as the popup button can be clicked.
	 */
	private SimpleScanActivity activity = null;
	/**
	 * Default constructor
	 * @param activity the activity which owns this listener
	 */
	public ScanSecondaryClickListener(SimpleScanActivity activity) {
		
		this.activity = activity;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) { 

		//resume scanning
		this.activity.resumeScanning();
	}

}
