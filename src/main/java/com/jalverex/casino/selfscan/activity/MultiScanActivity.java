package com.jalverex.casino.selfscan.activity;

import android.app.Activity;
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
import com.jalverex.casino.selfscan.models.Product;
import com.jalverex.casino.selfscan.models.Session;
import com.jalverex.casino.selfscan.services.UpdateDBReceiver;
import com.jalverex.casino.selfscan.subviews.PopUpProductScan;
import com.jalverex.casino.selfscan.subviews.PopUpPromotion;
import com.jalverex.keyneosoftmobileselfscanningsdkportraitmode.Preview.ScanPreview;
import com.jalverex.keyneosoftmobileselfscanningsdkportraitmode.Scanner.ScanDelegate;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import jalverex.casinoselfscanningframework.CartStorage;
import jalverex.casinoselfscanningframework.CasinoWebServices;
import jalverex.casinoselfscanningframework.DatabaseHelper;
import jalverex.casinoselfscanningframework.GlobalConfig;
import jalverex.casinoselfscanningframework.MultiScanDismissClickListener;
import jalverex.casinoselfscanningframework.MultiScanDismissTimer;
import jalverex.casinoselfscanningframework.MultiScanEditorListener;
import jalverex.casinoselfscanningframework.MultiScanFinishTimer;
import jalverex.casinoselfscanningframework.MultiScanIntentTimer;
import jalverex.casinoselfscanningframework.MultiScanPopUpTimer;
import jalverex.casinoselfscanningframework.MultiScanProductHandler;
import jalverex.casinoselfscanningframework.MultiScanRescanClickListener;
import jalverex.casinoselfscanningframework.MultiScanStartTimerTask;
import jalverex.casinoselfscanningframework.NetworkChecker;
import jalverex.casinoselfscanningframework.NfcHelper;
import jalverex.casinoselfscanningframework.NfcListener;
import jalverex.casinoselfscanningframework.ProgressCallback;

/**
 * Activity used for the add products to basket screen
 */
public class MultiScanActivity extends Activity implements ScanDelegate,
		ProgressCallback, NfcListener {

	/**
	 * The log tag.
	 */
	private final String TAG = MultiScanActivity.class.getName();

	/**
	 * Reference to the EditText containing the EAN manually entered
	 */
	private EditText barcodeInput = null;

	/**
	 * Button "add products". Used to launch the 'products added to cart'
	 * popup.
	 */
	private Button addProductsButton = null;

	/**
	 * RelativeLayout containing the "Add products" button.
	 */
	private RelativeLayout addProductsLayout = null;

	/**
	 * Alert dialog for popup messages.
	 */
	private CustomAlertDialog alertDialog = null;

	/**
	 * Variable to keep track of the different products scanned so far and
	 * their quantities.
	 */
	private HashMap<String, Product> scannedProducts = null;

	/**
	 * The current cart count.
	 */
	private int productCount;

	/**
	 * TextView to display the current cart count.
	 */
	private TextView productCountText;

	/**
	 * NfcHelper object for Near Field Communication.
	 */
	private NfcHelper nfcReader = null;

	/**
	 * The loading animation.
	 */
	private AnimationDrawable animation = null;

	/**
	 * ScanPreview object.
	 */
	private ScanPreview scanPreview;

	/**
	 * Main android context.
	 */
	private Context context = this;

	/**
	 * Used for a runnable to access the loading animation.
	 * 
	 * @param msa The MultiScanActivity object.
	 * @return The loading animation.
	 */
	public static AnimationDrawable getAnimation(MultiScanActivity msa) {
		// Static accessors give the listener, timer and handler classes access to private fields
		// of this activity.
		return msa.animation;
	}

	/**
	 * Starts the loading animation and launches the timer.
	 */
	private void startAnimation() {
		// The drawable is built once and reused. Starting is posted through
		// MultiScanStartTimerTask only when it is not already running.
		if (animation == null) {
			ImageView animationImageView = (ImageView) this
					.findViewById(ResourcesFinder.getResourceId(
							this.getApplicationContext().getPackageName(),
							"id", "anim_image"));
			animationImageView.setBackgroundResource(ResourcesFinder
					.getResourceId(this.getApplicationContext()
							.getPackageName(), "drawable", "kns_scan_anim"));
			animation = (AnimationDrawable) animationImageView.getBackground();
		}

		if (!animation.isRunning()) {
			this.runOnUiThread(new MultiScanStartTimerTask(this));
		}
	}

	/**
	 * Stops the loading animation.
	 */
	private void stopAnimation() {
		if (animation != null) {
			animation.stop();
		}
	}

	/**
	 * Resumes the loading animation.
	 * 
	 * @param msa The MultiScanActivity object.
	 */
	public static void resumeAnimation(MultiScanActivity msa) {
		msa.startAnimation();
	}

	/**
	 * Used for a runnable to access the barcode input text field.
	 * 
	 * @param msa The MultiScanActivity object.
	 * @return The barcode input text field.
	 */
	public static EditText getBarcodeInput(MultiScanActivity msa) {
		return msa.barcodeInput;
	}

	/**
	 * Used for a runnable to access the alert dialog.
	 * 
	 * @param msa The MultiScanActivity object.
	 * @return The alert dialog.
	 */
	public static CustomAlertDialog getAlertDialog(MultiScanActivity msa) {
		return msa.alertDialog;
	}

	/**
	 * Used from the handler to access the scan preview.
	 * 
	 * @param msa The MultiScanActivity object.
	 * @return The scan preview.
	 */
	public static ScanPreview getScanPreview(MultiScanActivity msa) {
		return msa.scanPreview;
	}

	/**
	 * Resumes the scanning process.
	 */
	public final void resumeScanning() {
		scanPreview.startCapture();
		startAnimation();
	}

	/**
	 * Adds a quantity to the cart count, displays it and resumes scanning.
	 * 
	 * @param quantity The quantity added.
	 */
	@Override
	public final void reportProgress(int quantity) {
		// Called back when a quantity is added from outside this class. For example, a count of 3
		// plus a quantity of 2 shows 5, and scanning then resumes.
		productCount += quantity;
		productCountText.setText("" + productCount);
		resumeScanning();
	}

	/**
	 * Helper method for a runnable to access the current local context.
	 * 
	 * @param msa The MultiScanActivity object.
	 * @return The current local context.
	 */
	public static Context getContext(MultiScanActivity msa) {
		return msa.context;
	}

	/**
	 * Loads the popup showing the product that was just added.
	 * 
	 * @param product The product added.
	 */
	public final void showProductPopup(Product product) {
		// The price is shown with at least one integer digit and exactly two decimals: 2.5 shows
		// as "2.50 €" and 0.3 as "0.30 €". The popup is non-cancelable and is closed by
		// MultiScanPopUpTimer.
		PopUpProductScan popUpProductScan = new PopUpProductScan(context);
		popUpProductScan.setTitle(product.getName() + "");
		popUpProductScan.setMessage(new DecimalFormat(
				"#############################0.00").format(product.getPrice())
				+ " €");
		popUpProductScan.setCancelable(false);
		popUpProductScan.show();

		//Timin the instant popup
		(new MultiScanPopUpTimer(this, 1000, 1000, popUpProductScan)).start();
	}

	/**
	 * Loads the promotion popup if the product scanned is currently being
	 * promoted.
	 * 
	 * @param product The product added.
	 */
	public final void showPromotion(Product product) {
		// Expects alertDialog to exist. didScanResult creates a new one on every scan.
		this.alertDialog.dismiss();

		PopUpPromotion popUpPromotion = new PopUpPromotion(context, product,
				this);
		popUpPromotion.setCancelable(false);
		popUpPromotion.show();
	}

	/**
	 * Shows the exit warning popup. Since quitting the screen before
	 * finishing the additions to the cart would lead to lost scans, we
	 * display a warning when trying to leave this screen.
	 */
	private void showExitWarning() {
		// kns_attention is a format string that takes the current product count as its argument.
		// The formatted result is used as the title.
		String warning = String
				.format(getResources()
						.getString(
								ResourcesFinder.getResourceId(this
										.getApplicationContext()
										.getPackageName(), "string",
										"kns_attention")),
						this.productCount);

		alertDialog = new CustomAlertDialog(context);
		alertDialog
				.setMessage(this.getResources()
						.getString(
								ResourcesFinder
										.getResourceId(this
												.getApplicationContext()
												.getPackageName(), "string",
												"kns_multiscanout")));
		alertDialog.setTitle(warning);
		alertDialog.show();
	}

	/**
	 * Ends the scanning activity.
	 */
	public final void finishScanning() {
		// Capture stops and the scanner is released before finish, so the camera is free for the
		// next scan screen.
		scanPreview.stopCapture();
		this.stopAnimation();
		this.scanPreview.closeScanner();
		finish();
	}

	/**
	 * Saves the scanned products before pausing activity.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		//Application now in the background
		if (GlobalConfig.debugMode) {
			CasinoSelfScanFrameworkInstance.getInstance()
					.frameworkInBackground(this);
		}

		// The cart is saved through CartStorage on every pause, so the scans survive if the
		// process is killed in the background.
		Context cxt = context;
		Session.getInstance();
		Cart productList = Session.getInstance().getCart();
		productList.getProducts();
		CartStorage.saveCart(cxt);

		// nfcReader is null on SDK levels below GINGERBREAD_MR1, so every use of it needs this
		// check.
		if (nfcReader != null) {
			nfcReader.disableForeground();
		}

		scanPreview.stopCapture();
		stopAnimation();

		UpdateDBReceiver.openActivities.remove(this);
	}

	/**
	 * Loading the activity.
	 * 
	 * @param savedInstanceState The activity's saved state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//View used is 'scan products'
		setContentView(ResourcesFinder.getResourceId(this
				.getApplicationContext().getPackageName(), "layout",
				"kns_scan_products"));

		//Use NFC if the SDK supports it
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
			nfcReader = new NfcHelper();
			nfcReader.init(this.getApplicationContext(), this, this);
		}

		//Get the title text field
		TextView title = (TextView) findViewById(ResourcesFinder.getResourceId(
				this.getApplicationContext().getPackageName(), "id",
				"headerText"));
		title.setText(ResourcesFinder.getResourceId(this
				.getApplicationContext().getPackageName(), "string",
				"kns_textMultipleScan"));

		// Get the add products layout
		addProductsLayout = (RelativeLayout) findViewById(ResourcesFinder
				.getResourceId(
						this.getApplicationContext().getPackageName(), "id",
						"layoutAddProducts"));
		addProductsLayout.setVisibility(View.VISIBLE);

		// Simple scan mode button must appear when in scan products
		Button quitButton = (Button) findViewById(ResourcesFinder
				.getResourceId(
						this.getApplicationContext().getPackageName(), "id",
						"ui_scan_simple_mode_bt"));
		quitButton.setVisibility(View.VISIBLE);

		// Add products button
		addProductsButton = (Button) findViewById(ResourcesFinder
				.getResourceId(
						this.getApplicationContext().getPackageName(), "id",
						"buttonAddProducts"));
		// The add-products button stays disabled until the first product is found.
		addProductsButton.setEnabled(false);

		// Initialize the cart's hasmap
		scannedProducts = new HashMap<String, Product>();

		//Display the item count
		productCountText = (TextView) findViewById(ResourcesFinder.getResourceId(
				this.getApplicationContext().getPackageName(), "id",
				"numberProducts"));
		productCount = 0;
		productCountText.setText(productCount + "");

		// Get barcode editText
		barcodeInput = (EditText) findViewById(ResourcesFinder.getResourceId(
				this.getApplicationContext().getPackageName(), "id",
				"editTextBarCode"));
		
		// Initialize the Quit button
		Button endButton = (Button) this.findViewById(ResourcesFinder
				.getResourceId(
						this.getApplicationContext().getPackageName(), "id",
						"ui_exit_app_bt"));
		if (GlobalConfig.debugMode) {
			endButton.setVisibility(View.VISIBLE);
		}
		else {
			endButton.setVisibility(View.GONE);
		}

		// New network checker
		NetworkChecker networkChecker = new NetworkChecker();

		// Linking the preview view to the scanner and configuring
		scanPreview = (ScanPreview) findViewById(ResourcesFinder.getResourceId(
				this.getApplicationContext().getPackageName(), "id",
				"preview_view"));
		// Only EAN-13 and EAN-8 readers are registered. Capture starts here as well as in
		// onResume.
		scanPreview.setActivity(this);
		scanPreview.setDelegate(this);
		scanPreview.addReaderWithName("EAN_13");
		scanPreview.addReaderWithName("EAN_8");
		scanPreview.updateReaders();
		scanPreview.startCapture();

		//Setting a listener for manual input
		this.barcodeInput.setOnEditorActionListener(new MultiScanEditorListener(
				this));
	}

	/**
	 * Tries to handle a new barcode and sends it for storing once valid.
	 * 
	 * @param barcode barcode.
	 */
	@Override
	public void didScanResult(String barcode, String barcodeFormat) {
		// stop scanner
		scanPreview.stopCapture();

		Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrate for 100 milliseconds
		v.vibrate(100);
		// Capture and animation stop for each scan. They come back through the popup, rescan and
		// dismiss listeners or the handler.
		stopAnimation();

		this.barcodeInput.setText(barcode);
		alertDialog = new CustomAlertDialog(this);

		//Check for a product match with the barcode in database
		if (Product.isZeroPrefixBarcode(barcode)) {
			barcode = "000000000" + barcode.substring(8, barcode.length() - 1);
		}

		// An unknown EAN returns null and shows the kns_e3050 error. A known one is kept with its
		// barcode type taken from the barcode's length.
		Product scannedItem = DatabaseHelper.instance
				.getProductByEan(barcode);

		//Handle the results
		//If there was a product match in the database
		if (scannedItem != null) {
			scannedItem.setBarcodeType(Product.getBarcodeFormat(barcode));

			//If the barcode is an invalid product code (the 5 middle digits give a clue)
			if (barcode.length() == 13
					&& barcode.substring(7, barcode.length() - 1).equals(
							"00000")) {
				alertDialog.setTitle(getResources().getString(
						ResourcesFinder.getResourceId(this
								.getApplicationContext().getPackageName(),
								"string", "kns_titleInvalidBarcode")));
				alertDialog.setMessage(getResources().getString(
						ResourcesFinder.getResourceId(this
								.getApplicationContext().getPackageName(),
								"string", "kns_textInvalidBarcode")));
				alertDialog.setCancelable(false);
				alertDialog.setRightButton(getResources().getString(
						ResourcesFinder.getResourceId(this
								.getApplicationContext().getPackageName(),
								"string", "kns_ok")),
						new MultiScanDismissClickListener(this));
				alertDialog.show();
			}

			else //The product was found and everything is fine
			{
				//Increase the cart count and display it
				productCount++;
				productCountText.setText(productCount + "");

				/**
				 * ajout produit
				 */
				Session.getInstance().getCart()
						.addProduct(getApplicationContext(), scannedItem);

				//Add the found product to our cart
				String ean = scannedItem.getBarcode();
				// The map records which products were scanned here; a product new to the cart is the
				// cart's own object, whose quantity the cart already raised on a repeat scan.
				if (!scannedProducts.containsKey(ean)) {
					scannedProducts.put(ean, scannedItem);
				}

				//Enable the button that commits products
				addProductsButton.setEnabled(true);

				Log.i("Casino", "Nombre de produits : "
						+ scannedProducts.size());

				// The whole session cart is sent after each added product, not just the new item.
				// MultiScanProductHandler gets the scanned item for the reply.
				CasinoWebServices.getInstance().sendProductList(
						Session.getInstance().getCart().getProducts(),
						new MultiScanProductHandler(this, scannedItem), context);
			}
		}

		else //Product could not be found in the database
		{
			//Error when not able to find the EAN in the database
			alertDialog.setTitle(this.getResources().getString(
					ResourcesFinder.getResourceId(this.getApplicationContext()
							.getPackageName(), "string", "kns_error")));
			alertDialog.setMessage(this.getResources().getString(
					ResourcesFinder.getResourceId(this.getApplicationContext()
							.getPackageName(), "string", "kns_e3050")));
			alertDialog.setCancelable(false);
			alertDialog.setRightButton(this.getResources().getString(
					ResourcesFinder.getResourceId(this.getApplicationContext()
							.getPackageName(), "string", "kns_ok")),
					new MultiScanRescanClickListener(this));
			alertDialog.show();
		}
	}

	/**
	 * Go to quantity scan.
	 * 
	 * @param view View concerned.
	 */
	public void goToScanSimple(View view) {
		Intent intent = new Intent(context, SimpleScanActivity.class);

		// When products have been scanned, a warning is shown and the switch to SimpleScanActivity
		// waits for MultiScanIntentTimer (2000 ms, 1000 ms). With no scans it switches at once.
		if (this.productCount > 0) {
			this.showExitWarning();
			new MultiScanIntentTimer(this, 2000, 1000, intent).start();
		}
		else {
			context.startActivity(intent);
			finishScanning();
		}
	}

	/**
	 * Leaves the screen once the products are added to the cart.
	 * 
	 * @param view View concerned.
	 */
	public void onAddProducts(View view) {
		// With scans pending, the warning is shown and MultiScanDismissTimer closes the screen
		// later. With none, the screen closes right away.
		if (this.productCount > 0) {
			this.showExitWarning();
			(new MultiScanDismissTimer(this, 2000, 1000)).start();
		}
		else {
			this.finishScanning();
		}
	}

	/**
	 * Looks up the intent when a tag is detected.
	 * 
	 * @param intent The NFC tag's intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Each NDEF message is checked in order for fixed substrings, each mapped to a fixed EAN.
		// The first match is processed as a scan and the loop stops. The checks are also ordered,
		// so an earlier "contains" test wins over a later one.
		ArrayList<String> messages = nfcReader.getNdefMessages(intent);

		if (messages != null) {
			for (String message : messages) {
				Log.v(TAG, "message = " + message.toString());

				if (message.contains("fXBkMsmu8S")) {
					this.didScanResult("3222473662210", "");
					break;
				}
				else if (message.contains("01")) {
					this.didScanResult("3222472769743", "");
					break;
				}
				else if (message.contains("02")) {
					this.didScanResult("3222473260539", "");
					break;
				}
				else if (message.contains("03")) {
					this.didScanResult("3222472194538", "");
					break;
				}
				else if (message.contains("04")) {
					this.didScanResult("3222472676997", "");
					break;
				}
				else if (message.contains("05")) {
					this.didScanResult("3222475190919", "");
					break;
				}
				else if (message.contains("06")) {
					this.didScanResult("3222471799734", "");
					break;
				}
			}

		}
	}

	/**
	 * When back button is pressed.
	 */
	@Override
	public void onBackPressed() {
		// Leaving with scans pending shows the warning, and MultiScanFinishTimer ends the screen.
		if (this.productCount > 0) {
			this.showExitWarning();
			(new MultiScanFinishTimer(this, 2000, 1000)).start();
		}
		else {
			this.finishScanning();
		}
	}

	/**
	 * Same as onBackPressed for wrapper
	 */
	public void onBackPressed(View view) {
		this.onBackPressed();
	}

	/**
	 * Launched when exit application is pressed.
	 * 
	 * @param view View concerned.
	 */
	public void onExitApplication(View view) {
		Log.i(TAG, "On quitte le framework !");
		// The current cart is handed to the framework before it is closed and the session is
		// marked as closed by the user.
		CasinoSelfScanFrameworkInstance.getInstance().setUserCart(
				Session.getInstance().getCart());
		CasinoSelfScanFrameworkInstance.getInstance().closeFramework(
				CartActivity.class.getSimpleName());
		CasinoSelfScanFrameworkInstance.getInstance().closeSessionByUser();
		finish();
	}

	/**
	 * Method linked to the button that validates manual input
	 * 
	 * @param view The button pressed
	 */
	public void onManualEntry(View view) {
		String input = this.barcodeInput.getText().toString();
		this.didScanResult(input, "");
	}

	/**
	 * When activity starts.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * When resuming activity.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		//Restart the framwork in case it was closed and reopened
		if (GlobalConfig.debugMode) {
			CasinoSelfScanFrameworkInstance.getInstance()
					.frameworkInForeground();

			// When the framework is already closing, the activity finishes, but the rest of
			// onResume still runs.
			if (CasinoSelfScanFrameworkInstance.getInstance().isClosing()) {
				this.finish();
			}
		}

		// Foreground NFC dispatch is turned on here and off in onPause, so tags reach onNewIntent
		// only while the screen is visible.
		if (nfcReader != null) {
			nfcReader.enableForeground();
		}

		scanPreview.startCapture();
		this.startAnimation();
		UpdateDBReceiver.openActivities.add(this);
	}

	/**
	 * When activity is stopped.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// The map of products scanned on this screen is emptied whenever the activity stops. The
		// session cart saved in onPause is not affected.
		scannedProducts.clear();
	}

	/**
	 * Resume scanning and animation.
	 */
	@Override
	public void onFinished() {
		// ProgressCallback completion resumes capture and the animation.
		this.resumeScanning();
	}

	/**
	 * Method called when viewfinder is recreated.
	 */
	@Override
	public void surfaceChanged() {
		// When the viewfinder surface is recreated, capture and the animation restart.
		scanPreview.startCapture();
		startAnimation();
	}

}
