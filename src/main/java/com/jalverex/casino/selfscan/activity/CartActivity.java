/*
 * Shows the session's cart as a list with totals, a quantity wheel for the selected row, and
 * dialogs for emptying the cart, finishing, leaving, or restoring an older cart. NFC intents
 * arrive in onNewIntent, which turns tag text into a barcode for scanBarcode; that method looks
 * the product up through CasinoWebServices and adds it to the cart held by Session. Each cart edit
 * goes through Cart first, then the adapter, totals and remove button are refreshed. onPause saves
 * the cart through CartStorage. onResume reloads it, joins UpdateDBReceiver.openActivities (left
 * again in onDestroy) and sends the product list to the web service.
 */
package com.jalverex.casino.selfscan.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalverex.casino.selfscan.CustomAlertDialog;
import com.jalverex.casino.selfscan.framework.CasinoSelfScanFrameworkInstance;
import com.jalverex.casino.selfscan.framework.ResourcesFinder;
import com.jalverex.casino.selfscan.models.Cart;
import com.jalverex.casino.selfscan.models.Product;
import com.jalverex.casino.selfscan.models.Session;
import com.jalverex.casino.selfscan.services.UpdateDBReceiver;
import com.jalverex.casino.selfscan.subviews.PopUpProductCart;
import com.jalverex.casino.selfscan.subviews.PopUpProductScan;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import kankan.wheel.widget.WheelView;

import jalverex.casinoselfscanningframework.GlobalConfig;
import jalverex.casinoselfscanningframework.CartAdapter;
import jalverex.casinoselfscanningframework.ProductSelectionListener;
import jalverex.casinoselfscanningframework.CartItemClickListener;
import jalverex.casinoselfscanningframework.CartDismissClickListener;
import jalverex.casinoselfscanningframework.CartDismissTimer;
import jalverex.casinoselfscanningframework.CartProductUpdateHandler;
import jalverex.casinoselfscanningframework.CartProductRefreshHandler;
import jalverex.casinoselfscanningframework.QuantityValidateClickListener;
import jalverex.casinoselfscanningframework.CartListHandler;
import jalverex.casinoselfscanningframework.CartTimeoutTimer;
import jalverex.casinoselfscanningframework.CartItemLongClickListener;
import jalverex.casinoselfscanningframework.EndTripConfirmListener;
import jalverex.casinoselfscanningframework.DismissDialogClickListener;
import jalverex.casinoselfscanningframework.CloseDialogClickListener;
import jalverex.casinoselfscanningframework.CancelDialogClickListener;
import jalverex.casinoselfscanningframework.CancelTripClickListener;
import jalverex.casinoselfscanningframework.CancelPromptClickListener;
import jalverex.casinoselfscanningframework.ClearCartClickListener;
import jalverex.casinoselfscanningframework.DatabaseHelper;
import jalverex.casinoselfscanningframework.CartActionCallback;
import jalverex.casinoselfscanningframework.NetworkChecker;
import jalverex.casinoselfscanningframework.NfcHelper;
import jalverex.casinoselfscanningframework.CartStorage;
import jalverex.casinoselfscanningframework.CasinoWebServices;
import jalverex.casinoselfscanningframework.QuantityWheelAdapter;
import jalverex.casinoselfscanningframework.NfcScanListener;

/**
 * Manages the cart associated with the ongoing transaction.
 * Functions: scanning/deleting/updating products in the cart.
 *
 **/
public class CartActivity extends Activity implements ProductSelectionListener, CartActionCallback, NfcScanListener
{

	private final String tag = CartActivity.class.getSimpleName();
	private ListView productListView;
	private CartAdapter cartAdapter;
	private TextView productCountView;
	private TextView priceView, offerPriceView;
	private Button removeButton;
	private Button validateQuantityButton;
	private WheelView quantityWheel;
	private RelativeLayout offerPriceLayout;

	/**
	 * Stays null below SDK 10, so onPause and onResume check it before use.
	 */
	private NfcHelper scanManager = null;
	/**
	 * Set by onProductSelected and read from outside through getSelectedProduct.
	 */
	private Product selectedProduct; 

	//Context de l'activité cart
	private Context context = this;
	
	//Pop up des détails d'un produit
	private PopUpProductCart popUpCart = null;
	
	/**
	 * These static accessors give the listener and handler classes, which are built with this
	 * activity, access to its private fields.
	 */
	public static CartAdapter getCartAdapter(CartActivity cartActivity)
	{
		return cartActivity.cartAdapter;
	}

	/**
	 * This method is called when user clicks on the "Remove Scan" button, 
	 * leading the user to remove scan mode screen. 
	 * 
	 * @param view
	 */
	public void onRemoveScan(View view)
	{
		Intent intent = new Intent(context, RemoveScanActivity.class);
		context.startActivity(intent);
	}

	/**
	 * This method is called when user clicks on the "Simple Scan" button, leading
	 * the user to simple scan mode screen.
	 * @param view
	 */
	public void onSimpleScan(View view)
	{
		Intent intent = new Intent(context, SimpleScanActivity.class);
		context.startActivity(intent);
	}

	/**
	 * This method is called upon the scanning of a barcode.
	 * @param code
	 * 	scanned code (editable for multiple barcode format)
	 */
	private void scanBarcode(String code) 
	{
		CasinoWebServices instance = CasinoWebServices.getInstance();
		Product product = CasinoWebServices.findProduct(code);

		// A null lookup ends the scan silently: no vibration, no popup, nothing added.
		if (product != null)
		{
			// Reset du barcode type
			product.setBarcodeType("");
			
			// On ne prend pas en compte les codes 00000
			if ((code.length() != 13) || !code.substring(7, code.length()-1).equals("00000"))
			{
				Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				v.vibrate(100);  

				PopUpProductScan popUpScan = new PopUpProductScan(context);
				// The product is added to the cart before the popup is built; the popup only shows
				// its name and price.
				Session.getInstance().getCart().addProduct(getApplicationContext(), product);
				// Valeurs importées dans le dialogue.
				popUpScan.setTitle("" + product.getName());
				// The pattern gives at least one integer digit and exactly two decimals, so a
				// price of 3.5 shows as "3.50 €".
				popUpScan.setMessage(new DecimalFormat("#############################0.00").format(product.getPrice()) + " "+ '\u20AC');
				popUpScan.setCancelable(false);
				popUpScan.show();		
				// The popup is not cancelable, so the back key cannot close it. It is handed to a
				// CartTimeoutTimer started with 1000 ms arguments.
				CartTimeoutTimer timer = new CartTimeoutTimer(this, 1000, 1000, popUpScan);
				timer.start();
			}
		}
	}

	/**
	 * Holds only the most recent dialog; each new prompt overwrites it, and outside classes read
	 * it through getAlertDialog.
	 */
	private CustomAlertDialog alertDialog;

	private Handler handler;
	/**
	 * Created anew for each detail request and exposed through getProgressDialog. It stays on
	 * screen while a web request is pending.
	 */
	private ProgressDialog progressDialog;

	public static CustomAlertDialog getAlertDialog(CartActivity cartActivity) 
	{
		return cartActivity.alertDialog;
	}

	public static Context getActivityContext(CartActivity cartActivity) 
	{
		return cartActivity.context;
	}

	public static ProgressDialog getProgressDialog(CartActivity cartActivity) 
	{
		return cartActivity.progressDialog;
	}

	public static WheelView getQuantityWheel(CartActivity cartActivity) 
	{
		return cartActivity.quantityWheel;
	}

	public static Product getSelectedProduct(CartActivity cartActivity) 
	{
		return cartActivity.selectedProduct;
	}

	public static ListView getProductListView(CartActivity cartActivity) 
	{
		return cartActivity.productListView;
	}

	/**
	 * Only clickability follows the adapter's row count; visibility is set in onCreate.
	 */
	private void updateRemoveButtonState()
	{
		if (cartAdapter.getCount() == 0)
			removeButton.setClickable(false);
		else
			removeButton.setClickable(true);
	}

	public static void refreshRemoveButtonState(CartActivity cartActivity)
	{
		cartActivity.updateRemoveButtonState();
	}

	/**
	 * Updates the total quantity amount of products in the cart and the total price.
	 * 
	 */
	public final void updateTotals()
	{
		DecimalFormat precision = new DecimalFormat("#############################0.00");		
		float total = Session.getInstance().getCart().getTotalPrice();
		float offerTotal = Session.getInstance().getCart().getFinalTotal();		
		// Both words come from string resources looked up by name at runtime, with the cart's
		// product count between them.
		productCountView.setText(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_textTotal")) + " : " + Session.getInstance().getCart().getProductCount() + " " +  getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_textProducts")));
		// There are three display cases. If offerTotal is 0, only total is shown. If both totals
		// are equal, one price is shown. Otherwise, with total 12.00 and offerTotal 10.50,
		// offerPriceView shows "12.00 €" and priceView shows "10.50 €". The equality test is exact
		// on floats.
		if (offerTotal == 0)
		{
			offerPriceView.setVisibility(View.GONE);	
			offerPriceLayout.setVisibility(View.GONE);	
			priceView.setText(precision.format(total) + " " + '\u20AC');
		}
		else
		{
			// The inner branch below may hide these views again right away.
			offerPriceView.setVisibility(View.VISIBLE);		
			offerPriceLayout.setVisibility(View.VISIBLE);	
			if (total == offerTotal)
			{
				offerPriceView.setVisibility(View.GONE);	
				offerPriceLayout.setVisibility(View.GONE);	
				priceView.setText(precision.format(offerTotal) + " " + '\u20AC');
			}
			else
			{
				offerPriceView.setVisibility(View.VISIBLE);		
				offerPriceLayout.setVisibility(View.VISIBLE);	
				offerPriceView.setText(precision.format(total) + " " + '\u20AC');
				priceView.setText(precision.format(offerTotal) + " " + '\u20AC');
			}
		}			
	}

	/**
	 * This method is called when a product in the cart is clicked.
	 * Contains: 
	 * 1) sets the product 
	 * 2) lets the user choose the quantity of a product by adjusting the wheel
	 * 
	 */
	@Override
	public final void onProductSelected(int pos) 
	{
		// Uses the same position for the adapter's product and for the cart's barcode list, so
		// both must list items in the same order. The stored quantity is used directly as the
		// wheel index.
		selectedProduct = CartAdapter.getProduct(pos);
		quantityWheel.setCurrentItem(Session.getInstance().getCart().getProduct(Session.getInstance().getCart().getBarcodeAt(pos)).getQuantity());
		quantityWheel.setVisibility(View.VISIBLE);  
		// The wheel and button stay visible until hideQuantityWheel is called.
		validateQuantityButton.setVisibility(View.VISIBLE);
	}

	/**
	 * This method is called if the user either modifies or deletes a product
	 * in the cart to update it in the database.
	 * 
	 * @param context 
	 * 	current context
	 * @param product
	 * 	the product in question
	 */
	public final void removeProductFromCart(Context context, Product product) 
	{
		// The product is removed locally first. reloadCartItems then sends the list
		// asynchronously, while totals are recomputed at once from the local cart.
		Session.getInstance().getCart().removeProduct(context, product);
		reloadCartItems();
		productListView.setAdapter(cartAdapter);
		cartAdapter.notifyDataSetChanged();
		updateTotals();
	}		

	/**
	 * Empties the cart, deletes the saved cart and closes the activity.
	 */
	public final void discardCart()
	{
		Session.getInstance().getCart().clear();
		Session.getInstance().getCart();
		// Deletes the locally stored copy of the cart before the activity closes.
		Cart.removeLocalCart(getApplicationContext());
		finish();
	}

	/*
	 * ******************************************************************************
	 *                             Interface CartActionCallback 
	 * ******************************************************************************
	 */

	@Override
	public final void addProduct(Product product) 
	{		
		// Removes the given product, closes the product popup and shows a confirmation with an OK
		// button. A CartDismissTimer is started alongside the dialog.
		Log.i("Casino", "Product deleted");
		removeProductFromCart(getApplicationContext(), product); 
		popUpCart.dismiss();

		// Stored in the field so it can be reached through getAlertDialog.
		alertDialog = new CustomAlertDialog(context);
		alertDialog.setTitle(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_information")));
		alertDialog.setMessage(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_textProductDeleted")));		
		alertDialog.setCancelable(false);
		alertDialog.setRightButton(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_ok")), new CartDismissClickListener(this));
		alertDialog.show();
		new CartDismissTimer(this, 1000, 1000).start();

	}

	@Override
	public final void removeProduct(Product product) 
	{		
		// Closes the popup and opens the product's details. If details are missing and the network
		// is up, it asks the web service instead, and the progress dialog stays up for
		// CartProductUpdateHandler.
		Log.i("Casino", "on product details");
		popUpCart.dismiss();

		new NetworkChecker();		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Chargement en cours");
		progressDialog.setCancelable(false);
		progressDialog.show();		
		// When offline, details open with whatever data the product already has.
		if ((product.isDetailsLoaded()) || !NetworkChecker.isNetworkAvailable(getApplicationContext()))
		{
			progressDialog.dismiss(); 
			openProductDetails(product);
		} else {
			handler = new CartProductUpdateHandler(this, product);
			CasinoWebServices instance = CasinoWebServices.getInstance();
			instance.connectCustomer(product.getBarcode(), Session.getInstance().getTransactionID(), handler, context);
		}
	}

	@Override
	public final void updateProduct(Product product) {
		Log.i("Casino", "Validation");
		// Writes the edited product into the cart, then re-sets the adapter so the list redraws
		// before totals are recomputed.
		Session.getInstance().getCart().updateProduct(getApplicationContext(), product);
		productListView.setAdapter(cartAdapter);
		updateTotals();
		popUpCart.dismiss();
	}


	@Override
	public final void clearCart() {
		// Only closes the popup; the cart is left as it is.
		Log.i("Casino", "Cancel");
		popUpCart.dismiss();
	}


	/**
	 * Works like removeProduct but has no network check, uses CartProductRefreshHandler and does
	 * not touch popUpCart.
	 */
	public final void loadProductDetails(Product product) 
	{
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Chargement en cours");
		progressDialog.setCancelable(false);
		progressDialog.show();
		if (product.isDetailsLoaded())
		{
			progressDialog.dismiss(); 
			openProductDetails(product);
		} else {
			handler = new CartProductRefreshHandler(this, product);
			CasinoWebServices instance = CasinoWebServices.getInstance();
			instance.connectCustomer(product.getBarcode(), Session.getInstance().getTransactionID(), handler, context);
		}
	}

	public final void reloadCartItems() 
	{
		CasinoWebServices instance = CasinoWebServices.getInstance();
		// Sends the whole product list; CartListHandler, bound to this activity, receives the
		// answer asynchronously.
		CasinoWebServices.sendProductList(Session.getInstance().getCart().getProducts(), new CartListHandler(this), context);
	}


	public final void openProductDetails(Product product)
	{
		Intent intent = new Intent(this, ProductDetailsActivity.class);
		// Only the barcode is passed, under the key "targetProduct"; the details screen has to
		// find the product from it.
		intent.putExtra("targetProduct", product.getBarcode());

		startActivity(intent);

	}
	
	public final void hideQuantityWheel()
	{
		quantityWheel.setVisibility(View.GONE);  
		validateQuantityButton.setVisibility(View.GONE);
	}

	/**
	 * Refreshes the cart display and registers the activity for database updates.
	 * 
	 */
	public final void registerForUpdates()
	{
		// openActivities is a shared static list; the contains check keeps this activity from
		// being added twice.
		cartAdapter.notifyDataSetChanged();
		updateRemoveButtonState();
		updateTotals();		

		// onResume also registers this activity, so it is only added if not already in the list.
		if (!UpdateDBReceiver.openActivities.contains(this))
			UpdateDBReceiver.openActivities.add(this);
	}


	@Override
	public void onBackPressed()
	{
		// Outside debug mode, back asks for confirmation: "no" goes to CancelDialogClickListener
		// and "yes" to CancelTripClickListener. In debug mode it leaves through onExitApplication
		// straight away.
		if (GlobalConfig.debugMode == false)
		{
			alertDialog = new CustomAlertDialog(this);
			alertDialog.setTitle(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_titleStoreChange")));	
			alertDialog.setCancelable(false);
			alertDialog.setMessage(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_textStoreChange")));
			alertDialog.setLeftButton(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_no")), new CancelDialogClickListener(this));
			alertDialog.setRightButton(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_yes")), new CancelTripClickListener(this));
			alertDialog.show();
		} else {
			onExitApplication(null);
		}
	}

	/**
	 * Overload with a View parameter so a layout click can trigger the same back handling.
	 */
	public void onBackPressed(View view)
	{
		this.onBackPressed();
	}

	// Called when the activity is first created.
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Initialisation du layout
		setContentView(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "layout", "kns_cart"));

		// Scan lector initialisation
		if (Build.VERSION.SDK_INT >= 10) 
		{
			scanManager = new NfcHelper();
			scanManager.init(getApplicationContext(), this, this);
		}

		// Setting up the initial values
		productCountView = (TextView)findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "id", "textNumberProducts"));		
		priceView = (TextView)findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "id", "textPrice"));
		offerPriceView = (TextView)findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "id", "ui_total_offer_price_tv"));
		quantityWheel = (WheelView)findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "id", "ui_wheel_view"));
		validateQuantityButton = (Button)findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "id", "ui_valide_quantity_bt"));
		offerPriceLayout = (RelativeLayout)findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "id", "ui_offer_price_layout"));
		productListView = (ListView)findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "id", "productList" ));
		cartAdapter =  new CartAdapter(context, this);
		removeButton = (Button)findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "id", "removeButton"));

		// Preparing the cart
		QuantityWheelAdapter amountAdapter = new QuantityWheelAdapter(CartActivity.this, 0, 99);
		quantityWheel.setViewAdapter(amountAdapter);
		quantityWheel.setCurrentItem(1);
		quantityWheel.setCyclic(false);
		validateQuantityButton.setOnClickListener(new QuantityValidateClickListener(this));

		
		// Initialisation de la DB
		if (DatabaseHelper.instance == null)
		{
			new DatabaseHelper(this);
		}

		// On appelle la classe UpdateDBReceiver chaque jour à 23h59
		Intent intent = new Intent(this, UpdateDBReceiver.class); 
		// Request code 0 and flags 0 give the same PendingIntent on each onCreate, so setRepeating
		// replaces the earlier alarm instead of adding one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(), 0, intent, 0);
		AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 00);
		// The interval 24*60*60*1000 is 86,400,000 ms, one day. The first trigger is today at
		// 23:59:00 even if that time has already passed.
		manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 24*60*60*1000, pendingIntent);

		// Gestion des debugMode     	
		Button exitApp = (Button)findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "id", "ui_exit_app_bt"));
		// Debug mode hides quitButton and shows the exit button. Otherwise the exit button is
		// hidden and the remove button is made visible.
		if (GlobalConfig.debugMode)
		{
			View quitButton = findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "id", "quitButton"));
			quitButton.setVisibility(View.GONE);
			exitApp.setVisibility(View.VISIBLE);	
		} else {
			exitApp.setVisibility(View.GONE);	
			removeButton.setVisibility(View.VISIBLE);
		}
		
		// Both listeners get this activity, which they can reach through the static accessors.
		productListView.setOnItemClickListener(new CartItemClickListener(this));
		productListView.setOnItemLongClickListener(new CartItemLongClickListener(this));
		productListView.setStackFromBottom(false);
		productListView.setAdapter(cartAdapter);
		cartAdapter.notifyDataSetChanged();
		
		updateRemoveButtonState();		
		updateTotals();		
		 
		if (GlobalConfig.debugMode)
		{
			// In debug mode the framework countdown starts. When the intent carries
			// isFromContinueSession, the session cart is replaced by the cart the framework kept.
			CasinoSelfScanFrameworkInstance frameworkInstance = CasinoSelfScanFrameworkInstance.getInstance(); 
			frameworkInstance.launchCountDown();		
			// On récupère la liste de produits du CasinoSelfScanFrameworkInstance si on vient de la second chance
	   		boolean isFromContinueSession = getIntent().getBooleanExtra("isFromContinueSession", false);
			if (isFromContinueSession){
				Log.i(tag, "Récupération du panier du framework");
				Session.getInstance().setCart(frameworkInstance.getUserCart());
			}
		}
		
		Cart cart = Session.getInstance().getCart();
		// If an older cart exists, a prompt offers EndTripConfirmListener on the right button and
		// DismissDialogClickListener on the left.
		if (cart.isOldCartAvailable(this.getApplicationContext()))
		{
			Log.d(tag, "J'ai un vieux Cart à charger" );
			alertDialog = new CustomAlertDialog(this);
			alertDialog.setTitle(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_oldCartAvailableTitle")));		
			alertDialog.setCancelable(false);
			alertDialog.setMessage(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_oldCartAvailableMessage")));	
			alertDialog.setRightButton(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_oldCartAvailableOKButton")), new EndTripConfirmListener(this));
			alertDialog.setLeftButton(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_oldCartAvailableCancelButton")), new DismissDialogClickListener(this));
			alertDialog.show();		
		}

	}

	public void onEmptyTrash(View view)
	{
		// Asks before emptying the cart: "yes" goes to ClearCartClickListener and "no" to
		// CancelPromptClickListener.
		alertDialog = new CustomAlertDialog(this);
		alertDialog.setTitle(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_titleEmptyTrash")));		
		alertDialog.setCancelable(false);
		alertDialog.setMessage(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_textEmptyTrash")));	
		alertDialog.setLeftButton(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_no")), new CancelPromptClickListener(this));
		alertDialog.setRightButton(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_yes")), new ClearCartClickListener(this));
		alertDialog.show();
	}

	public void onExitApplication(View view)
	{		
		Log.i(tag, "On quitte le framework !");
		CasinoSelfScanFrameworkInstance frameworkInstance = CasinoSelfScanFrameworkInstance.getInstance();		
		// The cart is handed to the framework before it closes; onCreate reads it back through
		// getUserCart when a session is continued.
		frameworkInstance.setUserCart(Session.getInstance().getCart());
		frameworkInstance.closeFramework(CartActivity.class.getSimpleName());
		frameworkInstance.closeSessionByUser();
		
		this.finish();				
	}

	public void onFinish(View view)
	{		
		// Si panier vide, alert dialog !
		if (Session.getInstance().getCart().getProductCount() > 0)
		{
			Intent intent = new Intent(context, EndOfTripActivity.class);
			context.startActivity(intent);
		} else {
			alertDialog = new CustomAlertDialog(this);
			alertDialog.setTitle(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_error")));		
			alertDialog.setCancelable(false);
			alertDialog.setMessage(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_textPopupCartEmpty")));	
			alertDialog.setRightButton(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_ok")), new CloseDialogClickListener(this));
			alertDialog.show();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);

		// A null list means the intent carried no NDEF content, and nothing is scanned.
		ArrayList<String> msgs = NfcHelper.getNdefMessages(intent);
		if (msgs != null) 
		{
			Iterator<String> iterator = msgs.iterator();
			while (iterator.hasNext()) 
			{
				// Markers are tested in the order "01" to "06" with contains, so text holding
				// several markers uses the first one listed. The break stops the loop after one
				// scan, so each intent adds at most one product. Messages with no marker are
				// skipped.
				String msg = (String) iterator.next();
				Log.v(tag, "message = " + msg.toString());
				// Each NFC tag content maps to a fixed barcode
				if (msg.contains("01"))
				{
					String barcode = "3222472769743";
					this.scanBarcode(barcode);
					break;
				} else if (msg.contains("02")) {
					String barcode = "3222473260539";
					this.scanBarcode(barcode);
					break;
				} else if (msg.contains("03")) {
					String barcode = "3222472194538";
					this.scanBarcode(barcode);
					break;
				} else if (msg.contains("04")) {
					String barcode = "3222472676997";
					this.scanBarcode(barcode);
					break;
				} else if (msg.contains("05")) {
					String barcode = "3222475190919";
					this.scanBarcode(barcode);
					break;
				} else if (msg.contains("06")) {
					String barcode = "3222471799734";
					this.scanBarcode(barcode);
					break;
				}
			}
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Takes the activity out of the shared list that onResume and registerForUpdates add it
		// to.
		UpdateDBReceiver.openActivities.remove(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
				
		if (GlobalConfig.debugMode)
		{
			CasinoSelfScanFrameworkInstance frameworkInstance = CasinoSelfScanFrameworkInstance.getInstance();
			// In debug mode the framework is told it went to the background.
			frameworkInstance.frameworkInBackground(this);
		}
		
		if (scanManager != null)
		{
			// Foreground NFC dispatch is turned off while paused and turned back on in onResume.
			scanManager.disableForeground();
		}
		
		// Save the cart in the app stack !
		Context context = this.context;
		Session.getInstance();
		Cart currentCart = Session.getInstance().getCart();
		ArrayList<Product> list = currentCart.getProducts();
		// saveCart is given only the context, so it reads the cart to save on its own.
		CartStorage.saveCart(context);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		Log.i(tag, "Dans CartActivity");
		
		if (GlobalConfig.debugMode)
		{
			CasinoSelfScanFrameworkInstance frameworkInstance = CasinoSelfScanFrameworkInstance.getInstance();	
			frameworkInstance.frameworkInForeground();
			// finish() does not return from this method, so the rest of onResume still runs.
			if (frameworkInstance.isClosing())
			{
				CartActivity.this.finish();
			}
		}
		
		// Scan Manager creating new scans
		if (scanManager != null) 
		{
			scanManager.enableForeground();
		}
		
		// Register for database updates (once; onDestroy removes it)
		if (!UpdateDBReceiver.openActivities.contains(this))
			UpdateDBReceiver.openActivities.add(this);
		// On charge le Cart à partir du local store après avoir resumé l'activité !			
		if (CartStorage.loadCart(context) != null)
		{
			// A null or empty stored list leaves the session cart as it is. A non-empty one
			// replaces its products, and the list is then sent again by reloadCartItems.
			if (CartStorage.loadCart(context).size() > 0)
			{
				ArrayList<Product> list = CartStorage.loadCart(context);
				Session.getInstance().getCart().replaceProducts(list);
			}
		}
		reloadCartItems();
	}




}
