/*
 * Decides where the app goes at launch, using two preference files: "CGU" records whether the
 * terms were accepted, and "UserInfos" holds a stored card number. A first launch goes to the
 * terms screen. With no stored card it goes to card scanning. A stored card starts a client-info
 * request, or shows an error dialog when no network is available. The alertDialog field built in
 * onCreate is reused by showServiceError. The public methods give SplashHandler and the listeners,
 * which receive this activity, a way to show errors, save the user and move on.
 */
package com.jalverex.casino.selfscan.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.jalverex.casino.selfscan.CustomAlertDialog;
import com.jalverex.casino.selfscan.framework.ResourcesFinder;
import com.jalverex.casino.selfscan.models.Session;

import jalverex.casinoselfscanningframework.CasinoWebServices;
import jalverex.casinoselfscanningframework.NetworkChecker;
import jalverex.casinoselfscanningframework.SplashClickListener;
import jalverex.casinoselfscanningframework.SplashDismissListener;
import jalverex.casinoselfscanningframework.SplashHandler;

/**
 * 
 * Splash Screen de l'application
 * 
 */
public class SplashSceenActivity extends Activity {

	/**
	 * Current alert dialog
	 */
	private CustomAlertDialog alertDialog;
	
	/**
	 * Current network helper
	 */
	private NetworkChecker networkHelper;
	
	/**
	 * Local share preferences
	 */
	private SharedPreferences pref;

	public SplashSceenActivity() {

	}

	/**
	 * Returns the field as it is, so it stays null until onCreate takes the stored-card branch.
	 */
	public static CustomAlertDialog getAlertDialog(final SplashSceenActivity activity){
		return activity.alertDialog;
	}
	
	/**
	 * Affiche une erreur de service
	 */
	public final void showServiceError() {
		// Reuses the dialog built in onCreate instead of creating one, so calling this before that
		// dialog exists throws a NullPointerException.
		getAlertDialog(this).setTitle(
				getResources().getString(
						ResourcesFinder.getResourceId(getApplicationContext()
								.getPackageName(), "string", "kns_error")));
		getAlertDialog(this).setMessage(
				getResources().getString(
						ResourcesFinder.getResourceId(getApplicationContext()
								.getPackageName(), "string",
								"kns_exceptionService")));
		getAlertDialog(this).setCancelable(false);
		getAlertDialog(this).setRightButton(
				getResources().getString(
						ResourcesFinder.getResourceId(getApplicationContext()
								.getPackageName(), "string", "kns_ok")),
				new SplashClickListener(this));
		getAlertDialog(this).show();
	}

	/**
	 * Sauvegarde les informations de l'utilisateur
	 * 
	 * @param codeBarUser
	 */
	public final void saveUserInfo(final String codeBarUser) {

		// Reads every value from Session's user, so that user must already be filled in before
		// this is called.
		this.pref = getSharedPreferences("UserInfos", MODE_PRIVATE);
		SharedPreferences.Editor editor = this.pref.edit();

		// Clearing first drops every "UserInfos" key not rewritten below, so the file holds
		// exactly these five values afterwards.
		editor.clear();
		editor.putString("cardNumber", codeBarUser);
		editor.putString("userFirstName", Session.getInstance().getUser().firstName);
		editor.putString("userName", Session.getInstance().getUser().lastName);
		editor.putInt("userSmileNumber", Session.getInstance().getUser().smileNumber);
		editor.putString("cardValidityDate", Session.getInstance().getUser().validityDate);

		editor.commit();
	}

	/**
	 * Ouvre l'ecran de carte client en allant vers la vue magasin
	 */
	public final void openStoreView() {
		final Intent ticketGenerationActivity = new Intent(this,BarcodeCustomerCardActivity.class);
		// This method and openCardScan differ only in this extra: true here, false there. Calling
		// finish removes the splash from the back stack, so Back does not return to it.
		ticketGenerationActivity.putExtra("goToStoreView", true);
		startActivity(ticketGenerationActivity);
		finish();
	}
	
	/**
	 * Ouvre l'ecran de scan de la carte client
	 */
	public final void openCardScan() {
		final Intent tmpIntent = new Intent(this, BarcodeCustomerCardActivity.class);
		tmpIntent.putExtra("goToStoreView", false);
			
		startActivity(tmpIntent);
		finish();
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(),
				"layout", "kns_splash_screen"));

		this.networkHelper = new NetworkChecker();
		// The pref field is reassigned to "CGU" just below, so after onCreate it points at that
		// file. saveUserInfo reopens "UserInfos" itself.
		this.pref = getSharedPreferences("UserInfos", MODE_PRIVATE);
		String codeBarUser = this.pref.getString("cardNumber", null);

		this.pref = getSharedPreferences("CGU", MODE_PRIVATE);
		// firstVisit defaults to true, so a fresh install goes to the terms screen even when a
		// card number is stored, because the terms are checked before the card.
		boolean firstUse = this.pref.getBoolean("firstVisit", true);

		// CGU pas encore valide?
		if (firstUse) {
			final Intent cguActivity = new Intent(this, CGUActivity.class);
			startActivity(cguActivity);
			this.finish();
		} else if (codeBarUser != null && codeBarUser.length() != 0) { 
			
			if(alertDialog != null){
				alertDialog.dismiss();
			}
			
			alertDialog = new CustomAlertDialog(this);
			
			// Carte enregistree
			alertDialog.setTitle(getResources().getString(
							ResourcesFinder.getResourceId(
									getApplicationContext().getPackageName(),
									"string",
									"kns_textTitlePopupScanCustomerCard")));
			alertDialog.setCancelable(false);
			
			// Without network, the dialog just built is turned into an error dialog. Its earlier
			// title is overwritten, and its OK button gets a SplashDismissListener.
			if(!networkHelper.isNetworkAvailable(this.getApplicationContext())){
				if(alertDialog != null){
					alertDialog.dismiss();
				}

				getAlertDialog(this).setTitle(
						getResources().getString(
								ResourcesFinder.getResourceId(getApplicationContext()
										.getPackageName(), "string", "kns_error")));
				
				getAlertDialog(this).setMessage(getString(ResourcesFinder.getResourceId(getApplicationContext()
										.getPackageName(), "string", "kns_textNoConnectionInternet")));
				
				getAlertDialog(this).setCancelable(false);
				
				getAlertDialog(this).setRightButton(
						getResources().getString(
								ResourcesFinder.getResourceId(getApplicationContext()
										.getPackageName(), "string", "kns_ok")),
						new SplashDismissListener(this));
				
				getAlertDialog(this).show();
			}
			else{
				// With network, the stored card number is sent to the client-info request, and
				// SplashHandler receives this activity and the same number to act on the response.
				CasinoWebServices.getInstance().fetchClientInfo(codeBarUser,
						new SplashHandler(this, codeBarUser), this);
			}
		} else {
			// Reached when cardNumber is missing or empty; for example "" fails the length() != 0
			// test.
			openCardScan();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
}
