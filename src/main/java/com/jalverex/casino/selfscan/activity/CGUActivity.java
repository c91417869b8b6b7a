package com.jalverex.casino.selfscan.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.jalverex.casino.selfscan.CustomAlertDialog;
import com.jalverex.casino.selfscan.framework.CasinoSelfScanFrameworkInstance;
import com.jalverex.casino.selfscan.framework.ResourcesFinder;
import com.jalverex.casino.selfscan.models.Session;

import jalverex.casinoselfscanningframework.CGUCancelClickListener;
import jalverex.casinoselfscanningframework.GlobalConfig;

/**
 * Activity représentant les CGU de l'application.</br>
 * la CGU peux être affichée à la première connexion de l'application.
 */
public class CGUActivity extends Activity {

	/**
	 * L'AlertDialog affiché en cas de refus des CGU.
	 */
	private CustomAlertDialog alertDialog;

	/**
	 * Information venant d'une cassette SharedPreferences.
	 */
	private SharedPreferences cguPrefs;

	/**
	 * Le tag utilisé pour les logs.
	 */
	private final String logTag = CGUActivity.class.getName();

	/**
	 * Retourne la valeur de l'attribut AlertDialog.
	 * 
	 * @return la valeur de l'attribut alertDialog.
	 */
	public static CustomAlertDialog getAlertDialog(CGUActivity cguVC) {
		// Null until onRefuse has been called once.
		return cguVC.alertDialog;
	}

	/**
	 * Initialisation de l'activité.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "layout", "kns_cgu"));
		Button exitButton = (Button) findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "id", "ui_exit_app_bt"));

		if (GlobalConfig.debugMode) {
			// This hides the same view that the next line makes visible again, so in debug mode
			// the button ends up visible.
			findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "id", "ui_exit_app_bt")).setVisibility(View.GONE);
			exitButton.setVisibility(View.VISIBLE);
		} else {
			exitButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Accepte les CGU et lance l'activité du code client.
	 * 
	 * @param view
	 *            filtre d'évènement.
	 */
	public void onAccept(View view) {
		cguPrefs = getSharedPreferences("CGU", MODE_PRIVATE);
		SharedPreferences.Editor editor = cguPrefs.edit();
		// clear removes every other key in the "CGU" preferences before firstVisit is written, and
		// commit writes synchronously.
		editor.clear();
		editor.putBoolean("firstVisit", false); // le lancement de l'app
												// première fois sera false
		editor.commit();

		if (GlobalConfig.debugMode) {
			// Démarrage de la session avec les paramètres du framework.
			CasinoSelfScanFrameworkInstance frameworkInstance = CasinoSelfScanFrameworkInstance.getInstance();
			frameworkInstance.startSession(
					frameworkInstance.getUserCartNumber(),
					frameworkInstance.getStoreID(),
					frameworkInstance.getStoreName(),
					frameworkInstance.getUrl(),
					getApplicationContext());
		} else {
			startActivity(new Intent(this, BarcodeCustomerCardActivity.class));
			finish();
		}
	}

	/**
	 * Affiche un AlertDialog pour informer l'utilisateur que sans l'acceptation
	 * des CGU il ne pourra pas accéder au service.
	 * 
	 * @param view
	 *            la vue cliquée.
	 */
	public void onRefuse(View view) {
		// Si l'AlertDialog et null.. On l'initialise.
		if (alertDialog == null) {
			// The dialog is created once and reused on later refusals.
			alertDialog = new CustomAlertDialog(this);
		}
		alertDialog.setMessage(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_textRefuseCGU")));
		alertDialog.setCancelable(false);
		alertDialog.setRightButton(getResources().getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_ok")),
				new CGUCancelClickListener(this));
		alertDialog.show();
	}

	/**
	 * Quitte l'application depuis la vue CGU.
	 * 
	 * @param view
	 *            la vue à partir de laquelle on quitte l'application.
	 */
	public void onExitApplication(View view) {
		Log.i(this.logTag, "On quitte le framework !");
		// The current session cart is handed back to the framework before it closes, and the close
		// is reported as coming from CartActivity.
		CasinoSelfScanFrameworkInstance.getInstance().setUserCart(Session.getInstance().getCart());
		CasinoSelfScanFrameworkInstance.getInstance().closeFramework(CartActivity.class.getSimpleName());
		CasinoSelfScanFrameworkInstance.getInstance().closeSessionByUser();
		this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (GlobalConfig.debugMode && CasinoSelfScanFrameworkInstance.getInstance().isClosing()) {
			this.finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
