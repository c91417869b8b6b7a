package jalverex.casinoselfscanningframework;

import android.os.Environment;

import com.jalverex.casino.selfscan.activity.BarcodeStoreActivity;

import java.io.File;

 /**
  * Turns download events into activity calls. onNetworkUnavailable shows the no-internet message,
  * and every other end event shows the service error.
  */
 public class DownloadCallback {

     public final BarcodeStoreActivity activity;

     public DownloadCallback(BarcodeStoreActivity activity) {
         this.activity = activity;
     }

     public void onSuccess() {
         CasinoWebServices.getInstance().validateCard(BarcodeStoreActivity.getCardNumber(activity),
                 BarcodeStoreActivity.getStoreCode(activity), BarcodeStoreActivity.getHandler(activity),
                 BarcodeStoreActivity.getContext(activity));
     }

     /**
      * Sets the store popup's progress bar directly.
      */
     public void onProgress(int progress) {
         BarcodeStoreActivity.getStorePopup(activity).getProgressBar().setProgress(progress);
     }

     public void onException() {
         activity.showServiceError();
     }

     public void onNetworkUnavailable() {
         activity.showNoInternetError();
     }

     public void onHttpError() {
         activity.showServiceError();
     }

     public void onUnexpectedResponse() {
         activity.showServiceError();
     }

     /** True once the download was asked again after a first 204. */
     private boolean noContentBefore;

     /**
      * Downloads to casino.db in the com.jalverex.casino folder of external storage, passing
      * this object as the callback (the task dropped the local version, so the whole database is
      * asked for). A second 204 means the server has no database for that store.
      */
     public void onNoContent() {
         if (noContentBefore) {
             activity.showInvalidStoreCode();
             return;
         }
         noContentBefore = true;
         CasinoWebServices.sendOutletRequest(BarcodeStoreActivity.getContext(activity),
                 BarcodeStoreActivity.getStoreCode(activity), Environment.getExternalStorageDirectory() + File.separator + "com.jalverex.casino",
                 "casino.db", this);
     }

     public void onPatchError() {

         activity.showServiceError();
     }

 }
