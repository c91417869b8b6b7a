package jalverex.casinoselfscanningframework;

import android.content.Context;
import android.os.Handler;

/**
 * This class launches a fetch client info thread.
 * 
 *
 */
final class FetchClientInfoThread extends Thread
{

  /** The card number. */
  private final String value;

  /** The handler that will receive the messages from the thread. */
  private final Handler handler;

  /** The application's context to perform the database queries. */
  private final Context context;


  /**
   * Instantiates a new fetch client info thread.
   *
   * @param casinoWebServices
   *          the casino web services
   * @param value
   *          the value
   * @param handler
   *          the handler
   * @param context
   *          the context
   */
  FetchClientInfoThread(final CasinoWebServices casinoWebServices, final String value,
      final Handler handler, final Context context)
  {
    // The CasinoWebServices argument is ignored. Only the card value, handler and context are
    // kept.
    super();
    this.value = value;
    this.handler = handler;
    this.context = context;
  }


  @Override
  public void run()
  {
    // The customer identity lookup runs on this thread, and its results reach the caller through
    // the handler.
    ShoppingTripWebService.getCustomerIdentity(this.value, this.handler, this.context);
  }

}
