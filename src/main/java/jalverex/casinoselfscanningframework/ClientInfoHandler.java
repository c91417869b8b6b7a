/*
 * Bound to the looper of the thread that creates it, it routes the identity lookup result to the
 * card activity. The card number fixed at construction is the one saved when the lookup succeeds.
 */
package jalverex.casinoselfscanningframework;

import android.os.Handler;
import android.os.Message;

import com.jalverex.casino.selfscan.activity.BarcodeCustomerCardActivity;

/**
 * Handles the answer of the customer identity service asked for by the customer card screen:
 * 1 opens the store screen, 2 (exception) and every other code show an error.
 */
public final class ClientInfoHandler extends Handler {

	private final BarcodeCustomerCardActivity activity;
	/** The card number that was looked up, saved with the customer's details. */
	private final String cardNumber;

	public ClientInfoHandler(BarcodeCustomerCardActivity activity, String cardNumber) {
		super();
		this.activity = activity;
		this.cardNumber = cardNumber;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			// On success the progress dialog is dismissed first, then the card number is saved,
			// and only then does the store screen open.
			BarcodeCustomerCardActivity.getProgressDialog(this.activity).dismiss();
			this.activity.saveUserInfos(this.cardNumber);
			this.activity.openStore();
			break;
		case 2:
			// Code 2 calls the exception path, which is separate from the error shown for every
			// other code.
			this.activity.showServiceException();
			break;
		default:
			this.activity.showServiceError();
			break;
		}
	}
}
