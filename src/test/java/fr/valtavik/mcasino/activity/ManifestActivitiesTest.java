/*
 * Opens every activity declared in the manifest, each on a fresh task with its registered extras,
 * and waits until the screen shows the expected text. The test first fills two maps keyed by
 * simple class name through screen(). It then walks PackageManager's activity list: it fails on
 * any activity without an entry, closes the previous screen and opens the next one with an
 * explicit component. setUp marks setup done and stores loyalty card preferences before any screen
 * opens. tearDown empties the selfscan session's cart, which otherwise carries over into the next
 * test.
 */
package fr.valtavik.mcasino.activity;

import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.jalverex.casino.selfscan.models.Product;
import com.jalverex.casino.selfscan.models.Session;

import fr.valtavik.mcasino.AppTestSupport;
import fr.valtavik.mcasino.utils.PreferenceHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Every activity of the manifest, started with the extras its code reads (as its callers put them), shows what
 * its own code shows; among them those nothing in the app starts. A loyalty card is signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class ManifestActivitiesTest {

	/** Per activity (simple name): the intent's extras, and a text the screen then shows. */
	private final Map<String, Intent> intents = new HashMap<>();
	/**
	 * Only the manifest drives the loop, so an entry for a name that is not declared there is
	 * never used.
	 */
	private final Map<String, String> shows = new HashMap<>();

	@Before
	public void setUp() throws Exception {
		AppTestSupport.start();
		PreferenceHelper.setSetupDone(true);
		// Stored before any activity is opened, so every screen already finds a card when it reads
		// the preferences.
		PreferenceHelper.setSmilesPreferences("2961234567890", "19800512");
	}

	@After
	public void tearDown() {
		// The cart belongs to a Session singleton; emptying it keeps the product added for
		// ProductDetailsActivity out of later tests.
		Session.getInstance().getCart().clear();
		AppTestSupport.stop();
	}

	private void screen(String activity, String text, Object... extras) {
		Intent intent = new Intent();
		// Extras come as alternating key and value: Integer values become int extras and anything
		// else is cast to String. For example, ("Id", 1) puts an int. Another value type throws
		// ClassCastException, and an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < extras.length; i += 2) {
			if (extras[i + 1] instanceof Integer) {
				intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
			} else {
				intent.putExtra((String) extras[i], (String) extras[i + 1]);
			}
		}
		// Registering the same name twice keeps only the last intent and text.
		intents.put(activity, intent);
		shows.put(activity, text);
	}

	@Test
	public void everyActivityOpens() throws Exception {
		screen("SplashAdScreenActivity", "mCasino");
		screen("HomeScreenActivity", "Actualités");
		screen("PenseBeteListActivity", "Panier"); // empty: its parent's screen (action bar, drawer)
		screen("ForceUpdateActivity", "Mettre à jour");
		screen("ScanActivity", "Placez le code-barres dans le cadre");
		screen("MCommerceActivity", "Mes commandes");
		screen("EcoCasinoActivity", "Économie");
		screen("CheckoutActivity", "mCasino"); // no basket: its title only
		screen("CasinoWebViewActivity", "Panier", "extraUrl", "http://www.example.org/offres/drive.html");
		screen("ProspectusMenuActivity", "Catalogue national : la rentrée");
		screen("ProspectusActivity", "PETIT-DÉJEUNER", "TAG_CATALOG_ID", "601", "TAG_CATALOG_NAME",
				"Catalogue national : la rentrée", "TAG_TEXT_DATE", "Du 01/01/2024 au 31/12/2099", "TAG_NODE_ALONE", "0");
		screen("CasinoMapActivity", "Ville, code postal");
		screen("LadDriveCasinoMapActivity", "Ville, code postal");
		screen("LADCityPickingActivity", "Choisir une ville");
		screen("StoreLocatorDetailActivity", "Lyon Sud", "_Id", "CG800");
		screen("UserAuthenticationActivity", "DÉCOUVERTE DE L'APPLICATION");
		screen("MyAccountActivity", "MES INFORMATIONS");
		screen("AddressActivity", "Enregistrer l'adresse");
		screen("CreateNewAddressActivity", "Enregistrer l'adresse");
		screen("FidelityActivity", "Ma cagnotte Smiles");
		screen("SmilesCardActivity", "MARIE DURAND", "card_number", "2961234567890", "FirstName", "Marie", "LastName", "Durand", "CardNumber", "2961234567890");
		screen("VouchersActivity", "Par marque");
		screen("VoucherDetailActivity", "1,00 € sur les pâtes Moulin d'Or", "Id", 1);
		screen("DiscountActivity", "Panier"); // empty: its parent's screen
		screen("AboutActivity", "MENTIONS LÉGALES");
		screen("SplashSceenActivity", "Chargement…");
		screen("CGUActivity", "J'accepte");
		screen("BarcodeCustomerCardActivity", "Scanner ma carte");
		screen("BarcodeStoreActivity", "Scannez le QR code affiché à l'entrée du magasin.");
		screen("CartActivity", "Terminer");
		screen("SimpleScanActivity", "Scan simple");
		screen("MultiScanActivity", "Ajouter au panier");
		screen("RemoveScanActivity", "Scannez l'article à retirer du panier.\n\nPensez à le sortir de votre sac.");
		screen("ProductDetailsActivity", "Camembert", "targetProduct", "3760001014495"); // a product of the cart
		screen("EndOfTripActivity", "Scannez le QR code affiché à la caisse pour terminer vos courses.");
		screen("TutorialView", "Choisissez le magasin");
		screen("MainActivity", "Rechercher un produit"); // the scanner SDK's sample screen

		ActivityInfo[] all = AppTestSupport.app().getPackageManager().getPackageInfo(AppTestSupport.app().getPackageName(),
				PackageManager.GET_ACTIVITIES).activities;
		for (ActivityInfo info : all) {
			// The simple name is the part after the last dot, for example "a.b.MainActivity" gives
			// "MainActivity"; activities in different packages with the same simple name share one
			// entry.
			String name = info.name.substring(info.name.lastIndexOf('.') + 1);
			// Fails on the first declared activity without an entry, so every new manifest
			// activity needs a screen() line.
			assertTrue(name + " has an entry", shows.containsKey(name));
			// Closing everything first makes each activity the base of its own task, so no earlier
			// screen is paused below it.
			AppTestSupport.closeAll();
			// The product is added before the screen opens, because the screen's extra names the
			// product by its barcode.
			if (name.equals("ProductDetailsActivity")) {
				Product camembert = new Product();
				camembert.fromJson(new JSONObject("{\"barcode\":\"3760001014495\",\"name\":\"Camembert\",\"brand\":\"Laiterie\","
						+ "\"barcodeType\":\"EAN_13\",\"price\":\"2.35\",\"offerPrice\":\"0\",\"finalPrice\":\"0\",\"quantity\":1}"));
				Session.getInstance().getCart().addProduct(AppTestSupport.app(), camembert);
			}
			// The registered intent is copied, so it stays untouched, and the component makes it
			// explicit, which open requires.
			AppTestSupport.open(new Intent(intents.get(name)).setComponent(new ComponentName(AppTestSupport.app(), info.name)));
			// Waits for the whole text to appear exactly; after 20 s it fails with the current
			// screen, its texts, the last toast and the last dialog.
			AppTestSupport.waitFor(shows.get(name));
		}
	}
}
