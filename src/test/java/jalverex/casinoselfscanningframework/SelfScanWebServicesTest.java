/*
 * Runs the CasinoWebServices singleton against the servers that SelfScanServers starts once for
 * the class. Results arrive either as Messages on a Handler bound to the main looper or as
 * DownloadCallback events, and Events collects both. Events.next pumps the Robolectric main looper
 * until something new arrives. In the assertions, what 1 marks success and 0 failure. The Session
 * singleton carries the user, store, transaction ID and cart between calls. The trip test
 * therefore chains validateCard, connectCustomer, uploadCart and fetchLoyaltyInfo on one
 * transaction ID, and the database test downloads a store, asks again, and then switches store.
 */
package jalverex.casinoselfscanningframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalverex.casino.selfscan.framework.ResourcesFinder;
import com.jalverex.casino.selfscan.models.Product;
import com.jalverex.casino.selfscan.models.Session;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.selfscan.SelfScanServers;

/** The framework's web services (CasinoWebServices) against the self-scan stand-ins on the port the settings name. */
@RunWith(RobolectricTestRunner.class)
public class SelfScanWebServicesTest {

	private static final String CARD = "2900001234566";

	private final Context context = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServers() throws Exception {
		// The servers, and with them the Session and CasinoWebServices singletons, are shared by
		// every test in the class.
		SelfScanServers.start(SelfScanServers.PORT);
	}

	@AfterClass
	public static void stopServers() {
		SelfScanServers.stop();
	}

	/** Collects what the framework hands to its handlers and download callbacks. */
	private static final class Events extends Handler {
		/**
		 * This list is synchronized because events may be added from another thread while next
		 * reads its size on the test thread.
		 */
		final List<Message> messages = Collections.synchronizedList(new ArrayList<Message>());

		Events() {
			// Being bound to the main looper, handleMessage runs only while next idles that
			// looper.
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// This keeps a copy because Android recycles a Message once it has been dispatched.
			messages.add(Message.obtain(msg));
		}

		/**
		 * next waits up to 15 s for the list to grow beyond its size at entry, sleeping 10 ms and
		 * idling the looper each turn. It returns the first new entry, or fails with "no answer".
		 */
		Message next() throws InterruptedException {
			int seen = messages.size();
			for (long end = System.currentTimeMillis() + 15000; messages.size() == seen && System.currentTimeMillis() < end;) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue("no answer", messages.size() > seen);
			return messages.get(seen);
		}

		DownloadCallback callback() {
			// Each callback becomes a Message with what 0 and the event name as obj; progress is
			// dropped so it never counts as an answer.
			return new DownloadCallback(null) {
				private void event(String name) {
					messages.add(Message.obtain(null, 0, name));
				}

				@Override public void onSuccess() { event("success"); }
				@Override public void onProgress(int progress) { }
				@Override public void onException() { event("exception"); }
				@Override public void onNetworkUnavailable() { event("network"); }
				@Override public void onHttpError() { event("http"); }
				@Override public void onUnexpectedResponse() { event("unexpected"); }
				@Override public void onNoContent() { event("no content"); }
				@Override public void onPatchError() { event("patch"); }
			};
		}
	}

	@Test
	public void customerIdentityOfAKnownAndAnUnknownCard() throws Exception {
		Events events = new Events();
		CasinoWebServices.getInstance().fetchClientInfo(CARD, events, context);
		assertEquals(1, events.next().what);
		assertEquals("Durand", Session.getInstance().getUser().lastName);
		assertEquals(1250, Session.getInstance().getUser().smileNumber);

		CasinoWebServices.getInstance().fetchClientInfo("2900001111119", events, context);
		// An unknown card gives what 0.
		assertEquals(0, events.next().what);
	}

	@Test
	public void tripStartedWithProductDetailsAndCartThenEndedAtTheStoreCheckout() throws Exception {
		Events events = new Events();
		CasinoWebServices.getInstance().validateCard(CARD, "9999", events, context);
		Message refused = events.next();
		assertEquals(0, refused.what);
		// The refusal carries the text of the string resource kns_e3010, looked up by name.
		assertEquals(context.getString(ResourcesFinder.getResourceId(context.getPackageName(), "string", "kns_e3010")), refused.obj);

		CasinoWebServices.getInstance().validateCard(CARD, "0512", events, context);
		assertEquals(1, events.next().what);
		String transaction = Session.getInstance().getTransactionID();
		assertNotNull(transaction);
		// The store ID comes back as 512; the leading zero of 0512 is not kept.
		assertEquals("512", Session.getInstance().getStore().storeId);

		Product milk = new Product();
		milk.setBarcode("3250390000013");
		milk.setQuantity(2);
		Session.getInstance().getCart().addProduct(context, milk);
		// The assertions below read the details from milk itself after the call.
		CasinoWebServices.getInstance().connectCustomer(milk.getBarcode(), transaction, events, context);
		assertEquals(1, events.next().what);
		assertEquals("http://localhost:18081/imageserver/MC2/3/1000013_M1_TN.png", milk.getSigmaCode());
		assertEquals("labels/origine-france", milk.getImageUrl());
		assertTrue(milk.getIngredients().startsWith("Lait demi-écrémé"));

		ArrayList<Product> cart = new ArrayList<Product>();
		cart.add(milk);
		CasinoWebServices.getInstance().uploadCart(cart, transaction, events, context);
		assertEquals(1, events.next().what);

		CasinoWebServices.getInstance().fetchLoyaltyInfo("0873001", transaction, events, context);
		// The checkout code starts with a store number, 0873 here against the trip's store 512, so
		// it is refused.
		assertEquals("checkout of another store", 0, events.next().what);
		CasinoWebServices.getInstance().fetchLoyaltyInfo("0512001", transaction, events, context);
		assertEquals(1, events.next().what);
		CasinoWebServices.getInstance().fetchLoyaltyInfo("0512001", transaction, events, context);
		// The same valid code a second time fails, because the trip has already ended.
		assertEquals("trip already ended", 0, events.next().what);
	}

	@Test
	public void databaseDownloadedThenUpToDateThenPatchedForAnotherStore() throws Exception {
		Events events = new Events();
		String dir = DatabaseHelper.casinoDataPath;
		File db = new File(dir, "casino.db");
		CasinoWebServices.sendOutletRequest(context, "9999", dir, "casino.db", events.callback());
		// Outlet 9999 is unknown, which gives the no-content callback.
		assertEquals("no content", events.next().obj);

		CasinoWebServices.sendOutletRequest(context, "0873", dir, "casino.db", events.callback());
		assertEquals("success", events.next().obj);
		// The helper is built once the file exists; findProduct then reads prices from it.
		new DatabaseHelper(context);
		assertEquals(1.49f, CasinoWebServices.findProduct("3250390000037").getPrice(), 0.001f);
		assertNull(CasinoWebServices.findProduct("3250390000075"));
		// The bytes are kept so the next request can be shown to leave the file untouched.
		byte[] downloaded = Files.readAllBytes(db.toPath());

		CasinoWebServices.sendOutletRequest(context, "0873", dir, "casino.db", events.callback());
		assertEquals("success", events.next().obj);
		assertArrayEquals("up to date: file left as it was", downloaded, Files.readAllBytes(db.toPath()));
		// When the database is up to date, no patch file is written into the data folder.
		assertFalse("up to date: nothing downloaded", new File(dir, "patch.delta").exists());

		// Changing the store turns the existing file into store 512's: a price changes and a
		// product appears.
		CasinoWebServices.sendOutletRequest(context, "0512", dir, "casino.db", events.callback());
		assertEquals("success", events.next().obj);
		assertEquals(1.29f, CasinoWebServices.findProduct("3250390000037").getPrice(), 0.001f);
		assertEquals(2.15f, CasinoWebServices.findProduct("3250390000075").getPrice(), 0.001f);
	}
}
