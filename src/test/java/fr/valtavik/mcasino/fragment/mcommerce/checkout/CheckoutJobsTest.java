/*
 * Drives checkout end to end through the app's screens under Robolectric. Each test builds a
 * basket on ShopBackend through Shopper, taps through validation into CheckoutActivity, picks a
 * pick-up or delivery slot and accepts the terms. For payment, it replays the web payment form
 * over real HTTP. The helpers chain: checkout() validates a basket, driveCheckout() adds the user
 * and a fixed drive basket, slot() fills the planning screen, toPayment() reaches the payment page
 * and pay() answers it. The JVM default time zone is shared state that one test changes and
 * tearDown restores.
 */
package fr.valtavik.mcasino.fragment.mcommerce.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.net.Uri;
import android.webkit.WebView;

import fr.valtavik.mcasino.AppTestSupport;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.mcommerce.MCommerceActivity;
import fr.valtavik.mcasino.activity.mcommerce.checkout.CheckoutActivity;
import fr.valtavik.mcasino.fragment.mcommerce.Shopper;
import fr.valtavik.mcasino.model.LocalBasket;
import fr.valtavik.mcasino.model.basket.BasketFinal;
import fr.valtavik.mcasino.model.product.ProductPost;
import fr.valtavik.mcasino.utils.PreferenceHelper;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Clock;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.shop.ShopBackend;

/** Checkout (CheckoutActivity) from the basket's validation, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutJobsTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.start();
		// Every expected day and hour list below is computed against the backend time set here, so
		// it must run before any basket is built.
		Shopper.wednesdayMorning();
	}

	@After
	public void tearDown() {
		// setDefault(null) restores the zone the JVM started with; without it the Asia/Tokyo zone
		// one test sets would leak into every later test in the same JVM.
		TimeZone.setDefault(null);
		AppTestSupport.stop();
	}

	/** A day of June 2026 ("dd/MM/yyyy" from the backend) as the day menu shows it. */
	static String day(int dayOfJune) throws ParseException {
		// Parse and format share this Paris zone, so the midnight the parse yields is formatted
		// back to the same day whatever the JVM default zone is.
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		format.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
		Date day = format.parse(dayOfJune + "/06/2026");
		// applyPattern reuses the same formatter, so the zone and the default locale carry over to
		// the menu label: weekday name, day number and month name.
		format.applyPattern("EEEE d MMMM");
		return format.format(day);
	}

	/** From the basket of these lines (no cheaper equivalents, above the store's minimum), validated: the checkout. */
	static Activity checkout(String kind, ProductPost... lines) throws Exception {
		Shopper.basket(kind, lines);
		Shopper.openBasket();
		AppTestSupport.tap("Valider mon panier");
		// next() captures whichever activity validation started; callers check it is a
		// CheckoutActivity themselves.
		Activity checkout = AppTestSupport.next();
		Shopper.settle();
		return checkout;
	}

	/** A drive basket of 25,30 € at Lyon Sud. */
	static Activity driveCheckout() throws Exception {
		Shopper.marie();
		// Two lines of ten make a 20-article basket, the quantity the refused-card test sums on
		// the backend.
		return checkout("DRV", new ProductPost("ES302", 10), new ProductPost("BO502", 10));
	}

	/** Day and slot chosen in the menus, then submitted. */
	static void slot(int dayOfJune, String start) throws ParseException {
		// start must be an hour label exactly as the hour menu lists it: "14:00" in the drive
		// flow, "10" in the last test's flow.
		AppTestSupport.tap(R.id.mesCoursesPaiementJourHoraire_btn_choose_day);
		Shopper.pick(day(dayOfJune));
		AppTestSupport.tap(R.id.mesCoursesPaiementJourHoraire_btn_choose_hour);
		Shopper.pick(start);
		AppTestSupport.tap(R.id.mesCoursesPaiementJourHoraire_btn_submit);
		Shopper.settle();
	}

	@Test
	public void driveDayAndSlotFromTheBackendThenTheTerms() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo")); // a device east of Paris
		assertTrue(driveCheckout() instanceof CheckoutActivity);
		AppTestSupport.tap(R.id.mesCoursesPaiementJourHoraire_btn_choose_day);
		// from today to Monday, the store closed on Sunday
		assertEquals(Arrays.asList(day(17), day(18), day(19), day(20), day(22)), Shopper.choices());
		Shopper.pick(day(17));
		AppTestSupport.tap(R.id.mesCoursesPaiementJourHoraire_btn_choose_hour);
		// from two hours ahead
		assertEquals(Arrays.asList("14:00", "17:00", "18:00"), Shopper.choices());
		Shopper.pick("14:00");
		AppTestSupport.tap(R.id.mesCoursesPaiementJourHoraire_btn_submit);
		Shopper.settle();
		assertTrue(Shopper.shows("J'accepte"));
	}

	/** The shipping total of the final basket, as French text or as a JSON number. */
	@Test
	public void shippingTotalAsTextOrNumber() throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		// Both forms must give the same double: the string uses a decimal comma, "5,90" reading as
		// 5.9, while the other is a plain JSON number; the 0.001 delta absorbs floating-point
		// error.
		assertEquals(5.9, mapper.readValue("{\"ShippingTotal\":\"5,90\"}", BasketFinal.class).getShippingTotal(), 0.001);
		assertEquals(5.9, mapper.readValue("{\"ShippingTotal\":5.9}", BasketFinal.class).getShippingTotal(), 0.001);
	}

	@Test
	public void immediatePickUpIsOneTap() throws Exception {
		driveCheckout();
		// isShown() requires the block and all its ancestors to be visible, not merely present in
		// the layout, before its text is tapped.
		assertTrue(AppTestSupport.current().findViewById(R.id.mesCoursesPaiementJourHoraire_ll_drive_retraitimmediat).isShown());
		AppTestSupport.tap("Retrait immédiat possible");
		Shopper.settle();
		assertTrue(Shopper.shows("J'accepte"));
	}

	@Test
	public void homeDeliveryToTheDefaultAddressOrAnotherOne() throws Exception {
		// The sign-in uses kind "LAD", the same kind the basket is built with on the next line;
		// the checkout then lists the account's name and addresses.
		Shopper.signedIn(Shopper.MARIE, "Soleil2024", Shopper.STORE, "LAD");
		checkout("LAD", new ProductPost("ES302", 40), new ProductPost("BO502", 20));
		assertTrue(Shopper.shows("Marie Durand"));
		assertTrue(Shopper.shows("12 rue des Tanneurs"));
		assertTrue(Shopper.shows("5 avenue des Platanes"));

		// Saint-Étienne: not delivered from Lyon Sud
		AppTestSupport.tap(R.id.mesCoursesPaiementJourHoraire_ib_edit);
		// Shopper.tapRow picks the address by its visible text, so these strings must match the
		// backend's data exactly.
		Shopper.tapRow("8 chemin des Vignes");
		AppTestSupport.tap(R.id.change_shipping_address_btn_submit);
		Shopper.settle();
		assertTrue(Shopper.shows("Adresse de livraison non desservie"));
		// After the refusal, the unserved address is not displayed anywhere on the planning
		// screen.
		assertFalse(Shopper.shows("8 chemin des Vignes"));

		AppTestSupport.tap(R.id.mesCoursesPaiementJourHoraire_ib_edit);
		Shopper.tapRow("5 avenue des Platanes");
		AppTestSupport.tap(R.id.change_shipping_address_btn_submit);
		Shopper.settle();
		assertTrue(Shopper.shows("69100 VILLEURBANNE"));
		// from 20 hours ahead
		AppTestSupport.tap(R.id.mesCoursesPaiementJourHoraire_btn_choose_day);
		assertEquals(Arrays.asList(day(18), day(19), day(20), day(22)), Shopper.choices());
		Shopper.pick(day(18));
		AppTestSupport.tap(R.id.mesCoursesPaiementJourHoraire_btn_choose_hour);
		assertEquals(Arrays.asList("08:00", "10:00", "14:00", "18:00"), Shopper.choices());
		Shopper.pick("10:00");
		AppTestSupport.tap(R.id.mesCoursesPaiementJourHoraire_btn_submit);
		Shopper.settle();
		assertTrue(Shopper.shows("J'accepte"));

		// back from the terms: the planning screen rebuilt with the choice made
		AppTestSupport.current().onBackPressed();
		Shopper.settle();
		assertTrue(Shopper.shows(day(18)));
		assertTrue(Shopper.shows("10:00"));

		// the payment page with the delivery's shipping
		AppTestSupport.tap(R.id.mesCoursesPaiementJourHoraire_btn_submit);
		Shopper.settle();
		AppTestSupport.tap("J'accepte");
		// runFor(200) gives the payment step 200 ms to load before its text is read.
		AppTestSupport.runFor(200);
		assertTrue(Shopper.shows("5,90€"));
	}

	/**
	 * The payment page as the web view shows it: loaded, its form sent as the page sends it (a card number, or its
	 * cancel button), the answer page loaded, and its text handed to the script interface the way the page's script
	 * does (the web view runs no script here).
	 */
	static void pay(String card) throws Exception {
		// The payment fragment's web view; its last loadData call holds the form page, decoded
		// with Uri.decode because it is held encoded.
		WebView web = (WebView) AppTestSupport.current().findViewById(R.id.mesCoursesPaiement_wbv_web_view);
		String page = Uri.decode(shadowOf(web).getLastLoadData().data);
		// Reports the form page as loaded, as the web view would after loadData; the answer page
		// is reported later under the form's action URL.
		shadowOf(web).getWebViewClient().onPageFinished(web, "data:text/html," + Uri.encode(page));
		String action = page.replaceAll("(?s).*action=\"([^\"]+)\".*", "$1");
		String order = page.replaceAll("(?s).*name=\"commande\" value=\"([^\"]+)\".*", "$1");
		// A real POST to the form's action on the backend, carrying the order value the page
		// generated.
		HttpURLConnection post = (HttpURLConnection) new URL(action).openConnection();
		post.setRequestMethod("POST");
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			// The body as the form sends it: a null card means the cancel button, action=Annuler;
			// otherwise the card field plus action=Payer.
			out.write(("commande=" + order + (card == null ? "&action=Annuler" : "&carte=" + card + "&action=Payer"))
					.getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		// getInputStream sends the request and reads the whole answer page; an HTTP error status
		// would throw an IOException here.
		try (InputStream in = post.getInputStream()) {
			in.transferTo(answer);
		}
		// Reporting the answer page as loaded under the action URL must make the client load a
		// javascript: URL calling window.GETDATA.getData.
		shadowOf(web).getWebViewClient().onPageFinished(web, action);
		// Robolectric runs no script, so after this check the answer HTML is handed straight to
		// the GETDATA interface in place of that javascript call.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.GETDATA.getData("));
		((CheckoutPaymentFragment.MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("GETDATA"))
				.getData(answer.toString(StandardCharsets.UTF_8.name()));
		Shopper.settle();
	}

	/** Immediate pick-up at Lyon Sud, the terms accepted: the payment page. */
	static void toPayment() throws Exception {
		driveCheckout();
		AppTestSupport.tap("Retrait immédiat possible");
		Shopper.settle();
		AppTestSupport.tap("J'accepte");
		// Afterwards the payment page is current with its web view loaded, the precondition pay()
		// needs.
		AppTestSupport.runFor(200);
	}

	@Test
	public void paidOrderGivesANewEmptyBasket() throws Exception {
		toPayment();
		// The payment page shows the drive basket's amount unchanged.
		assertTrue(Shopper.shows("25,30€"));
		pay("4111 1111 1111 1111");
		assertTrue(Shopper.shows("Votre paiement a été accepté. Merci pour votre commande."));
		// A paid order empties the basket on both sides: the app's LocalBasket quantity and the
		// backend's line items.
		assertEquals(0, LocalBasket.getInstance().getTotalQuantity());
		assertTrue(Shopper.backendBasket().getLineItems().isEmpty());
		AppTestSupport.tap("Retour");
		// After Retour, the next activity reached must be the e-commerce home.
		assertTrue(AppTestSupport.follow() instanceof MCommerceActivity);
	}

	@Test
	public void aRefusedCardShowsItsScreenAndKeepsTheBasket() throws Exception {
		toPayment();
		pay("4111 1111 1111 1112");
		assertTrue(Shopper.shows("Le paiement a été refusé."));
		// Quantities summed over the backend lines: 10 + 10 = 20, so both lines survive the
		// refusal.
		assertEquals(20, Shopper.backendBasket().getLineItems().stream().mapToDouble(l -> l.getQuantity()).sum(), 0);
		AppTestSupport.tap("Retour");
		// Here Retour finishes the checkout instead of opening another screen.
		assertTrue(AppTestSupport.current().isFinishing());
	}

	@Test
	public void aCancelledPaymentShowsItsScreen() throws Exception {
		toPayment();
		pay(null);
		assertTrue(Shopper.shows("Le paiement a été annulé."));
		// Like a refusal, a cancel leaves the backend basket intact.
		assertFalse(Shopper.backendBasket().getLineItems().isEmpty());
	}

	@Test
	public void aSlotGoneMeanwhileIsRefusedAndTheChoiceStays() throws Exception {
		driveCheckout();
		AppTestSupport.tap(R.id.mesCoursesPaiementJourHoraire_btn_choose_day);
		Shopper.pick(day(17));
		AppTestSupport.tap(R.id.mesCoursesPaiementJourHoraire_btn_choose_hour);
		Shopper.pick("14:00");
		// 12:30: the 14:00 slot is no longer two hours ahead
		ShopBackend.clock = Clock.offset(ShopBackend.clock, Duration.ofMinutes(145));
		AppTestSupport.tap(R.id.mesCoursesPaiementJourHoraire_btn_submit);
		// The refusal comes as a dialog; after yes, the picked hour is still displayed and the
		// terms never appear.
		assertTrue(Shopper.dialogText().contains("Ce créneau n'est plus disponible."));
		Shopper.yes();
		assertTrue(Shopper.shows("14:00"));
		assertFalse(Shopper.shows("J'accepte"));
	}

	@Test
	public void casinoShoppingOrderFromItsRecapToItsConfirmation() throws Exception {
		Shopper.marie();
		// the basket the Casino Shopping wall filled, on the backend and in the app
		LocalBasket.getInstance().resetBasket(Shopper.basket("DRV", "CasinoShopping", new ProductPost("ES302", 10), new ProductPost("BO502", 10)));
		// The basket is saved to shared preferences as well as held in LocalBasket before the link
		// opens the app.
		LocalBasket.getInstance().saveBasketIntoSharedPreference();
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mcasino://basket")).setPackage(AppTestSupport.app().getPackageName())
				.putExtra("urlFromOutside", "mcasino://www.deeplink.example/1/panier");
		AppTestSupport.open(link.setComponent(link.resolveActivity(AppTestSupport.app().getPackageManager())));
		Shopper.settle();
		assertTrue(Shopper.shows("20 articles"));

		// Marie has not joined Casino Shopping: its newsletter opt-in first
		AppTestSupport.tap("Valider mon panier");
		// The opt-in dialog is answered through its OK view; only then does validation start the
		// checkout.
		Shopper.dialog().findViewById(R.id.optincs_ok).performClick();
		assertTrue(AppTestSupport.next() instanceof CheckoutActivity);
		Shopper.settle();
		((EditText) AppTestSupport.current().findViewById(R.id.mesCoursesPaiementJourHoraire_edt_tel)).setText("0612345678");
		// The phone number is typed in first; then the slot is chosen and submitted.
		slot(18, "10");
		AppTestSupport.tap("J'accepte");
		Shopper.settle();
		assertTrue(Shopper.shows("Lyon Sud"));
		assertTrue(Shopper.shows("20 articles"));
		// The recap's slot line is matched by its ending only.
		assertTrue(Shopper.texts().stream().anyMatch(t -> t.endsWith("18/06/2026 entre 10h et 11h")));

		AppTestSupport.tap(R.id.mescoursescasinoshopping_btn_valid);
		Shopper.settle();
		assertTrue(Shopper.shows("Votre commande est envoyée au magasin Lyon Sud. Retrait le 18-06-2026 entre 10h et 11h."));
		// The order-in-process flag is stored as the string "true" on the saved user.
		assertEquals("true", PreferenceHelper.getUser().getCSHOrderInProcess());
	}
}
