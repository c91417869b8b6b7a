/*
 * Drives the home screen against the ShopBackend stub with a chosen favourite store. The first
 * test follows a news page into a web view, then follows a catalogue tile into the prospectus. The
 * second fixes the stub's clock before any news exists and checks the brand's national catalogue.
 * The third writes a Casino Shopping favourite straight into shared preferences and checks that
 * store's home and its link to the shop locator. Every test starts with setup already marked done,
 * so home opens directly.
 */
package fr.valtavik.mcasino.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import fr.valtavik.mcasino.AppTestSupport;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.home.HomeScreenActivity;
import fr.valtavik.mcasino.activity.prospectus.ProspectusActivity;
import fr.valtavik.mcasino.activity.storelocator.LadDriveCasinoMapActivity;
import fr.valtavik.mcasino.fragment.parent.CasinoWebViewFragment;
import fr.valtavik.mcasino.fragment.prospectus.ProspectusJobsTest;
import fr.valtavik.mcasino.model.store.Store;
import fr.valtavik.mcasino.utils.PreferenceHelper;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.shop.ShopBackend;

/** The home against the backend stand-in: news slider and catalogue tiles; the Casino Shopping store's home. */
@RunWith(RobolectricTestRunner.class)
public class HomeContentTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.start();
		// Marking setup done keeps home from redirecting to the first-run setup in every test.
		PreferenceHelper.setSetupDone(true);
	}

	@After
	public void tearDown() {
		AppTestSupport.stop();
	}

	/**
	 * Builds a minimal favourite store: id, branch code and name vary, and the brand code is
	 * always "01".
	 */
	static Store store(String id, String branch, String name) {
		Store store = new Store();
		store.set_Id(id);
		store.set_CodeBranche(branch);
		store.set_CodeEnseigne("01");
		store.set_Name(name);
		return store;
	}

	@Test
	public void newsOpensItsPageAndTheStoreCatalogueOpens() {
		PreferenceHelper.setFavoriteStore(store("CG800", "G", "Lyon Sud"));
		HomeScreenActivity home = ProspectusJobsTest.home();
		ViewPager news = ((PagerContainer) home.findViewById(R.id.home_newsFeedPagerContainer)).getViewPager();
		// The news adapter is set only once the feed has loaded, so the count can only be read
		// after this wait.
		AppTestSupport.runUntil(() -> news.getAdapter() != null);
		// the published news only, newest first (the stand-in has one dated in the future)
		assertEquals(3, news.getAdapter().getCount());
		ViewGroup tiles = (ViewGroup) home.findViewById(R.id.home_catalogItemContainer);
		// the store's own catalogue, then the bubble
		assertEquals(2, tiles.getChildCount());
		// Each entry of the tile container is a group, and its first child carries the catalogue
		// title as content description.
		View tile = ((ViewGroup) tiles.getChildAt(0)).getChildAt(0);
		assertEquals("Les prix bas de la semaine", tile.getContentDescription());

		// Clicks the news page view whose id is 0, which opens a web view fragment inside home.
		news.findViewById(0).performClick();
		AppTestSupport.runFor(300);
		assertTrue(home.getCurrentFragment() instanceof CasinoWebViewFragment);
		WebView page = (WebView) home.findViewById(R.id.screens_webview_wv);
		assertEquals("http://localhost:18080/mc2/pages/fidelite.html", shadowOf(page).getLastLoadedUrl());

		// Back leaves the web view fragment, and the short run lets home show again before the
		// earlier tile reference is clicked.
		home.onBackPressed();
		AppTestSupport.runFor(300);
		tile.performClick();
		// The catalogue opens as a new activity, and waiting for a category label confirms it has
		// loaded its content.
		assertTrue(AppTestSupport.next() instanceof ProspectusActivity);
		AppTestSupport.waitFor("ÉPICERIE");
	}

	@Test
	public void noNewsYetAndTheNationalCataloguesOfTheStoreBrand() {
		// before the first news: the feed comes without messages
		ShopBackend.clock = Clock.fixed(Instant.parse("2024-08-01T08:00:00Z"), ZoneId.of("Europe/Paris"));
		// This store has no catalogue of its own in the stub, so home falls back to its brand's
		// national catalogue.
		PreferenceHelper.setFavoriteStore(store("0007", "G", "Bordeaux Lac"));
		HomeScreenActivity home = ProspectusJobsTest.home();
		AppTestSupport.waitFor("Aucune actualité");
		// no catalogue of its own: the national one of its brand (Géant), then the bubble
		ViewGroup tiles = (ViewGroup) home.findViewById(R.id.home_catalogItemContainer);
		assertEquals(2, tiles.getChildCount());
		assertEquals("Catalogue national : la rentrée", ((ViewGroup) tiles.getChildAt(0)).getChildAt(0).getContentDescription());
	}

	@Test
	public void casinoShoppingHomeShowsTodaysHoursServicesAndLeadsToTheShop() {
		// a favourite store of that kind as stored data (no screen stores one: Brand knows no branch U)
		String[] days = {"Dimanche", "Lundi", "Mardi", "Mercredi", "Jeudi", "Vendredi", "Samedi"};
		StringBuilder hours = new StringBuilder();
		// Adds one opening-hours field per weekday, each valued "<day> 9h - 19h", so whatever
		// today is, exactly one of them is expected on screen.
		for (String day : days) {
			hours.append(",\"_HoraireOuverture").append(day).append("\":\"").append(day).append(" 9h - 19h\"");
		}
		// Writes the raw preference keys directly, because no screen can store a branch-U
		// favourite; commit() writes synchronously, so the data is there before home reads it.
		AppTestSupport.app().getSharedPreferences("mCasino", Context.MODE_PRIVATE).edit()
				.putString("PrefKeyShopFavorite", "0100")
				.putString("PrefKeyShopFavoriteData", "{\"_Id\":\"0100\",\"_Name\":\"Casino Shopping Lyon\","
						+ "\"_CodeBranche\":\"U\",\"_CodeEnseigne\":\"02\",\"_Adresse\":{\"_Line1\":\"1 quai Rambaud\","
						+ "\"_CodePostale\":\"69002\",\"_Ville\":\"Lyon\"}" + hours
						+ ",\"_Services\":{\"_CaisseExpress\":true,\"_BanqueCasino\":false}}")
				.commit();
		HomeScreenActivity home = (HomeScreenActivity) AppTestSupport.open(HomeScreenActivity.class);
		AppTestSupport.waitFor("Casino Shopping Lyon");
		List<String> texts = AppTestSupport.texts(home.getWindow().getDecorView());
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so minus one indexes
		// days, whose first entry is Dimanche; a Tuesday gives 3 - 1 = 2, "Mardi 9h - 19h".
		assertTrue(texts.contains(days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1] + " 9h - 19h"));
		assertTrue(texts.contains("Caisse express"));
		// Only services flagged true are listed: the express checkout shows and the bank, flagged
		// false, does not.
		assertFalse(texts.contains("Banque Casino"));

		// into the e-commerce: without a shop store yet, its locator first
		AppTestSupport.tap(R.id.home_csh_plus_btn_mcommerce);
		// The intent is read rather than a launched screen; the mCommerce extra marks the locator
		// as opened for choosing an e-commerce store.
		Intent shop = shadowOf(AppTestSupport.app()).getNextStartedActivity();
		assertEquals(LadDriveCasinoMapActivity.class.getName(), shop.getComponent().getClassName());
		assertTrue(shop.getBooleanExtra("mCommerce", false));
	}
}
