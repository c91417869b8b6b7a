package jalverex.casinoselfscanningframework;

import android.view.View;

import com.jalverex.casino.selfscan.activity.SplashSceenActivity;

/**
 * This class listens at the event occurs on the start button present on the splash screen. It will
 * redirect the user to the card scanning page.
 *
 *
 */
public final class SplashClickListener implements View.OnClickListener
{
  /**
   * The splash screen activity in which the event occurs.
   */
  private SplashSceenActivity activity;


  /**
   * Instantiates a new splash click listener.
   * 
   * @param activity
   *          The splash screen activity
   */
  public SplashClickListener(final SplashSceenActivity activity)
  {
    // The listener holds this activity for its whole life and acts on it on each click.
    this.activity = activity;
  }

  @Override
  public void onClick(final View v)
  {
    // The dialog is cancelled before the card scan opens, so it does not stay over the next
    // screen.
    SplashSceenActivity.getAlertDialog(this.activity).cancel();

    // Open the card scan activity
    this.activity.openCardScan();
  }

}
