/*
 * Before each test, this points external storage at the parent of the framework's data folder,
 * starts the servers, downloads store 0873's casino.db and opens it with DatabaseHelper. Each test
 * then puts a new Cart into Session, adds products found by findProduct and calls sendProductList
 * to apply promotions before checking prices. The download callback and the result handlers all
 * append to events, and next takes them out in order.
 */
package jalverex.casinoselfscanningframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalverex.casino.selfscan.models.Cart;
import com.jalverex.casino.selfscan.models.Product;
import com.jalverex.casino.selfscan.models.Session;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.selfscan.SelfScanServers;

/** The rules the framework applies with the store's product database (store 0873 from the stand-in). */
@RunWith(RobolectricTestRunner.class)
public class StoreDatabaseRulesTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final List<Object> events = new ArrayList<Object>();

	@Before
	public void downloadTheStoreDatabase() throws Exception {
		File external = new File(DatabaseHelper.casinoDataPath).getParentFile();
		external.mkdirs();
		// The external storage is the parent of casinoDataPath, so the framework's data folder
		// falls under the directory Robolectric reports.
		ShadowEnvironment.setExternalStorageDirectory(external.toPath());
		SelfScanServers.start(SelfScanServers.PORT);
		CasinoWebServices.sendOutletRequest(context, "0873", DatabaseHelper.casinoDataPath, "casino.db", new DownloadCallback(null) {
			@Override
			public void onSuccess() {
				events.add("downloaded");
			}

			@Override
			public void onProgress(int progress) {
			}
		});
		// Only onSuccess adds an event, so a failed download ends in "no answer" after 15 s.
		next();
		new DatabaseHelper(context);
	}

	@After
	public void stopServers() {
		// The servers are started per test here, so each test downloads a new database.
		SelfScanServers.stop();
	}

	/**
	 * Unlike Events.next in the other test, this removes what it returns, so events are consumed
	 * first in, first out.
	 */
	private Object next() throws InterruptedException {
		for (long end = System.currentTimeMillis() + 15000; events.isEmpty() && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("no answer", !events.isEmpty());
		return events.remove(0);
	}

	/**
	 * findProduct returns null for a code that is not in the database, so the EAN must exist or
	 * setQuantity throws.
	 */
	private Product line(Cart cart, String ean, int quantity) {
		Product product = CasinoWebServices.findProduct(ean);
		product.setQuantity(quantity);
		cart.addProduct(context, product);
		return product;
	}

	/** Each kind of discount of the database's offers, as the cart's promotion update applies them. */
	@Test
	public void discountKinds() throws Exception {
		Cart cart = new Cart();
		Session.getInstance().setCart(cart);
		Product yogurts = line(cart, "3250390000068", 3); // FREE: 3 for the price of 2
		// This line goes into a throwaway cart, so the first promotion pass does not see it.
		Product moreYogurts = line(new Cart(), "3250390000068", 7); // limited to 2 free ones an offer
		Product chocolates = line(cart, "3250390000037", 2); // VALUE: 0.50 off each
		Product coffee = line(cart, "3250390000051", 1); // PERCENT BA: 30 % credited on the card, not off the price
		Product water = line(cart, "3250390000044", 2); // NEW_PRICE: the offer's default value, 1.99
		Product cheese = line(cart, "3250390000020", 1); // PERCENT RI, but its offer ended
		Product milk = line(cart, "3250390000013", 1); // no offer
		CasinoWebServices.sendProductList(cart.getProducts(), new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				events.add(msg.what);
			}
		}, context);
		assertEquals(1, next());

		// Three at 1.25 is 3.75; one is free, so the final price is 2.50.
		assertEquals(2.50, yogurts.getFinalPrice(), 0.001);
		// 2.98 is two at 1.49; 0.50 off each leaves 2 × 0.99 = 1.98.
		assertEquals(1.98, chocolates.getFinalPrice(), 0.001);
		assertEquals(3.19, coffee.getFinalPrice(), 0.001);
		// 30 % of 3.19 is 0.957; it is kept as the offer price, while the final price stays 3.19.
		assertEquals(0.957, coffee.getOfferPrice(), 0.001);
		// Two at 2.40 is 4.80; at the new price, 2 × 1.99 = 3.98.
		assertEquals(3.98, water.getFinalPrice(), 0.001);
		assertEquals(0, cheese.getDiscountToDisplay());
		assertEquals(0, milk.getDiscountToDisplay());
		// The total sums the line prices before discount and the final total sums the final
		// prices, with cheese and milk unchanged in both.
		assertEquals(3.75 + 2.98 + 3.19 + 4.80 + 1.85 + 0.99, cart.getTotalPrice(), 0.001);
		assertEquals(2.50 + 1.98 + 3.19 + 3.98 + 1.85 + 0.99, cart.getFinalTotal(), 0.001);

		cart.removeProduct(context, yogurts);
		cart.addProduct(context, moreYogurts);
		// Its answer is not waited for; the assertion reads the price right after the call
		// returns.
		CasinoWebServices.sendProductList(cart.getProducts(), new Handler(Looper.getMainLooper()), context);
		// Seven at 1.25 is 8.75; two free take off 2 × 1.25.
		assertEquals("7 yogurts: 2 free at most", 8.75 - 2.50, moreYogurts.getFinalPrice(), 0.001);
	}

	/** A new price given to only some articles of a line leaves the others at their full price. */
	@Test
	public void newPriceForPartOfALine() throws Exception {
		// This edits the downloaded file so that discount row 4 triggers at 2 articles and applies
		// to 1; the path is casinoDataPath followed by casino.db.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DatabaseHelper.casinoDataPath + "casino.db", null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("UPDATE t_promo_discount SET quantity_trigger = ?, apply_to_quantity = ? WHERE id = ?", new Object[] {2, 1, 4});
		db.close();
		Cart cart = new Cart();
		Session.getInstance().setCart(cart);
		Product water = line(cart, "3250390000044", 2); // 2 bought: 1 at 1.99
		CasinoWebServices.sendProductList(cart.getProducts(), new Handler(Looper.getMainLooper()), context);
		// One water at 2.40 and one at 1.99 gives 4.39.
		assertEquals(2.40 + 1.99, water.getFinalPrice(), 0.001);
	}

	/** EAN-8 codes are looked up padded to 13 digits; a weighed article's EAN-13 by its article code, its price read from it. */
	@Test
	public void weighedArticleBarcodes() {
		// An EAN-8 code is found by its 13-digit padded form.
		assertEquals("Dragées menthe", CasinoWebServices.findProduct("40001234").getName());
		// The digits 01234 before the last one carry the 12.34 that the final price is taken from.
		Product tomatoes = CasinoWebServices.findProduct("2100001012345");
		assertEquals("Tomates grappe", tomatoes.getName());
		assertEquals("12.34 (francs) from the barcode", Product.toEuro(12.34f), tomatoes.getFinalPrice(), 0.0001);
		// Prefix 33 does not carry a weight, so the full code is looked up and nothing matches.
		assertNull("prefix 33 does not carry a weight", CasinoWebServices.findProduct("3300001012345"));
		// With zeros in the price digits the article is still found, and getPrice gives 2.99.
		assertEquals(2.99f, CasinoWebServices.findProduct("2100001000000").getPrice(), 0.001f);
	}
}
