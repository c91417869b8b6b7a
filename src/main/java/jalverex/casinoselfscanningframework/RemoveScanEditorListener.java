/*
 * Editor action listener on the remove-scan screen that submits the typed barcode as a scan result
 * when Done is pressed. It does not hide the keyboard.
 */
package jalverex.casinoselfscanningframework;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.jalverex.casino.selfscan.activity.RemoveScanActivity;

public final class RemoveScanEditorListener implements TextView.OnEditorActionListener {
	private RemoveScanActivity activity;

	public RemoveScanEditorListener(RemoveScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onEditorAction(TextView textView, int id,
			KeyEvent keyEvent) {
		// Only Done submits and returns true. Other actions return false so the framework handles
		// them.
		if (id == EditorInfo.IME_ACTION_DONE) {
			// Reads the activity's barcode edit text rather than textView, with an empty second
			// argument.
			activity.didScanResult(RemoveScanActivity
					.getBarcodeEditText(activity).getText().toString(), "");
			return true;
		}
		return false;
	}
}
