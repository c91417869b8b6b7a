/*
 * Follows the order history from the e-commerce home. Each test records orders on ShopBackend by
 * sending FinalizeOrderRequest through Shopper, opens home, takes the drawer's e-commerce entry
 * and reads the list the app draws. The first test checks the listing order and re-adding a past
 * order's products to the basket. The second checks the summary and detail of an order placed in
 * the "CasinoShopping" application type. setUp calls Shopper.wednesdayMorning() and
 * Shopper.marie() before every test.
 */
package fr.valtavik.mcasino.fragment.mcommerce.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import fr.valtavik.mcasino.AppTestSupport;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.home.HomeScreenActivity;
import fr.valtavik.mcasino.activity.mcommerce.MCommerceActivity;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.fragment.mcommerce.Shopper;
import fr.valtavik.mcasino.model.LocalBasket;
import fr.valtavik.mcasino.model.basket.FinalizeOrderPost;
import fr.valtavik.mcasino.model.product.ProductPost;
import fr.valtavik.mcasino.model.user.User;
import fr.valtavik.mcasino.request.mcommerce.basket.FinalizeOrderRequest;
import fr.valtavik.mcasino.utils.PreferenceHelper;

import java.time.Clock;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.shop.ShopBackend;

/** Order history from the e-commerce home tiles, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderHistoryJobsTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.start();
		Shopper.wednesdayMorning();
		Shopper.marie();
	}

	@After
	public void tearDown() {
		AppTestSupport.stop();
	}

	/** An order of these lines for Thursday 18 June at 10:00, finalised at the backend's time. */
	private static void order(ProductPost... lines) throws Exception {
		// The basket must be built before FinalizeOrderRequest is sent, because the request
		// carries only the store, slot and times, not the lines.
		Shopper.basket("DRV", lines);
		Shopper.send(new FinalizeOrderRequest(new FinalizeOrderPost(Shopper.STORE, "Z1", "18062026", "1000", "18062026", "1100", ""), null));
	}

	/** Home, the drawer's e-commerce entry: the e-commerce home tiles. */
	private static Activity eCommerce() {
		AppTestSupport.open(HomeScreenActivity.class);
		ListView drawer = (ListView) AppTestSupport.current().findViewById(R.id.left_drawer);
		// Passes MENU_MCOMMERCE as the position and a null view, as a tap on that drawer row.
		drawer.performItemClick(null, CasinoFragmentActivity.MENU_MCOMMERCE, 0);
		Activity shop = AppTestSupport.next();
		Shopper.settle();
		return shop;
	}

	@Test
	public void ordersNewestFirstThenAPastOrderBackInTheBasket() throws Exception {
		// the backend lists the orders as recorded, the last first: here the older one
		order(new ProductPost("ES302", 10), new ProductPost("BO502", 10), new ProductPost("EN602", 1));
		// Moving the backend clock back two days makes the second order recorded the older one, so
		// the app has to reorder the list to put the newest first.
		ShopBackend.clock = Clock.offset(ShopBackend.clock, Duration.ofDays(-2));
		order(new ProductPost("CR204", 10));
		// Called with no lines after both orders, so the final quantity of 3 counts only what is
		// re-added.
		Shopper.basket("DRV");

		assertTrue(eCommerce() instanceof MCommerceActivity);
		AppTestSupport.tap("Mes commandes");
		Shopper.settle();
		List<String> texts = Shopper.texts();
		// texts() flattens the screen's text in view order; the failure message prints that whole
		// list.
		assertTrue(texts.toString(), texts.indexOf("30,29 €") < texts.indexOf("26,90 €"));
		// 10 + 10 + 1 = 21 articles, and that count must sit immediately before its amount in the
		// flattened texts.
		assertEquals(texts.indexOf("30,29 €") - 1, texts.indexOf("21 articles"));

		// the products by the store's departments; all of them, one each, back in the basket
		AppTestSupport.tap("30,29 €");
		// "Sélection" before the order's products have come: nothing to select yet
		AppTestSupport.waitFor("Sélection");
		AppTestSupport.tap("Sélection");
		// Shopper.yes() answers the dialog that the early tap opens.
		Shopper.yes();
		Shopper.settle();
		assertTrue(Shopper.shows("Épicerie salée"));
		assertTrue(Shopper.shows("Boissons"));
		AppTestSupport.tap("Sélection");
		Shopper.yes();
		AppTestSupport.tap("Ajouter au panier");
		// One each of the three products: the dialog counts 3 articles, not the 21 ordered.
		assertTrue(Shopper.dialogText().contains("Vous avez sélectionné 3 articles"));
		Shopper.yes();
		Shopper.settle();
		assertEquals(3, LocalBasket.getInstance().getTotalQuantity());
		// Three distinct products give three backend lines.
		assertEquals(3, Shopper.backendBasket().getLineItems().size());
	}

	@Test
	public void theCasinoShoppingOrderInProgressItsSummaryThenItsDetail() throws Exception {
		// what a Casino Shopping order leaves: the order on the backend, the app in that mode, the order in progress
		Shopper.basket("DRV", "CasinoShopping", new ProductPost("ES302", 10), new ProductPost("BO502", 10));
		// Hours go as "10" and "11" here, where the drive order above sends "1000" and "1100".
		Shopper.send(new FinalizeOrderRequest(new FinalizeOrderPost(Shopper.STORE, "Z1", "18062026", "10", "18062026", "11", ""), null));
		PreferenceHelper.setApplicationType("CasinoShopping");
		User user = PreferenceHelper.getUser();
		// The flag lives on the User that PreferenceHelper saves, so the user is read, changed and
		// written back.
		user.setCSHOrderInProcess("true");
		PreferenceHelper.setUser(user);

		eCommerce();
		// In this mode the entry reads "MES COMMANDES" in capitals, unlike the drive home's "Mes
		// commandes".
		AppTestSupport.tap("MES COMMANDES");
		Shopper.settle();
		// Only the start of the heading is matched, since the rest varies with the order.
		assertTrue(Shopper.texts().stream().anyMatch(t -> t.startsWith("Commande n°C100001 du ")));
		assertTrue(Shopper.shows("20 articles"));
		assertTrue(Shopper.shows("25,30€"));
		assertTrue(Shopper.shows("LYON SUD"));

		AppTestSupport.tap("Voir le détail");
		Shopper.settle();
		assertTrue(Shopper.shows("PRODUITS COMMANDÉS"));
		// The Spaghetti row shows its ordered quantity, 10.
		assertTrue(AppTestSupport.texts(Shopper.row("Spaghetti")).contains("10"));
	}
}
