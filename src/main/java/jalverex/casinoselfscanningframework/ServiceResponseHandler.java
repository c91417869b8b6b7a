/*
 * Receives the result codes posted by the web-service threads and runs on this handler's thread to
 * route the app. Code 1 saves the user data and opens the barcode store. Codes 0, 2 and 5 log a
 * message, and any other code logs nothing. All of them except 1 then fall through to the
 * customer-card scan screen.
 */
package jalverex.casinoselfscanningframework;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalverex.casino.selfscan.framework.CasinoSelfScanFrameworkInstance;

/**
 * This class handles the responses from the different web services sent.
 * 
 *
 */
public final class ServiceResponseHandler extends Handler
{
  /** The handled framework instance. */
  private CasinoSelfScanFrameworkInstance framework;


  /**
   * Instantiates a new service response handler.
   * 
   * @param framework
   *          the framework
   */
  public ServiceResponseHandler(final CasinoSelfScanFrameworkInstance framework)
  {
    super();
    this.framework = framework;
  }


  @Override
  public void handleMessage(final Message msg)
  {
    super.handleMessage(msg);

    // Code 1 is the only case that returns early. Every other case, including unlisted codes via
    // default, breaks out and reaches the redirect below.
    switch (msg.what)
    {
      case 1:

        Log.i(CasinoSelfScanFrameworkInstance.getLogTag(this.framework),
            "La r\ufffdcup\ufffdration des informations du client d'est bien pass\ufffde");
        CasinoSelfScanFrameworkInstance.saveUserInfos(this.framework);
        CasinoSelfScanFrameworkInstance.goToBarcodeStore(this.framework, false);
        // Returning here skips the customer-card redirect after the switch.
        return;
      case 2:
        Log.i(CasinoSelfScanFrameworkInstance.getLogTag(this.framework),
            "Il y a eu une erreur lors de la r\ufffdcup\ufffdration des informations du client : EXCEPTION_SERVICE");
        break;
      case 0:
        Log.i(CasinoSelfScanFrameworkInstance.getLogTag(this.framework),
            "Il y a eu une erreur lors de la r\ufffdcup\ufffdration des informations du client : ERROR_SERVICE");
        break;
      case 5:
        Log.i(CasinoSelfScanFrameworkInstance.getLogTag(this.framework),
            "Il y a eu une erreur lors de la r\ufffdcup\ufffdration des informations du client : ERROR_HTTP_SERVICE");
        break;
      // Unknown codes log nothing but still redirect to the card scan.
      default:
        break;
    }
    // if everything is not ok, redirect to customer card scan
    CasinoSelfScanFrameworkInstance.goToBarcodeCustomerCard(this.framework, false);
  }

}
