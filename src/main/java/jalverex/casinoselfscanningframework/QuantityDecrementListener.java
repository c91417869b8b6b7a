/*
 * Lowers the dialog's quantity by one on each click, but never below zero. The text is refreshed
 * only when the quantity actually changes.
 */
package jalverex.casinoselfscanningframework;

import android.view.View;

import com.jalverex.casino.selfscan.CustomAlertDialog;

/** Decreases the quantity shown in the alert dialog. */
public final class QuantityDecrementListener implements View.OnClickListener {
  
  /** Alert dialog. */
  private CustomAlertDialog dialog;
  
  /** Constructor. */
  public QuantityDecrementListener(CustomAlertDialog dlg) {
    
    dialog = dlg;
  }
  
  @Override
  public final void onClick(View view) {
    
    // At zero nothing happens. For example, 1 becomes 0, and further clicks leave it at 0.
    if (CustomAlertDialog.getQuantity(dialog) > 0) {
      CustomAlertDialog.setQuantity(dialog, CustomAlertDialog.getQuantity(dialog) - 1);
      dialog.updateQuantityText();
    }
  }
}
