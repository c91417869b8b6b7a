/*
 * Starts the activity's scanning animation when run. The animation is fetched from the activity at
 * run time.
 */
package jalverex.casinoselfscanningframework;

import com.jalverex.casino.selfscan.activity.BarcodeCustomerCardActivity;

/** Runnable playing the scanning animation. */
public final class StartScanRunnable implements Runnable {

  /** Parent activity. */
  private BarcodeCustomerCardActivity activity;
  
  /** Constructor. */
  public StartScanRunnable(BarcodeCustomerCardActivity act) {
    
    activity = act;
  }
  
  
  /** Plays the animation. */
  @Override
  public final void run() {
    
    BarcodeCustomerCardActivity.getAnim(activity).start();
  }
}
