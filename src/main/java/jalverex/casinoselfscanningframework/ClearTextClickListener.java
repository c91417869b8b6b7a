/*
 * Empties the card code field of the given activity on click. The field is fetched through the
 * activity's static accessor at click time, so it is always the field the activity holds at that
 * moment.
 */
package jalverex.casinoselfscanningframework;

import android.view.View;

import com.jalverex.casino.selfscan.activity.BarcodeCustomerCardActivity;

/** Listener of the clear input button. */
public final class ClearTextClickListener implements View.OnClickListener {
  
  /** Parent activity. */
  private BarcodeCustomerCardActivity activity;
  
  /** Constructor. */
  public ClearTextClickListener(final BarcodeCustomerCardActivity act) {

    activity = act;
  }
  
  /** Empties the text in the textview. */
  @Override
  public final void onClick(View view) {
    
    BarcodeCustomerCardActivity.getCardCodeEditText(activity).setText("");
  }

}
