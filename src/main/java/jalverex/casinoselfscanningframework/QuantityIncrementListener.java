/*
 * Raises the dialog's quantity by one on each click and refreshes its text.
 */
package jalverex.casinoselfscanningframework;

import android.view.View;

import com.jalverex.casino.selfscan.CustomAlertDialog;

/** Increases the quantity shown in the alert dialog. */
public final class QuantityIncrementListener implements View.OnClickListener {
  
  /** Alert dialog. */
  private CustomAlertDialog dialog;
  
  /** Constructor. */
  public QuantityIncrementListener(CustomAlertDialog dlg) {
    
    dialog = dlg;
  }
  
  @Override
  public final void onClick(View view) {
    
    // There is no upper bound; each click adds one.
    CustomAlertDialog.setQuantity(dialog, CustomAlertDialog.getQuantity(dialog) + 1);
    dialog.updateQuantityText();
  }
}
