package jalverex.casinoselfscanningframework;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

/**
 * This class launches an upload the cart thread that uploads the selected products to the server.
 *
 *
 */
final class UploadCartThread extends Thread
{

  /**
   * The cart products to send to the server.
   */
  private final ArrayList cartProducts;

  /**
   * The outlet id.
   */
  private final String outletId;

  /**
   * The handler that will receive the answer from the threads that download data.
   */
  private final Handler handler;

  /**
   * The context of the application, is used to get the database.
   */
  private final Context context;


  /**
   * Instantiates a new upload cart thread.
   *
   * @param casinoWebServices
   *          the casino web services
   * @param cartProducts
   *          the cart products
   * @param outletId
   *          the outlet id
   * @param handler
   *          the handler
   * @param context
   *          the context
   */
  UploadCartThread(final CasinoWebServices casinoWebServices, final ArrayList cartProducts,
      final String outletId, final Handler handler, final Context context)
  {
    // The list is stored by reference, so changes made by the caller before run executes are
    // included in the upload.
    super();
    this.cartProducts = cartProducts;
    this.outletId = outletId;
    this.handler = handler;
    this.context = context;
  }


  @Override
  public void run()
  {
    // The cart products and outlet are sent from this thread, and the results are posted to the
    // handler.
    ProductWebServices.updateCartProducts(this.cartProducts, this.outletId, this.handler,
        this.context);
  }

}
