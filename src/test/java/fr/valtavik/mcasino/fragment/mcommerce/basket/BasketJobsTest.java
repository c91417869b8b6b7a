/*
 * Exercises the basket screen opened from home's action bar, with the default account signed in to
 * its drive store. Each test first posts a basket to ShopBackend through Shopper.basket, then
 * opens it. It then acts on rows, the settings popup, promo codes and the validate button, and
 * checks the screen, dialogs, LocalBasket and the backend basket. Prices trace to fixed unit
 * prices in the stub: ES301 at 1,29 € and BO501 at 3,30 €, for example.
 */
package fr.valtavik.mcasino.fragment.mcommerce.basket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import fr.valtavik.mcasino.AppTestSupport;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.home.HomeScreenActivity;
import fr.valtavik.mcasino.activity.mcommerce.EcoCasinoActivity;
import fr.valtavik.mcasino.activity.mcommerce.checkout.CheckoutActivity;
import fr.valtavik.mcasino.activity.storelocator.LadDriveCasinoMapActivity;
import fr.valtavik.mcasino.fragment.mcommerce.Shopper;
import fr.valtavik.mcasino.model.LocalBasket;
import fr.valtavik.mcasino.model.basket.Basket;
import fr.valtavik.mcasino.model.product.ProductPost;
import fr.valtavik.mcasino.request.user.UserRequest;
import fr.valtavik.mcasino.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The basket screen (BasketFragment) opened from home's action bar, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BasketJobsTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.start();
		// Every test begins signed in with the drive store chosen and setup done.
		Shopper.marie();
	}

	@After
	public void tearDown() {
		AppTestSupport.stop();
	}

	@Test
	public void theBackendBasketWithItsLinesAndRemovingTheLastUnitAsksFirst() throws Exception {
		Shopper.basket("DRV", new ProductPost("ES301", 2), new ProductPost("BO501", 1));
		Shopper.openBasket();
		assertTrue(Shopper.shows("LYON SUD"));
		// Two ES301 plus one BO501 make 3 articles, and 2 × 1,29 + 3,30 = 5,88 €.
		assertTrue(Shopper.shows("3 articles"));
		assertTrue(Shopper.shows("TOTAL : 5,88 €"));
		assertTrue(AppTestSupport.texts(Shopper.row("Spaghetti")).contains("2"));

		View water = Shopper.row("Eau minérale naturelle 6x1,5 L");
		// Water is at quantity 1, so removing a unit would remove the line, which is why a
		// confirmation is asked first.
		water.findViewById(R.id.quantity_picker_imb_remove).performClick();
		assertTrue(Shopper.dialogText().contains("Voulez-vous retirer ce produit du panier ?"));
		Shopper.answer(DialogInterface.BUTTON_NEGATIVE);
		// Declining keeps all three units.
		assertEquals(3, LocalBasket.getInstance().getTotalQuantity());

		water.findViewById(R.id.quantity_picker_imb_remove).performClick();
		Shopper.yes();
		assertEquals(2, LocalBasket.getInstance().getTotalQuantity());
		assertFalse(Shopper.shows("Eau minérale naturelle 6x1,5 L"));
	}

	@Test
	public void quantityChangesReachTheBackendAndTheScreenHearsTheSync() throws Exception {
		Shopper.basket("DRV", new ProductPost("ES301", 2));
		Shopper.openBasket();
		View spaghetti = Shopper.row("Spaghetti");
		spaghetti.findViewById(R.id.quantity_picker_imb_add).performClick();
		spaghetti.findViewById(R.id.quantity_picker_imb_add).performClick();
		View syncing = AppTestSupport.current().findViewById(R.id.mesCoursesPanierEnCoursPanier_txt_syncOnGoing);
		// The sync indicator shows right after the taps, before the backend has answered.
		assertTrue(syncing.isShown());

		AppTestSupport.runUntil(() -> !syncing.isShown());
		// Two taps from 2 give 4 on the backend, and 4 × 1,29 = 5,16 €; the delta of 0 compares
		// the quantity exactly.
		assertEquals(4, Shopper.backendBasket().getLineItems().get(0).getQuantity(), 0);
		assertTrue(Shopper.shows("4 articles"));
		assertTrue(Shopper.shows("TOTAL : 5,16 €"));
	}

	@Test
	public void aNewBasketAsksThenOpensTheStoreChoice() throws Exception {
		Shopper.basket("DRV", new ProductPost("ES301", 2));
		Shopper.openBasket();
		AppTestSupport.tap("LYON SUD");
		assertTrue(Shopper.dialogText().contains("Changer de magasin vide votre panier. Continuer ?"));
		Shopper.answer(DialogInterface.BUTTON_NEGATIVE);
		// A null from follow() means declining the store change started no activity.
		assertNull(AppTestSupport.follow());

		AppTestSupport.tap(R.id.mesCoursesPanierEnCoursPanier_btn_settings);
		Shopper.popup("Nouveau panier");
		Shopper.yes();
		Activity locator = AppTestSupport.follow();
		assertTrue(locator instanceof LadDriveCasinoMapActivity);
		// Confirming a new basket opens the locator, flagged as choosing the store of a fresh
		// basket.
		assertTrue(locator.getIntent().getBooleanExtra("is_new_basket", false));
	}

	/** The basket list's header rows, top to bottom: a section's title, or a promo code row's code. */
	private static List<String> headers() {
		ListView lines = (ListView) AppTestSupport.current().findViewById(android.R.id.list);
		List<String> headers = new ArrayList<>();
		for (int i = 0; i < lines.getHeaderViewsCount(); i++) {
			// Header views are built through the adapter at their positions; a promo-code header
			// shows its code, and other headers are section titles whose own text is used.
			View header = lines.getAdapter().getView(i, null, lines);
			View code = header.findViewById(R.id.mesCoursesPanierCodePromo_tv_title);
			headers.add(((TextView) (code != null ? code : header)).getText().toString());
		}
		return headers;
	}

	/** The drive basket of two ES301 (2,58 €), and its settings menu's "Ajouter un code promo". */
	private static void openCodeEntryOnADriveBasket() throws Exception {
		Shopper.basket("DRV", new ProductPost("ES301", 2));
		Shopper.openBasket();
		AppTestSupport.tap(R.id.mesCoursesPanierEnCoursPanier_btn_settings);
		Shopper.popup("Ajouter un code promo");
	}

	private static void typeCode(String code) {
		((EditText) AppTestSupport.current().findViewById(R.id.mesCoursesAddCodePromo_edt_code)).setText(code);
		AppTestSupport.tap(R.id.mesCoursesAddCodePromo_btn_ok);
		Shopper.settle();
	}

	@Test
	public void aPromoCodeChangesTheTotalUntilRemoved() throws Exception {
		openCodeEntryOnADriveBasket();
		typeCode("");
		// An empty code sends nothing and only shows a toast.
		assertEquals("Saisissez un code promo.", ShadowToast.getTextOfLatestToast());

		typeCode("drive5");
		assertTrue(Shopper.shows("DRIVE5"));
		assertTrue(Shopper.shows("5 % de remise sur votre commande drive"));
		// Five percent of 2,58 € is 0,129 €, so the total becomes 2,45 €.
		assertTrue(Shopper.shows("TOTAL : 2,45 €"));
		// the code's row once, under its section and above the products
		assertEquals(Arrays.asList("Code promo", "DRIVE5", "Produit"), headers());

		AppTestSupport.current().findViewById(R.id.mesCoursesPanierCodePromo_iv_trash).performClick();
		Shopper.settle();
		assertFalse(Shopper.shows("DRIVE5"));
		assertTrue(Shopper.shows("TOTAL : 2,58 €"));
		assertFalse(headers().contains("Code promo"));
		// Removing the code also clears it from the backend basket, not only from the screen.
		assertTrue(Shopper.backendBasket().getPromoList().isEmpty());
	}

	@Test
	public void aRefusedCodeShowsWhyAndAValidCodeBelowItsMinimumIsKeptUnapplied() throws Exception {
		openCodeEntryOnADriveBasket();
		typeCode("ETE2019");
		assertTrue(Shopper.shows("Ce code promo n'a pas pu être activé."));
		assertTrue(Shopper.backendBasket().getPromoList().isEmpty());

		// 10 € off from 50 €: the basket of 2,58 € keeps the code without its discount
		typeCode("BIENVENUE10");
		assertTrue(Shopper.shows("BIENVENUE10"));
		assertTrue(Shopper.shows("TOTAL : 2,58 €"));
		ImageView applied = (ImageView) AppTestSupport.current().findViewById(R.id.mesCoursesPanierCodePromo_iv_isActive);
		assertEquals(R.drawable.b_promo_isnotapplied, shadowOf(applied.getDrawable()).getCreatedFromResId());

		// a line below the code's rows opens its product, with its quantity
		ListView lines = (ListView) AppTestSupport.current().findViewById(android.R.id.list);
		// Scrolls to the last position, because Shopper.row only matches rows that are laid out,
		// and the header rows can push the product line out of view.
		lines.setSelection(lines.getCount() - 1);
		Shopper.tapRow("Spaghetti");
		AppTestSupport.waitFor(R.id.mesCoursesCatalogueProduitDetails_quantity_picker);
		View picker = AppTestSupport.current().findViewById(R.id.mesCoursesCatalogueProduitDetails_quantity_picker);
		assertEquals("2", ((TextView) picker.findViewById(R.id.quantity_picker_txt_qte_panier)).getText().toString());
	}

	@Test
	public void theEcoBasketSwapsTheChosenLinesForCheaperOnes() throws Exception {
		Shopper.basket("DRV", new ProductPost("ES301", 2), new ProductPost("BO501", 1));
		Shopper.openBasket();
		AppTestSupport.tap(R.id.mesCoursesPanierEnCoursPanier_btn_settings);
		// The cheaper-basket screen opens as its own activity.
		Shopper.popup("Trouver moins cher");
		Activity eco = AppTestSupport.next();
		assertTrue(eco instanceof EcoCasinoActivity);
		Shopper.settle();
		assertTrue(Shopper.shows("Économie"));
		// Choosing the cheaper spaghetti shows a 1,00 € saving and a new total: 5,88 − 1,00 = 4,88
		// €.
		Shopper.row("Moulin d'Or").findViewById(R.id.mesCoursesListViewCellEcoProduit_lyt_ecoitem).performClick();
		assertTrue(Shopper.shows("1,00 €"));
		assertTrue(Shopper.shows("4,88 €"));

		AppTestSupport.tap(R.id.mesCoursesEcoCasino_btn_valid);
		Shopper.settle();
		assertTrue(eco.isFinishing());
		Basket basket = Shopper.backendBasket();
		// Validating swaps the second line for ES302 at the same quantity of 2, and the backend
		// subtotal drops to 4,88 €.
		assertEquals(4.88, basket.getSubTotal(), 0.001);
		assertEquals("ES302", basket.getLineItems().get(1).getProductId());
		assertEquals(2, basket.getLineItems().get(1).getQuantity(), 0);
	}

	@Test
	public void validatingChecksTheStockThenTheEcoBasketThenOpensTheCheckout() throws Exception {
		// 3 of the 2 boxes of eggs left, a product out of stock, spaghetti with a cheaper equivalent
		Shopper.basket("DRV", new ProductPost("CR203", 3), new ProductPost("EN604", 1), new ProductPost("ES301", 4),
				new ProductPost("BO501", 4));
		Shopper.openBasket();
		AppTestSupport.tap("Valider mon panier");
		String stock = Shopper.dialogText();
		// The stock dialog names the unavailable product and gives the eggs' available quantity as
		// 2.0.
		assertTrue(stock, stock.contains("Produit indisponible, Tablettes lave-vaisselle x30"));
		assertTrue(stock, stock.contains("Œufs frais de poules élevées en plein air x12 : 2.0"));
		Shopper.yes();
		Shopper.settle();
		// After confirming, the unavailable line is dropped and the eggs are cut to 2; the total
		// includes ES301 × 4 = 5,16 € and BO501 × 4 = 13,20 €.
		assertTrue(Shopper.shows("TOTAL : 25,26 €"));

		// With stock settled, validation checks for cheaper products next, and skipping that
		// screen opens the checkout.
		Activity eco = AppTestSupport.follow();
		assertTrue(eco instanceof EcoCasinoActivity);
		AppTestSupport.tap("IGNORER");
		assertTrue(AppTestSupport.follow() instanceof CheckoutActivity);
	}

	@Test
	public void belowTheStoreMinimumTheCheckoutDoesNotOpen() throws Exception {
		// 7 × 3,30 = 23,10 €, which is under the store's 25 € minimum quoted in the dialog, so no
		// checkout opens.
		Shopper.basket("DRV", new ProductPost("BO501", 7));
		Shopper.openBasket();
		AppTestSupport.tap("Valider mon panier");
		assertTrue(Shopper.dialogText().contains(AppTestSupport.app().getString(R.string.order_minimum_not_reached, 25.0)));
		assertNull(AppTestSupport.follow());
	}

	@Test
	public void noEcoBasketWhenNothingIsCheaper() throws Exception {
		// Only the cheaper equivalents are in the basket, so the search finds nothing and opens no
		// screen.
		Shopper.basket("DRV", new ProductPost("ES302", 2), new ProductPost("BO502", 1));
		Shopper.openBasket();
		AppTestSupport.tap(R.id.mesCoursesPanierEnCoursPanier_btn_settings);
		Shopper.popup("Trouver moins cher");
		assertTrue(Shopper.dialogText().contains("Aucun produit moins cher trouvé."));
		assertNull(AppTestSupport.follow());
	}

	@Test
	public void anAccountThatHasNotJoinedIsAskedToJoinFirst() throws Exception {
		// Signs in a second account that has not joined the e-commerce programme, replacing the
		// default sign-in from setUp.
		Shopper.signedIn("paul.martin@example.fr", "Panier123", Shopper.STORE, "DRV");
		Shopper.basket("DRV", new ProductPost("ES302", 10), new ProductPost("BO502", 10));
		Shopper.openBasket();
		AppTestSupport.tap("Valider mon panier");
		Dialog optIn = Shopper.dialog();
		assertTrue(AppTestSupport.texts(optIn.getWindow().getDecorView()).contains("Mes Courses Casino"));
		// Accepting the opt-in adds the application type to both the stored user and the account
		// on the backend, and leads back to home.
		optIn.findViewById(R.id.optinmcc_ok).performClick();
		assertTrue(AppTestSupport.next() instanceof HomeScreenActivity);
		assertTrue(PreferenceHelper.getUser().getApplicationTypes().contains("MesCoursesCasinoSAP"));
		assertTrue(Shopper.send(new UserRequest()).getApplicationTypes().contains("MesCoursesCasinoSAP"));
	}
}
