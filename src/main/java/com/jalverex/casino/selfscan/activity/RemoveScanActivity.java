/*
 * Removes one unit of a scanned or typed product from the session cart. onCreate sets up a
 * ScanPreview with EAN_13 and EAN_8 readers and this activity as delegate. Each result, or a
 * manual entry through onManualEntry, goes to didScanResult, which stops capture, normalises the
 * code, decrements the matching cart item and shows a dialog whose button listener depends on the
 * outcome. Capture and the scan animation start in onResume and surfaceChanged and stop in onPause
 * and stopScanning; onPause also flushes and saves the cart.
 */
package com.jalverex.casino.selfscan.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalverex.casino.selfscan.CustomAlertDialog;
import com.jalverex.casino.selfscan.framework.CasinoSelfScanFrameworkInstance;
import com.jalverex.casino.selfscan.framework.ResourcesFinder;
import com.jalverex.casino.selfscan.models.Product;
import com.jalverex.casino.selfscan.models.Session;
import com.jalverex.casino.selfscan.services.UpdateDBReceiver;
import com.jalverex.keyneosoftmobileselfscanningsdkportraitmode.Preview.ScanPreview;
import com.jalverex.keyneosoftmobileselfscanningsdkportraitmode.Scanner.ScanDelegate;

import jalverex.casinoselfscanningframework.GlobalConfig;
import jalverex.casinoselfscanningframework.RemoveScanStartTask;
import jalverex.casinoselfscanningframework.RemoveScanEditorListener;
import jalverex.casinoselfscanningframework.RemoveScanDismissClickListener;
import jalverex.casinoselfscanningframework.RemoveScanTimer;
import jalverex.casinoselfscanningframework.RemoveScanRescanClickListener;
import jalverex.casinoselfscanningframework.RemoveScanRetryClickListener;
import jalverex.casinoselfscanningframework.CartStorage;

/**
 * Implements ScanDelegate, and setDelegate in onCreate registers it, so the preview calls
 * didScanResult and surfaceChanged on this activity.
 */
public class RemoveScanActivity extends Activity implements ScanDelegate {

    /** Animation */
    private AnimationDrawable scanAnimation = null;

    /** Champ recueillant le code-barres EAN */
    private EditText barcodeEditText;

    /** Objet alerte personnalisée */
    private CustomAlertDialog alertDialog;

    /** Permet la capture vidéo des codes-barres. */
    private ScanPreview scanPreview;

    /** Premier texte d'information. */
    private TextView firstTextView;

    /** Deuxième texte d'information. */
    private TextView secondTextView;

    /** Récupère le contexte de l'activité courante. */
    private Context context = this;

    /**
     * @return l'animation
     */
    public static AnimationDrawable getScanAnimation(final RemoveScanActivity activity) {
        // Each static accessor reads a private field of the activity it is given. Views and
        // preview are null until onCreate, the animation until the first startScanAnimation, and
        // the dialog until the first result.
        return activity.scanAnimation;
    }

    /**
     * @return la zone de saisie du code-barres
     */
    public static EditText getBarcodeEditText(final RemoveScanActivity activity) {
        return activity.barcodeEditText;
    }

    /**
     * @return l'alerte dialogue
     */
    public static CustomAlertDialog getAlertDialog(final RemoveScanActivity activity) {
        return activity.alertDialog;
    }

    /**
     * Camera en aperçu
     *
     * @return le preview du scan
     */
    public static ScanPreview getScanPreview(final RemoveScanActivity activity) {
        return activity.scanPreview;
    }

    /** Démarre l'animation de l'activité donnée */
    public static void launchScanAnimation(final RemoveScanActivity activity) {
        activity.startScanAnimation();
    }

    /** Démarre l'animation */
    private void startScanAnimation() {
        // The AnimationDrawable is taken once from the "anim_image" view's background, after
        // "kns_scan_anim" is set as that background, and then reused.
        if (this.scanAnimation == null) {
            final ImageView imageView = (ImageView) this.findViewById(ResourcesFinder.getResourceId(this.getApplicationContext()
                    .getPackageName(), "id", "anim_image"));
            imageView.setBackgroundResource(ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "drawable", "kns_scan_anim"));
            this.scanAnimation = (AnimationDrawable) imageView.getBackground();
        }
        // RemoveScanStartTask is posted to the UI thread only when the animation is not running,
        // so repeated calls from onResume and surfaceChanged post nothing while it runs.
        if (!this.scanAnimation.isRunning()) {
            this.runOnUiThread(new RemoveScanStartTask(this));
        }
    }

    /**
     * Arrête le scanning par la capture vidéo des codes-barres et la détection
     * de codes-barres et retour à l'activité précédent.
     */
    public final void stopScanning() {
        // Capture is stopped, then the animation, then the scanner is closed, and finish comes
        // last.
        this.scanPreview.stopCapture();
        this.stopScanAnimation();
        this.scanPreview.closeScanner();
        this.finish();
    }

    /** Arrête l'animation */
    private void stopScanAnimation() {
        if (this.scanAnimation != null) {
            this.scanAnimation.stop();
        }
    }

    /**
     * Appelé à la réception d'un code-barres scanné ou saisi.
     */
    @Override
    public void didScanResult(String barcode, final String s) {
        // Capture and animation stop before the result is handled. A 100 ms vibration marks the
        // read, and the raw code is echoed into the text field before normalisation.
        this.scanPreview.stopCapture();
        this.stopScanAnimation();
        final Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate during specified time
        v.vibrate(100);
        this.barcodeEditText.setText(barcode);

        // An 8-character code gets five leading zeros to reach 13, so "12345670" becomes
        // "0000012345670". If Product.isZeroPrefixBarcode then accepts the code, it is rebuilt as
        // nine zeros plus characters 8 to 11, dropping the last one, so "0000012345670" would give
        // "0000000004567". That rebuild needs at least nine characters, or substring throws.
        if (barcode.length() == 8) {
            barcode = "00000" + barcode;
        }
        // A new dialog is built for every result, using this.context, which is the activity
        // itself.
        this.alertDialog = new CustomAlertDialog(this.context);
        if (Product.isZeroPrefixBarcode(barcode)) {
            barcode = "000000000" + barcode.substring(8, (barcode.length() - 1));
        }
        Product product = null;
        product = Session.getInstance().getCart().getProduct(barcode);

        // Gestion du retour resultatScaner
        if (product != null) {
            // A product found by getProduct but not passing containsProduct gets the error message
            // with RemoveScanRescanClickListener. A product not found at all gets the same message
            // with RemoveScanRetryClickListener; the two cases differ only by listener.
            if (Session.getInstance().getCart().containsProduct(product.getBarcode())) {
                String messageText = null;
                // The message is chosen from the quantity before decrementing. A quantity of 3
                // gives "kns_textQuantityReduced" and becomes 2, while 1 gives
                // "kns_textProductDeleted" and becomes 0. The cart is updated with the new
                // quantity before the dialog appears.
                if (product.getQuantity() > 1) {
                    messageText = this.getResources().getString(
                            ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "string", "kns_textQuantityReduced"));
                } else {
                    messageText = this.getResources().getString(
                            ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "string", "kns_textProductDeleted"));
                }
                product.setQuantity(product.getQuantity() - 1);
                Session.getInstance().getCart().updateProduct(this.getApplicationContext(), product);

                this.alertDialog.setTitle(this.getResources().getString(
                        ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "string", "kns_information")));
                this.alertDialog.setMessage(messageText);
                this.alertDialog.setCancelable(false);
                this.alertDialog.setRightButton(this.getResources().getString(
                        ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "string", "kns_ok")),
                        new RemoveScanDismissClickListener(this));

                this.alertDialog.show();
                // The confirmation dialog cannot be cancelled, and a RemoveScanTimer is started
                // alongside it with 1000 and 1000.
                new RemoveScanTimer(this, 1000, 1000).start();
            } else {
                this.alertDialog.setTitle(this.getResources().getString(
                        ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "string", "kns_error")));
                this.alertDialog.setMessage(this.getResources().getString(
                        ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "string", "kns_textErrorRemoveProducts")));
                this.alertDialog.setCancelable(false);
                this.alertDialog.setRightButton(this.getResources().getString(
                        ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "string", "kns_ok")),
                        new RemoveScanRescanClickListener(this));
                this.alertDialog.show();
            }
        } else {
            this.alertDialog.setTitle(this.getResources().getString(
                    ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "string", "kns_error")));
            this.alertDialog.setMessage(this.getResources().getString(
                    ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "string", "kns_textErrorRemoveProducts")));
            this.alertDialog.setCancelable(false);
            this.alertDialog.setRightButton(this.getResources().getString(
                    ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "string", "kns_ok")),
                    new RemoveScanRetryClickListener(this));
            this.alertDialog.show();
        }
    }

    /**
     * Appelé au clic droit sur le bouton retour, termine le scan en cours et
     * revient à l'activité précedente.
     */
    @Override
    public void onBackPressed() {
        // super runs the default back handling first. stopScanning then stops capture and
        // animation, closes the scanner and calls finish again.
        super.onBackPressed();
        this.stopScanning();
    }

    /**
     * Appelé au clic droit sur le bouton retour, annule le scan en cours et
     * revient à l'activité précedente.
     *
     * @param v
     *            Vue
     */
    public void onBackPressed(final View v) {
        // This View overload lets the method serve as a click handler. It goes through the same
        // onBackPressed, so the scanner is closed here too.
        this.onBackPressed();
    }

    /**
     * Methode appelée au lancement de l'activité en mode "onCreate".
     *
     * @param savedInstanceState
     *            Bundle
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "layout", "kns_scan_products"));

        final TextView headtext = (TextView) this.findViewById(ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(),
                "id", "headerText"));
        // setText with an int treats it as a string resource id, so the header shows the
        // "kns_textSimpleScan" text.
        headtext.setText(ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "string", "kns_textSimpleScan"));

        this.barcodeEditText = (EditText) this.findViewById(ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "id",
                "editTextBarCode"));
        this.firstTextView = (TextView) this.findViewById(ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "id",
                "firstText"));
        this.firstTextView.setText("");
        this.secondTextView = (TextView) this.findViewById(ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "id",
                "secondText"));
        // The second text joins two resource strings with a blank line between them; the first
        // text is left empty.
        this.secondTextView.setText(this.getResources().getString(
                ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "string", "kns_textRemoveProducts"))
                + "\n\n"
                + this.getResources().getString(
                        ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "string", "kns_remembertoremove")));
        final Button exitApplicationButton = (Button) this.findViewById(ResourcesFinder.getResourceId(this.getApplicationContext()
                .getPackageName(), "id", "ui_exit_app_bt"));
        if (GlobalConfig.debugMode) {
            exitApplicationButton.setVisibility(View.VISIBLE);
        } else {
            exitApplicationButton.setVisibility(View.GONE);
        }

        // Paramétrage du lecteur
        this.scanPreview = (ScanPreview) this.findViewById(ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "id",
                "preview_view"));
        // The activity and delegate are set first, then the two readers are added and applied with
        // updateReaders, and capture starts last. Results then reach didScanResult.
        this.scanPreview.setActivity(this);
        this.scanPreview.setDelegate(this);
        this.scanPreview.addReaderWithName("EAN_13");
        this.scanPreview.addReaderWithName("EAN_8");
        this.scanPreview.updateReaders();
        this.scanPreview.startCapture();

        // Keyboard actions in the barcode field go to RemoveScanEditorListener, which receives
        // this activity.
        this.barcodeEditText.setOnEditorActionListener(new RemoveScanEditorListener(this));
    }

    /**
     * Quitte le framework depuis le bouton de sortie (mode debug) du layout partagé.
     *
     * @param v
     *            Vue
     */
    public void onExitApplication(final View v) {
        // Same exit sequence as on the product details screen: cart handed over, framework closed
        // with CartActivity's simple name, session closed, then finish.
        CasinoSelfScanFrameworkInstance.getInstance().setUserCart(Session.getInstance().getCart());
        CasinoSelfScanFrameworkInstance.getInstance().closeFramework(CartActivity.class.getSimpleName());
        CasinoSelfScanFrameworkInstance.getInstance().closeSessionByUser();
        this.finish();
    }

    /**
     * Valide le code-barres saisi manuellement dans la zone de saisie.
     *
     * @param v
     *            Vue
     */
    public void onManualEntry(final View v) {
        // Typed text takes the same path as a scanned code, with an empty second argument; the
        // field content is used as it is.
        this.didScanResult(this.barcodeEditText.getText().toString(), "");
    }

    /**
     * Appelé à la mise en pause : sauvegarde le panier et arrête la capture.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The activity itself is the context given to saveCart. The cart is flushed, then saved,
        // then the activity is unregistered, and capture and animation stop last; onResume
        // restarts them.
        final Context applicationContext = this.context;
        Session.getInstance();
        Session.getInstance().getCart().flush();
        CartStorage.saveCart(applicationContext);
        UpdateDBReceiver.openActivities.remove(this);
        this.scanPreview.stopCapture();
        this.stopScanAnimation();
    }

    /**
     * Appelé à la reprise : relance la capture vidéo des codes-barres et
     * l'animation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // This adds the screen to the receiver's list; onPause removes it.
        UpdateDBReceiver.openActivities.add(this);
        // Capture and the animation restart on each resume because onPause stopped them.
        this.scanPreview.startCapture();
        this.startScanAnimation();
    }

    /** Appelé au démarrage de l'activité. */
    @Override
    protected void onStart() {
        // Only delegates to the base class.
        super.onStart();
    }

    /**
     * Appelé à l'arrêt de l'activité.
     */
    @Override
    protected void onStop() {
        // Only delegates; capture was already stopped in onPause.
        super.onStop();
    }

    /**
     * Appelé au changement de la surface de prévisualisation.
     */
    @Override
    public void surfaceChanged() {
        // A changed preview surface restarts capture; startScanAnimation posts nothing if the
        // animation is already running.
        this.scanPreview.startCapture();
        this.startScanAnimation();
    }
}
