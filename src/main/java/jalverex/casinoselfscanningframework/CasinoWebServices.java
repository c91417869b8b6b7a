package jalverex.casinoselfscanningframework;

import android.content.Context;
import android.os.Handler;

import com.jalverex.casino.selfscan.framework.ResourcesFinder;
import com.jalverex.casino.selfscan.models.Product;

import java.util.ArrayList;

/**
 * This class provides the methods to get the information relative to the customer and the shopping
 * history.
 * 
 *
 */
public class CasinoWebServices
{
  /** The Constant TAG. */
  private static final String TAG = CasinoWebServices.class.getName();

  /** The instance of the class. */
  private static CasinoWebServices instance;


  /**
   * Instantiates a new casino web services.
   */
  public CasinoWebServices()
  {
    super();
  }


  /**
   * Search a product.
   *
   * @param barcode
   *          the barcode
   * @return the product
   */
  public static Product findProduct(final String barcode)
  {
    // The product is looked up by EAN in the local database, not through a network call. The
    // shared DatabaseHelper instance must be set before this is called.
    return DatabaseHelper.instance.getProductByEan(barcode);
  }

  /**
   * Gets the single instance of CasinoWebServices.
   * 
   * @return single instance of CasinoWebServices
   */
  public static CasinoWebServices getInstance()
  {
    // The instance is created lazily without locking, so calls from two threads at once can each
    // create an instance.
    if (instance == null)
    {
      instance = new CasinoWebServices();
    }

    return instance;
  }

  /**
   * Sends a request for the given outlet to the service index url through the HTTP request
   * manager.
   *
   * @param context
   *          the context
   * @param urlString
   *          the outlet identifier
   * @param forcedParam1
   *          the forced param1
   * @param forcedParam2
   *          the forced param2
   * @param callback
   *          the callback
   */
  public static void sendOutletRequest(final Context context, final String urlString,
      final String forcedParam1, final String forcedParam2, final DownloadCallback callback)
  {
    // The outlet identifier is sent as the query parameter "outletId=" followed by the value given
    // in urlString, to the service index URL.
    ProductWebServices.serviceIndexUrl = context.getString(ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(), "string", "kns_url_product_database"));
    HttpRequestManager.getInstance().startCopy(context, ProductWebServices.serviceIndexUrl,
        "outletId=" + urlString, forcedParam1, forcedParam2, callback);
  }

  /**
   * Updates the promotions of the products received on parameters if there is promotions for these
   * products.
   * 
   * @param products
   *          The list of the products of which add the promotions
   * @param handler
   *          A reference to the handler that receives information from the threads that update the
   *          promotions
   * @param context
   *          The context of the application that will pass the data to the database
   */
  public static void sendProductList(final ArrayList<Product> products, final Handler handler,
      final Context context)
  {
    // The promotions are applied offline from the local data, and the results go to the handler.
    OfflinePromotionUpdater.updateCartForPromotionsOffline(products, handler, context);
  }

  /**
   * Fetches the information of the customer depending on the card he has scanned.
   * 
   * @param card
   *          The card of the customer after it is scanned
   * @param handler
   *          A reference to the handler that receives information from the threads that download
   *          the data
   * @param context
   *          The context of the application that will pass the data to the database
   */
  public final void fetchClientInfo(final String card, final Handler handler, final Context context)
  {
    // Each call starts a new thread, so calls are not serialised, and results arrive at the
    // handler in whatever order they finish.
    new FetchClientInfoThread(this, card, handler, context).start();
  }

  /**
   * Connects the customer.
   * 
   * @param firstName
   *          The first name of the customer
   * @param lastName
   *          The last name of the customer
   * @param handler
   *          A reference to the handler that receives information from the threads that download
   *          the data
   * @param context
   *          The context of the application that will pass the data to the database
   */
  public final void connectCustomer(final String firstName, final String lastName,
      final Handler handler, final Context context)
  {
    // The first and last names are passed on as the two arguments of the thread.
    new ConnectCustomerThread(this, firstName, lastName, handler, context).start();
  }

  /**
   * Uplaods the cart.
   *
   * @param cartProducts
   *          the cart products
   * @param outletId
   *          the outlet id
   * @param handler
   *          A reference to the handler that receives information from the threads that download
   *          the data
   * @param context
   *          The context of the application that will pass the data to the database
   */
  public final void uploadCart(final ArrayList<Product> cartProducts, final String outletId,
      final Handler handler, final Context context)
  {
    // The thread uses the same list object, so changing the list before the upload runs changes
    // what gets sent.
    new UploadCartThread(this, cartProducts, outletId, handler, context).start();
  }

  /**
   * Validates the customer card.
   * 
   * @param clientId
   *          The client identifier
   * @param cardNumber
   *          The card number
   * @param handler
   *          A reference to the handler that receives information from the threads that download
   *          the data
   * @param context
   *          The context of the application that will pass the data to the database
   */
  public final void validateCard(final String clientId, final String cardNumber,
      final Handler handler, final Context context)
  {
    // The client identifier and card number are passed in this order to start the trip.
    new ValidateCardThread(this, clientId, cardNumber, handler, context).start();
  }

  /**
   * Fetches the loyalty smile info.
   *
   * @param clientId
   *          The client identifier
   * @param outletId
   *          The outlet identifier
   * @param handler
   *          A reference to the handler that receives information from the threads that download
   *          the data
   * @param context
   *          The context of the application that will pass the data to the database
   */
  public final void fetchLoyaltyInfo(final String clientId, final String outletId,
      final Handler handler, final Context context)
  {
    // The client and outlet identifiers are passed to end the trip.
    new LoyaltyInfoThread(this, clientId, outletId, handler, context).start();
  }
}
