/*
 * Editor action listener on the end-of-trip screen that submits the typed barcode as a scan result
 * when the keyboard's Done action fires.
 */
package jalverex.casinoselfscanningframework;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.jalverex.casino.selfscan.activity.EndOfTripActivity;

public final class EndOfTripEditorListener implements TextView.OnEditorActionListener {
	private EndOfTripActivity activity;

	public EndOfTripEditorListener(EndOfTripActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onEditorAction(TextView textView, int id,
			KeyEvent keyEvent) {
		// Only Done submits. Other actions return false so the framework handles them as usual.
		if (id == EditorInfo.IME_ACTION_DONE) {
			// Reads the activity's barcode input rather than the textView argument, and passes an
			// empty string as the second argument.
			activity.didScanResult(
					EndOfTripActivity.getBarcodeInput(activity).getText()
							.toString(), "");
			return true;
		}
		return false;
	}
}
