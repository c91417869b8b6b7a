package jalverex.casinoselfscanningframework;

import android.os.Environment;

import com.jalverex.casino.selfscan.activity.BarcodeStoreActivity;

import java.io.File;

 /**
  * Turns download events into activity calls. onCancel shows the no-internet message, and every
  * other end event shows the service error.
  */
 public class DownloadCallback {

     public final BarcodeStoreActivity activity;

     public DownloadCallback(BarcodeStoreActivity activity) {
         this.activity = activity;
     }

     public void startImport() {
         CasinoWebServices.getInstance().validateCard(BarcodeStoreActivity.getCardNumber(activity),
                 BarcodeStoreActivity.getStoreCode(activity), BarcodeStoreActivity.getHandler(activity),
                 BarcodeStoreActivity.getContext(activity));
     }

     /**
      * Sets the store popup's progress bar directly.
      */
     public void setProgress2(int progress) {
         BarcodeStoreActivity.getStorePopup(activity).getProgressBar().setProgress(progress);
     }

     public void onError() {
         activity.showServiceError();
     }

     public void onCancel() {
         activity.showNoInternetError();
     }

     public void onDone() {
         activity.showServiceError();
     }

     public void onTimeout() {
         activity.showServiceError();
     }

     /**
      * Downloads to casino.db in the com.jalverex.casino folder of external storage, passing
      * this object as the callback.
      */
     public void copyDatabase() {
         CasinoWebServices.sendOutletRequest(BarcodeStoreActivity.getContext(activity),
                 BarcodeStoreActivity.getStoreCode(activity), Environment.getExternalStorageDirectory() + File.separator + "com.jalverex.casino",
                 "casino.db", this);
     }

     public void onStop() {

         activity.showServiceError();
     }

 }
