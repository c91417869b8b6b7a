package com.jalverex.casino.selfscan.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.util.Log;

import com.jalverex.casino.selfscan.activity.BarcodeCustomerCardActivity;
import com.jalverex.casino.selfscan.activity.BarcodeStoreActivity;
import com.jalverex.casino.selfscan.activity.CGUActivity;
import com.jalverex.casino.selfscan.activity.CartActivity;
import com.jalverex.casino.selfscan.activity.tutorial.TutorialView;
import com.jalverex.casino.selfscan.models.Cart;
import com.jalverex.casino.selfscan.models.Session;

import java.util.ArrayList;
import java.util.HashMap;

import jalverex.casinoselfscanningframework.CasinoWebServices;
import jalverex.casinoselfscanningframework.GlobalConfig;
import jalverex.casinoselfscanningframework.NetworkChecker;
import jalverex.casinoselfscanningframework.ServiceResponseHandler;
import jalverex.casinoselfscanningframework.SessionTimer;

/**
 * Process-wide singleton holding session state; the delegate is static, so it is shared by every
 * caller of getInstance.
 */
@SuppressLint("HandlerLeak")
public class CasinoSelfScanFrameworkInstance {
	
	private final String logTag = CasinoSelfScanFrameworkInstance.class.getName();

	/** Instance unique */
	private static CasinoSelfScanFrameworkInstance INSTANCE = null;
	
	/** Delegate de la classe faisant appel au framework selfscanning */
	private static CasinoSelfScanFrameworkDelegate delegate = null;

	/** Panier de la session en cours */
	private Cart cart = null;
	
	/** Carte de fidélité client */
	private String cardNumber = null;
	
	/** Id du magasin */
	private String storeID = null;
	
	/** Nom du magasin */
	private String storeName = null;
	
	/** url */
	private String url = null;
	
	/** VISIT SESSION **/
	private boolean sessionActive;
	
	/** Cette variable nous indique si le framework est en cours de fermeture **/
	private boolean frameworkClosing;
	
	/** TIME COUNT **/
	private CountDownTimer countDown;
	
	/** CONTEXT **/
	private Context context;
	
	/** VERIFICATEUR INTERNET **/
	private NetworkChecker networkChecker;
	
	/** si vient du tuto **/
	private String tutorialClass = null;
	
	/** Méthode permettant de récupérer l'instance de la classe CasinoSelfScanFrameworkInstance
	 * 
	 * @return instance unique du CasinoSelfScanFrameworkInstance
	 */
	public static CasinoSelfScanFrameworkInstance getInstance() {
		// Lazy creation with no locking, so it is meant for the main thread.
		if (INSTANCE == null) {
			
			INSTANCE = new CasinoSelfScanFrameworkInstance();
		}
		return INSTANCE;
	}
	
	/** Methode permettant de recuperer l'instance du CasinoSelfScanFrameworkInstance
	 * 
	 * @param delegateInstance
	 * 			l'instance du delegate
	 * @return instance unique du CasinoSelfScanFrameworkInstance
	 */
	public static CasinoSelfScanFrameworkInstance getInstance(
			final CasinoSelfScanFrameworkDelegate delegateInstance) {
			if (INSTANCE == null) {
				
				INSTANCE = new CasinoSelfScanFrameworkInstance();
			}
			
			// Each call replaces the delegate, and passing null clears it.
			CasinoSelfScanFrameworkInstance.delegate = delegateInstance;
			return INSTANCE;
		}

	/** Methode permettant de calculer le montant et le nombre d'article du panier en cours
	 * 
	 * @return le CartLite contenant le montant et le nombre d'article du panier en cours
	 */
	public CartLite calculateCartLite(){
		CartLite cartLite = null;
		// Returns null unless a transaction exists and startSession has set a context.
		if(Session.getInstance().getTransactionID() != null  && this.context != null){
			// on créé le cartLite
			cartLite = new CartLite();
			// on lui affecte le montant final du panier en cours
			cartLite.setFinalPrice(Session.getInstance().getCart().getFinalTotal());
			// on lui affecte la qtté total de produit dans le panier
			cartLite.setProductQuantity(Session.getInstance().getCart().getTotalQuantity());
		}	
		return cartLite;
	}
	
	/**
	 * Records in "FrameworkPref" that the framework was closed and from which activity;
	 * continueSession reads this to choose where to resume. Needs a context from startSession.
	 */
	public void closeFramework(final String aboutWhichActivity) {
		// on ajoute que le framework est close
		final SharedPreferences preferences = context.getSharedPreferences("FrameworkPref", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor2 = preferences.edit();
		editor2.putBoolean("CloseFramework", true);
		editor2.putString("CloseFrameworkFrom", aboutWhichActivity);
		editor2.commit();
	}
	
	/** Cette methode permet d'appeler la méthode sessionClosedByUserWithCart 
	 */
	public void closeSessionByUser(){
		// The delegate is told only while a transaction exists; otherwise only a log line is
		// written.
		if(this.delegate != null && Session.getInstance().getTransactionID() != null ){
			// on appelle la methode sessionClosedByUserWithCart pour avertir que 
			// l'utilisateur a fermé le framework
			this.delegate.sessionClosedByUserWithCart(calculateCartLite());
		}else{
			Log.i(logTag, "Le delegate est null");
		}
	}
	
	/** Méthode permettant de reprendre la session sur l'activitée d'ou l'on a quitté le framework
	 * si aucune session n'est active cette méthode appelle la méthode noActiveSession
	 * 
	 */
	public void continueSession() {
		Intent intent;
		// Resumes only if startSession ran and sessionFinished has not since cleared the flag;
		// otherwise the delegate gets noActiveSession.
		if (context != null && sessionActive) {
			// si la session est active
			// on vérifie si l'utilisateur est déjà venu sur le Framework
			if(this.isFirstVisit()){
				// on se dirige sur la vue des CGU
				this.goToCGUActivity();
			}else {
				// When a close was flagged with markClosing, the stored close state is reset and
				// the user is sent to the store scan flow, whatever activity was recorded.
				if (frameworkClosing) {
					Log.i(logTag, "Le delegate est null");
					frameworkClosing = false;

					final SharedPreferences preferences92 = this.context.
							getSharedPreferences("FrameworkPref", Context.MODE_PRIVATE);
					final SharedPreferences.Editor editor92 = preferences92.edit();

					editor92.putBoolean("CloseFramework", false);
					editor92.putString("CloseFrameworkFrom", null);
					editor92.commit();

					intent =
							new Intent(this.context, BarcodeCustomerCardActivity.class);
					intent.putExtra("isFromContinueSession", true);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("launchBarcodeStoreActivity", true);
					intent.putExtra("fromFramework", true);

					context.startActivity(intent);

				} else {
					// The background countdown is stopped before resuming so it cannot end the
					// session mid-resume.
					cancelCountDown();

					final SharedPreferences preferences = context.getSharedPreferences("FrameworkPref", Context.MODE_PRIVATE);
					final SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("CloseFramework", false);
					editor.commit();
					// Read after the flag is cleared; the "CloseFrameworkFrom" value is kept, so a
					// later resume goes back to the same activity.
					final String closeFrom = preferences.getString("CloseFrameworkFrom", null);
					// An unknown or missing source activity starts nothing.
					if (closeFrom != null) {
						// Every route goes through BarcodeCustomerCardActivity, and the launch
						// extras tell it which screen to open next.
						if (closeFrom.equals(CartActivity.class.getSimpleName())) {
							Log.i(logTag, "goToCartActivity");
							intent =
									new Intent(this.context,
											BarcodeCustomerCardActivity.class);
							intent.putExtra("fromFramework", true);
							intent.putExtra("isFromContinueSession", true);
							intent.putExtra("launchCartActivity", true);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							this.context.startActivity(intent);

						} else if (closeFrom.equals(BarcodeStoreActivity.class
								.getSimpleName())) {
							this.goToBarcodeStoreActivity(true);

						} else if (closeFrom
								.equals(BarcodeCustomerCardActivity.class
										.getSimpleName())) {
							this.goToBarcodeCustomerCardActivity(true);

						} else if (closeFrom.equals(TutorialView.class
								.getSimpleName())) {
							Log.i(logTag, "goToTutorialView");
							intent =
									new Intent(this.context,
											BarcodeCustomerCardActivity.class);
							intent.putExtra("fromFramework", true);
							intent.putExtra("isFromContinueSession", true);
							// Passes back the class stored by setTutorialClass so the tutorial
							// knows where to return.
							intent.putExtra("tutoFromClass", tutorialClass);
							intent.putExtra("launchTutorielView", true);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							this.context.startActivity(intent);
						}
					}
				}
			}
		}else {
			Log.i(logTag, "Il n'y a pas de session active");
			if(this.delegate != null ){
				// on appelle la methode noActiveSession pour avertir qu'il n'y a pas de session active
				this.delegate.noActiveSession();
			}else{
				Log.i(logTag, "Le delegate est null");
			}
		}
	}
	
	/**
	 * Methode permettant de vider le panier en cours
	 */
	public void emptyCart(){
		// Clears in place, so anyone holding this Cart sees it emptied.
		if(this.cart != null){
			this.cart.productIds.clear();
			this.cart.productMap.clear();
		}
	}
	
	/** Methode permettant de déclencher le decompte quand le Framework passe en background
	 * 
	 */
	public void frameworkInBackground(Context context) {
		launchCountDown();
	}
	
	/** Methode permettant d'annuler le decompte quand le Framework passe en foreground
	 */
	public void frameworkInForeground() {
			cancelCountDown();
	}
	
	/** Methode permettant de récupérer le montant et le nombre d'article du panier en cours
	 * 
	 * @return le CartLite contenant le montant et le nombre d'article du panier en cours
	 */
	public CartLite getCart() {
		CartLite cartLite = null;
		if(Session.getInstance().getTransactionID() != null  && this.context != null){
			// Same precondition as calculateCartLite, which checks it again.
			cartLite = calculateCartLite();
		}
		return cartLite;
	}
	
	/** Methode permettant de récupérer l'id du magasin
	 * 
	 * @return storeID
	 * 		l'id du magasin
	 */
	public String getStoreID() {
		return this.storeID;
	}
	
	/** Methode permettant de récupérer le nom du magasin
	 * 
	 * @return storeName
	 * 		le nom du magasin
	 */
	public String getStoreName() {
		return this.storeName;
	}
	
	/** Methode permettant de récupérer l'url 
	 * 
	 * @return l'url 
	 */
	public String getUrl() {
		return this.url;
	}
	
	/** Methode permettant de récupérer le panier en cours
	 * 
	 * @return le panier en cours
	 */
	public Cart getUserCart() {
		return this.cart;
	}
	
	/** Methode permettant de récupérer la carte de fidélité Client
	 * 
	 * @return cardNumber
	 * 		la carte de fidélité Client
	 */
	public String getUserCartNumber() {
		return this.cardNumber;
	}
	
	/** Methode qui indique si le Framework se ferme **/
	public boolean isClosing() {
		// Reads the persisted flag, so it reports true after closeFramework even across restarts;
		// needs a context.
		final SharedPreferences preferences = context.getSharedPreferences("FrameworkPref", Context.MODE_PRIVATE);
		return preferences.getBoolean("CloseFramework", false);
	}
	
	private void cancelCountDown() {
		// Safe before any countdown has been launched.
		if (countDown != null) {
			countDown.cancel();
		}
	}
	
	/** Methode permettant de lancer le count down de 2 minutes
	 **/
	public void launchCountDown(){
		// on lance le count down
		countDown = new SessionTimer(this, 120 * 1000, 1000).start();
	}
	
	/**
	 * Store and name are passed only as a pair; url is passed on its own.
	 */
	private void goToBarcodeCustomerCardActivity(final boolean isFromContinueSession) {
		Log.i(logTag, "goToBarcodeCustomerCardActivity");
		final Intent myIntent = new Intent(context, BarcodeCustomerCardActivity.class);
		myIntent.putExtra("fromFramework", true);
		if(isFromContinueSession) {
			myIntent.putExtra("isFromContinueSession", true);
		}
		if (storeID != null && storeName != null) {
			Log.i(logTag, "storeID et storeName sont renseign\ufffds");
			myIntent.putExtra("storeID", storeID);
			myIntent.putExtra("storeName", storeName);
		}
		if(url != null){
			Log.i(logTag, "l'url est renseign\ufffde");
			myIntent.putExtra("url", url);
		}
		
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(myIntent);
	}
	
	private void goToBarcodeStoreActivity(final boolean isFromContinueSession) {
		Log.i(logTag, "goToBarcodeStoreActivity");
		
		// This also targets BarcodeCustomerCardActivity; the "launchBarcodeStoreActivity" extra
		// asks it to open the store scan.
		final Intent intent = new Intent(context, BarcodeCustomerCardActivity.class );
		
		if(isFromContinueSession) {
			intent.putExtra("isFromContinueSession", true);
		}
		
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("launchBarcodeStoreActivity", true);
		intent.putExtra("fromFramework", true);
		
		if (storeID != null && storeName != null) {
			Log.i(logTag, "storeID et storeName sont renseign\ufffds");
			intent.putExtra("storeID", storeID);
			intent.putExtra("storeName", storeName);
		}
		if(url != null){
			Log.i(logTag, "l'url est renseign\ufffde");
			intent.putExtra("url", url);
		}
		context.startActivity(intent);
	}
	
	/** Methode permettant de vérifier s'il s'agit de la première visite de l'utilisateur 
	 * sur le Framework
	 * 
	 * @return true s'il s'agit de la première visite sinon false
	 */
	private boolean isFirstVisit() {
		final SharedPreferences cgu = context.getSharedPreferences("CGU", Context.MODE_PRIVATE);
		// Defaults to true, so a user with no stored value is treated as first-time and sent to
		// the terms screen.
		return cgu.getBoolean("firstVisit", true);
	}
	
	/** Cette méthode permet de se diriger sur la vue à afficher si l'utilisateur n'a pas encore accepté les CGU **/
	private void goToCGUActivity() {
		
		final Intent cgu = new Intent(this.context, CGUActivity.class );
		cgu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		this.context.startActivity(cgu);
	}
	
	/**
	 * Constructeur de la classe selfScanFrameworkInstance
	 */
	private CasinoSelfScanFrameworkInstance() {
		super();
	}
	
	/** Methode permettant de récupérer le tag de log de l'instance **/
	public static String getLogTag(CasinoSelfScanFrameworkInstance instance) {
		return instance.logTag;
	}
	
	/** Methode permettant d'indiquer que le framework est en cours de fermeture
	 * 
	 */
	public static void markClosing(CasinoSelfScanFrameworkInstance instance, boolean finished) {
		// The finished argument is ignored; this always sets the flag.
		instance.frameworkClosing = true;
	}
	
	/** Methode permettant de se diriger sur l'activité de la carte de fidélité
	 * 
	 */
	public static void goToBarcodeCustomerCard(CasinoSelfScanFrameworkInstance instance, boolean b) {
		// The boolean argument is ignored; this never marks the launch as a session resume.
		instance.goToBarcodeCustomerCardActivity(false);
	}
	
	/** Methode permettant de se diriger sur l'activité du magasin
	 * 
	 */
	public static void goToBarcodeStore(CasinoSelfScanFrameworkInstance instance, boolean b) {
		instance.goToBarcodeStoreActivity(false);
	}
	
	/** Methode qui a pour role d'enregistrer les informations du client dans un SharedPreferences **/
	public static void saveUserInfos(CasinoSelfScanFrameworkInstance instance) {
		Log.i(instance.logTag, "Enregistrement des informations du client");
		// The store is cleared before writing, so keys from earlier saves do not linger. Requires
		// a Session user.
		final SharedPreferences userInfos = instance.context.getSharedPreferences("UserInfos", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor3 = userInfos.edit();
		editor3.clear();
		
		editor3.putString("cardNumber", instance.cardNumber);
		editor3.putString("userFirstName", Session.getInstance().getUser().firstName);
		editor3.putString("userName", Session.getInstance().getUser().lastName);
		editor3.putInt("userSmileNumber", Session.getInstance().getUser().smileNumber);
		editor3.putString("cardValidityDate", Session.getInstance().getUser().validityDate);
		editor3.commit();
	}
	
	/***
	 * Methode permettant de mettre à jour le panier
	 * 
	 * @param mCart
	 *            le panier en cours
	 */
	public void setUserCart(final Cart mCart) {
		// on teste si le paramètre d'entrée est null
		if ( mCart  == null) {
			// on met cart à null
			this.cart = null;
		} else {
			// on recréé un panier pour mettre à jour l'ancien
			this.cart = new Cart();
			// on affecte la liste des identifiants des produits au panier
			this.cart.productIds = new ArrayList<>(
					mCart.productIds);
			// on met à jour la liste des quantités
			this.cart.productMap = new HashMap<>(mCart.productMap);
		}
	}
	
	public void setTutorialClass(final String className) {
		this.tutorialClass = className;
	}

	/** Methode permettant d'arreter complétement la session lorsque l'utilisateur a terminé d'effectuer 
	 * ses achats. 
	 **/
	public void sessionFinished() {
		// la session n'est plus active
		this.sessionActive = false;
		// on appelle la methode sessionFinishedWithCart pour avertir de la fin de la session
		if(this.delegate != null  && Session.getInstance().getTransactionID() != null){
			// Called before cart and transaction are cleared, because calculateCartLite needs the
			// transaction.
			this.delegate.sessionFinishedWithCart(calculateCartLite());
		}else{
			Log.i(logTag, "Le delegate est null");
		}
		// on réinitialise le panier 
		cart = null;
		// on réinitalise la variable transactionID de la classe session
		Session.getInstance().setTransactionId(null);
	}
	
	/**
	 * Methode permettant de démarrer une session du framework
	 * 
	 * @param customerCardNumber
	 *            la carte de fidélité Client
	 */
	public void startSession(final String customerCardNumber, final String storeID, final String storeName, 
			final String url, final Context mContext) {
		// The context must be set first, since the preference and navigation calls below depend on
		// it.
		context = mContext;
		
		sessionActive = true;
		
		final CasinoSelfScanFrameworkInstance instance = CasinoSelfScanFrameworkInstance.getInstance();
		
		// Forces debug mode on at every start, which shows the tutorial's exit button.
		GlobalConfig.debugMode = true;
		
		frameworkClosing = false;

		instance.emptyCart();

		final SharedPreferences preferences = context.getSharedPreferences("FrameworkPref", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("CloseFramework", false);
		editor.putString("CloseFrameworkFrom", null);
		editor.commit();
				
		// RAZ LES INFOS
		instance.cardNumber = null;
		instance.storeID = null;
		instance.storeName = null;
		instance.url = null;
		
		if(customerCardNumber!=null) {
			instance.cardNumber = customerCardNumber;
		}
		if(storeID!=null) {
			instance.storeID = storeID;
		}
		if(storeName!=null) {
			instance.storeName = storeName;
		}
		if(url!=null) {
			instance.url = url;
		}
		
		//On vérifie si c'est la premiere fois que l'utilisateur vient sur le Framework **/
		if(this.isFirstVisit()){
			// on se dirige sur la vue des CGU
			this.goToCGUActivity();
			
		}else if(customerCardNumber == null){ // On vérifie si le numero de carte de fidélité est renseigné
			Log.i(logTag, "Aucun num\ufffdro de carte n'est renseign\ufffd");
			// Without a card, a known store pair or url sends the user on with the
			// "isFrameworkLaunchWithoutCardNumber" extra; with neither, the card scan screen
			// opens.
			if( (storeID != null && storeName != null) || url != null){
				Log.i(logTag, "storeID et storeName ou l'url sont renseign\ufffds mais pas la carte de fid\ufffdlit\ufffd");
				Log.i(logTag, "goToBarcodeStoreActivityWithoutCardNumber");
				
				final Intent intent = new Intent(this.context, BarcodeCustomerCardActivity.class );
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("isFrameworkLaunchWithoutCardNumber", true);
				
				if (this.storeID != null && this.storeName != null){
					Log.i(logTag, "storeID et storeName sont renseign\ufffds");
					intent.putExtra("storeID", this.storeID);
					intent.putExtra("storeName", this.storeName);
				}
				if(this.url != null){
					Log.i(logTag, "l'url est renseign\ufffde");
					intent.putExtra("url", this.url);
				}
				this.context.startActivity(intent);
			}else {
				this.goToBarcodeCustomerCardActivity(false);
			}
		}else{
			//On récupère la carte de Fidélité Client
			this.cardNumber = customerCardNumber;
						
				if (networkChecker == null) {
					networkChecker = new NetworkChecker();
				}
				// Client info is fetched only when online; offline, the user falls back to
				// scanning the card.
				if (NetworkChecker.isNetworkAvailable(context)) {
					
					// Une connection internet existe
					Log.i(logTag, "R\ufffdcup\ufffdration des informations du client");
					CasinoWebServices.getInstance().fetchClientInfo(cardNumber, new ServiceResponseHandler(this), context);
		
				} else {
					// Aucune connection internet
					Log.i(logTag, "Aucune connection internet alors on se dirige sur BarcodeCustomerCardActivity");
					goToBarcodeCustomerCardActivity(false);
				}
			
		}
	}
	
}
