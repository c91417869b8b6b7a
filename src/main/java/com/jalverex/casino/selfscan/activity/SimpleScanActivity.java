package com.jalverex.casino.selfscan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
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
import com.jalverex.casino.selfscan.subviews.PopUpProductScan;
import com.jalverex.casino.selfscan.subviews.PopUpPromotion;
import com.jalverex.keyneosoftmobileselfscanningsdkportraitmode.Preview.ScanPreview;
import com.jalverex.keyneosoftmobileselfscanningsdkportraitmode.Scanner.ScanDelegate;

import java.text.DecimalFormat;
import java.util.ArrayList;

import jalverex.casinoselfscanningframework.CartStorage;
import jalverex.casinoselfscanningframework.CasinoWebServices;
import jalverex.casinoselfscanningframework.GlobalConfig;
import jalverex.casinoselfscanningframework.NfcHelper;
import jalverex.casinoselfscanningframework.NfcListener;
import jalverex.casinoselfscanningframework.ProgressCallback;
import jalverex.casinoselfscanningframework.ScanPopupTimer;
import jalverex.casinoselfscanningframework.ScanPrimaryClickListener;
import jalverex.casinoselfscanningframework.ScanResultHandler;
import jalverex.casinoselfscanningframework.ScanSecondaryClickListener;
import jalverex.casinoselfscanningframework.SimpleScanEditorListener;
import jalverex.casinoselfscanningframework.SimpleScanStartTask;

public class SimpleScanActivity extends Activity implements ScanDelegate,
		ProgressCallback, NfcListener {

	private CustomAlertDialog alertDialog;
	private Context context;
	private EditText barcodeField;
	private ScanPreview scanPreview;
	private final String className = SimpleScanActivity.class.getName();
	private NfcHelper scanner = null;
	private AnimationDrawable scanAnimation = null;

	public SimpleScanActivity() {
		this.context = this;
	}

	/**
	 * Accès à l'animation du scan pour les classes d'aide
	 */
	public static AnimationDrawable getScanAnimation(final SimpleScanActivity activity) {
		return activity.scanAnimation;
	}

	/**
	 * Accès au champ de saisie du code barre pour les classes d'aide
	 */
	public static EditText getBarcodeField(final SimpleScanActivity activity) {
		return activity.barcodeField;
	}

	/**
	 * Accès au nom de classe (tag de log) pour les classes d'aide
	 */
	public static String getClassName(final SimpleScanActivity activity) {
		return activity.className;
	}

	/**
	 * Quitte le scanner
	 */
	public final void exitScanner() {
		// Capture is stopped before the scanner is closed, and the animation is stopped between
		// the two steps.
		this.scanPreview.stopCapture();
		this.stopScanAnimation();
		this.scanPreview.closeScanner();
		finish();
	}

	@Override
	public final void reportProgress(final int code) {
		this.exitScanner();
	}

	/**
	 * Affiche la popup produit Ne rend pas la main La popup s'occupe de rendre
	 * la main au scanner au bout d'un certain temps
	 * 
	 * @param product
	 *            : Produit scanné
	 */
	public final void showProductPopup(final Product product) {

		// On cree la popup produit
		final PopUpProductScan alert = new PopUpProductScan(this.context);
		// The empty-string prefix turns a null name into the text "null" instead of throwing.
		alert.setTitle("" + product.getName());
		// The pattern always shows two decimals and at least one integer digit, for example 3.5
		// becomes "3.50", with the euro sign added after.
		final DecimalFormat df = new DecimalFormat(
				"#############################0.00");

		final String price = df.format(product.getPrice()) + "\u20ac";
		alert.setMessage(price);
		alert.setCancelable(false);
		alert.show();

		// Timer qui ferme la popup et rend la main au scanner
		final ScanPopupTimer scanPopupTimer = new ScanPopupTimer(this, 1000,
				1000, alert);
		scanPopupTimer.start();
	}

	/**
	 * Ferme la popup courante et relance la capture camera et l'animation du
	 * scan
	 */
	public final void resumeScanning() {
		this.alertDialog.dismiss();
		this.scanPreview.startCapture();
		this.startScanAnimation();
	}

	/**
	 * Affiche la popup de promo contextuelle
	 * 
	 * @param product
	 */
	public final void showPromotionPopup(final Product product) {
		this.alertDialog.dismiss();
		final PopUpPromotion alert = new PopUpPromotion(this.context, product,
				this);
		alert.setCancelable(false);
		alert.show();
	}

	private void startScanAnimation() {

		// The animation drawable is looked up and cached once. Later calls reuse it, and it is
		// only started when not already running.
		if (scanAnimation == null) {
			final ImageView image = (ImageView) findViewById(ResourcesFinder
					.getResourceId(getApplicationContext().getPackageName(),
							"id", "anim_image"));
			image.setBackgroundResource(ResourcesFinder
					.getResourceId(getApplicationContext().getPackageName(),
							"drawable", "kns_scan_anim"));
			scanAnimation = (AnimationDrawable) image.getBackground();
		}

		if (!scanAnimation.isRunning()) {
			// The start is posted to the UI thread because this method is also reached from
			// scanner callbacks.
			runOnUiThread(new SimpleScanStartTask(this));
		}
	}

	private void stopScanAnimation() {
		if (scanAnimation != null) {
			scanAnimation.stop();
		}
	}

	/**
	 * Appelé lorsqu'un code barre est reconnu
	 */
	@Override
	public void didScanResult(final String barcodeValue,
			final String barcodeType) {

		// Capture is stopped before any popup so no second result arrives while this one is
		// handled. Each branch below hands scanning back through its click listener or popup.
		this.scanPreview.stopCapture();

		// Vibration lors de la reconnaissance de barcode
		final Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(100);

		this.barcodeField.setText(barcodeValue);
		this.stopScanAnimation();
		// A new dialog is built for every scan. resumeScanning and showPromotionPopup dismiss this
		// one, so they need a scan to have run first.
		this.alertDialog = new CustomAlertDialog(this);

		String strTmp = "";
		// A zero-prefix barcode is rebuilt as nine zeros followed by the characters from index 8
		// up to, but not including, the last one. For a 13-digit code that keeps 4 digits, so the
		// lookup key is 13 characters long.
		if (Product.isZeroPrefixBarcode(barcodeValue)) {
			strTmp = "000000000" + barcodeValue.substring(8,
					barcodeValue.length() - 1);
		} else {
			strTmp = barcodeValue;
		}

		// The instance is obtained before the static findProduct call, which may depend on it
		// being initialized.
		CasinoWebServices.getInstance();
		// Cherche un produit associé au barcode
		final Product product = CasinoWebServices.findProduct(strTmp);

		if (product != null) {

			product.setBarcode(strTmp);
			product.setBarcodeType(Product.getBarcodeFormat(strTmp));

			// A 13-character key whose characters 7 to 11 are all "00000" is refused as an invalid
			// barcode, even though a product was found for it, and nothing is added to the cart.
			if (strTmp.length() == 13
					&& strTmp.substring(7, strTmp.length() - 1)
							.equals("00000")) {
				this.alertDialog.setTitle(getResources().getString(
						ResourcesFinder.getResourceId(getApplicationContext()
								.getPackageName(), "string",
								"kns_titleInvalidBarcode")));
				this.alertDialog.setMessage(getResources().getString(
						ResourcesFinder.getResourceId(getApplicationContext()
								.getPackageName(), "string",
								"kns_textInvalidBarcode")));
				this.alertDialog.setCancelable(false);
				this.alertDialog
						.setRightButton(
								getResources().getString(
										ResourcesFinder
												.getResourceId(
														getApplicationContext()
																.getPackageName(),
														"string", "kns_ok")),
								new ScanPrimaryClickListener(this));
				this.alertDialog.show();
			} else {
				// Un produit a été trouve via son code barre -> on l'ajoute au
				// panier et on envoie la liste des produits
				Session.getInstance().getCart()
						.addProduct(getApplicationContext(), product);
				// The whole cart list is sent, not just the new product. ScanResultHandler
				// receives the scanned product to handle the reply.
				CasinoWebServices.getInstance().sendProductList(
						Session.getInstance().getCart().getProducts(),
						new ScanResultHandler(this, product), this.context);
			}
		} else {
			this.alertDialog
					.setTitle(getResources().getString(
							ResourcesFinder.getResourceId(
									getApplicationContext().getPackageName(),
									"string", "kns_error")));
			this.alertDialog
					.setMessage(getResources().getString(
							ResourcesFinder.getResourceId(
									getApplicationContext().getPackageName(),
									"string", "kns_e3050")));
			this.alertDialog.setRightButton(getResources().getString(
					ResourcesFinder.getResourceId(getApplicationContext()
							.getPackageName(), "string", "kns_ok")),
					new ScanSecondaryClickListener(this));
			this.alertDialog.show();
		}
	}

	/**
	 * Finish activity
	 */
	@Override
	public final void onFinished() {
		this.exitScanner();
	}

	/**
	 * Lance l'activite MultiScan
	 * 
	 * @param v
	 */
	public void goToScanMultiple(final View v) {
		final Intent multiScanActivity = new Intent(this.context,
				MultiScanActivity.class);
		this.context.startActivity(multiScanActivity);
		// The multi-scan activity is started before this one releases the camera and finishes.
		this.exitScanner();
	}

	/**
	 * Retour arrière depuis le bouton de l'interface
	 * 
	 */
	public void onBackPressed(final View v) {
		this.onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes the activity; exitScanner then also shuts down the
		// camera.
		super.onBackPressed();
		this.exitScanner();
	}

	/**
	 * Appelle a la creation de l'activity : creation de la vue, recuperation
	 * des composants graphiques et configuration du scanner
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(),
				"layout", "kns_scan_products"));
		
		// NFC foreground reading needs API 10 or later. Below that, scanner stays null, and every
		// use here checks for null except onNewIntent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			this.scanner = new NfcHelper();
			this.scanner.init(getApplicationContext(), this, this);
		}

		((TextView) findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(),
				"id", "headerText"))).setText(ResourcesFinder
				.getResourceId(getApplicationContext().getPackageName(),
						"string", "kns_textSimpleScan"));

		((Button) findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(),
				"id", "ui_scan_multiple_mode_bt"))).setVisibility(View.VISIBLE);

		this.barcodeField = (EditText) findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(),
				"id", "editTextBarCode"));
		this.scanPreview = (ScanPreview) findViewById(ResourcesFinder
				.getResourceId(getApplicationContext().getPackageName(),
						"id", "preview_view"));

		this.scanPreview.setActivity(this);
		this.scanPreview.setDelegate(this);

		// Only EAN-13 and EAN-8 readers are registered. updateReaders must follow the additions
		// for them to take effect.
		this.scanPreview.addReaderWithName("EAN_13");
		this.scanPreview.addReaderWithName("EAN_8");
		this.scanPreview.updateReaders();

		final Button ui_exit_App_bt = (Button) findViewById(ResourcesFinder
				.getResourceId(getApplicationContext().getPackageName(),
						"id", "ui_exit_app_bt"));
		if (GlobalConfig.debugMode) {
			ui_exit_App_bt.setVisibility(View.VISIBLE);
		} else {
			ui_exit_App_bt.setVisibility(View.GONE);
		}

		// Listener pour bypass la camera avec un code ean 13 ou ean 8 manuel
		this.barcodeField
				.setOnEditorActionListener(new SimpleScanEditorListener(this));
	}

	/**
	 * Call to exit the application
	 * 
	 * @param v
	 */
	public void onExitApplication(final View v) {
		Log.i(this.className, "On quitte le framework !");
		// The cart is handed to the framework before it is closed and the session ends.
		CasinoSelfScanFrameworkInstance.getInstance().setUserCart(
				Session.getInstance().getCart());
		CasinoSelfScanFrameworkInstance.getInstance().closeFramework(
				CartActivity.class.getSimpleName());
		CasinoSelfScanFrameworkInstance.getInstance().closeSessionByUser();
		this.finish();
	}

	/**
	 * Appel le resultat de saisie manuelle
	 * 
	 * @param v
	 * 
	 */
	public void onManualEntry(final View v) {
		// Typed input goes through the same path as a camera scan, with an empty type string.
		this.didScanResult(this.barcodeField.getText().toString(), "");
	}

	/**
	 * Appelle lorsque NFC detecte un tag : le premier message reconnu du tag
	 * est traite comme un code barre scanne
	 */
	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// The scanner is only created on GINGERBREAD_MR1 or later, so on older devices this
		// dereference throws.
		final ArrayList<String> ndefMessages = this.scanner
				.getNdefMessages(intent);

		if (ndefMessages != null) {
			for (final String message : ndefMessages) {
				Log.v(this.className, "message = " + message.toString());
				// Only the first message that matches any test is used, and the tests are checked
				// in this order. Each test is a substring match, so a message containing both "01"
				// and "02" maps to the "01" code.
				if (message.contains("fXBkMsmu8S")) {
					this.didScanResult("3222473662210", "");
					break;
				}
				if (message.contains("01")) {
					this.didScanResult("3222472769743", "");
					break;
				}
				if (message.contains("02")) {
					this.didScanResult("3222473260539", "");
					break;
				}
				if (message.contains("03")) {
					this.didScanResult("3222472194538", "");
					break;
				}
				if (message.contains("04")) {
					this.didScanResult("3222472676997", "");
					break;
				}
				if (message.contains("05")) {
					this.didScanResult("3222475190919", "");
					break;
				}
				if (message.contains("06")) {
					this.didScanResult("3222471799734", "");
					break;
				}
			}
		}

	}

	/**
	 * PAUSE
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if (GlobalConfig.debugMode) {
			CasinoSelfScanFrameworkInstance.getInstance()
					.frameworkInBackground(this);
		}
		// The returned list is not used.
		Session.getInstance().getCart().getProducts();
		// On sauvegarde le panier dès qu'on rentre dans le Pause.
		CartStorage.saveCart(this.context);
		if (this.scanner != null) {
			this.scanner.disableForeground();
		}
		this.scanPreview.stopCapture();
		this.stopScanAnimation();
		// Unregistering on pause and registering again on resume keeps openActivities limited to
		// visible instances.
		UpdateDBReceiver.openActivities.remove(this);
	}

	/**
	 * RESUME L'application 1 - Demarre la camera 2 - Demarrage de l'animation
	 * 3(Android 2.3) - Active NFC foreground pour la lecture de TAG
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (GlobalConfig.debugMode) {
			CasinoSelfScanFrameworkInstance.getInstance()
					.frameworkInForeground();
		}

		if (GlobalConfig.debugMode
				&& CasinoSelfScanFrameworkInstance.getInstance().isClosing()) {
			// finish does not return, so the resume steps below still run on an activity that is
			// closing.
			this.finish();
		}

		// NFC
		if (this.scanner != null) {
			this.scanner.enableForeground();
		}

		this.scanPreview.startCapture();
		this.startScanAnimation();
		UpdateDBReceiver.openActivities.add(this);
	}

	/**
	 * Start: Inherit methods
	 */

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void surfaceChanged() {
		// Capture and animation restart whenever the preview surface changes.
		this.scanPreview.startCapture();
		this.startScanAnimation();
	}

}
