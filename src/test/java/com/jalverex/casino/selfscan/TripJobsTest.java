/*
 * Runs the jobs of a trip in store 0512 once the cart is open: restoring a recent cart, adding
 * products by camera, typed code or NFC tag, multi-scan, removal by scan, product details,
 * checkout and the nightly alarm. Tests that need an existing cart write it with
 * SelfScanApp.savedCart before SelfScanApp.cart() and accept the restore popup; totals are checked
 * as displayed text, so the worked sums below must match the servers' prices and offers. Each test
 * starts and stops its own app and servers.
 */
package com.jalverex.casino.selfscan;

import static com.jalverex.casino.selfscan.SelfScanApp.camera;
import static com.jalverex.casino.selfscan.SelfScanApp.dialogTexts;
import static com.jalverex.casino.selfscan.SelfScanApp.string;
import static com.jalverex.casino.selfscan.SelfScanApp.tap;
import static com.jalverex.casino.selfscan.SelfScanApp.text;
import static com.jalverex.casino.selfscan.SelfScanApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.jalverex.casino.selfscan.activity.CartActivity;
import com.jalverex.casino.selfscan.activity.EndOfTripActivity;
import com.jalverex.casino.selfscan.activity.MultiScanActivity;
import com.jalverex.casino.selfscan.activity.ProductDetailsActivity;
import com.jalverex.casino.selfscan.activity.RemoveScanActivity;
import com.jalverex.casino.selfscan.activity.SimpleScanActivity;
import com.jalverex.casino.selfscan.models.Cart;
import com.jalverex.casino.selfscan.models.Session;

import fr.valtavik.mcasino.AppTestSupport;
import fr.valtavik.mcasino.activity.home.HomeScreenActivity;

import java.util.Arrays;
import java.util.Calendar;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** The jobs of a trip in store 0512, from the cart the app opens once the store's QR code is scanned. */
@RunWith(RobolectricTestRunner.class)
public class TripJobsTest {

	/**
	 * Barcodes the self-scan servers know; WEIGHED_TOMATOES is a weighed article, which gets no
	 * quantity controls in its details.
	 */
	private static final String MILK = "3250390000013";
	private static final String CHOCOLATE = "3250390000037";
	private static final String YOGURT = "3250390000068";
	private static final String WEIGHED_TOMATOES = "2100001012345";
	/**
	 * Saved-cart lines in savedCart's order: barcode, name, brand, unit price, quantity.
	 */
	private static final Object[] TWO_YOGURTS = {YOGURT, "Yaourt nature", "Ferme du Val", 1.25f, 2};
	private static final Object[] CHOCOLATE_BAR = {CHOCOLATE, "Chocolat noir 70 %", "Cacao d'Or", 1.29f, 1};
	private static final Object[] MILK_BRICK = {MILK, "Lait demi-écrémé UHT", "Les Prés Verts", 0.99f, 1};

	/**
	 * Fetched on each call, so assertions see the session's current cart.
	 */
	private static Cart cart() {
		return Session.getInstance().getCart();
	}

	@Before
	public void setUp() throws Exception {
		SelfScanApp.start();
	}

	@After
	public void tearDown() {
		SelfScanApp.stop();
	}

	/**
	 * The cart of the last minutes taken back, its lines (a promotion's image) and totals, a quantity set with the wheel
	 * (0 removes), a long press, emptied.
	 */
	@Test
	public void cartRestoredChangedAndEmptied() throws Exception {
		// Three yogurts at 1.25, a chocolate at 1.29 and a milk at 0.99 make 6.03 € before offers;
		// 3 for 2 takes 1.25 and the chocolate offer 0.50, leaving 4.28 €.
		SelfScanApp.savedCart(new Object[] {YOGURT, "Yaourt nature", "Ferme du Val", 1.25f, 3}, CHOCOLATE_BAR, MILK_BRICK);
		CartActivity screen = SelfScanApp.cart();
		assertTrue(dialogTexts().contains(string("kns_oldCartAvailableMessage")));
		tap(string("kns_oldCartAvailableOKButton"));
		// Three lines are counted here, not five articles.
		assertEquals(string("kns_textTotal") + " : 3 " + string("kns_textProducts"), text(screen, "textNumberProducts"));
		assertEquals("3 for 2 yogurts, 0.50 off the chocolate", "4.28 €", text(screen, "textPrice"));
		assertEquals("6.03 €", text(screen, "ui_total_offer_price_tv"));

		ListView lines = SelfScanApp.view(screen, "productList");
		ImageView promotion = (ImageView) lines.getChildAt(0).findViewById(id("ui_promo_bg_iv"));
		// The first row's promotion image loads asynchronously, so the test waits for a bitmap
		// before using the row.
		AppTestSupport.runUntil(() -> promotion.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) promotion.getDrawable()).getBitmap() != null);
		lines.getChildAt(0).findViewById(id("number")).performClick();
		WheelView wheel = SelfScanApp.view(screen, "ui_wheel_view");
		assertEquals(View.VISIBLE, wheel.getVisibility());
		assertEquals(3, wheel.getValue());
		// Item 4 gives quantity 4; the 3 for 2 still frees one yogurt, so 5.00 + 1.29 + 0.99 -
		// 1.25 - 0.50 = 5.53 €.
		wheel.setCurrentItem(4);
		tap(string("kns_label_validate"));
		assertEquals(4, cart().getProduct(YOGURT).getQuantity());
		assertEquals("one free of four", "5.53 €", text(screen, "textPrice"));
		assertEquals(View.GONE, wheel.getVisibility());

		lines.getChildAt(1).findViewById(id("number")).performClick();
		// Item 0 gives quantity 0, which removes the chocolate line instead of setting its
		// quantity.
		wheel.setCurrentItem(0);
		tap(string("kns_label_validate"));
		assertFalse(cart().containsProduct(CHOCOLATE));

		// Idled so the list has redrawn without the chocolate before its rows are used.
		SelfScanApp.idle();
		// A long press on row 1, now the milk, removes it: 4 yogurts at 1.25 less one free is 3.75
		// €.
		lines.getOnItemLongClickListener().onItemLongClick(lines, lines.getChildAt(1), 1, 1);
		assertEquals(Arrays.asList(YOGURT), cart().productIds);
		assertEquals("3.75 €", text(screen, "textPrice"));

		tap(string("kns_label_empty_cart"));
		tap(string("kns_yes"));
		assertEquals(0, cart().getProductCount());
		assertEquals("0.00 €", text(screen, "textPrice"));
	}

	/** Scanned, typed or read from an NFC tag (on the scan screen or the cart): known products go in the cart at their price, a discounted one shows its promotion. */
	@Test
	public void productsScannedTypedOrTagged() {
		SelfScanApp.cart();
		tap(string("kns_label_scan"));
		SimpleScanActivity scan = until(SimpleScanActivity.class);
		camera(MILK, BarcodeFormat.EAN_13);
		// A plain product's popup shows only its name and price, then closes and finishes the scan
		// screen by itself.
		assertEquals(Arrays.asList("Lait demi-écrémé UHT", "0.99€"), dialogTexts());
		AppTestSupport.runUntil(scan::isFinishing);
		SelfScanApp.settle();
		assertEquals(1, cart().getProduct(MILK).getQuantity());

		tap(string("kns_label_scan"));
		scan = until(SimpleScanActivity.class);
		SelfScanApp.<EditText>view(scan, "editTextBarCode").setText(YOGURT);
		tap(string("kns_label_validate"));
		// A discounted product's popup lists its promotion and buttons adding one to three.
		assertEquals(Arrays.asList("Yaourt nature", "1.25 €", "3 pour le prix de 2", "+1", "+2", "+3", string("kns_label_cancel")), dialogTexts());
		tap("+2");
		SelfScanApp.settle();
		assertEquals(3, cart().getProduct(YOGURT).getQuantity());
		// With 3 yogurts and the milk, 3 × 1.25 + 0.99 = 4.74 € before offers and 4.74 - 1.25 =
		// 3.49 € after the free yogurt.
		assertEquals("4.74 €", text(AppTestSupport.current(), "ui_total_offer_price_tv"));
		assertEquals("3.49 €", text(AppTestSupport.current(), "textPrice"));

		tap(string("kns_label_scan"));
		scan = until(SimpleScanActivity.class);
		SelfScanApp.<EditText>view(scan, "editTextBarCode").setText("3250390009999");
		tap(string("kns_label_validate"));
		// An unknown barcode gets error e3050 with an OK button.
		assertEquals(Arrays.asList(string("kns_error"), string("kns_e3050"), string("kns_ok")), dialogTexts());
		tap(string("kns_ok"));
		camera("2100001000000", BarcodeFormat.EAN_13);
		// The weighed-article code without its weight is refused as an invalid barcode.
		assertEquals("a weighed article without its weight", string("kns_textInvalidBarcode"), dialogTexts().get(1));
		tap(string("kns_ok"));
		// The tag is one MIME text/plain record, delivered as a new intent to the open scan
		// screen.
		NdefMessage tag = new NdefMessage(NdefRecord.createMime("text/plain", "01".getBytes()));
		SelfScanApp.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {tag}));
		assertEquals(Arrays.asList("Compote pomme", "1.65€"), dialogTexts());
		// The tagged compote is the third line, after milk and yogurt.
		assertEquals(3, cart().getProductCount());
		AppTestSupport.runUntil(AppTestSupport.current()::isFinishing);
		SelfScanApp.settle();
		// a tag read on the cart: its popup closes with its timer
		SelfScanApp.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {tag}));
		assertTrue(dialogTexts().contains("Compote pomme"));
		AppTestSupport.runUntil(() -> SelfScanApp.dialog() == null);
		// Read once on the scan screen and once on the cart, the compote ends at quantity 2 under
		// its barcode.
		assertEquals(2, cart().getProduct("3222472769743").getQuantity());
		// a tag holding two messages
		SelfScanApp.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {tag, tag}));
		// Two messages in one intent still bring up the product popup.
		assertTrue(dialogTexts().contains("Compote pomme"));
	}

	/** Several products in a row, counted, then added to the cart. */
	@Test
	public void multiScan() {
		SelfScanApp.cart();
		tap(string("kns_label_scan"));
		until(SimpleScanActivity.class);
		tap(string("kns_textMultipleScan"));
		MultiScanActivity multi = until(MultiScanActivity.class);
		// Milk twice and chocolate once: the counter reads 3, and the chocolate's read shows its
		// promotion.
		camera(MILK, BarcodeFormat.EAN_13);
		camera(MILK, BarcodeFormat.EAN_13);
		camera(CHOCOLATE, BarcodeFormat.EAN_13);
		assertTrue("its promotion", dialogTexts().contains("-0.50 € immédiatement"));
		assertEquals("3", text(multi, "numberProducts"));
		AppTestSupport.runFor(1500);
		tap(string("kns_label_add_products"));
		// The warning names the 3 articles; the screen then finishes by itself and the cart gets
		// milk 2 and chocolate 1.
		assertEquals(Arrays.asList(string("kns_attention", 3), string("kns_multiscanout")), dialogTexts());
		AppTestSupport.runUntil(multi::isFinishing);
		SelfScanApp.settle();
		assertTrue(AppTestSupport.current() instanceof CartActivity);
		assertEquals(2, cart().getProduct(MILK).getQuantity());
		assertEquals(1, cart().getProduct(CHOCOLATE).getQuantity());
	}

	/** A product scanned again is taken out one by one; one not in the cart is refused; the exit button leaves the framework. */
	@Test
	public void productsRemovedByScanning() throws Exception {
		SelfScanApp.savedCart(TWO_YOGURTS, MILK_BRICK);
		SelfScanApp.cart();
		tap(string("kns_oldCartAvailableOKButton"));
		tap(string("kns_label_remove"));
		RemoveScanActivity remove = until(RemoveScanActivity.class);
		// A yogurt line at quantity 2 drops to 1 instead of being deleted.
		camera(YOGURT, BarcodeFormat.EAN_13);
		assertTrue(dialogTexts().contains(string("kns_textQuantityReduced")));
		AppTestSupport.runUntil(remove::isFinishing);
		SelfScanApp.settle();
		assertEquals(1, cart().getProduct(YOGURT).getQuantity());

		tap(string("kns_label_remove"));
		remove = until(RemoveScanActivity.class);
		// A product not in the cart is refused with an error and the screen stays open for another
		// read.
		camera("00000000", BarcodeFormat.EAN_8);
		assertTrue(dialogTexts().contains(string("kns_textErrorRemoveProducts")));
		tap(string("kns_ok"));
		// The milk at quantity 1 is deleted outright, leaving only the yogurt line.
		camera(MILK, BarcodeFormat.EAN_13);
		assertTrue(dialogTexts().contains(string("kns_textProductDeleted")));
		AppTestSupport.runUntil(remove::isFinishing);
		SelfScanApp.settle();
		assertEquals(Arrays.asList(YOGURT), cart().productIds);

		tap(string("kns_label_remove"));
		until(RemoveScanActivity.class);
		// The remove screen's exit leaves the framework; settle pops every finished screen down to
		// home.
		tap(string("kns_label_exit"));
		SelfScanApp.settle();
		assertTrue("back in the app", AppTestSupport.current() instanceof HomeScreenActivity);
	}

	/**
	 * A cart line opens the product's details from the product service: image, label image, promotion, internet link; +/- change the
	 * quantity, which a weighed article does not offer.
	 */
	@Test
	public void productDetails() throws Exception {
		SelfScanApp.savedCart(CHOCOLATE_BAR, MILK_BRICK);
		CartActivity screen = SelfScanApp.cart();
		tap(string("kns_oldCartAvailableOKButton"));
		tap(string("kns_label_scan"));
		SimpleScanActivity scan = until(SimpleScanActivity.class);
		// The tomatoes are added so the list holds chocolate, milk and tomatoes, in that order.
		camera(WEIGHED_TOMATOES, BarcodeFormat.EAN_13);
		AppTestSupport.runUntil(scan::isFinishing);
		SelfScanApp.settle();
		ListView lines = SelfScanApp.view(screen, "productList");
		lines.performItemClick(lines.getChildAt(0), 0, 0);
		ProductDetailsActivity details = until(ProductDetailsActivity.class);
		// The chocolate, first row, is sold by the unit, so its quantity controls show.
		assertEquals(View.VISIBLE, SelfScanApp.view(details, "ui_number_layout").getVisibility());
		assertEquals("Cacao d'Or", text(details, "ui_brand_tv"));
		assertEquals("1.29 €", text(details, "ui_price_tv"));
		assertEquals("-0.50 € immédiatement", text(details, "ui_promo_text_tv"));
		assertTrue(text(details, "ui_ingredients_tv").startsWith("Pâte de cacao, sucre, beurre de cacao."));
		assertEquals("Fondez-le au bain-marie pour un glaçage.", text(details, "ui_recipes_and_tips_tv").trim());
		TextView link = SelfScanApp.view(details, "ui_internet_link_tv");
		assertTrue(link.isShown());
		assertEquals("http://www.example.com/chocolat-noir-70", ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class)[0].getURL());
		ImageView image = SelfScanApp.view(details, "ui_image_iv");
		ImageView label = SelfScanApp.view(details, "ui_label_iv");
		// Product and label images arrive asynchronously; once the label image shows, the label
		// text stays hidden.
		AppTestSupport.runUntil(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null
				&& label.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, SelfScanApp.view(details, "ui_label_tv").getVisibility());

		// + makes 2, then two - bring it to 0, which deletes the chocolate and closes the details
		// screen.
		tap("+");
		assertEquals("x 2", text(details, "ui_quantity_tv"));
		tap("-");
		tap("-");
		assertTrue(dialogTexts().contains(string("kns_textProductDeleted")));
		AppTestSupport.runUntil(details::isFinishing);
		SelfScanApp.settle();
		assertEquals(Arrays.asList(MILK, WEIGHED_TOMATOES), cart().productIds);

		// Idled so the list has redrawn; the tomatoes are now the second row.
		SelfScanApp.idle();
		lines.performItemClick(lines.getChildAt(1), 1, 1);
		details = until(ProductDetailsActivity.class);
		assertEquals("no quantity for a weighed article", View.INVISIBLE, SelfScanApp.view(details, "ui_number_layout").getVisibility());
	}

	/** The checkout code of the store ends the trip (another store's is refused), the thanks screen, the app told, a new trip. */
	@Test
	public void endOfTrip() throws Exception {
		SelfScanApp.savedCart(MILK_BRICK);
		SelfScanApp.cart();
		tap(string("kns_oldCartAvailableOKButton"));
		// Kept to prove that the next trip gets a new transaction id.
		String trip = Session.getInstance().getTransactionID();
		tap(string("kns_label_finish"));
		EndOfTripActivity end = until(EndOfTripActivity.class);
		camera("0873001", BarcodeFormat.QR_CODE);
		// Another store's checkout code is refused at once; this store's ends the trip once the
		// thanks text appears.
		assertTrue(dialogTexts().contains(string("kns_textInvalidCode")));
		tap(string("kns_ok"));
		camera("0512001", BarcodeFormat.QR_CODE);
		AppTestSupport.runUntil(() -> text(end, "textInfo").equals(string("kns_thanks")));
		tap(string("kns_label_new_trip"));
		SelfScanApp.settle();
		HomeScreenActivity home = (HomeScreenActivity) AppTestSupport.current();
		// A new trip returns home with the session over, so the drawer loses its entry.
		assertFalse("the session over, no Scan Express entry", SelfScanApp.drawer(home).contains("Scan Express"));

		SelfScanApp.scanQr(home, SelfScanApp.STORE_QR);
		until(CartActivity.class);
		// The finished trip's cart is not offered again, and the new session has another
		// transaction id and an empty cart.
		assertFalse("no recent cart offered after the trip", dialogTexts().contains(string("kns_oldCartAvailableMessage")));
		assertNotEquals(trip, Session.getInstance().getTransactionID());
		assertEquals(0, cart().getProductCount());
	}

	/** The nightly alarm the cart sets closes the framework's open screens. */
	@Test
	public void nightlyAlarmClosesTheScreens() throws Exception {
		CartActivity screen = SelfScanApp.cart();
		tap(string("kns_label_scan"));
		SimpleScanActivity scan = until(SimpleScanActivity.class);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) AppTestSupport.app().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		// The cart schedules a repeating alarm at 23:59 every 24 × 3600 × 1000 = 86,400,000 ms,
		// that is one day.
		assertEquals(Arrays.asList(23, 59, 24 * 3600 * 1000L), Arrays.asList(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), alarm.getIntervalMs()));
		// Firing the alarm's PendingIntent by hand finishes both the scan screen and the cart
		// below it.
		alarm.operation.send();
		SelfScanApp.idle();
		assertTrue(scan.isFinishing());
		assertTrue(screen.isFinishing());
	}

	/**
	 * Looks an id up by name in the app's package, for views inside list rows.
	 */
	private static int id(String name) {
		return AppTestSupport.app().getResources().getIdentifier(name, "id", AppTestSupport.app().getPackageName());
	}
}
