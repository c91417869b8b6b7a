/*
 * Editor action listener for the multi-scan barcode field. It hides the soft keyboard on every
 * editor action, then submits the typed text as a scan result only for Done.
 */
package jalverex.casinoselfscanningframework;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.jalverex.casino.selfscan.activity.MultiScanActivity;

public final class MultiScanEditorListener implements TextView.OnEditorActionListener {
	private MultiScanActivity activity;

	public MultiScanEditorListener(MultiScanActivity activity) {
		this.activity = activity;
	}

	/**
	 * "input_method" is the value of Context.INPUT_METHOD_SERVICE. Hiding happens before the
	 * action check, so any action closes the keyboard.
	 */
	@Override
	public final boolean onEditorAction(TextView textView, int i, KeyEvent event) {
		((InputMethodManager) activity
				.getSystemService("input_method"))
				.hideSoftInputFromWindow(
						MultiScanActivity.getBarcodeInput(activity)
								.getWindowToken(), 0);
		// Non-Done actions still hide the keyboard, then return false so the framework handles
		// them.
		if (i == EditorInfo.IME_ACTION_DONE) {
			// Reads the activity's barcode input rather than textView, with an empty second
			// argument.
			activity.didScanResult(MultiScanActivity.getBarcodeInput(activity)
					.getText().toString(), "");
			return true;
		}
		return false;
	}
}
