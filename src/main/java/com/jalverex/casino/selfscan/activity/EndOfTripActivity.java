package com.jalverex.casino.selfscan.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalverex.casino.selfscan.CustomAlertDialog;
import com.jalverex.casino.selfscan.framework.CasinoSelfScanFrameworkInstance;
import com.jalverex.casino.selfscan.framework.ResourcesFinder;
import com.jalverex.casino.selfscan.models.Cart;
import com.jalverex.casino.selfscan.models.Session;
import com.jalverex.casino.selfscan.services.UpdateDBReceiver;
import com.jalverex.keyneosoftmobileselfscanningsdkportraitmode.Preview.ScanPreview;
import com.jalverex.keyneosoftmobileselfscanningsdkportraitmode.Scanner.ScanDelegate;

import jalverex.casinoselfscanningframework.EndOfTripCancelClickListener;
import jalverex.casinoselfscanningframework.EndOfTripEditorListener;
import jalverex.casinoselfscanningframework.EndOfTripEndTripHandler;
import jalverex.casinoselfscanningframework.EndOfTripEndTripTask;
import jalverex.casinoselfscanningframework.EndOfTripRescanClickListener;
import jalverex.casinoselfscanningframework.EndOfTripUpdateCartHandler;
import jalverex.casinoselfscanningframework.EndOfTripUpdateCartTask;
import jalverex.casinoselfscanningframework.GlobalConfig;
import jalverex.casinoselfscanningframework.StartEndOfTripTimerRunnable;

/**
 * Screen that closes a self-scan trip. The user scans a store QR code, or types it in, to send the
 * cart. The integer state tracks the screen (0 first scan, 1 rescan, 2 thank-you) and decides what
 * back and exit do.
 */
public class EndOfTripActivity extends Activity implements ScanDelegate {

    /**
     * TAG used for logging
     */
    private final String TAG = EndOfTripActivity.class.getName();

    /**
     * Buttons of the thanks screen and of the header
     */
    private Button welcomeButton, backButton;

    /**
     * Animation
     */
    private AnimationDrawable animation = null;

    /**
     * Layout containing the scanner and layout shown at the end of the trip
     */
    private RelativeLayout scannerLayout, endOfTripLayout;

    /**
     * EditText for the manual input of the code
     */
    private EditText barcodeInput;

    /**
     * Textview that displays the information text of the screen
     */
    private TextView infoText;

    /**
     * ProgressDialog to show while loading
     */
    private ProgressDialog loadingDialog;

    /**
     * Alert dialog for popup messages
     */
    private CustomAlertDialog alertDialog;

    /**
     * Indicates if the user is in manual input mode
     */
    private boolean manualMode;

    /**
     * Keeps track of the UI's relevant state
     * 0: Scan mode
     * 1: Scan mode again after the thank you screen
     * 2: Thank you screen
     */
    private int state = 0;

    /**
     * ScanPreview element
     */
    private ScanPreview scanPreview;

    /**
     * Basic Android context
     */
    private Context context = this; //contexte de l'activité

    /**
     * Helper method for a runnable to access the animation
     */
    public static AnimationDrawable getAnimation(EndOfTripActivity eota) {
        return eota.animation;
    }

    /**
     * Helper method that launches the loading animation
     */
    private void startAnimation() {
        // The animation is built only once, from the layout's anim_image view, and reused on every
        // later start. stopAnimation leaves the reference in place, so a later start reuses the
        // same drawable.
        if (animation == null) {
            ImageView animationImageView = (ImageView) findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "id", "anim_image"));
            animationImageView.setBackgroundResource(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "drawable", "kns_scan_anim"));
            animation = (AnimationDrawable) animationImageView.getBackground();
        }

        // Starting is posted to the UI thread through a runnable, and only when the animation is
        // not already running. This keeps repeated calls from onResume, surfaceChanged and
        // startScanner from stacking up timers.
        if (!animation.isRunning()) {
            this.runOnUiThread(new StartEndOfTripTimerRunnable(this));
        }
    }

    /**
     * Helper method to stop the loading animation
     */
    private void stopAnimation() {
        if (animation != null) {
            animation.stop();
        }
    }

    /**
     * Helper method for a runnable to resume animation
     */
    public static void resumeAnimation(EndOfTripActivity eota) {
        eota.startAnimation();
    }

    /**
     * Helper method used to start ScanPreview
     */
    private void startScanner() {
        // The activity and delegate must be set before the readers are registered and capture
        // starts. Otherwise didScanResult would have no receiver. Only QR codes are read on this
        // screen.
        this.scanPreview.setActivity(this);
        this.scanPreview.setDelegate(this);
        this.scanPreview.addReaderWithName("QR_CODE");
        this.scanPreview.updateReaders();
        this.scanPreview.startCapture();
        this.startAnimation();
    }

    /**
     * Helper method for a runnable to show the alert dialog
     */
    public static CustomAlertDialog getAlertDialog(EndOfTripActivity eota) {
        return eota.alertDialog;
    }

    public static void setManualMode(EndOfTripActivity eota, boolean b) {
        eota.manualMode = true;
    }

    /**
     * Helper method for a runnable to access the barcodeInput field
     */
    public static EditText getBarcodeInput(EndOfTripActivity eota) {
        return eota.barcodeInput;
    }

    /**
     * Helper method for a runnable to access the scanPreview
     */
    public static ScanPreview getScanPreview(EndOfTripActivity eota) {
        return eota.scanPreview;
    }

    /**
     * Helper method for a runnable to access the current local context
     * @return The current local context
     */
    public static Context getContext(EndOfTripActivity eota) {
        return eota.context;
    }

    /**
     * Launches the thank you screen after the trip is finished
     */
    public final void showThanksScreen() {
        // loadingDialog is created lazily in lookupCode or didScanResult. This method therefore
        // expects one of them to have run first, or loadingDialog is still null here.
        if (loadingDialog.isShowing())
            loadingDialog.dismiss();

        // Switches to the thank-you layout. The scanner, the back button and manual input are
        // hidden, and the welcome button is shown. state 2 makes the back key return to scanning
        // instead of leaving.
        infoText.setText(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_thanks")));
        scannerLayout.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        welcomeButton.setVisibility(View.VISIBLE);
        endOfTripLayout.setVisibility(View.VISIBLE);
        barcodeInput.setVisibility(View.GONE);

        state = 2;
    }

    /**
     * Handles a code while in manual mode, the method directly sends the existing
     * information
     * @param barcode The code input by the user
     */
    public final void lookupCode(String barcode) {
        // Manual path. The code is sent as is to EndOfTripEndTripTask on a worker thread, and the
        // result comes back through EndOfTripEndTripHandler.
        GlobalConfig.isEnabled();

        if (loadingDialog == null)
            loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Chargement en cours");
        // The dialog is not cancelable, so the user cannot act again until the handler dismisses
        // it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // A fresh alert dialog is created for each request, so the handler and showServiceError
        // use one that belongs to this attempt.
        this.alertDialog = new CustomAlertDialog(this);

        final EndOfTripEndTripHandler endHandler = new EndOfTripEndTripHandler(this);
        new Thread(new EndOfTripEndTripTask(this, barcode, endHandler)).start();
    }

    /**
     * Method that launches the error popup after the application fails to communicate with the
     * back end
     */
    public final void showServiceError() {
        // Expects loadingDialog and alertDialog to exist. Both are set up by lookupCode or the
        // scanner branch of didScanResult before any backend call starts.
        this.loadingDialog.dismiss();
        this.alertDialog.setTitle(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_error")));
        this.alertDialog.setMessage(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_exceptionService")));
        this.alertDialog.setCancelable(false);
        // EndOfTripCancelClickListener handles the OK button. The dialog cannot be dismissed any
        // other way because it is not cancelable.
        this.alertDialog.setRightButton(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_ok")), new EndOfTripCancelClickListener(this));
        this.alertDialog.show();
    }

    @Override
    public void didScanResult(String result, String barcodeFormat) {

        // Capture and animation stop first, so no second result arrives while this one is being
        // handled. They restart only through a listener, a handler or a lifecycle callback.
        scanPreview.stopCapture();
        stopAnimation();

        Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(100);

        Log.w("didScanResult", "Type : " + barcodeFormat + ", result : " + result);

        // alertDialog may still be null on the first scan. It must exist before the invalid-code
        // branch uses it.
        if (alertDialog == null) {
            alertDialog = new CustomAlertDialog(this);
        }

        //Check if the string starts with the correct prefix (no store scanned in this process: refused)
        String storeCode = Session.getInstance().getCodeStoreScan();
        if (storeCode != null && result.startsWith(storeCode)) {

            // manualMode is false after onCreate. It only turns true through setManualMode, and
            // that method always sets true whatever value is passed in.
            if (manualMode) //Manual entry handling
            {
                lookupCode(result);
            }

            else //Handling scanner input
            {
                // Start a loading screen, initialize it
                GlobalConfig.isEnabled();

                if (loadingDialog == null) {
                    loadingDialog = new ProgressDialog(this);
                }
                loadingDialog.setMessage("Chargement en cours");
                loadingDialog.setCancelable(false);
                loadingDialog.show();

                this.alertDialog = new CustomAlertDialog(this);

                // Insert the handler and start the cart update thread
                final EndOfTripUpdateCartHandler updateCartHandler = new EndOfTripUpdateCartHandler(this, result);
                // Scanner path. The cart is updated first on a worker thread, and the handler
                // receives the scanned code to carry on with.
                new Thread(new EndOfTripUpdateCartTask(this, updateCartHandler)).start();
            }
        }

        else //Invalid QR code
        {
            //Invalid QR code : inform user
            alertDialog.setTitle(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_error")));
            alertDialog.setMessage(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_textInvalidCode")));
            alertDialog.setCancelable(false);
            // The OK button of the invalid-code popup uses the rescan listener, which gives the
            // user a way back to scanning.
            alertDialog.setLeftButton(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_ok")), new EndOfTripRescanClickListener(this));
            alertDialog.show();
        }
    }

    /*
    *
    *   METHODS CALLED BY BUTTONS
    *
    * */

    /**
     * Method linked to the button in the thanks screen that redirects the user to the barcode store activity
     */
    public void goToBarcodeStoreActivity(View view) {
        // In debug mode the thank-you button closes the framework session and erases the saved
        // cart. Otherwise the scanner is released and the cart is cleared both in memory and on
        // disk. The other open activities are finished, and the flow restarts at
        // BarcodeStoreActivity.
        if (GlobalConfig.debugMode) {
            this.finishSession();
        }
        else {
            stopScanner();

            // remove cart
            Session.getInstance().getCart().clear();
            // erase the local cart
            Session.getInstance().getCart();
            Cart.removeLocalCart(getApplicationContext());
            // finish all pending activity
            UpdateDBReceiver.finishActivities();
            // start BarcodeStoreActivity
            Intent intent = new Intent(context, BarcodeStoreActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // States 0 and 1 leave the screen normally. On the thank-you screen (2) back goes to the
        // scanner instead.
        switch (state) {
        case 0:
            super.onBackPressed();
            break;
        case 1: {
            super.onBackPressed();
            break;
        }
        case 2:
            onRescanner(null);
            break;
        default:
            break;

        }
    }

    /*
        * Exit current activity
        * @param view
        */
    public void onBackPressed(View view) {
        super.onBackPressed();
    }

    /**
     * Every view is looked up through ResourcesFinder by package name and resource name, not
     * through R constants. A renamed resource only fails at runtime.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //Basic onCreate called
        super.onCreate(savedInstanceState);

        // Initialize the view
        setContentView(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "layout", "kns_end_of_trip"));

        // Recuperation of the displayed elements
        this.barcodeInput = (EditText) this.findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "id", "editTextBarCode"));
        this.scanPreview = (ScanPreview) this.findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "id", "preview_view"));
        this.scannerLayout = (RelativeLayout) this.findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "id", "scannerLayout"));
        this.welcomeButton = (Button) this.findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "id", "welcomeButton"));
        this.backButton = (Button) this.findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "id", "ui_back_bt"));
        this.infoText = (TextView) this.findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "id", "textInfo"));
        this.endOfTripLayout = (RelativeLayout) this.findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "id", "ui_on_end_layout"));
        Button exit_app_bt = (Button) this.findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "id", "ui_exit_app_bt"));
        // The exit-application button is shown only in debug mode.
        if (GlobalConfig.debugMode) {
            exit_app_bt.setVisibility(View.VISIBLE);
        }
        else {
            exit_app_bt.setVisibility(View.GONE);
        }

        // Set Listener for the barcodeInput, initialize a few values
        barcodeInput.setOnEditorActionListener(new EndOfTripEditorListener(this));
        // Scanning starts right away in onCreate. onResume then calls startCapture and
        // startAnimation again, and startAnimation's isRunning check stops the animation from
        // being started twice.
        manualMode = false; //No manual mode to begin with

        // Start the camera and the scanning
        startScanner();
    }

    /**
     * Method called when the user ends the trip, shows the thank you screen
     *
     * @param view View concerned
     */
    public void onEnd(View view) {
        this.showThanksScreen();
    }

    /**
     * Method linked to the button allowing user to exit the application
     *
     * @param view The button pressed
     */
    public void onExitApplication(View view) {
        Log.i(TAG, "On quitte le framework !");
        // Before the thank-you screen the cart is handed to the framework and the session is
        // closed as user-cancelled. After the trip is done (state 2) the session is closed as
        // finished.
        if (state != 2) {
            CasinoSelfScanFrameworkInstance.getInstance().setUserCart(Session.getInstance().getCart());
            CasinoSelfScanFrameworkInstance.getInstance().closeFramework(CartActivity.class.getSimpleName());
            CasinoSelfScanFrameworkInstance.getInstance().closeSessionByUser();
            finish();
        }
        else {
            this.finishSession();
        }
    }

    /**
     * Method linked to the button that validates manual input
     *
     * @param view The button pressed
     */
    public void onManualEntry(View view) {
        // Manual input goes through the same didScanResult path as a scan, with an empty format
        // string.
        String input = this.barcodeInput.getText().toString();
        didScanResult(input, ""); //Call the usual method for code input
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();

        //Application now in the background
        if (GlobalConfig.debugMode) {
            CasinoSelfScanFrameworkInstance.getInstance().frameworkInBackground(this);
        }

        // Capture and animation stop on every pause. The activity also leaves
        // UpdateDBReceiver.openActivities so that finishActivities no longer reaches it.
        this.scanPreview.stopCapture();
        this.stopAnimation();
        UpdateDBReceiver.openActivities.remove(this);
    }

    /**
     * Method called when THE user press on the scanner button to return to
     * scanning
     *
     * @param view View concerned
     */
    public void onRescanner(View view) {
        this.onScanner(view);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {

        super.onResume();

        //Restart the framwork in case it was closed and reopened
        if (GlobalConfig.debugMode) {
            CasinoSelfScanFrameworkInstance.getInstance().frameworkInForeground();

            // When the framework is already closing, the activity finishes. The code below still
            // runs in this call.
            if (CasinoSelfScanFrameworkInstance.getInstance().isClosing()) {
                this.finish();
            }
        }

        //Start the scanner
        this.scanPreview.startCapture();
        this.startAnimation();
        // Registration here pairs with the removal in onPause.
        UpdateDBReceiver.openActivities.add(this);
    }

    /**
     * Method called when THE user press on the scanner button to return to
     * scanning
     *
     * @param view View concerned
     */
    public void onScanner(View view) {
        // Returns from the thank-you screen to scanning. The header back button stays hidden, and
        // state 1 is kept apart from the first scan.
        this.infoText.setText(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_textEndOfTrip")));
        this.scannerLayout.setVisibility(View.VISIBLE);
        this.endOfTripLayout.setVisibility(View.GONE);
        this.barcodeInput.setVisibility(View.VISIBLE);

        this.startScanner();
        state = 1;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Method leading to the finish of the selfscan session
     * Calls methods to close the framework and ScanPreview
     */
    private void finishSession() {
        //Stop the scanner
        this.stopScanner();

        //Close the framework, destroy the session and erase the local cart
        CasinoSelfScanFrameworkInstance.getInstance().closeFramework(CartActivity.class.getSimpleName());
        CasinoSelfScanFrameworkInstance.getInstance().sessionFinished();
        Cart.removeLocalCart(getApplicationContext());

        //Finish the activity
        finish();
    }

    /**
     * Helper method to stop the scanner
     */
    private void stopScanner() {
        // stopCapture and stopAnimation come before closeScanner, so the preview is stopped before
        // the scanner is released. After closeScanner only startScanner can scan again.
        this.scanPreview.stopCapture();
        this.stopAnimation();
        this.scanPreview.closeScanner();
    }

    @Override
    public void surfaceChanged() {
        // When the viewfinder surface is recreated, capture has to restart, or the preview stays
        // blank.
        scanPreview.startCapture();
        startAnimation();
    }

}
