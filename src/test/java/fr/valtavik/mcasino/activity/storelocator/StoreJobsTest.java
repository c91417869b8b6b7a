/*
 * Drives the store screens through whole flows in Robolectric: a simulated location fix, the home
 * screen's refresh of the local store tables, then taps on the drawer, the map's pins and info
 * windows, the list rows, the search box and the alerts. The helpers all act on
 * AppTestSupport.current(), so each must run while the intended screen is on top, and the dialog
 * helpers act on the latest dialog shown. Most tests call locate before home, so the refresh and
 * the locator both see the fix. The coordinate constants are where pins are tapped and where
 * distances are measured from.
 */
package fr.valtavik.mcasino.activity.storelocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import fr.valtavik.mcasino.AppTestSupport;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.home.HomeScreenActivity;
import fr.valtavik.mcasino.activity.mcommerce.MCommerceActivity;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.activity.user.UserAuthenticationActivity;
import fr.valtavik.mcasino.fragment.mcommerce.Shopper;
import fr.valtavik.mcasino.fragment.storelocator.base.BaseStoreLocatorMapFragment;
import fr.valtavik.mcasino.model.LocalBasket;
import fr.valtavik.mcasino.model.store.StoreNew;
import fr.valtavik.mcasino.request.user.UserRequest;
import fr.valtavik.mcasino.utils.PreferenceHelper;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The store jobs from the app's start, against the backend stand-in and the map and location stand-ins: the
 * locator (map, list by distance, search, filters, no location, the local tables), the store detail, the
 * favourite store at setup and the e-commerce store (drive or home delivery).
 */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

	/**
	 * Latitude and longitude pairs in degrees. BELLECOUR and CROIX_ROUSSE share a longitude, so
	 * their distance is the latitude gap alone: 0.0163 degrees at about 111.2 km per degree gives
	 * the 1.81 km the list shows.
	 */
	private static final double[] BELLECOUR = {45.7578, 4.832};
	private static final double[] CROIX_ROUSSE = {45.7741, 4.832};
	private static final double[] SAINT_ETIENNE = {45.4397, 4.3872};
	/** Where the stand-in's Lyon Sud (CG800, Géant) stands. */
	private static final double[] LYON_SUD = {45.7337, 4.8157};

	@Before
	public void setUp() throws Exception {
		AppTestSupport.start();
		PreferenceHelper.setSetupDone(true);
	}

	@After
	public void tearDown() {
		AppTestSupport.stop();
	}

	// ------------------------------------------------------------------ the device and the screens

	/** The device knows where it is (last fix), location on. */
	private static void locate(double[] where) {
		// Both location permissions are granted and both providers are enabled, but the fix goes
		// only to the GPS provider, as its last known location, stamped with the current time.
		shadowOf(AppTestSupport.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) AppTestSupport.app().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(where[0]);
		fix.setLongitude(where[1]);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Home, once its daily refresh has filled the store tables. */
	private static void home() {
		AppTestSupport.open(HomeScreenActivity.class);
		// Waits for all three save dates, one for each store table the refresh writes, then lets a
		// further second of run time pass before returning.
		AppTestSupport.runUntil(() -> PreferenceHelper.getDBSaveDateGetStores() != null && PreferenceHelper.getDBSaveDateGetStoresNewDRV() != null
				&& PreferenceHelper.getDBSaveDateGetStoresNewLAD() != null);
		AppTestSupport.runFor(1000);
	}

	/** The store locator, from the drawer's entry. */
	private static void locator() {
		((ListView) AppTestSupport.current().findViewById(R.id.left_drawer)).performItemClick(null, CasinoFragmentActivity.MENU_STORE_LOCATOR, 0);
		// The drawer click starts the map screen; follow moves to it, and the check fails if
		// another screen came up.
		assertTrue(AppTestSupport.follow() instanceof CasinoMapActivity);
	}

	private static ListView list() {
		// The list lives inside the list fragment's container under the framework list id, so two
		// lookups are needed.
		return (ListView) AppTestSupport.current().findViewById(R.id.store_locator_fl_fragment_list).findViewById(android.R.id.list);
	}

	private static void waitForStores() {
		// The adapter is null until the list fragment has stores to show, so it is checked before
		// its count is read.
		AppTestSupport.runUntil(() -> list().getAdapter() != null && list().getAdapter().getCount() > 0);
	}

	private static List<String> listTexts() {
		return AppTestSupport.texts(AppTestSupport.current().findViewById(R.id.store_locator_fl_fragment_list));
	}

	/** Taps the row of the list that shows this store. */
	private static void tapRow(String name) {
		ListView list = list();
		// Only rows laid out on screen are searched, and a row matches when one of its texts
		// equals the name exactly. The child index is passed as the item position, which matches
		// the adapter position only while the list is scrolled to its top.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppTestSupport.texts(list.getChildAt(i)).contains(name)) {
				list.performItemClick(list.getChildAt(i), i, i);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** Types in the search box and presses the keyboard's search key. */
	private static void search(String town) {
		EditText box = (EditText) AppTestSupport.current().findViewById(R.id.store_locator_edittext_search);
		box.setText(town);
		// Calling onEditorAction with the search action is what the keyboard's search key would
		// do, and it reaches the box's action listener.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	private static GoogleMap map() {
		// Reads the map fragment's mMap field directly, for its camera and its projection.
		return ((BaseStoreLocatorMapFragment<?>) ((FragmentActivity) AppTestSupport.current()).getSupportFragmentManager()
				.findFragmentById(R.id.store_locator_fl_fragment_map)).mMap;
	}

	private static void touch(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same time and point make a tap, with no movement between them.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Touches the pin standing at this place (pins stand on their point) once it is there: its window opens. */
	private static void tapPin(double[] where) {
		ViewGroup map = (ViewGroup) AppTestSupport.current().findViewById(R.id.map);
		// The touch is repeated on each pass until the map view gains a child, the opened info
		// window, because the pin may not be drawn on the first tries. The point is taken 4 pixels
		// above the pin's anchor, on the pin's body.
		AppTestSupport.runUntil(() -> {
			Point p = map().getProjection().toScreenLocation(new LatLng(where[0], where[1]));
			touch(map, p.x, p.y - 4);
			return map.getChildCount() > 0;
		});
		// A further 400 ms lets the window finish showing before its texts are read.
		AppTestSupport.runFor(400);
	}

	/** Touches the info window open on the map. */
	private static void tapInfoWindow() {
		ViewGroup map = (ViewGroup) AppTestSupport.current().findViewById(R.id.map);
		// The info window is taken to be the map view's last child, the one added most recently,
		// and it is touched at its centre.
		View window = map.getChildAt(map.getChildCount() - 1);
		touch(map, window.getX() + window.getWidth() / 2f, window.getY() + window.getHeight() / 2f);
		AppTestSupport.runFor(100);
	}

	private static Dialog dialog() {
		// Waits until a dialog is showing, then returns the latest one; an earlier dialog that is
		// still open is never returned.
		AppTestSupport.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** Presses the button of this label on the alert shown. */
	private static void press(String label) {
		AlertDialog alert = (AlertDialog) dialog();
		// Only the positive and negative buttons are looked at. A label found on neither, or a
		// button the alert lacks, ends in an AssertionError.
		for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
			Button button = alert.getButton(which);
			if (button != null && label.contentEquals(button.getText())) {
				button.performClick();
				AppTestSupport.runFor(100);
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	/** Chooses the entry at this position in the list of the dialog shown. */
	private static void pick(int position) {
		ListView list = ((AlertDialog) dialog()).getListView();
		// The position must be that of a row laid out in the dialog's list, because getChildAt
		// supplies the clicked view.
		list.performItemClick(list.getChildAt(position), position, position);
		AppTestSupport.runFor(100);
	}

	private static String message() {
		// String.valueOf turns an alert with no message into the text null, so that case fails on
		// comparison rather than throwing.
		return String.valueOf(shadowOf((AlertDialog) dialog()).getMessage());
	}

	// ------------------------------------------------------------------ the locator

	@Test
	public void theLocatorShowsTheStoresAroundTheDeviceAndATypedTown() {
		locate(BELLECOUR);
		home();
		locator();
		waitForStores();

		// on the map: the pin of Lyon Sud opens its window
		tapPin(LYON_SUD);
		// The map's texts include those of the open info window, so the store's name and address
		// are read from there.
		List<String> shown = AppTestSupport.texts(AppTestSupport.current().findViewById(R.id.map));
		assertTrue(shown.toString(), shown.contains("Lyon Sud") && shown.contains("10 avenue du Confluent 69002 Lyon"));

		// the list, nearest first
		AppTestSupport.tap(R.id.store_locator_button_switch_view);
		AppTestSupport.runFor(300);
		List<String> rows = listTexts();
		// Croix-Rousse, 1.81 km from the fix, must come before Lyon Sud.
		assertTrue(rows.toString(), rows.indexOf("Lyon Croix-Rousse") < rows.indexOf("Lyon Sud") && rows.contains("à 1.81 km"));

		// a typed town, through the geocoding stand-in, then back to the device's place
		search("Grenoble");
		AppTestSupport.waitFor("Grenoble Île Verte");
		assertFalse(listTexts().contains("Lyon Sud"));
		AppTestSupport.tap(R.id.store_locator_button_loc);
		AppTestSupport.waitFor("Lyon Sud");
		// The location button moves the camera back onto the BELLECOUR fix, checked to a millionth
		// of a degree of latitude.
		assertEquals(BELLECOUR[0], map().getCameraPosition().target.latitude, 1e-6);

		// A second press of the switch button goes back from the list to the map.
		AppTestSupport.tap(R.id.store_locator_button_switch_view);
		AppTestSupport.runFor(300);
		assertTrue(AppTestSupport.current().findViewById(R.id.map).isShown());
		assertFalse(list().isShown());
	}

	@Test
	public void theListIsSortedByTheDistanceFromTheDevice() {
		// the server lists the stores nearest to the searched town first: Croix-Rousse, then Lyon Sud
		locate(SAINT_ETIENNE);
		AppTestSupport.open(CasinoMapActivity.class);
		AppTestSupport.tap(R.id.store_locator_button_switch_view);
		AppTestSupport.waitFor("Saint-Étienne Centre-Deux");
		search("Villeurbanne");
		AppTestSupport.waitFor("Lyon Sud");
		List<String> rows = listTexts();
		assertTrue(rows.toString(), rows.indexOf("Lyon Sud") < rows.indexOf("Lyon Croix-Rousse"));
		// Distances are measured from the Saint-Étienne fix, not from the searched town. Lyon Sud
		// lies about 32.7 km north and 33.4 km east, close to 46.7 km, while Croix-Rousse lies
		// about 37.2 km north and 34.6 km east, close to 50.8 km, so Lyon Sud comes first despite
		// the server's order.
		assertTrue(rows.toString(), rows.indexOf("à 46.75 km") < rows.indexOf("à 50.85 km"));
	}

	@Test
	public void withoutLocationTheLocatorAsksForADepartmentAndABrand() {
		LocationManager manager = (LocationManager) AppTestSupport.app().getSystemService(Context.LOCATION_SERVICE);
		// Both providers are off and locate is never called, so no fix exists and no permission is
		// granted.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		home();
		locator();

		// no fix: the popup asks for a département and a brand (one)
		Dialog find = dialog();
		find.findViewById(R.id.store_locator_dialog_btn_department).performClick();
		// Position 68 counts from zero, so it is the sixty-ninth entry of the département list;
		// the assertion below checks what it shows.
		pick(68);
		find.findViewById(R.id.store_locator_dialog_btn_brand).performClick();
		pick(0);
		assertTrue(AppTestSupport.texts(find.getWindow().getDecorView()).containsAll(Arrays.asList("69 Rhône", "Géant Casino")));
		find.findViewById(R.id.store_locator_dialog_btn_validate).performClick();
		pick(0); // "Rhône, France" among the places the geocoder found
		AppTestSupport.tap(R.id.store_locator_button_switch_view);
		AppTestSupport.waitFor("Lyon Sud");
		// The brand chosen in the popup leaves Croix-Rousse out of the list.
		assertFalse(listTexts().contains("Lyon Croix-Rousse"));

		// "my location" with the location service off: the app's own message, then the settings
		AppTestSupport.tap(R.id.store_locator_button_loc);
		assertEquals(AppTestSupport.app().getString(R.string.login_store_chooser_location_services_disable), message());
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.runFor(100);
		// The alert's positive button starts the location settings screen.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(AppTestSupport.app()).getNextStartedActivity().getAction());
	}

	@Test
	public void withTheServerOutOfReachTheLocatorReadsTheTablesHomeFilledAndFiltersThemByBrand() {
		locate(BELLECOUR);
		home();
		// The locator runs with the server stopped, so it has only the tables that home filled
		// before this point.
		AppTestSupport.backend.stop();
		AppTestSupport.backend = null;
		locator();
		AppTestSupport.tap(R.id.store_locator_button_switch_view);
		AppTestSupport.waitFor("Lyon Croix-Rousse");
		assertTrue(listTexts().contains("Lyon Sud"));

		// the brands filter: Géant Casino only
		AppTestSupport.tap(R.id.store_locator_button_open_drawer);
		AppTestSupport.tap(R.id.store_locator_button_filter_type);
		Dialog brands = dialog();
		// All brands are deselected first, so ticking the first row leaves exactly one brand,
		// which the badge then counts.
		brands.findViewById(R.id.store_filter_deselectall).performClick();
		ListView list = (ListView) brands.findViewById(R.id.store_filter_list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		((AlertDialog) brands).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until Croix-Rousse has left the list, since the filter's effect is not checked
		// until the dialog's positive button has been pressed.
		AppTestSupport.runUntil(() -> !listTexts().contains("Lyon Croix-Rousse"));
		AppTestSupport.waitFor("Lyon Sud");
		assertEquals("1", ((TextView) AppTestSupport.current().findViewById(R.id.store_locator_tv_type_badge)).getText().toString());
	}

	// ------------------------------------------------------------------ the store detail

	@Test
	public void theStoreDetailShowsTheStoreAndMakesItTheFavourite() {
		locate(BELLECOUR);
		home();
		locator();
		AppTestSupport.tap(R.id.store_locator_button_switch_view);
		AppTestSupport.waitFor("Lyon Sud");
		// The row is picked by the store's name, and tapping it starts the detail screen.
		tapRow("Lyon Sud");
		assertTrue(AppTestSupport.follow() instanceof StoreLocatorDetailActivity);
		AppTestSupport.waitFor("VOIR LE CATALOGUE");
		List<String> shown = AppTestSupport.texts(AppTestSupport.current().getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("10 avenue du Confluent\n69002 Lyon\n\n04 72 00 10 00"));
		// opening hours from Sunday, and services
		assertEquals("Fermé", shown.get(shown.indexOf("Dimanche") + 1));
		assertEquals("08:30-21:30", shown.get(shown.indexOf("Samedi") + 1));
		assertTrue(shown.toString(), shown.contains("Cafétéria") && shown.contains("Scan Express") && !shown.contains("Presse"));

		// favourite: stored
		AppTestSupport.tap(R.id.store_checkBox_favorite);
		// Ticking the box saves the store id at once, with a toast naming the store.
		assertEquals("CG800", PreferenceHelper.getFavoriteStoreID());
		assertEquals("Lyon Sud est votre magasin favori", ShadowToast.getTextOfLatestToast());

		// call and directions
		AppTestSupport.tap(R.id.store_button_call);
		// The call button asks first, and the dial intent then carries the number without its
		// spaces.
		assertEquals("Appeler le 04 72 00 10 00 ?", message());
		press("Appeler");
		Intent call = shadowOf(AppTestSupport.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:0472001000", call.getDataString());
		AppTestSupport.tap(R.id.store_button_route);
		Intent route = shadowOf(AppTestSupport.app()).getNextStartedActivity();
		// The directions intent carries the store's coordinates, the same as LYON_SUD.
		assertEquals("http://maps.google.com/maps?f=d&daddr=45.7337,4.8157", route.getDataString());

		// home now shows the catalogues of that store
		((ListView) AppTestSupport.current().findViewById(R.id.left_drawer)).performItemClick(null, CasinoFragmentActivity.MENU_HOME, 0);
		assertTrue(AppTestSupport.follow() instanceof HomeScreenActivity);
		// Waits for the view with id 0 in the catalogue container before reading its description.
		AppTestSupport.runUntil(() -> AppTestSupport.current().findViewById(R.id.home_catalogItemContainer).findViewById(0) != null);
		assertEquals("Les prix bas de la semaine",
				AppTestSupport.current().findViewById(R.id.home_catalogItemContainer).findViewById(0).getContentDescription());
	}

	// ------------------------------------------------------------------ the favourite store at setup

	@Test
	public void atSetupTheNearestStoreIsProposedAndAnotherIsChosenOnTheLocator() {
		// With setup not done, home first sends the user to the sign-in screen, where the store
		// choice is made.
		PreferenceHelper.setSetupDone(false);
		locate(CROIX_ROUSSE);
		AppTestSupport.open(HomeScreenActivity.class);
		assertTrue(AppTestSupport.next() instanceof UserAuthenticationActivity);
		AppTestSupport.runFor(300);
		AppTestSupport.tap(R.id.tutorial_ibt_close);
		AppTestSupport.waitFor(R.id.login_ask_fgt_bt_no);
		AppTestSupport.tap(R.id.login_ask_fgt_bt_no);
		AppTestSupport.waitFor(R.id.login_ask_fgt_bt_no_later);
		// The last tap waits until the store table's save date is set, so the chooser has the
		// local table to read.
		AppTestSupport.runUntil(() -> PreferenceHelper.getDBSaveDateGetStores() != null);
		AppTestSupport.tap(R.id.login_ask_fgt_bt_no_later);

		// the nearest Géant or Super store of the local tables
		AppTestSupport.waitFor("Lyon Croix-Rousse");

		// another one, chosen on the locator
		AppTestSupport.tap(R.id.login_fgt_storechooser_btn_store_locator);
		assertTrue(AppTestSupport.follow() instanceof CasinoMapActivity);
		waitForStores();
		tapPin(LYON_SUD);
		assertTrue(AppTestSupport.texts(AppTestSupport.current().findViewById(R.id.map)).contains("CHOISIR CE MAGASIN"));
		// On this locator the info window's button chooses the store, after a confirming alert.
		tapInfoWindow();
		assertEquals("Choisir le magasin Lyon Sud ?", message());
		press("OK");
		// Back leaves the locator and returns to the chooser, which then shows the chosen store.
		AppTestSupport.back();
		AppTestSupport.waitFor("Lyon Sud");
		// Confirming saves the favourite and opens home.
		AppTestSupport.tap(R.id.login_fgt_storechooser_btn_confirm);
		assertTrue(AppTestSupport.follow() instanceof HomeScreenActivity);
		assertEquals("CG800", PreferenceHelper.getFavoriteStoreID());
	}

	// ------------------------------------------------------------------ the e-commerce store

	/** Signed in, no e-commerce store yet: the basket of the action bar opens the drive and delivery choice. */
	private static void eCommerceStoreChoice() throws Exception {
		// Saves credentials and the user that Shopper.send returns for a user request, so the app
		// counts as signed in before home opens.
		PreferenceHelper.setUserPreferences(Shopper.MARIE, "Soleil2024");
		PreferenceHelper.setUser(Shopper.send(new UserRequest()));
		locate(BELLECOUR);
		home();
		AppTestSupport.tap("Panier");
		assertTrue(AppTestSupport.follow() instanceof LadDriveCasinoMapActivity);
		assertEquals(AppTestSupport.app().getString(R.string.store_selection_shopping_choice_popup_message), message());
	}

	@Test
	public void aDriveIsChosenOnTheMapOrTheListAndECommerceOpens() throws Exception {
		eCommerceStoreChoice();
		press("Drive");
		// Choosing drive brings up a popup, which is closed with its close button before the map
		// is used.
		dialog().findViewById(R.id.store_locator_dialog_imb_close).performClick();
		waitForStores();
		tapPin(LYON_SUD);
		assertTrue(AppTestSupport.texts(AppTestSupport.current().findViewById(R.id.map)).contains("MON MAGASIN MES COURSES"));
		tapInfoWindow();
		assertEquals("Choisir le magasin Lyon Sud ?", message());
		// Cancel leaves nothing chosen, so the same store can be chosen again from the list.
		press("Cancel");
		// the same choice from the list
		AppTestSupport.tap(R.id.store_locator_button_switch_view);
		AppTestSupport.runFor(300);
		// Rows are matched on a whole text, here the address line.
		tapRow("10 avenue du Confluent");
		assertEquals("Choisir le magasin Lyon Sud ?", message());
		press("OK");

		// OK saves the store and starts the shop.
		assertTrue(AppTestSupport.next() instanceof MCommerceActivity);
		StoreNew chosen = PreferenceHelper.getMCommerceStoreObject();
		assertEquals("CG800", chosen.getStoreId());
		assertTrue(chosen.isDrv());
		assertEquals("MesCoursesCasinoSAP", PreferenceHelper.getApplicationType());
		// the basket: the server's, for that store
		AppTestSupport.runUntil(() -> LocalBasket.getInstance().getBasket().getModeRetrait() != null);
		assertEquals("CG800", LocalBasket.getInstance().getCodeMagasin());
		// The local basket and the server's basket both name the chosen store.
		assertEquals("CG800", Shopper.backendBasket().getStoreId());
	}

	@Test
	public void aTownIsChosenForHomeDeliveryAndECommerceOpens() throws Exception {
		eCommerceStoreChoice();
		press("Livraison");
		Activity towns = AppTestSupport.follow();
		// Choosing delivery starts the town picker.
		assertTrue(towns instanceof LADCityPickingActivity);
		AppTestSupport.runFor(500);
		AppTestSupport.tap(R.id.home_delivery_btn_pick_city);
		AppTestSupport.runFor(300);
		((EditText) towns.findViewById(R.id.city_picking_et_city)).setText("vill");
		AppTestSupport.waitFor("VILLEURBANNE (69100)");
		ListView cities = (ListView) towns.findViewById(R.id.city_picking_lv_cities);
		cities.performItemClick(cities.getChildAt(0), 0, 0);
		AppTestSupport.waitFor("VILLEURBANNE (69100)");
		AppTestSupport.tap(R.id.home_delivery_city_picking_btn_confirm);

		AppTestSupport.back(); // the locator takes the town's store and closes
		AppTestSupport.back(); // home goes on to e-commerce
		assertTrue(AppTestSupport.next() instanceof MCommerceActivity);
		StoreNew chosen = PreferenceHelper.getMCommerceStoreObject();
		// The delivery store has the same store id as the drive one, but carries the picked town
		// and has the drive flag off.
		assertEquals("CG800", chosen.getStoreId());
		assertEquals("Villeurbanne", chosen.getCity());
		assertFalse(chosen.isDrv());
		AppTestSupport.runUntil(() -> LocalBasket.getInstance().getBasket().getModeRetrait() != null);
		assertEquals("CG800", LocalBasket.getInstance().getCodeMagasin());
	}
}
