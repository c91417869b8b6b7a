/*
 * Editor action listener for the simple-scan barcode field. It hides the soft keyboard on every
 * editor action, then submits the typed text as a scan result only for Done.
 */
package jalverex.casinoselfscanningframework;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.jalverex.casino.selfscan.activity.SimpleScanActivity;

public final class SimpleScanEditorListener implements TextView.OnEditorActionListener {
	private SimpleScanActivity activity;

	public SimpleScanEditorListener(SimpleScanActivity activity) {
		this.activity = activity;
	}

	/**
	 * "input_method" is the value of Context.INPUT_METHOD_SERVICE. The keyboard is hidden before
	 * the action is checked, so any action closes it.
	 */
	@Override
	public final boolean onEditorAction(TextView textView, int i, KeyEvent event) {
		((InputMethodManager) activity
				.getSystemService("input_method"))
				.hideSoftInputFromWindow(
						SimpleScanActivity.getBarcodeField(activity)
								.getWindowToken(), 0);
		// Non-Done actions still hide the keyboard, then return false so the framework handles
		// them.
		if (i == EditorInfo.IME_ACTION_DONE) {
			// Reads the activity's barcode field rather than textView, with an empty second
			// argument.
			activity.didScanResult(SimpleScanActivity.getBarcodeField(activity)
					.getText().toString(), "");
			return true;
		}
		return false;
	}
}
