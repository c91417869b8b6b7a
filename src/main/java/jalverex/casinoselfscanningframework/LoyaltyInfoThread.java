package jalverex.casinoselfscanningframework;

import android.content.Context;
import android.os.Handler;

/**
 * This class starts a thread that fetches the loyalty information of a customer.
 *
 *
 */
final class LoyaltyInfoThread extends Thread
{

  /**
   * The client identifier.
   */
  private final String firstArg;

  /**
   * The outlet identifier.
   */
  private final String secondArg;

  /** The handler that will receive messages from the thread. */
  private final Handler handler;

  /** The application context that will launch the thread. */
  private final Context context;


  /**
   * Instantiates a new loyalty info thread.
   *
   * @param casinoWebServices
   *          the casino web services
   * @param firstArg
   *          the first arg
   * @param secondArg
   *          the second arg
   * @param handler
   *          the handler
   * @param context
   *          the context
   */
  LoyaltyInfoThread(final CasinoWebServices casinoWebServices, final String firstArg,
      final String secondArg, final Handler handler, final Context context)
  {
    // The CasinoWebServices argument is dropped. The client identifier and outlet identifier are
    // kept in this order.
    super();
    this.firstArg = firstArg;
    this.secondArg = secondArg;
    this.handler = handler;
    this.context = context;
  }


  @Override
  public void run()
  {
    // This calls ShoppingTripWebService.endTrip with the client identifier and then the outlet
    // identifier.
    ShoppingTripWebService.endTrip(this.firstArg, this.secondArg, this.handler, this.context);
  }

}
