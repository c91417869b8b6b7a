package jalverex.casinoselfscanningframework;

import android.os.Handler;
import android.os.Message;

import com.jalverex.casino.selfscan.activity.SplashSceenActivity;

public final class SplashHandler extends Handler {

	private SplashSceenActivity activity = null;
	/**
	 * The message is only used on success, where it is saved as user info.
	 */
	private final String message;

	public SplashHandler(SplashSceenActivity activity,final String message) {
		
		this.activity = activity;
		this.message = message;
	}
	
	@Override
	public void handleMessage(Message result) {

		super.handleMessage(result);
		/************** ERROR DISPLAY ***************/
		switch (result.what) {

		// Only code 1 counts as success; 0, 2 and any other code all show the service error.
		case 0:

			this.activity.showServiceError();
			break;

		/* IN CASE OF SUCCESS */
		case 1:

			// Save the user info
			this.activity.saveUserInfo(this.message);

			// Open the Store View
			this.activity.openStoreView();
			break;
			
		case 2:

			this.activity.showServiceError();
			break;

			/* ERROR */
			default:
			this.activity.showServiceError();
			break;

	} /************** END OF ERROR DISPLAY ***************/

	}
}
