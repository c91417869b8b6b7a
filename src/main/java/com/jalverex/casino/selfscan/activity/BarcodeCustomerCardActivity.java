/*
 * Runs the screen where a shopper types or scans a customer card number before moving on to the
 * store screen, and routes some launches straight on to that store screen. A single pageState
 * value chooses which of three layouts is visible (main, camera scanner, help), and the click
 * handlers, lifecycle callbacks and back button all read or change it to decide whether camera
 * capture and the scan animation should run. Both a camera scan, delivered through the
 * ScanDelegate callbacks, and manual entry reach didScanResult, which hands the text to
 * ScanResultRunnable on the UI thread. loadCustomerCard checks the network, then either shows a
 * progress dialog and asks CasinoWebServices for the client's data through ClientInfoHandler, or
 * shows a no-connection alert. The public methods and static getters give helper classes that
 * receive this activity access to its dialogs, card field and animation.
 */
package com.jalverex.casino.selfscan.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalverex.casino.selfscan.CustomAlertDialog;
import com.jalverex.casino.selfscan.activity.tutorial.TutorialView;
import com.jalverex.casino.selfscan.framework.CasinoSelfScanFrameworkInstance;
import com.jalverex.casino.selfscan.framework.ResourcesFinder;
import com.jalverex.casino.selfscan.models.Session;
import com.jalverex.casino.selfscan.services.UpdateDBReceiver;
import com.jalverex.keyneosoftmobileselfscanningsdkportraitmode.Preview.ScanPreview;
import com.jalverex.keyneosoftmobileselfscanningsdkportraitmode.Scanner.ScanDelegate;

import jalverex.casinoselfscanningframework.GlobalConfig;
import jalverex.casinoselfscanningframework.StartScanRunnable;
import jalverex.casinoselfscanningframework.ClearTextClickListener;
import jalverex.casinoselfscanningframework.ScanEditorActionListener;
import jalverex.casinoselfscanningframework.ScanResultRunnable;
import jalverex.casinoselfscanningframework.DismissAndContinueListener;
import jalverex.casinoselfscanningframework.ClientInfoHandler;
import jalverex.casinoselfscanningframework.NetworkChecker;
import jalverex.casinoselfscanningframework.CasinoWebServices;

/**
 * ScanPreview is given this instance as its delegate in onCreate, so its scan results arrive in
 * didScanResult and its surface changes in surfaceChanged.
 */
public class BarcodeCustomerCardActivity extends Activity implements ScanDelegate {

    /**
     * pageState takes only these values: MODE_DEFAULT shows mainLayout, MODE_SCAN shows
     * scannerLayout with live capture and the animation, and MODE_HELP shows helpLayout.
     * onBackPressed writes the literal 0, which equals MODE_DEFAULT.
     */
    private static final int MODE_DEFAULT = 0;
    private static final int MODE_SCAN = 1;
    private static final int MODE_HELP = 2;

    private final String logTag = BarcodeCustomerCardActivity.class.getName();

    private LinearLayout mainLayout;
    private LinearLayout helpLayout;
    private FrameLayout scannerLayout;

    // Text
    private TextView versionText;
    private EditText cardCodeEditText;
    private ScanPreview scanPreview;

    /**
     * Stays null until the first startAnimation call builds it, which is why stopAnimation checks
     * for null.
     */
    private AnimationDrawable anim = null;

    /**
     * Created only in the online branch of loadCustomerCard, and dismissed without a null check by
     * showServiceException and showServiceError, so those must run after that branch.
     */
    private ProgressDialog progressDialog;

    // page State
    private int pageState = MODE_DEFAULT;

    // Activity Context Instance
    private Context activityContext;

    // CUSTOM DIALOG
    private CustomAlertDialog alertDialog;
    /**
     * Created in onCreate; loadCustomerCard uses it to pick between the web-service call and the
     * no-connection alert.
     */
    private NetworkChecker mNetworkChecker;

    // Shared preferences
    private SharedPreferences userPreferences;

    /**
     * The stored context is this activity; openStore uses it to build and start the store intent.
     */
    public BarcodeCustomerCardActivity() {
        activityContext = this;
    }

    /**
     * These static accessors return the private fields of the given instance unchanged, so the
     * result can be null: anim before the first scan, alertDialog before any loadCustomerCard
     * call, and progressDialog before a lookup with network.
     */
    public static AnimationDrawable getAnim(BarcodeCustomerCardActivity instance) {
        return instance.anim;
    }

    public static EditText getCardCodeEditText(BarcodeCustomerCardActivity instance) {
        return instance.cardCodeEditText;
    }

    public static CustomAlertDialog getAlertDialog(BarcodeCustomerCardActivity instance) {
        return instance.alertDialog;
    }

    public static ProgressDialog getProgressDialog(BarcodeCustomerCardActivity intance) {
        return intance.progressDialog;
    }

    /**
     * On scan bt
     *
     * @param view
     */
    public void onScanner(View view) {

        // The main layout is hidden and the scanner shown before capture starts, so the camera
        // preview is visible while it runs.
        mainLayout.setVisibility(View.GONE);
        scannerLayout.setVisibility(View.VISIBLE);

        // pageState is set before capture starts, so onPause, onResume and surfaceChanged treat
        // the page as scanning from this point on.
        pageState = MODE_SCAN;
        scanPreview.startCapture();
        startAnimation();
    }

    /**
     * On help bt
     *
     * @param view
     */
    public void onHelp(View view) {

        // The camera is not touched here; resetPage and onBackPressed stop capture only when
        // leaving MODE_SCAN.
        mainLayout.setVisibility(View.GONE);
        helpLayout.setVisibility(View.VISIBLE);

        pageState = MODE_HELP;
    }

    /**
     * On manual saisie
     *
     * @param view
     */
    public void onManualEntry(View view) {

        // Manual entry takes the same path as a camera scan, with an empty format. The phone
        // therefore vibrates and capture is stopped even though the camera was not used, and the
        // field's text is passed as is, even when it is empty.
        didScanResult(cardCodeEditText.getText().toString(), "");
    }

    /**
     * On scan help return
     *
     * @param view
     */
    public void onReturn(View view) {

        resetPage();
    }

    /**
     * On information
     *
     * @param view
     */
    public void onInformations(View view) {

        // pageState is left unchanged. When the user returns from the tutorial, onRestart runs
        // resetPage, which brings back the main layout. onCreate also calls this method with a
        // null view.
        stopAnimation();
        scanPreview.closeScanner();

        Intent intent = new Intent(this, TutorialView.class);

        intent.putExtra("tutoFromClass", BarcodeCustomerCardActivity.class.getSimpleName());

        startActivity(intent);

    }

    /**
     * On exit application
     *
     * @param view
     */
    public void onExitApplication(View view) {

        Log.i(logTag, "On quitte le framework !");

        // The cart is cleared, the framework is closed under this class's simple name and the
        // session is ended, all before finish() takes this screen down.
        CasinoSelfScanFrameworkInstance.getInstance().setUserCart(null);
        CasinoSelfScanFrameworkInstance.getInstance().closeFramework(BarcodeCustomerCardActivity.class.getSimpleName());
        CasinoSelfScanFrameworkInstance.getInstance().closeSessionByUser();

        finish();
    }

    private void resetPage() {

        // Does nothing in default mode. From help it only swaps layouts; from scan it also stops
        // capture and the animation first.
        if (pageState != MODE_DEFAULT) {

            if (pageState == MODE_SCAN) {

                scanPreview.stopCapture();
                stopAnimation();
            }

            // Main
            mainLayout.setVisibility(View.VISIBLE);
            helpLayout.setVisibility(View.GONE);
            scannerLayout.setVisibility(View.GONE);

            pageState = MODE_DEFAULT;
        }
    }

    /**
     * Animation touche scan
     */

    private void startAnimation() {

        // Built once, on first use. Both the view id and the drawable are looked up by name in the
        // application package, and the background is cast to AnimationDrawable, so kns_scan_anim
        // must be a frame-animation drawable or the cast throws.
        if (anim == null) {

            // On recupere l'animation
            ImageView imgAnim = (ImageView) findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "id", "anim_image"));
            imgAnim.setBackgroundResource(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "drawable", "kns_scan_anim"));
            anim = (AnimationDrawable) imgAnim.getBackground();
        }

        // This method does not start the animation itself. StartScanRunnable does that on the UI
        // thread, and only when the animation is not already running, which avoids starting it
        // twice.
        if (anim.isRunning() == false) {

            runOnUiThread(new StartScanRunnable(this));
        }
    }

    private void stopAnimation() {

        // anim is null when no scan was ever started, for example on a back press from the default
        // page.
        if (anim != null) {

            anim.stop();
        }
    }

    /**
     * Scan Delegate
     */
    @Override
    public void didScanResult(String result, String format) {

        // Single vibration with the specified duration in milliseconds.
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates once for 100 ms. This needs the VIBRATE permission, or the call throws a
        // SecurityException.
        v.vibrate(100);

        // Capture stops before the result is handled, so the same card cannot be reported again
        // while the lookup runs. runOnUiThread runs the runnable at once when already on the UI
        // thread and posts it otherwise.
        scanPreview.stopCapture();
        stopAnimation();

        runOnUiThread(new ScanResultRunnable(this, result));

    }

    /**
     * Open store
     */
    public final void openStore() {

        // The scanner is closed, not just paused, before the store screen takes over the camera
        // screen.
        scanPreview.closeScanner();
        // On lance l'activité magasin
        Intent storeIntent = new Intent(activityContext, BarcodeStoreActivity.class);

        // The store data is forwarded only when the launch flag is true; otherwise the store
        // intent carries no extras at all.
        if (getIntent().getBooleanExtra("isFrameworkLaunchWithoutCardNumber", false)) {

            storeIntent.putExtra("isFrameworkLaunchWithoutCardNumber", getIntent().getBooleanExtra("isFrameworkLaunchWithoutCardNumber", false));
            storeIntent.putExtra("storeID", getIntent().getStringExtra("storeID"));
            storeIntent.putExtra("storeName", getIntent().getStringExtra("storeName"));
            storeIntent.putExtra("url", getIntent().getStringExtra("url"));
        }

        activityContext.startActivity(storeIntent);
    }

    /**
     * Restart scanning
     */
    public final void restartScanning() {

        // alertDialog must already exist (built by loadCustomerCard). pageState is not changed, so
        // scanning resumes in whatever mode the page is in.
        alertDialog.dismiss();
        scanPreview.startCapture();
        startAnimation();
    }

    /**
     * Load customer card
     *
     * @param cardNumber = Numéro carte
     */
    public final void loadCustomerCard(final String cardNumber) {

        // Cancel any previous alert dialog
        if (alertDialog != null) {

            // Each lookup replaces the dialog with a new one, so the helpers that read alertDialog
            // always see the one for the current card.
            alertDialog.dismiss();
        }

        // Creation AlertDialog
        alertDialog = new CustomAlertDialog(this);

        // Set Title
        alertDialog.setTitle(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_textTitlePopupScanCustomerCard")));

        // In the online branch the dialog is configured but not shown in this method; the error
        // methods below show it on the same instance.
        alertDialog.setCancelable(false);

        // With a network, a non-cancelable progress dialog blocks the screen until something
        // dismisses it. Without one, the offline alert is shown at once.
        if (mNetworkChecker.isNetworkAvailable(getApplicationContext())) {

            // Show Progress
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Chargement en cours");
            progressDialog.setCancelable(false);
            progressDialog.show();

            CasinoWebServices service = CasinoWebServices.getInstance();
            // The handler receives this activity and the card number, so the response can be acted
            // on through the activity's public methods.
            service.fetchClientInfo(cardNumber, new ClientInfoHandler(this, cardNumber), this);

        } else {

            if (alertDialog != null) {

                alertDialog.dismiss();
            }

            // Set Title
            alertDialog.setTitle(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_error")));

            // Set Message
            alertDialog.setMessage(getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_textNoConnectionInternet")));
            alertDialog.setCancelable(false);

            // The only button is OK, handled by DismissAndContinueListener; because the dialog is
            // not cancelable, this button is the only way to close it.
            alertDialog.setRightButton(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_ok")), new DismissAndContinueListener(this));

            alertDialog.show();
        }
    }

    /**
     * Show service exception
     */
    public final void showServiceException() {

        // Progress Dialog
        progressDialog.dismiss();

        // -- Configure alert dialog for Error.

        // Set Title
        alertDialog.setTitle(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_error")));

        // Set Message
        alertDialog.setMessage(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_exceptionService")));
        // This reuses the alertDialog built by loadCustomerCard and dismisses progressDialog
        // without a null check, so it needs a prior loadCustomerCard call that took the network
        // branch. It differs from showServiceError only in the kns_exceptionService message.
        alertDialog.setCancelable(false);

        alertDialog.setRightButton(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_ok")), new DismissAndContinueListener(this));

        alertDialog.show();
    }

    /**
     * Show service error
     */
    public final void showServiceError() {

        // Progress Dialog
        progressDialog.dismiss();

        // -- Configure alert dialog for Error.

        // Set Title
        alertDialog.setTitle(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_error")));

        // Set Message
        alertDialog.setMessage(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_errorService")));
        // Same requirements as showServiceException; only the message key, kns_errorService,
        // differs.
        alertDialog.setCancelable(false);

        alertDialog.setRightButton(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_ok")), new DismissAndContinueListener(this));

        alertDialog.show();
    }

    /**
     * Save user infos in shared preferences
     */
    public final void saveUserInfos(String cardNumber){

        // Sauvegarder les informations dans les sharedPreferences

        userPreferences = getSharedPreferences("UserInfos", MODE_PRIVATE);
        // clear() runs before the puts, so keys from an earlier card never remain beside the new
        // ones.
        final SharedPreferences.Editor mEditor = userPreferences.edit();

        // Supprimer les anciennes donnes
        mEditor.clear();

        // Sauvegarder les nouvelles donnes
        mEditor.putString("cardNumber", cardNumber);
        // Reads the session user; getUser() must be non-null here. The last name is stored under
        // the key "userName".
        mEditor.putString("userFirstName", Session.getInstance().getUser().firstName);
        mEditor.putString("userName", Session.getInstance().getUser().lastName);
        mEditor.putInt("userSmileNumber", Session.getInstance().getUser().smileNumber);
        mEditor.putString("cardValidityDate", Session.getInstance().getUser().validityDate);
        // commit() writes synchronously. onCreate reads "cardNumber" back from the same
        // "UserInfos" file to prefill the field next time.
        mEditor.commit();
    }

    /**
     * Activity state
     */

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onResume() {

        super.onResume();

        // Check if framework is closing
        if(GlobalConfig.debugMode && CasinoSelfScanFrameworkInstance.getInstance().isClosing()){

            finish();
        }

        // Check animation
        if (pageState == MODE_DEFAULT) {

            // On the default page, capture and the animation are forced off, whatever state they
            // were left in.
            scanPreview.stopCapture();
            stopAnimation();
        }

        // Delete user Cart
        Session.getInstance().getCart().clear();

        if (pageState == MODE_SCAN) {

            Log.d("BarcodeCustomerCardActivity", "onResume SCAN_PAGE");
            // Capture and the animation resume only if the page was left in scan mode.
            scanPreview.startCapture();
            startAnimation();

        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Camera capture and the animation run only while the screen is in front.
        if (pageState == MODE_SCAN) {

            scanPreview.stopCapture();
            stopAnimation();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onRestart() {

        super.onRestart();

        // onRestart runs before onResume. Example: after a return from the store screen in
        // MODE_SCAN, resetPage sets MODE_DEFAULT, so onResume then stops capture instead of
        // restarting it.
        resetPage();
    }

    @Override
    public void surfaceChanged() {

        // Called through ScanDelegate when the preview surface changes; capture is restarted only
        // if scan mode is active.
        if (pageState == MODE_SCAN) {

            scanPreview.startCapture();
            startAnimation();
        }
    }

    /**
     * Others
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and every view id are found by name through ResourcesFinder, so these
        // resource names must exist in the application package.
        setContentView(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "layout", "kns_barcode_customer_card"));

        mainLayout = (LinearLayout) findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "id", "mainLayout"));
        helpLayout = (LinearLayout) findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "id", "helpLayout"));
        scannerLayout = (FrameLayout) findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "id", "scannerLayout"));
        versionText = (TextView) findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "id", "ui_app_version_tv"));
        cardCodeEditText = (EditText) findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "id", "editTextCodeCarte"));

        mNetworkChecker = new NetworkChecker();

        // Get shared preferences value
        userPreferences = getSharedPreferences("UserInfos", MODE_PRIVATE);
        // If no card was saved yet, the value is null, and setText(null) shows an empty field.
        final String sharedPreferenceCard = userPreferences.getString("cardNumber", null);
        cardCodeEditText.setText(sharedPreferenceCard);

        // ScanPreview
        scanPreview = (ScanPreview) findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "id", "preview_view"));
        // The activity and delegate are set before the readers, and updateReaders applies the
        // reader list, so only CODE_128 and EAN_13 barcodes are decoded.
        scanPreview.setActivity(this);
        scanPreview.setDelegate(this);

        scanPreview.addReaderWithName("CODE_128");
        scanPreview.addReaderWithName("EAN_13");
        scanPreview.updateReaders();

        // Exit button
        Button btExitApp = (Button) findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "id", "ui_exit_app_bt"));

        // The exit button appears only in debug mode.
        if (GlobalConfig.debugMode) {

            btExitApp.setVisibility(View.VISIBLE);

        } else {

            btExitApp.setVisibility(View.GONE);
        }

        pageState = MODE_DEFAULT;

        // Effacer le textCard
        cardCodeEditText.setOnClickListener(new ClearTextClickListener(this));
        cardCodeEditText.setOnEditorActionListener(new ScanEditorActionListener(this));

        // Appliquer le versionning
        String version = "0.0";

        try {

            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }

        // In debug mode the fixed GlobalConfig.version is shown; otherwise versionName is put into
        // the kns_app_version format string.
        if(GlobalConfig.debugMode){

            versionText.setText(GlobalConfig.version);

        }else{

            versionText.setText(String.format(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_app_version")), version));
        }

        // This starts the store screen at once, on top of any routing below, which may start
        // another one.
        if(getIntent().getBooleanExtra("goToStoreView", false)){

            startActivity(new Intent(this, BarcodeStoreActivity.class));
        }

        Log.i(logTag, "Dans BarcodeCustomerCardActivity");

        // The routing below is skipped entirely when the launch was flagged as closed by alarm.
        if(!getIntent().getBooleanExtra("isFrameworkClosedByAlarm", false)){

            if (getIntent().getBooleanExtra("isFromContinueSession", false)) {

                Log.i(logTag, "Dans BarcodeCustomerCardActivity isFromContinueSession");

                // The tutoFromClass extra must be present whenever launchTutorielView is true,
                // because equals is called on it. If it names this class, the tutorial opens from
                // here; otherwise the request is passed on to the store screen.
                if (getIntent().getBooleanExtra("launchTutorielView", false) && getIntent().getStringExtra("tutoFromClass").equals(BarcodeCustomerCardActivity.class.getSimpleName())) {

                    onInformations(null);

                } else if (getIntent().getBooleanExtra("launchTutorielView", false) && !getIntent().getStringExtra("tutoFromClass").equals(BarcodeCustomerCardActivity.class.getSimpleName())) {

                    // The store screen receives the continue-session flag and the tutorial origin,
                    // so it can decide itself where the tutorial opens.
                    Intent intent = new Intent(this, BarcodeStoreActivity.class);
                    intent.putExtra("isFromContinueSession", true);
                    intent.putExtra("tutoFromClass", getIntent().getStringExtra("tutoFromClass"));
                    intent.putExtra("launchTutorielView", true);
                    startActivity(intent);

                } else if (getIntent().getBooleanExtra("launchCartActivity", false)) {

                    // For cart resumption the store screen is started with launchCartActivity set,
                    // so it can continue to the cart.
                    Intent intent = new Intent(this, BarcodeStoreActivity.class);
                    intent.putExtra("isFromContinueSession", true);
                    if (getIntent().getBooleanExtra("launchCartActivity", false)) {

                        intent.putExtra("launchCartActivity", true);
                    }
                    startActivity(intent);

                } else if (getIntent().getBooleanExtra("launchBarcodeStoreActivity", false)) {

                    startActivity(new Intent(this, BarcodeStoreActivity.class));
                }

            } else if (getIntent().getBooleanExtra("fromFramework", false) && getIntent().getBooleanExtra("launchBarcodeStoreActivity", false)) {

                // A launch from the framework that asks for the store forwards storeID, storeName
                // and url to the store screen.
                Log.i(logTag, "Dans launchBarcodeStoreActivity startSession");

                Intent storeIntent = new Intent(this, BarcodeStoreActivity.class);

                storeIntent.putExtra("fromFramework", true);
                storeIntent.putExtra("storeID", getIntent().getStringExtra("storeID"));
                storeIntent.putExtra("storeName", getIntent().getStringExtra("storeName"));
                storeIntent.putExtra("url", getIntent().getStringExtra("url"));

                startActivity(storeIntent);
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Back leaves the scan or help view for the main layout. Only on the main layout does it
        // stop the scanner, finish the activities tracked by UpdateDBReceiver and close this one.
        switch (pageState) {

            case MODE_SCAN:
                mainLayout.setVisibility(View.VISIBLE);
                helpLayout.setVisibility(View.GONE);
                scannerLayout.setVisibility(View.GONE);

                scanPreview.stopCapture();
                stopAnimation();

                // 0 is MODE_DEFAULT.
                pageState = 0;
                break;

            case MODE_HELP:

                mainLayout.setVisibility(View.VISIBLE);
                helpLayout.setVisibility(View.GONE);
                scannerLayout.setVisibility(View.GONE);

                pageState = 0;
                break;

            case MODE_DEFAULT:
                // We close the session
                if(GlobalConfig.debugMode) {

                    // Only debug mode reports the end of the session to the framework before
                    // closing.
                    CasinoSelfScanFrameworkInstance.getInstance().sessionFinished();
                }

                scanPreview.stopCapture();
                stopAnimation();
                scanPreview.closeScanner();
                // The other tracked activities are finished before this one.
                UpdateDBReceiver.finishActivities();
                finish();
                break;

            default:

                // Any other value is treated like help and resets to the main layout.
                mainLayout.setVisibility(View.VISIBLE);
                helpLayout.setVisibility(View.GONE);
                scannerLayout.setVisibility(View.GONE);

                pageState = 0;
                break;

        }
    }

    /**
     * This overload has a View parameter, so the system back handling can also be wired to a
     * button click.
     */
    public void onBackPressed(View view) {
        onBackPressed();
    }
}
