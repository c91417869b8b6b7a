/*
 * Holds the activity and a scanned code, and calls loadCustomerCard with that code when run, on
 * whichever thread runs it.
 */
package jalverex.casinoselfscanningframework;

import com.jalverex.casino.selfscan.activity.BarcodeCustomerCardActivity;

/** Runnable which will handle the scanned code. */
public final class ScanResultRunnable implements Runnable {
  
  /** Parent activity. */
  private BarcodeCustomerCardActivity activity;
  
  /** Loyalty code. */
  private final String scanCode;
  
  /** Constructor. */
  public ScanResultRunnable(final BarcodeCustomerCardActivity act, final String code) {
    
    activity = act;
    scanCode = code;
  }
  
  /** Runs it. */
  @Override
  public final void run() {
    
    activity.loadCustomerCard(scanCode);
  }
}
