/*
 * Walks the catalogue screens from the home drawer. The tests cover the favourite store's
 * catalogue list, a catalogue's categories, products and a product sheet, the brand's national
 * catalogues, and choosing a store through the store locator. favorite() saves the store the menu
 * reads, home() waits until home is quiet before leaving it, and tapRow() with find() locates a
 * list row by its visible text and clicks it as ListView reports a tap. Screens are read through
 * texts() and AppTestSupport.waitFor.
 */
package fr.valtavik.mcasino.fragment.prospectus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import fr.valtavik.mcasino.AppTestSupport;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.home.HomeScreenActivity;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.activity.prospectus.ProspectusActivity;
import fr.valtavik.mcasino.activity.prospectus.ProspectusMenuActivity;
import fr.valtavik.mcasino.model.store.Store;
import fr.valtavik.mcasino.utils.PreferenceHelper;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Catalogues (prospectus) from the drawer (entry 3) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProspectusJobsTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.start();
		PreferenceHelper.setSetupDone(true);
	}

	@After
	public void tearDown() {
		AppTestSupport.stop();
	}

	private static void favorite(String id, String branch, String name) {
		// Only id, branch code, brand code "01" and name are set; the national-catalogue test
		// relies on the brand to pick its catalogues.
		Store store = new Store();
		store.set_Id(id);
		store.set_CodeBranche(branch);
		store.set_CodeEnseigne("01");
		store.set_Name(name);
		PreferenceHelper.setFavoriteStore(store);
	}

	/** Home, once settled (see home()), then the drawer's catalogues entry. */
	private static ProspectusMenuActivity menu() {
		HomeScreenActivity home = home();
		((ListView) home.findViewById(R.id.left_drawer)).performItemClick(null, CasinoFragmentActivity.MENU_PROSPECTUS, 0);
		return (ProspectusMenuActivity) AppTestSupport.next();
	}

	/**
	 * Home, once its catalogue tiles are there (home and menu share the static "default list" flag while
	 * they load) and its store-table refresh has ended: a screen stopped with a request pending whose cache
	 * key is null (those of the refresh) makes robospice drop every answer then waiting on the main thread.
	 */
	public static HomeScreenActivity home() {
		HomeScreenActivity home = (HomeScreenActivity) AppTestSupport.open(HomeScreenActivity.class);
		// The saved date of the stores refresh is the signal that its null-key requests have
		// ended.
		AppTestSupport.runUntil(() -> PreferenceHelper.getDBSaveDateGetStores() != null);
		AppTestSupport.waitFor("Découvrez nos catalogues");
		return home;
	}

	/** Taps the list row that shows this text. */
	static void tapRow(String text) {
		// Precondition: the text is on the current screen inside a ListView row. If find returns
		// null the walk below throws NullPointerException, and a text outside any list fails the
		// cast at the window root.
		View row = find(AppTestSupport.current().getWindow().getDecorView(), text);
		// Climbs from the matched TextView to the row, the direct child of the ListView, which
		// performItemClick passes on to the item-click listener.
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		ListView list = (ListView) row.getParent();
		// getPositionForView gives the adapter position, which counts rows scrolled out of view,
		// unlike the child index.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	private static View find(View view, String text) {
		// contentEquals compares against whatever CharSequence the view holds, so styled text
		// matches too; only a full-text match counts.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		// Depth-first in child order, returning the first match, so a text shown twice resolves to
		// the first one met.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static List<String> texts() {
		return AppTestSupport.texts(AppTestSupport.current().getWindow().getDecorView());
	}

	@Test
	public void aStoreCatalogueItsCategoriesProductsAndAProduct() {
		favorite("CG800", "G", "Lyon Sud");
		menu();
		AppTestSupport.waitFor("Les prix bas de la semaine");
		// The favourite store's name is shown with its catalogues.
		assertTrue(texts().contains("Lyon Sud"));
		tapRow("Les prix bas de la semaine");
		assertTrue(AppTestSupport.next() instanceof ProspectusActivity);
		AppTestSupport.waitFor("BOISSONS");
		assertTrue(texts().containsAll(Arrays.asList("LES PRIX BAS DE LA SEMAINE", "ÉPICERIE")));
		tapRow("BOISSONS");
		// The number in brackets is the category's product count, 2 here.
		AppTestSupport.waitFor("BOISSONS (2)");
		// prices and the offers of each product
		assertTrue(texts().containsAll(Arrays.asList("Pur jus d'orange 1 L", "2.49 €", "-0,80 €", "Le lot de 2 : 5,90 €")));
		tapRow("Pur jus d'orange 1 L");
		AppTestSupport.waitFor("Sans sucres ajoutés.");
		// The product sheet writes the price as 2,49€, where the list wrote 2.49 €.
		assertTrue(texts().containsAll(Arrays.asList("BOISSONS", "2,49€", "-0,80 €")));
	}

	@Test
	public void nationalCataloguesAreThoseOfTheFavouriteStoreBrand() {
		// a store without catalogues of its own: the national ones of its brand
		favorite("0007", "G", "Bordeaux Lac");
		menu();
		AppTestSupport.waitFor("Catalogue national : la rentrée");
		// The brand's other national catalogue is absent, and the prospectus_default_info text is
		// shown.
		assertFalse(texts().contains("Catalogue national : les essentiels"));
		assertTrue(texts().contains(AppTestSupport.app().getString(R.string.prospectus_default_info)));
	}

	@Test
	public void aCatalogueOfOneCategoryOpensOnItsProducts() {
		// No favourite store is set here.
		menu();
		AppTestSupport.waitFor("Catalogue national : les essentiels");
		tapRow("Catalogue national : les essentiels");
		Activity catalogue = AppTestSupport.next();
		AppTestSupport.waitFor("ÉPICERIE (1)");
		assertTrue(texts().contains("Thon au naturel 3x80 g"));
		// no summary behind it: back leaves the catalogue
		catalogue.onBackPressed();
		assertTrue(catalogue.isFinishing());
	}

	@Test
	public void choosingTheStoreShowsItsCatalogues() {
		// no favourite store: the national catalogues, and a link to choose the store
		menu();
		AppTestSupport.waitFor("Catalogue national : les essentiels");
		AppTestSupport.tap(R.id.fragment_prospectus_tv_information);
		Activity map = AppTestSupport.next();
		EditText search = (EditText) map.findViewById(R.id.store_locator_edittext_search);
		search.setText("Grenoble");
		// The search runs on the keyboard's search action, as pressing search on the keyboard
		// would.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Switches the locator to its list view, where tapRow can find the store row.
		AppTestSupport.tap(R.id.store_locator_button_switch_view);
		AppTestSupport.waitFor("Grenoble Île Verte");
		tapRow("Grenoble Île Verte");
		// Confirms the store choice with the dialog's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for the locator to finish before back returns to the catalogue menu.
		AppTestSupport.runUntil(() -> map.isFinishing());
		AppTestSupport.back();
		AppTestSupport.waitFor("Le marché du supermarché");
		assertTrue(texts().contains("Grenoble Île Verte"));
		// The chosen store is saved as the favourite by its id.
		assertEquals("0003", PreferenceHelper.getFavoriteStoreID());
	}
}
