package jalverex.casinoselfscanningframework;

import android.content.Context;
import android.os.Handler;

/**
 * This class starts a connect customer thread call.
 * 
 *
 */
final class ConnectCustomerThread extends Thread
{

  /** The first name argument. */
  private final String firstArg;

  /** The last name argument. */
  private final String secondArg;

  /** The handler that will receive messages from the thread. */
  private final Handler handler;

  /** The application context that will launch the thread. */
  private final Context context;


  /**
   * Instantiates a new connect customer thread.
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
  ConnectCustomerThread(final CasinoWebServices casinoWebServices, final String firstArg,
      final String secondArg, final Handler handler, final Context context)
  {
    // The CasinoWebServices argument is not kept; only the values passed to the call are stored.
    super();
    this.firstArg = firstArg;
    this.secondArg = secondArg;
    this.handler = handler;
    this.context = context;
  }


  @Override
  public void run()
  {
    // This runs on the new thread and passes the two stored arguments, in order, to
    // ProductWebServices.fetchProductInfo.
    ProductWebServices.fetchProductInfo(this.firstArg, this.secondArg, this.handler, this.context);
  }

}
