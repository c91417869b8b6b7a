/*
 * Shared helpers for the basket, checkout and history tests. The signing-in methods call the real
 * request classes synchronously against ShopBackend and copy the results into preferences,
 * LocalBasket and StoreLocatorContext, exactly as the app's own flows would. The helpers that read
 * or touch the UI all block through AppTestSupport.runUntil until the wanted dialog, menu or row
 * is present, then run the app briefly after each click. Order matters: signedIn (or marie) has to
 * come before basket, because basket reads the e-commerce store that signedIn saved.
 */
package fr.valtavik.mcasino.fragment.mcommerce;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import fr.valtavik.mcasino.AppTestSupport;
import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.activity.home.HomeScreenActivity;
import fr.valtavik.mcasino.dialog.WaitingProgressBar;
import fr.valtavik.mcasino.maps.StoreLocatorContext;
import fr.valtavik.mcasino.model.LocalBasket;
import fr.valtavik.mcasino.model.basket.Basket;
import fr.valtavik.mcasino.model.basket.BasketPost;
import fr.valtavik.mcasino.model.product.ProductPost;
import fr.valtavik.mcasino.model.store.StoreNew;
import fr.valtavik.mcasino.request.mcommerce.basket.BasketRequest;
import fr.valtavik.mcasino.request.mcommerce.basket.InitBasketRequest;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.request.store.GetStoreFromWSNewRequest;
import fr.valtavik.mcasino.request.user.UserRequest;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.webservice.CasinoSpiceService;

import java.time.Clock;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubs.shop.ShopBackend;

/**
 * What the basket, checkout and order-history tests share: the state a shopper leaves behind (set up, signed in,
 * e-commerce store chosen, a basket on the backend), the backend's clock, and ways to touch dialogs, menus and rows.
 */
public final class Shopper {

	/**
	 * Email of the default account used by marie(), which BasketJobsTest's setUp signs in.
	 */
	public static final String MARIE = "marie.durand@example.fr";
	/**
	 * Store id that marie() chooses as the drive store.
	 */
	public static final String STORE = "CG800";
	private static final ZoneId PARIS = ZoneId.of("Europe/Paris");

	private Shopper() {
	}

	/** The backend's time: Wednesday 17 June 2026, 10:05 in Paris (the stores are open, immediate pick-up possible). */
	public static void wednesdayMorning() {
		// Replaces ShopBackend's shared static clock, so the stub's opening-hours answers depend
		// on this fixed instant and not on the real time.
		ShopBackend.clock = Clock.fixed(ZonedDateTime.of(2026, 6, 17, 10, 5, 0, 0, PARIS).toInstant(), PARIS);
	}

	public static <T> T send(CasinoSpiceRequest<T> request) throws Exception {
		// Each request gets a RestTemplate from the app's own service factory, then runs
		// synchronously on the calling thread with no spice manager in between.
		request.setRestTemplate(new CasinoSpiceService().createRestTemplate());
		return request.loadDataFromNetwork();
	}

	/**
	 * What the first-run setup and the store choice leave: set up (home's stores refreshed today, so no store
	 * refresh of home's runs beside the job), signed in to the account, its e-commerce store of the given kind
	 * (DRV or LAD) chosen, the app in MesCoursesCasinoSAP mode.
	 */
	public static void signedIn(String email, String password, String store, String kind) throws Exception {
		// Marks setup done with home's stores refreshed, so home does not launch a parallel store
		// refresh while the job runs.
		AppTestSupport.setUpAndStoresRefreshedToday();
		PreferenceHelper.setUserPreferences(email, password);
		// The stored credentials have to be in place first, because UserRequest then fetches the
		// account that is saved as the current user.
		PreferenceHelper.setUser(send(new UserRequest()));
		// The first store with a matching id wins. If none matches, nothing is chosen and no error
		// is raised, yet the application type below is still set.
		for (StoreNew s : send(new GetStoreFromWSNewRequest(kind)).getStoreNewList()) {
			if (store.equals(s.getStoreId())) {
				// The drive flag is set on both the saved store and StoreLocatorContext, and only
				// kind "DRV" makes it true; "LAD" gives false.
				s.setIsDrv("DRV".equals(kind));
				PreferenceHelper.setStoreMCommerceObject(s);
				LocalBasket.getInstance().setCodeMagasin(s.getStoreId());
				LocalBasket.getInstance().getBasket().setStoreId(s.getStoreId());
				LocalBasket.getInstance().getBasket().setStoreName(s.getName());
				// Persists the local basket after its store code, id and name change, so that
				// screens opened afterwards read the same store.
				LocalBasket.getInstance().saveBasketIntoSharedPreference();
				StoreLocatorContext.getInstance().setIsDrv("DRV".equals(kind));
				break;
			}
		}
		PreferenceHelper.setApplicationType("MesCoursesCasinoSAP");
	}

	/** Marie, with the drive of Lyon Sud. */
	public static void marie() throws Exception {
		signedIn(MARIE, "Soleil2024", STORE, "DRV");
	}

	/** The basket of the signed-in account on the backend (as filled from another device). */
	public static Basket basket(String kind, ProductPost... lines) throws Exception {
		return basket(kind, "MesCoursesCasinoSAP", lines);
	}

	/** The basket of the signed-in account on the backend, as that application posts it (the Casino Shopping wall: "CasinoShopping"). */
	public static Basket basket(String kind, String application, ProductPost... lines) throws Exception {
		// Reads the e-commerce store saved by signedIn, so calling this before signing in has no
		// store to post to.
		String store = PreferenceHelper.getStoreMCommerce();
		// Initialises the backend basket with these lines, posted under the given application name
		// and kind, which replaces whatever the account had before.
		return send(new InitBasketRequest(store, kind, true, new BasketPost(store, Arrays.asList(lines), application, kind, true)));
	}

	/** The account's basket as the backend has it now. */
	public static Basket backendBasket() throws Exception {
		return send(new BasketRequest(PreferenceHelper.getStoreMCommerce(), "MesCoursesCasinoSAP"));
	}

	/** Home, then the action bar's basket: the basket screen, loaded. */
	public static void openBasket() {
		AppTestSupport.open(HomeScreenActivity.class);
		AppTestSupport.tap("Panier");
		// Waits for the basket load and its sync to finish before the test reads the screen.
		settle();
	}

	/** Runs the app until no dialog shows and no basket sync runs (the requests answered). */
	public static void settle() {
		// The fixed first run gives requests and waiting dialogs a chance to start; without it the
		// condition below could already be true before any work had begun.
		AppTestSupport.runFor(200);
		AppTestSupport.runUntil(() -> (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing())
				&& !((MCasinoApplication) AppTestSupport.app()).isSyncOngoing());
	}

	/** The dialog shown last, once one other than a waiting dialog shows. */
	public static Dialog dialog() {
		// Waiting progress dialogs are skipped, so the returned dialog is the one that carries
		// content.
		AppTestSupport.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& !(ShadowDialog.getLatestDialog() instanceof WaitingProgressBar));
		return ShadowDialog.getLatestDialog();
	}

	/** The texts of the dialog shown last. */
	public static String dialogText() {
		Dialog d = dialog();
		CharSequence message = d instanceof AlertDialog ? shadowOf((AlertDialog) d).getMessage() : null;
		// Returns the alert's message, if any, then a space and the window's texts in string form;
		// callers use contains, so only each text's wording matters.
		return (message == null ? "" : message + " ") + AppTestSupport.texts(d.getWindow().getDecorView());
	}

	/** Presses a button (DialogInterface.BUTTON_*) of the alert shown last. */
	public static void answer(int button) {
		((AlertDialog) dialog()).getButton(button).performClick();
		AppTestSupport.runFor(50);
	}

	public static void yes() {
		answer(DialogInterface.BUTTON_POSITIVE);
	}

	/** The entries of the list of the dialog shown last (a context menu). */
	public static List<String> choices() {
		ListView list = ((AlertDialog) dialog()).getListView();
		List<String> choices = new ArrayList<>();
		// Reads labels from the adapter, not from child views, so entries that are scrolled out of
		// view are included.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			choices.add(String.valueOf(list.getAdapter().getItem(i)));
		}
		return choices;
	}

	/** Chooses the entry of this title in the list of the dialog shown last (a context menu). */
	public static void pick(String title) {
		ListView list = ((AlertDialog) dialog()).getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
				// The entry's position is passed as its id as well.
				list.performItemClick(list.getChildAt(i), i, i);
				AppTestSupport.runFor(50);
				return;
			}
		}
		// The failure message lists the entries that were available.
		throw new AssertionError("no \"" + title + "\" in " + choices());
	}

	/** Chooses the entry of this title in the popup menu shown last. */
	public static void popup(String title) {
		// Lets the popup window get attached before the window manager's views are walked.
		AppTestSupport.runFor(50);
		ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf(AppTestSupport.current().getWindowManager());
		// Each attached window is searched for its first ListView, and only rows already laid out
		// as children are matched.
		for (View window : windows.getViews()) {
			ListView list = find(window, ListView.class);
			for (int i = 0; list != null && i < list.getChildCount(); i++) {
				if (AppTestSupport.texts(list.getChildAt(i)).contains(title)) {
					list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
					AppTestSupport.runFor(50);
					return;
				}
			}
		}
		throw new AssertionError("no popup entry \"" + title + "\"");
	}

	private static <V extends View> V find(View view, Class<V> type) {
		// Depth-first search that returns the view itself when it matches, else the first match
		// among its descendants, or null.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			V found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The shown row of a list of the current screen that shows this text. */
	public static View row(String text) {
		// Waits until the row is present, then searches again to return it; a text that never
		// appears keeps runUntil waiting.
		AppTestSupport.runUntil(() -> row(AppTestSupport.current().getWindow().getDecorView(), text) != null);
		return row(AppTestSupport.current().getWindow().getDecorView(), text);
	}

	private static View row(View view, String text) {
		// Only rows currently laid out as children of a ListView are matched, so rows off screen
		// are not found until scrolled into view.
		if (view instanceof ListView) {
			for (int i = 0; i < ((ListView) view).getChildCount(); i++) {
				if (AppTestSupport.texts(((ListView) view).getChildAt(i)).contains(text)) {
					return ((ListView) view).getChildAt(i);
				}
			}
		}
		// Descends only into shown views, so lists on hidden screens or hidden fragments are not
		// searched.
		for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = row(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the shown row of a list of the current screen that shows this text. */
	public static void tapRow(String text) {
		View row = row(text);
		// The row's parent is assumed to be the ListView; getPositionForView gives its adapter
		// position, header rows included.
		ListView list = (ListView) row.getParent();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		AppTestSupport.runFor(50);
	}

	/** The texts the current screen shows. */
	public static List<String> texts() {
		return AppTestSupport.texts(AppTestSupport.current().getWindow().getDecorView());
	}

	/** Whether the current screen shows this text. */
	public static boolean shows(String text) {
		return AppTestSupport.texts(AppTestSupport.current().getWindow().getDecorView()).contains(text);
	}
}
