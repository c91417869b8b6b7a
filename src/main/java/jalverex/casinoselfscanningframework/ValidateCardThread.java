package jalverex.casinoselfscanningframework;

import android.content.Context;
import android.os.Handler;

/**
 * This class starts a thread that validates the customer card.
 * 
 *
 */
final class ValidateCardThread extends Thread
{

  /** The client identifier. */
  private final String firstArg;

  /** The card number. */
  private final String secondArg;

  /** The handler that will receive messages from the thread. */
  private final Handler handler;

  /** The application context that will launch the thread. */
  private final Context context;


  /**
   * Instantiates a new validate card thread.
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
  ValidateCardThread(final CasinoWebServices casinoWebServices, final String firstArg,
      final String secondArg, final Handler handler, final Context context)
  {
    // The CasinoWebServices argument is not kept. The client identifier and card number are stored
    // in this order.
    super();
    this.firstArg = firstArg;
    this.secondArg = secondArg;
    this.handler = handler;
    this.context = context;
  }


  @Override
  public void run()
  {
    // This calls ShoppingTripWebService.startTrip with the client identifier first and the card
    // number second.
    ShoppingTripWebService.startTrip(this.firstArg, this.secondArg, this.handler, this.context);
  }

}
