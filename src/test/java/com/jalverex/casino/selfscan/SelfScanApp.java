/*
 * Drives the app under Robolectric for the self-scan tests, reaching into AppTestSupport's private
 * task stack and the framework's static singletons through reflection. start() must run before any
 * other helper and stop() after it, since start() clears the statics the framework keeps between
 * tests and the pair owns the self-scan servers' port. Helpers that act on a screen idle the main
 * looper when done, so each call sees what the previous one posted.
 */
package com.jalverex.casino.selfscan;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.jalverex.casino.selfscan.activity.CartActivity;
import com.jalverex.casino.selfscan.framework.CasinoSelfScanFrameworkInstance;
import com.jalverex.casino.selfscan.framework.ResourcesFinder;
import com.jalverex.casino.selfscan.models.Session;
import com.jalverex.casino.selfscan.services.UpdateDBReceiver;

import fr.valtavik.mcasino.AppTestSupport;
import fr.valtavik.mcasino.activity.home.HomeScreenActivity;
import fr.valtavik.mcasino.model.store.StoreNew;
import fr.valtavik.mcasino.utils.PreferenceHelper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jalverex.casinoselfscanningframework.DatabaseHelper;
import jalverex.casinoselfscanningframework.GlobalConfig;
import kns.CameraManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.selfscan.SelfScanServers;

/**
 * The self-scan jobs as the app runs them (an addition to AppTestSupport): the app installed and set up, its user
 * with a loyalty card and a drive store, the self-scan stand-ins on their port. home() opens the app on its home
 * screen, scanQr() scans a code with the app's own scanner (header button), until() follows the screens the app
 * opens up to one, back() and settle() close finished screens and hand their result to the screen below.
 */
public final class SelfScanApp {

	/**
	 * Loyalty card number that cart() gives the user; tests also scan it as an EAN-13 card.
	 */
	public static final String CARD = "2900001234566";
	/** The scan-express QR code of store 0512. */
	public static final String STORE_QR = "http://scanexpress.example/magasin?code=0512&nom=Part-Dieu";

	private SelfScanApp() {
	}

	public static void start() throws IOException {
		AppTestSupport.start();
		SelfScanServers.start(SelfScanServers.PORT);
		// The framework's singletons are nulled through reflection, so each test builds a new
		// framework instance, session and database helper instead of reusing the previous test's.
		for (String f : new String[] {"INSTANCE", "delegate"}) {
			set(CasinoSelfScanFrameworkInstance.class, f, null);
		}
		set(Session.class, "instance", null);
		DatabaseHelper.instance = null;
		// The framework keeps the external storage path of the first test in statics; later tests' phones share it.
		File external = new File(DatabaseHelper.casinoDataPath).getParentFile();
		external.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(external.toPath());
		// debugMode is static, so each test resets it instead of inheriting an earlier test's
		// value.
		GlobalConfig.debugMode = false;
		// Static lists of open screens and running capture handlers are emptied, so screens from
		// the previous test are not counted.
		UpdateDBReceiver.openActivities.clear();
		((List<?>) get(kns.CaptureHandler.class, "RUNNING")).clear();
	}

	/**
	 * The finally block stops the self-scan servers even when AppTestSupport.stop throws, so the
	 * port is free for the next test's start().
	 */
	public static void stop() {
		try {
			// The answers the app still waits for (its home screen's content) reach it while its screens are open.
			AppTestSupport.runFor(500);
			AppTestSupport.stop();
		} finally {
			SelfScanServers.stop();
		}
	}

	/** The home screen of the app, its user (card: null for none) having or not accepted the self-scan terms. */
	public static HomeScreenActivity home(String card, boolean termsAccepted) {
		// Setup is marked done and a drive store saved so the app opens straight on its home
		// screen; with a null card both card preference values are null.
		PreferenceHelper.setSetupDone(true);
		PreferenceHelper.setSmilesPreferences(card, card == null ? null : "19800512");
		StoreNew drive = new StoreNew();
		drive.setStoreId("CG800");
		PreferenceHelper.setStoreMCommerceObject(drive);
		// firstVisit is the inverse of termsAccepted, so passing false makes the framework show
		// its terms screen before the cart.
		AppTestSupport.app().getSharedPreferences("CGU", 0).edit().putBoolean("firstVisit", !termsAccepted).commit();
		AppTestSupport.launch();
		return until(HomeScreenActivity.class);
	}

	/** Scans a code with the app's scanner screen, opened from the header of a host screen; the result goes back to it. */
	public static void scanQr(Activity host, String text) {
		// The header button starts the scanner and next() brings it on top; the assertion fails
		// when the camera rejects the QR format.
		host.findViewById(fr.valtavik.mcasino.R.id.main_header_ib_scan).performClick();
		AppTestSupport.next();
		assertTrue("scanner reads QR codes", CameraManager.showBarcode(text, BarcodeFormat.QR_CODE));
		// Waits until the scanner finishes after its read, then settle() pops it and hands its
		// result to host.
		AppTestSupport.runUntil(() -> AppTestSupport.current().isFinishing());
		settle();
	}

	/** From the home screen, the store's QR code scanned, through the framework's screens up to the cart. */
	public static CartActivity cart() {
		HomeScreenActivity home = home(CARD, true);
		scanQr(home, STORE_QR);
		return until(CartActivity.class);
	}

	/**
	 * The cart a visit of store 0512 left on the phone less than three minutes ago (as the framework saves it),
	 * lines of barcode, name, brand, unit price and quantity.
	 */
	public static void savedCart(Object[]... lines) throws JSONException {
		// Each line is {barcode, name, brand, price, quantity}; the price is saved as its
		// String.valueOf text, so 1.25f becomes "1.25", and the offer and final prices start at
		// "0.0".
		JSONArray products = new JSONArray();
		for (Object[] line : lines) {
			products.put(new JSONObject().put("barcode", line[0]).put("name", line[1]).put("brand", line[2]).put("barcodeType", "EAN_13")
					.put("price", String.valueOf(line[3])).put("offerPrice", "0.0").put("finalPrice", "0.0").put("quantity", line[4]));
		}
		// Mode 0 is MODE_PRIVATE and replaces any earlier productList.json; an IOException is
		// rethrown unchecked, so callers only declare JSONException.
		try (OutputStream out = AppTestSupport.app().openFileOutput("productList.json", 0)) {
			out.write(new JSONObject().put("products", products).toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// The save time is now and the store id is 512, so the next visit of store 0512 finds this
		// cart recent enough to offer it.
		AppTestSupport.app().getSharedPreferences("CartPreference", 0).edit()
				.putString("kns_astDateSaved", String.valueOf(System.currentTimeMillis())).putString("kns_idStore", "512").commit();
	}

	/** The camera of the screen on top sees that barcode, once no popup covers the screen and the screen reads again. */
	public static void camera(String text, BarcodeFormat format) {
		// Retried until no dialog covers the top screen and showBarcode accepts the code, since a
		// screen that stopped reading returns false.
		AppTestSupport.runUntil(() -> dialog() == null && CameraManager.showBarcode(text, format));
		idle();
	}

	/** Hands an intent to the screen on top, as Android does for a screen already open (an NFC tag...). */
	public static void newIntent(Intent intent) {
		List<ActivityController<? extends Activity>> stack = stack();
		stack.get(stack.size() - 1).newIntent(intent);
		idle();
	}

	/** The entries of a host screen's drawer menu. */
	public static List<String> drawer(Activity host) {
		ListView menu = (ListView) host.findViewById(fr.valtavik.mcasino.R.id.left_drawer);
		List<String> entries = new ArrayList<>();
		// Each adapter item becomes text through String.valueOf, so entries are compared by their
		// toString form.
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			entries.add(String.valueOf(menu.getAdapter().getItem(i)));
		}
		return entries;
	}

	/** Picks that entry of a host screen's drawer menu. */
	public static void drawer(Activity host, String entry) {
		ListView menu = (ListView) host.findViewById(fr.valtavik.mcasino.R.id.left_drawer);
		// The index in the text list equals the adapter position; a missing entry fails the
		// assertion instead of clicking position -1.
		int position = drawer(host).indexOf(entry);
		assertTrue("no " + entry + " in the menu", position >= 0);
		menu.performItemClick(null, position, position);
		idle();
	}

	/** Follows the screens the app opens until the one on top is of that type. */
	public static <T extends Activity> T until(Class<T> type) {
		// A finishing screen of the right type does not count, so a screen about to close is
		// passed over; next() returning null means no further screen opened and fails the test.
		while (!type.isInstance(AppTestSupport.current()) || AppTestSupport.current().isFinishing()) {
			assertNotNull("no screen opened after " + AppTestSupport.current(), AppTestSupport.next());
		}
		idle();
		return type.cast(AppTestSupport.current());
	}

	/** The back key on the screen on top, then the finished screens closed. */
	public static Activity back() {
		AppTestSupport.current().onBackPressed();
		settle();
		return AppTestSupport.current();
	}

	/** Closes the finished screens on top; the one below gets their result and comes back to the front. */
	public static void settle() {
		// The stack is AppTestSupport's own list, so removing from it changes what current()
		// returns.
		List<ActivityController<? extends Activity>> stack = stack();
		idle();
		// Stops at the last screen: the bottom one is never closed, even when finishing.
		while (stack.size() > 1 && stack.get(stack.size() - 1).get().isFinishing()) {
			ActivityController<? extends Activity> top = stack.remove(stack.size() - 1);
			Activity closed = top.get();
			top.pause().stop().destroy();
			ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
			// The screen below is restarted, handed the result, then resumed, so its result
			// handler runs before it is back in front.
			below.restart();
			// A closed screen that left RESULT_CANCELED with no data delivers nothing, as after a
			// plain back press.
			if (shadowOf(closed).getResultIntent() != null || shadowOf(closed).getResultCode() != Activity.RESULT_CANCELED) {
				shadowOf(below.get()).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
			}
			below.resume();
			idle();
		}
	}

	/** Runs what the main looper has due now. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A view of a framework screen, by its resource name. */
	public static <V extends View> V view(Activity activity, String idName) {
		@SuppressWarnings("unchecked")
		V view = (V) activity.findViewById(ResourcesFinder.getResourceId(activity.getPackageName(), "id", idName));
		return view;
	}

	public static String text(Activity activity, String idName) {
		return ((TextView) view(activity, idName)).getText().toString();
	}

	/** A framework text, by its resource name. */
	public static String string(String name, Object... args) {
		return AppTestSupport.app().getString(ResourcesFinder.getResourceId(AppTestSupport.app().getPackageName(), "string", name), args);
	}

	/** The texts of the screen on top. */
	public static List<String> screen() {
		return AppTestSupport.texts(AppTestSupport.current().getWindow().getDecorView());
	}

	/** The dialog shown last on the screen on top, if it is still on screen. */
	public static Dialog dialog() {
		// Walks the shown dialogs from the newest and keeps the first still showing whose context
		// unwraps to the current screen; null when there is none.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog dialog = shown.get(i);
			Context owner = dialog.getContext();
			// A dialog's context may wrap its Activity, so base contexts are unwrapped until an
			// Activity or a non-wrapper is reached.
			while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
				owner = ((ContextWrapper) owner).getBaseContext();
			}
			if (dialog.isShowing() && owner == AppTestSupport.current()) {
				return dialog;
			}
		}
		return null;
	}

	/** The texts of the dialog shown last (empty when it is gone). */
	public static List<String> dialogTexts() {
		// Idles first, so a dialog posted by the last action is shown before it is looked up.
		idle();
		Dialog dialog = dialog();
		return dialog == null ? Collections.<String>emptyList() : AppTestSupport.texts(dialog.getWindow().getDecorView());
	}

	/** Taps the shown button (or text) that reads so, on the dialog of the screen on top or else on that screen. */
	public static void tap(String label) {
		Dialog dialog = dialog();
		// Only the dialog is searched while one is up, so a matching label on the screen behind it
		// is never tapped.
		View target = find((dialog != null ? dialog.getWindow() : AppTestSupport.current().getWindow()).getDecorView(), label);
		assertNotNull("nothing reads " + label + " on " + AppTestSupport.screen(), target);
		target.performClick();
		idle();
	}

	private static View find(View view, String label) {
		// A hidden view hides its whole subtree, so the search skips it; matching is on the exact
		// full text, depth first, and the first match wins.
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** AppTestSupport's task stack, which closes no finished screen below the top and hands back no result. */
	@SuppressWarnings("unchecked")
	private static List<ActivityController<? extends Activity>> stack() {
		return (List<ActivityController<? extends Activity>>) get(AppTestSupport.class, "stack");
	}

	/**
	 * Reads a static field, private or not, since null is passed as the receiver; reflective
	 * failures become IllegalStateException.
	 */
	private static Object get(Class<?> type, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Writes a static field the same way; start() uses it to null the framework's singletons.
	 */
	private static void set(Class<?> type, String name, Object value) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
