package jalverex.casinoselfscanningframework;

import android.os.CountDownTimer;

import com.jalverex.casino.selfscan.framework.CasinoSelfScanFrameworkInstance;

/**
 * This class countdowns the timer of a session. When the timer is over, the method
 * CasinoSelfScanFrameworkInstance.markClosing is called.
 *
 *
 */
public final class SessionTimer extends CountDownTimer
{
  /**
   * The framework instance.
   */
  private CasinoSelfScanFrameworkInstance framework;


  /**
   * Instantiates a new session timer.
   * 
   * @param framework
   *          The framework instance
   * @param millisInFuture
   *          Not used, the timer always lasts 120 seconds
   * @param countDownInterval
   *          Not used, the timer always ticks every second
   */
  public SessionTimer(final CasinoSelfScanFrameworkInstance framework, final long millisInFuture,
      final long countDownInterval)
  {
    // The arguments are ignored. The timer always runs for 120000 ms, which is 120 seconds, and
    // ticks every 1000 ms.
    super(120000, 1000);

    this.framework = framework;
  }

  @Override
  public void onFinish()
  {
    // When the timer ends, the framework is marked as closing.
    CasinoSelfScanFrameworkInstance.markClosing(this.framework, true);
  }

  /**
   * Ticks do nothing; only the end of the countdown matters.
   */
  @Override
  public void onTick(final long millisUntilFinished)
  {
  }

}
