package com.jalverex.casino.selfscan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalverex.casino.selfscan.CustomAlertDialog;
import com.jalverex.casino.selfscan.activity.tutorial.TutorialView;
import com.jalverex.casino.selfscan.framework.CasinoSelfScanFrameworkInstance;
import com.jalverex.casino.selfscan.framework.ResourcesFinder;
import com.jalverex.casino.selfscan.models.Session;
import com.jalverex.casino.selfscan.subviews.PopUpStore;
import com.jalverex.keyneosoftmobileselfscanningsdkportraitmode.Preview.ScanPreview;
import com.jalverex.keyneosoftmobileselfscanningsdkportraitmode.Scanner.ScanDelegate;

import jalverex.casinoselfscanningframework.BarcodeStoreAbortClickListener;
import jalverex.casinoselfscanningframework.BarcodeStoreCancelClickListener;
import jalverex.casinoselfscanningframework.BarcodeStoreDismissClickListener;
import jalverex.casinoselfscanningframework.BarcodeStoreNavigateClickListener;
import jalverex.casinoselfscanningframework.BarcodeStoreResetClickListener;
import jalverex.casinoselfscanningframework.BarcodeStoreRocketStartTask;
import jalverex.casinoselfscanningframework.BarcodeStoreStopClickListener;
import jalverex.casinoselfscanningframework.BarcodeStoreTimer;
import jalverex.casinoselfscanningframework.BarcodeStoreHandler;
import jalverex.casinoselfscanningframework.StorageMonitor;
import jalverex.casinoselfscanningframework.CartStorage;
import jalverex.casinoselfscanningframework.CasinoWebServices;
import jalverex.casinoselfscanningframework.DatabaseDownloadTask;
import jalverex.casinoselfscanningframework.DatabaseHelper;
import jalverex.casinoselfscanningframework.DownloadCallback;
import jalverex.casinoselfscanningframework.GlobalConfig;
import jalverex.casinoselfscanningframework.HttpRequestManager;
import jalverex.casinoselfscanningframework.NetworkChecker;
import jalverex.casinoselfscanningframework.StorageCallback;

/**
 * Activity de scan de code-magasin.
 */
public class BarcodeStoreActivity extends Activity implements ScanDelegate, StorageCallback {

	/**
	 * Un AlertDialog personnalisé.
	 */
	private CustomAlertDialog alertDialog;

	/**
	 * L'instance de la classe ScanPreview.
	 */
	private ScanPreview scanPreview = null;

	/**
	 * La popup magasin.
	 */
	private PopUpStore storePopup;

	/**
	 * L’instance de l’animation de scan.
	 */
	private AnimationDrawable scanAnimation = null;

	/**
	 * Vérifie s'il y a une activité réseau ou pas.
	 */

	private NetworkChecker networkChecker;

	/**
	 * Le gestionnaire.
	 */
	private Handler handler;

	/**
	 * Le numéro de carte.
	 */
	private String cardNumber = null;

	/**
	 * Le code magasin.
	 */
	private String storeCode = null;

	/**
	 * Le nom du magasin.
	 */
	private String storeName = null;

	/**
	 * Information venant d'une cassette SharedPreferences.
	 */
	private SharedPreferences userPrefs;

	/**
	 * Le tag utilisé pour les logs.
	 */
	private final String logTag = BarcodeStoreActivity.class.getName();

	/**
	 * Le contexte d'exécution.
	 */
	private Context context = this;

	/**
	 * Les objets TextView.
	 */
	private TextView dateView, clientNameView, smileNumberView, versionView;

	/**
	 * Un téléchargement sur la base de donnée.
	 */
	private DatabaseDownloadTask pendingRequest = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The layout and every view are looked up by name through ResourcesFinder rather than R
		// constants, so renaming a resource breaks this screen only at run time.
		setContentView(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "layout", "kns_barcode_store"));

		clientNameView = (TextView) findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "id", "ui_client_name_tv"));
		smileNumberView = (TextView) findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "id", "ui_smile_tv"));
		dateView = (TextView) findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "id", "ui_date_tv"));
		versionView = (TextView) findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "id", "ui_app_version_tv"));
		Button exitButton = (Button) findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "id", "ui_exit_app_bt"));

		// The exit button is shown only when GlobalConfig.debugMode is set; onExitApplication is
		// reachable only through it.
		if (GlobalConfig.debugMode) {
			exitButton.setVisibility(View.VISIBLE);
		} else {
			exitButton.setVisibility(View.GONE);
		}

		// The preview is given this activity as delegate before readers are added, so
		// didScanResult is called back here for each decoded code.
		scanPreview = (ScanPreview) findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "id", "preview_view"));
		scanPreview.setActivity(this);
		scanPreview.setDelegate(this);

		// Ajout du lecteur de QR.
		scanPreview.addReaderWithName("QR_CODE");
		// Only the "QR_CODE" reader is registered; updateReaders applies that list, so other
		// symbologies are not reported.
		scanPreview.updateReaders();

		networkChecker = new NetworkChecker();

		// Lancement du gestionnaire.
		handler = new BarcodeStoreHandler(this);

		// Nous récupérons le numéro de version de l'application.
		String appVersion = "0.0";

		// If the package lookup fails, the version stays "0.0" and is still shown by the non-debug
		// branch below.
		try {
			appVersion = (getPackageManager().getPackageInfo(getPackageName(), 0)).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Nous initialisons les SharedPreferences de la cassette de
		// l'utilisateur.
		userPrefs = getSharedPreferences("UserInfos", Activity.MODE_PRIVATE);
		// A null card number here is kept as is; getCardNumber can therefore return null.
		cardNumber = userPrefs.getString("cardNumber", null);

		// Missing first name or last name are passed as null to String.format, which prints them
		// as the text "null".
		clientNameView.setText(String.format(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_textClientName")),
				userPrefs.getString("userFirstName", null), userPrefs.getString("userName", null)));
		smileNumberView.setText(String.format(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_textClientSmileNumber")),
				userPrefs.getInt("userSmileNumber", 0)));
		dateView.setText(String.format(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_textCurrentDate")),
				userPrefs.getString("cardValidityDate", null)));

		if (GlobalConfig.debugMode) {
			versionView.setText(GlobalConfig.version);
			Log.i(this.logTag, "Dans BarcodeStoreActivity");
			// In debug mode the intent extras choose the start path: a storeID plus storeName pair
			// wins over a url, and with neither nothing is loaded and the screen just waits for a
			// scan.
			if (this.getIntent().getBooleanExtra("isFrameworkLaunchWithoutCardNumber", false)) {
				String storeID = this.getIntent().getStringExtra("storeID");
				String storeName = this.getIntent().getStringExtra("storeName");
				String url = this.getIntent().getStringExtra("url");
				if (storeID != null && storeName != null) {
					Log.i(this.logTag, "Lancement du t\u00c3\u00a9l\u00c3\u00a9chargement de la BDD \u00c3  partir du storeID et du storeName du magasin");
					this.handleStoreScan(storeID, storeName);
				} else if (url != null) {
					Log.i(this.logTag, "Lancement du t\u00c3\u00a9l\u00c3\u00a9chargement de la BDD \u00c3  partir de l'url du magasin");
					// The url is parsed exactly as a scanned QR code, so it must contain "code="
					// and "&nom=".
					didScanResult(url, null);
				}
			} else {
				if (this.getIntent().getBooleanExtra("isFromContinueSession", false)) {
					Log.i(this.logTag, "Dans BarcodeCustomerCardActivity isFromContinueSession");
					// getStringExtra("tutoFromClass") is dereferenced without a null check, so
					// launchTutorielView set without tutoFromClass throws here.
					if (this.getIntent().getBooleanExtra("launchTutorielView", false) && this.getIntent().getStringExtra("tutoFromClass").equals(BarcodeStoreActivity.class.getSimpleName())) {
						// Gestion du tutoriel.
						goInformations(null);
					} else if (this.getIntent().getBooleanExtra("launchTutorielView", false) && !this.getIntent().getStringExtra("tutoFromClass").equals(BarcodeStoreActivity.class.getSimpleName())) {
						// tutoFromClass indique la classe ayant lancé
						// le tuto ; on passe par CartActivity pour
						// relancer le tuto
						Intent intent = new Intent(this, CartActivity.class);
						intent.putExtra("isFromContinueSession", true);
						intent.putExtra("tutoFromClass", this.getIntent().getStringExtra("tutoFromClass"));
						intent.putExtra("launchTutorielView", true);
						this.startActivity(intent);
					} else if (this.getIntent().getBooleanExtra("launchCartActivity", false)) {
						Log.i(this.logTag, "Dans BarcodeStoreActivity isFromContinueSession");
						Intent intent = new Intent(this, CartActivity.class);
						intent.putExtra("isFromContinueSession", true);
						this.startActivity(intent);
					}
				} else if (this.getIntent().getBooleanExtra("fromFramework", false)) {
					Log.i(this.logTag, "Dans BarcodeStoreActivity startSession");
					String storeID = this.getIntent().getStringExtra("storeID");
					String storeName = this.getIntent().getStringExtra("storeName");
					String url = this.getIntent().getStringExtra("url");
					if (storeID != null && storeName != null) {
						this.handleStoreScan(storeID, storeName);
					} else if (url != null) {
						didScanResult(url, null);
					}
				}
			}
		} else {
			// Outside debug mode only the version is filled in; no intent extra is read, so the
			// store always comes from a scan.
			versionView.setText(String.format(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_app_version")), appVersion));
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The scanner is closed after the system back handling has already started finishing the
		// activity.
		stopScanning();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the framework is closing in debug mode, finish is requested but the rest of
		// onResume still runs and restarts capture.
		if (GlobalConfig.debugMode && CasinoSelfScanFrameworkInstance.getInstance().isClosing()) {
			this.finish();
		}
		Log.e("JALVEREX:BarcodeStoreActivity", "on Resume pass\u00ef\u00bf\u00bde");
		// Démarrage de l'animation.
		scanPreview.startCapture();
		startAnimation();
		// Surveillance du niveau de la batterie.
		StorageMonitor batteryReceiver = new StorageMonitor();
		Context applicationContext = getApplicationContext();
		batteryReceiver.storageCallback = this;
		IntentFilter filter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
		applicationContext.registerReceiver(batteryReceiver.receiver, filter);
		// The cart is saved on every resume, not only when it changes.
		CartStorage.saveCart(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		scanPreview.stopCapture();
		// Arret de l'animation.
		stopAnimation();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Le click sur le bouton d’informations. Il envoie l’utilisateur à l’activité
	 * d’aide et de tutoriel.
	 * 
	 * @param view
	 *            la vue représentant cliquable.
	 */
	public void goInformations(View view) {
		scanPreview.stopCapture();
		// arret de l'animation
		stopAnimation();
		scanPreview.closeScanner();
		Intent intent = new Intent(this, TutorialView.class);
		intent.putExtra("tutoFromClass", BarcodeStoreActivity.class.getSimpleName());
		this.startActivity(intent);
	}

	/**
	 * Le clic sur le bouton de retour. Il renvoie l’utilisateur à l’activité
	 * précédente.
	 * 
	 * @param view
	 *            la vue du bouton de retour.
	 */
	public void onBackPressed(View view) {
		this.onBackPressed();
	}

	@Override
	public void surfaceChanged() {
		scanPreview.startCapture();
		startAnimation();
	}

	@Override
	public void onBatteryLevel(int level) {
		Log.e("Scan'Phone", "Niveau de la batterie : " + level);
		// At 20 percent or less, capture stops and a non-cancelable alert is shown; each battery
		// broadcast at that level replaces the previous dialog with a new one.
		if (level <= 20) {
			scanPreview.stopCapture();
			// arret de l'animation
			stopAnimation();
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
			alertDialog = new CustomAlertDialog(BarcodeStoreActivity.this);
			alertDialog.setTitle(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_titleAlertBattery")));
			alertDialog.setMessage(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_messageAlertBattery")));
			alertDialog.setCancelable(false);
			alertDialog.setRightButton(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_ok")), new BarcodeStoreStopClickListener(this));
			alertDialog.show();
		}
	}

	@Override
	public void didScanResult(String code, String format) {
		Log.d("BarcodeStoreActivity", "code magasin " + code);
		// Both fields are reset first so a code that does not parse leaves them null and leads to
		// the invalid QR dialog.
		storeCode = null;
		storeName = null;

		// Arret d'utilisation de la camera de scan
		scanPreview.stopCapture();
		// arret de l'animation
		stopAnimation();

		/*
		 * Traitement interne au code-magasin
		 */
		String[] StrCodeMagasin = code.split("code=");
		// A code is accepted only with exactly one "code=" and one "&nom=" after it, for example
		// "x?code=123&nom=Shop" gives storeCode "123" and storeName "Shop"; a trailing "&nom="
		// with an empty name splits into one part and is rejected.
		if (StrCodeMagasin != null && StrCodeMagasin.length == 2) {
			String[] StrCodeMagasin2 = StrCodeMagasin[1].split("&nom=");
			if (StrCodeMagasin2 != null && StrCodeMagasin2.length == 2) {
				storeCode = StrCodeMagasin2[0];
				storeName = StrCodeMagasin2[1];
			}
		}

		Log.d("BarcodeStoreActivity", "code magasin " + storeCode);
		handleStoreScan(storeCode, storeName);
	}

	/**
	 * Traite le code magasin scanné.
	 * 
	 * @param storeCode
	 *            le code magasin scanné.
	 * @param storeName
	 *            le nom du magasin scanné.
	 */
	private void handleStoreScan(String storeCode, String storeName) {
		// On stocke les valeurs.
		this.storeCode = storeCode;
		this.storeName = storeName;
		// On initialise la popup d'alerte et la popup magasin.
		alertDialog = new CustomAlertDialog(this);
		// Fresh dialog and popup instances are created on each scan; the error helpers below use
		// these, so they must not run before a first call here.
		storePopup = new PopUpStore(this);

		// Vibration pour notifier de la lecture du code.
		((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
		// Si nous n'avons pas d'erreurs.
		if (this.storeCode != null && this.storeName != null) {
			// On customise la popup magasin.
			storePopup.setTitle(getResources().getString(
					ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_textTitlePopupScanStore")));
			storePopup.setMessage(String.format(getResources().getString(
					ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_textPopupScanMagasin")), this.storeName));
			storePopup.setCancelable(false);
			// On affiche la popup magasin.
			storePopup.show();
			// The listener is set after show, so the popup must already have created its
			// cancelButton.
			storePopup.cancelButton.setOnClickListener(new BarcodeStoreNavigateClickListener(this));
			// Envoi de la requête magasin.
			if (networkChecker.isNetworkAvailable(getApplicationContext())) {
				// The database is downloaded to DatabaseHelper.casinoDataPath as "casino.db"; the
				// result comes back through DownloadCallback.
				CasinoWebServices.sendOutletRequest(
						this.context,
						this.storeCode,
						DatabaseHelper.casinoDataPath, "casino.db",
						new DownloadCallback(this));
			} else {
				// Message d'erreur.
				this.showNoInternetError();
			}
		}
		// Sinon nous affichons une popup d'erreur.
		else {
			Log.e(this.logTag, "QR-Code invalide");
			alertDialog.setTitle(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_error")));
			alertDialog.setMessage(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_qrCodeNonValide")));
			alertDialog.setCancelable(false);
			alertDialog.setRightButton(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_ok")),
					new BarcodeStoreCancelClickListener(this));
			alertDialog.show();
		}
	}

	/**
	 * Envoi à l'activité du chariot.
	 */
	public final void openCart() {
		// Envoi à l'activité du chariot.
		Intent intent = new Intent(BarcodeStoreActivity.this, CartActivity.class);
		// The scanned code is stored in the session before the cart screen starts, since the
		// activity is not finished here.
		Session.getInstance().setCodeStoreScan(storeCode);

		this.startActivity(intent);
		stopScanning();
		// storePopup must exist, so openCart is only valid after handleStoreScan.
		storePopup.cancel();
	}

	/*
	 * Arret de l'utilisation de la caméra de scan.
	 */
	private void stopScanning() {
		scanPreview.stopCapture();

		// arret de l'animation
		stopAnimation();
		scanPreview.closeScanner();
	}

	/**
	 * Lance l'animation de scan.
	 */
	private void startAnimation() {
		Log.e("JALVEREX:BarcodeStoreActivity", "startAnimation");
		// The animation drawable is created once and reused; later calls only restart it.
		if (scanAnimation == null) {
			ImageView iv = (ImageView) findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "id", "anim_image"));
			iv.setBackgroundResource(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "drawable", "kns_scan_anim"));
			scanAnimation = (AnimationDrawable) iv.getBackground();
		}
		if (!scanAnimation.isRunning()) {
			// Starting is posted to the UI thread because this method can be reached from
			// callbacks such as surfaceChanged.
			runOnUiThread(new BarcodeStoreRocketStartTask(this));
		}
	}

	/**
	 * Arrete l'animation de scan.
	 */
	private void stopAnimation() {
		if (scanAnimation != null) {
			scanAnimation.stop();
		}
	}

	/**
	 * Afficher une erreur si le code magasin est invalide.
	 */
	public final void showInvalidStoreCode() {
		// No title is set here, so the dialog keeps whatever title it had from an earlier message.
		storePopup.cancel();
		alertDialog.setMessage(getResources().getString(
				ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_textPopupScanMagasinQRInvalide")));
		alertDialog.setCancelable(false);
		alertDialog.setRightButton(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_ok")),
				new BarcodeStoreResetClickListener(this));
		alertDialog.show();
	}

	/**
	 * Affiche un message d'erreur si l'appareil n'est pas connecté à internet.
	 */
	public final void showNoInternetError() {
		storePopup.cancel();
		alertDialog.setTitle(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_error")));
		alertDialog.setMessage(getResources().getString(
				ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_textNoConnectionInternet")));
		alertDialog.setCancelable(false);
		alertDialog.setRightButton(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_ok")),
				new BarcodeStoreDismissClickListener(this));
		alertDialog.show();

		// Timer de 2 secondes avec un intervalle d'une seconde.
		BarcodeStoreTimer timer = new BarcodeStoreTimer(this, 2000L, 1000L);
		timer.start();
	}

	/**
	 * Reprend le scan.
	 */
	public final void resumeScanning() {
		alertDialog.dismiss();
		scanPreview.startCapture();
		startAnimation();
	}

	/**
	 * Annuler le téléchargement du magasin.
	 */
	public final void cancelStoreLoading() {
		// The running download is cancelled, then the scanner reads again.
		HttpRequestManager.getInstance().cancelCopy();
		storePopup.cancel();
		scanPreview.startCapture();
		startAnimation();
	}

	/**
	 * Quitte l'application depuis la vue BarcodeStoreView.
	 * 
	 * @param view
	 *            la vue à partir de laquelle on quitte l'application.
	 */
	public void onExitApplication(View view) {
		Log.i(this.logTag, "On quitte le framework !");
		// The user cart is cleared before closing, unlike the CGU screen, which hands over the
		// session cart.
		CasinoSelfScanFrameworkInstance.getInstance().setUserCart(null);
		CasinoSelfScanFrameworkInstance.getInstance().closeFramework(BarcodeStoreActivity.class.getSimpleName());
		CasinoSelfScanFrameworkInstance.getInstance().closeSessionByUser();
		this.finish();
	}

	/**
	 * Retourne la valeur de l'attribut cardNumber.
	 * 
	 * @return la valeur de l'attribut cardNumber.
	 */
	public static String getCardNumber(BarcodeStoreActivity barcodeStoreVC) {
		return barcodeStoreVC.cardNumber;
	}

	/**
	 * Retourne la valeur de l'attribut logTag.
	 * 
	 * @return la valeur de l'attribut logTag.
	 */
	public static String getLogTag(BarcodeStoreActivity barcodeStoreVC) {
		return barcodeStoreVC.logTag;
	}

	/**
	 * Retourne la valeur de l'attribut scanAnimation.
	 * 
	 * @return la valeur de l'attribut scanAnimation.
	 */
	public static AnimationDrawable getScanAnimation(BarcodeStoreActivity barcodeStoreVC) {
		return barcodeStoreVC.scanAnimation;
	}

	/**
	 * Retourne la valeur de l'attribut alertDialog.
	 * 
	 * @return la valeur de l'attribut alertDialog.
	 */
	public static CustomAlertDialog getAlertDialog(BarcodeStoreActivity barcodeStoreVC) {
		return barcodeStoreVC.alertDialog;
	}

	/**
	 * Retourne la valeur de l'attribut scanPreview.
	 * 
	 * @return la valeur de l'attribut scanPreview.
	 */
	public static ScanPreview getScanPreview(BarcodeStoreActivity barcodeStoreVC) {
		return barcodeStoreVC.scanPreview;
	}

	/**
	 * Appelle la méthode startAnimation().
	 */
	public static void startScanAnimation(BarcodeStoreActivity barcodeStoreVC) {
		barcodeStoreVC.startAnimation();
	}

	/**
	 * Retourne la valeur de l'attribut storeCode.
	 * 
	 * @return la valeur de l'attribut storeCode.
	 */
	public static String getStoreCode(BarcodeStoreActivity barcodeStoreVC) {
		return barcodeStoreVC.storeCode;
	}

	/**
	 * Retourne la valeur de l'attribut handler.
	 * 
	 * @return la valeur de l'attribut handler.
	 */
	public static Handler getHandler(BarcodeStoreActivity barcodeStoreVC) {
		return barcodeStoreVC.handler;
	}

	/**
	 * Retourne la valeur de l'attribut context.
	 * 
	 * @return la valeur de l'attribut context.
	 */
	public static Context getContext(BarcodeStoreActivity barcodeStoreVC) {
		return barcodeStoreVC.context;
	}

	public static PopUpStore getStorePopup(BarcodeStoreActivity barcodeStoreVC) {
		return barcodeStoreVC.storePopup;
	}

	public final void showServiceError() {
		// Unlike the other error helpers this dismisses rather than cancels the popup, so a cancel
		// listener on it is not triggered.
		storePopup.dismiss();
		alertDialog.setTitle(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_error")));
		alertDialog.setMessage(getResources().getString(
				ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_exceptionService")));
		alertDialog.setCancelable(false);
		alertDialog.setRightButton(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_ok")),
				new BarcodeStoreAbortClickListener(this));
		alertDialog.show();
	}

}
