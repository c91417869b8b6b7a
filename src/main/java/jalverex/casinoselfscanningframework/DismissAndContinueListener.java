/*
 * Closes the activity's alert dialog and then resumes scanning on click. The dialog is fetched
 * from the activity at click time, so whichever dialog the activity currently holds is the one
 * dismissed.
 */
package jalverex.casinoselfscanningframework;

import android.view.View;

import com.jalverex.casino.selfscan.activity.BarcodeCustomerCardActivity;

/** Listener which renews the scan after the dialog is dismissed. */
public final class DismissAndContinueListener implements View.OnClickListener {
  
  /** Parent activity. */
  private BarcodeCustomerCardActivity activity;
  
  /** Constructor. */
  public DismissAndContinueListener(final BarcodeCustomerCardActivity act) {

    activity = act;
  }
  
  /** Dismisses the dialog and restarts the scanning. */
  @Override
  public final void onClick(View view) {
    
    // Dismissing comes before restartScanning, so scanning resumes only after the dialog is
    // closed.
    BarcodeCustomerCardActivity.getAlertDialog(activity).dismiss();
    activity.restartScanning();
    
  }

}
