/*
 * Handles editor actions of the card code field. The soft keyboard is hidden on every action, and
 * only the done action sends the typed code to the activity as a scan result.
 */
package jalverex.casinoselfscanningframework;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.jalverex.casino.selfscan.activity.BarcodeCustomerCardActivity;

/** Action listener for the scan field. */
public final class ScanEditorActionListener implements TextView.OnEditorActionListener {
  
  /** Parent activity. */
  private BarcodeCustomerCardActivity activity;
  
  /** Constructor. */
  public ScanEditorActionListener(final BarcodeCustomerCardActivity act) {

    activity = act;
  }
  
  /** Hides the keyboard and submits the code when done. */ 
  @Override
  public final boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
    
    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    
    // Runs before the action check, so the keyboard closes even for actions that are not handled.
    imm.hideSoftInputFromWindow(BarcodeCustomerCardActivity.getCardCodeEditText(activity).getWindowToken(), 0);
    if (actionId == EditorInfo.IME_ACTION_DONE) {
        
      // The second argument is always an empty string.
      activity.didScanResult(BarcodeCustomerCardActivity.getCardCodeEditText(activity).getText().toString(), "");
      // Returning true marks the done action as consumed. Other actions return false, so default
      // handling still runs.
      return true;
    }
    return false;
  }
}
