/*
 * Runs the ways a self-scan session begins, ends and comes back, from the host app's home screen
 * through the framework's screens to the cart. Each test starts a fresh app with
 * SelfScanApp.start(), drives it only through SelfScanApp and AppTestSupport helpers, and checks
 * screen types, dialog texts, preferences and session state; tearDown stops the app and the
 * self-scan servers.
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
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalvalix.itframework.utils.PreferencesUtils;
import com.google.zxing.BarcodeFormat;
import com.jalverex.casino.selfscan.activity.BarcodeCustomerCardActivity;
import com.jalverex.casino.selfscan.activity.BarcodeStoreActivity;
import com.jalverex.casino.selfscan.activity.CGUActivity;
import com.jalverex.casino.selfscan.activity.CartActivity;
import com.jalverex.casino.selfscan.activity.SimpleScanActivity;
import com.jalverex.casino.selfscan.activity.tutorial.TutorialView;
import com.jalverex.casino.selfscan.models.Session;

import fr.valtavik.mcasino.AppTestSupport;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.ScanActivity;
import fr.valtavik.mcasino.activity.home.HomeScreenActivity;

import java.util.Arrays;

import kns.CameraManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.selfscan.SelfScanServers;

/** The self-scan session as the app starts it: its scan-express QR code or its drawer entry, terms, card, store, tutorial. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

	@Before
	public void setUp() throws Exception {
		SelfScanApp.start();
	}

	@After
	public void tearDown() {
		SelfScanApp.stop();
	}

	/**
	 * Returns the drawer's adapter object itself, so tests compare it by identity to tell whether
	 * the host rebuilt its menu.
	 */
	private static ListAdapter menu(Activity host) {
		return ((ListView) host.findViewById(R.id.left_drawer)).getAdapter();
	}

	/** The store's QR code starts a session (host's noActiveSession); closed by the user, the drawer entry resumes it. */
	@Test
	public void sessionStartedClosedAndResumed() {
		HomeScreenActivity home = SelfScanApp.home(SelfScanApp.CARD, true);
		SelfScanApp.scanQr(home, SelfScanApp.STORE_QR);
		until(CartActivity.class);
		tap(string("kns_label_scan"));
		SimpleScanActivity scan = until(SimpleScanActivity.class);
		// The milk read here leaves one line in the cart, which the resumed session must still
		// show.
		camera("3250390000013", BarcodeFormat.EAN_13);
		AppTestSupport.runUntil(scan::isFinishing);
		SelfScanApp.settle();
		// Kept before the exit; assertNotSame below passes only if the host installed a new
		// adapter once told the session closed.
		ListAdapter before = menu(home);

		tap(string("kns_label_exit"));
		SelfScanApp.settle();
		assertEquals(home, AppTestSupport.current());
		assertNotSame("the app told, its menu rebuilt", before, menu(home));
		SelfScanApp.drawer(home, "Scan Express");
		CartActivity cart = until(CartActivity.class);
		assertTrue(SelfScanApp.screen().contains("Lait demi-écrémé UHT"));
		assertEquals(1, Session.getInstance().getCart().getProductCount());
	}

	/** On the first visit the terms come first: refused, a message; accepted, the session goes on and they are not asked again. */
	@Test
	public void termsRefusedThenAccepted() {
		HomeScreenActivity home = SelfScanApp.home(SelfScanApp.CARD, false);
		SelfScanApp.scanQr(home, SelfScanApp.STORE_QR);
		// firstVisit set true by home(..., false) puts the terms screen ahead of the cart.
		until(CGUActivity.class);
		tap(string("kns_label_refuse"));
		assertEquals(Arrays.asList(string("kns_textRefuseCGU"), string("kns_ok")), dialogTexts());
		tap(string("kns_ok"));
		// After OK the terms screen stays on top, so the user can still accept.
		assertTrue(AppTestSupport.current() instanceof CGUActivity);
		tap(string("kns_label_accept"));
		until(CartActivity.class);
		// Accepting writes firstVisit false, which is what skips the terms in the next session.
		assertFalse(AppTestSupport.app().getSharedPreferences("CGU", 0).getBoolean("firstVisit", true));
		ListAdapter before = menu(home);
		tap(string("kns_label_exit"));
		SelfScanApp.settle();
		assertEquals(home, AppTestSupport.current());
		assertNotSame("the app still told after the terms", before, menu(home));
	}

	/** Without a card in the app: help and tutorial, a typed card unknown, the service down, no network; then a scanned card. */
	@Test
	public void loyaltyCard() throws Exception {
		HomeScreenActivity home = SelfScanApp.home(null, true);
		SelfScanApp.scanQr(home, SelfScanApp.STORE_QR);
		// With no card in the app, the framework asks for one before the store screen.
		BarcodeCustomerCardActivity card = until(BarcodeCustomerCardActivity.class);
		tap(string("kns_label_help"));
		assertEquals(View.VISIBLE, SelfScanApp.view(card, "helpLayout").getVisibility());
		tap(string("kns_label_back"));
		assertEquals(View.VISIBLE, SelfScanApp.view(card, "mainLayout").getVisibility());
		tap(string("kns_label_tutorial"));
		until(TutorialView.class);
		// back() closes the tutorial and returns the card screen that comes back to the front.
		assertEquals(card, SelfScanApp.back());

		EditText number = SelfScanApp.view(card, "editTextCodeCarte");
		number.setText("2900001111119");
		tap(string("kns_label_validate"));
		// The typed card is unknown to the servers, so the check answers with the service error;
		// runUntil waits for that asynchronous answer.
		AppTestSupport.runUntil(() -> dialogTexts().contains(string("kns_errorService")));
		tap(string("kns_ok"));
		// With the servers stopped the same request fails outright, giving the exception message
		// instead of the error one.
		SelfScanServers.stop();
		tap(string("kns_label_validate"));
		AppTestSupport.runUntil(() -> dialogTexts().contains(string("kns_exceptionService")));
		tap(string("kns_ok"));
		ConnectivityManager network = (ConnectivityManager) card.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// With no active network the no-connection message is checked without waiting, so it
		// appears before any request is made.
		shadowOf(network).setActiveNetworkInfo(null);
		tap(string("kns_label_validate"));
		assertTrue(dialogTexts().contains(string("kns_textNoConnectionInternet")));
		tap(string("kns_ok"));
		// The saved NetworkInfo is put back so the scanned card's check below can reach the
		// servers.
		shadowOf(network).setActiveNetworkInfo(online);

		SelfScanServers.start(SelfScanServers.PORT); // the service back
		tap(string("kns_label_scan_card"));
		camera(SelfScanApp.CARD, BarcodeFormat.EAN_13);
		BarcodeStoreActivity store = until(BarcodeStoreActivity.class);
		// Name, point balance and date come from the servers' answer for the scanned card.
		assertEquals("Marie Durand", text(store, "ui_client_name_tv"));
		assertEquals("1250 Smiles", text(store, "ui_smile_tv"));
		assertEquals(string("kns_textCurrentDate", "31/12/2099"), text(store, "ui_date_tv"));
		// The store screen then moves on to the cart by itself.
		until(CartActivity.class);
	}

	/** From the drawer entry the store screen waits for a QR code: a wrong one, an unknown store, low battery, the store's with its loading cancelled, then the store's. */
	@Test
	public void storeQrCode() {
		// The menu preference shows the drawer entry with no session yet, so picking it opens the
		// store screen directly.
		PreferencesUtils.setBooleanValueToPreferences("showScanExpressInMenu", true);
		HomeScreenActivity home = SelfScanApp.home(SelfScanApp.CARD, true);
		SelfScanApp.drawer(home, "Scan Express");
		BarcodeStoreActivity store = until(BarcodeStoreActivity.class);
		camera("http://www.example.com/recettes", BarcodeFormat.QR_CODE);
		// A QR code that is not a store link is refused at once: its dialog is checked without
		// waiting.
		assertTrue(dialogTexts().contains(string("kns_qrCodeNonValide")));
		tap(string("kns_ok"));
		camera("http://scanexpress.example/magasin?code=9999&nom=Inconnu", BarcodeFormat.QR_CODE);
		// A store link with an unknown code is only refused after the servers answer, hence
		// runUntil.
		AppTestSupport.runUntil(() -> dialogTexts().contains(string("kns_textPopupScanMagasinQRInvalide")));
		tap(string("kns_ok"));

		// Level 15 over scale 100 is 15 %, low enough for the battery alert; meanwhile the scanner
		// refuses even the valid store code.
		AppTestSupport.app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 15).putExtra("scale", 100));
		SelfScanApp.idle();
		assertEquals(Arrays.asList(string("kns_titleAlertBattery"), string("kns_messageAlertBattery"), string("kns_ok")), dialogTexts());
		assertFalse("scanner stopped", CameraManager.showBarcode(SelfScanApp.STORE_QR, BarcodeFormat.QR_CODE));
		tap(string("kns_ok"));

		// the loading cancelled before the download ends: no trip, the scanner reads again
		PausedExecutorService downloads = new PausedExecutorService();
		// Every AsyncTask waits in the paused executor, so the store download cannot finish before
		// cancel is tapped.
		ShadowPausedAsyncTask.overrideExecutor(downloads);
		camera(SelfScanApp.STORE_QR, BarcodeFormat.QR_CODE);
		tap(string("kns_label_cancel"));
		// The queued download only runs after the cancel, then the normal executor is restored; no
		// started activity shows the cancelled load opened nothing.
		downloads.runAll();
		ShadowPausedAsyncTask.overrideExecutor(null);
		AppTestSupport.runFor(500);
		assertNull(shadowOf(AppTestSupport.app()).peekNextStartedActivity());

		camera(SelfScanApp.STORE_QR, BarcodeFormat.QR_CODE);
		assertTrue(dialogTexts().contains(string("kns_textPopupScanMagasin", "Part-Dieu")));
		until(CartActivity.class);
		// The popup's progress bar ends at 100 once loading completes, and the session's store id
		// is "512" although the QR code carries 0512.
		assertEquals(100, BarcodeStoreActivity.getStorePopup(store).getProgressBar().getProgress());
		assertEquals("512", Session.getInstance().getStore().storeId);
	}

	/** The tutorial: six pages, the dot of the page shown on; left with the exit button, the drawer entry brings it back. */
	@Test
	public void tutorial() {
		PreferencesUtils.setBooleanValueToPreferences("showScanExpressInMenu", true);
		HomeScreenActivity home = SelfScanApp.home(SelfScanApp.CARD, true);
		SelfScanApp.drawer(home, "Scan Express");
		until(BarcodeStoreActivity.class);
		tap(string("kns_label_tutorial"));
		TutorialView tutorial = until(TutorialView.class);
		ViewPager pager = SelfScanApp.view(tutorial, "pager");
		assertEquals(6, pager.getAdapter().getCount());
		// Pages are zero-based, so item 3 is the fourth page and only the dot page4 is on.
		pager.setCurrentItem(3);
		SelfScanApp.idle();
		for (int page = 1; page <= 6; page++) {
			assertEquals("dot " + page, page == 4 ? "kns_puce_demo_on" : "kns_puce_demo_off", drawable(SelfScanApp.<ImageView>view(tutorial, "page" + page).getDrawable()));
		}
		assertTrue(SelfScanApp.screen().contains(string("kns_slide_4_title")));

		tap(string("kns_label_exit"));
		SelfScanApp.settle();
		assertEquals(home, AppTestSupport.current());
		SelfScanApp.drawer(home, "Scan Express");
		until(TutorialView.class);
	}

	/** The app's own scanner returns what it reads: a loyalty card's EAN-13, a product's EAN-8, a QR code; not a CODE 128. */
	@Test
	public void appScanner() {
		HomeScreenActivity home = SelfScanApp.home(SelfScanApp.CARD, true);
		// Each pair is the text read and the format name the scanner must return in
		// SCAN_RESULT_FORMAT.
		for (String[] read : new String[][] {{"2961234567890", "EAN_13"}, {"96385074", "EAN_8"}, {"http://www.example.com/recettes", "QR_CODE"}}) {
			home.findViewById(R.id.main_header_ib_scan).performClick();
			ScanActivity scanner = until(ScanActivity.class);
			// CODE 128 is not among the scanner's formats, so the camera rejects it.
			assertFalse(CameraManager.showBarcode("CASINO-128", BarcodeFormat.CODE_128));
			camera(read[0], BarcodeFormat.valueOf(read[1]));
			AppTestSupport.runFor(500); // the result drawer slides open
			// A QR result gets the open-link button and a barcode the validate button; either
			// finishes the scanner with RESULT_OK.
			tap(AppTestSupport.app().getString(read[1].equals("QR_CODE") ? R.string.moodstocks_button_open_url : R.string.valider));
			assertTrue(scanner.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
			Intent result = shadowOf(scanner).getResultIntent();
			assertEquals(Arrays.asList(read), Arrays.asList(result.getStringExtra("SCAN_RESULT"), result.getStringExtra("SCAN_RESULT_FORMAT")));
			SelfScanApp.settle();
			// Any screen the result opened is backed out, so the next read starts from home.
			while (AppTestSupport.current() != home) {
				SelfScanApp.back();
			}
		}
	}

	/**
	 * Maps a drawable back to the entry name of the resource it was created from, through its
	 * Robolectric shadow.
	 */
	private static String drawable(Drawable drawable) {
		int id = shadowOf(drawable).getCreatedFromResId();
		return AppTestSupport.app().getResources().getResourceEntryName(id);
	}
}
