/*
 * Checks that custom-scheme links resolve, through the manifest's intent filters, to the home
 * screen, and that home then starts the screen each link names, with the extras that screen
 * expects. Each test calls link to open a link afresh, then started to take the next launched
 * intent, in launch order, and check its target class. The basket link is the exception: it stays
 * in home and changes home's fragment. A favourite store is saved before every test so the
 * favourite-store link has an id to pass on.
 */
package fr.valtavik.mcasino.activity.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import fr.valtavik.mcasino.AppTestSupport;
import fr.valtavik.mcasino.activity.home.HomeScreenActivity;
import fr.valtavik.mcasino.activity.mcommerce.MCommerceActivity;
import fr.valtavik.mcasino.activity.prospectus.ProspectusActivity;
import fr.valtavik.mcasino.activity.prospectus.ProspectusMenuActivity;
import fr.valtavik.mcasino.activity.storelocator.CasinoMapActivity;
import fr.valtavik.mcasino.activity.storelocator.StoreLocatorDetailActivity;
import fr.valtavik.mcasino.activity.user.UserAuthenticationActivity;
import fr.valtavik.mcasino.activity.user.fid.FidelityActivity;
import fr.valtavik.mcasino.activity.user.fid.VouchersActivity;
import fr.valtavik.mcasino.fragment.mcommerce.basket.BasketFragment;
import fr.valtavik.mcasino.model.store.Store;
import fr.valtavik.mcasino.model.store.StoreNew;
import fr.valtavik.mcasino.utils.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Links mcasino://… that another app or a web page opens: the manifest routes them to home, which redirects. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.start();
		PreferenceHelper.setSetupDone(true);
		// The id saved here is the one the favourite-store link must carry as its extra in
		// eachLinkGoesToItsScreen.
		Store store = new Store();
		store.set_Id("CG800");
		store.set_CodeBranche("G");
		store.set_CodeEnseigne("01");
		store.set_Name("Lyon Sud");
		PreferenceHelper.setFavoriteStore(store);
	}

	@After
	public void tearDown() {
		AppTestSupport.stop();
	}

	/** Opens the link as the device does: the activity whose intent filter takes it. */
	private static Activity link(String uri) {
		// Closes the screens the previous link opened, so each link starts home anew.
		AppTestSupport.closeAll();
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		ComponentName target = view.resolveActivity(AppTestSupport.app().getPackageManager());
		// Fails here if the link resolves to no activity at all, because target is then null and
		// getClassName throws, or if it resolves to an activity other than home.
		assertEquals(HomeScreenActivity.class.getName(), target.getClassName());
		Activity home = AppTestSupport.open(view.setComponent(target));
		// home's store-table refresh ends first (its end drops the answers then waiting, see ProspectusJobsTest.home)
		AppTestSupport.runUntil(() -> PreferenceHelper.getDBSaveDateGetStores() != null);
		return home;
	}

	private static Intent started(Class<? extends Activity> screen) {
		// Takes the oldest started intent not yet read and removes it from Robolectric's queue, so
		// calls must follow the order in which screens were started; with none left the intent is
		// null and the next line throws.
		Intent intent = shadowOf(AppTestSupport.app()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void aCatalogueLinkOpensThatCatalogue() {
		link("mcasino://catalogues/501");
		// The catalogue link starts two screens in turn, the catalogue menu and then the catalogue
		// itself, whose texts are then awaited.
		assertTrue(AppTestSupport.next() instanceof ProspectusMenuActivity);
		assertTrue(AppTestSupport.next() instanceof ProspectusActivity);
		AppTestSupport.waitFor("LES PRIX BAS DE LA SEMAINE");
		AppTestSupport.waitFor("BOISSONS");
	}

	@Test
	public void eachLinkGoesToItsScreen() {
		PreferenceHelper.setSmilesPreferences("2961234567890", "19800512");
		link("mcasino://vouchers/Geant");
		Intent vouchers = started(VouchersActivity.class);
		assertEquals("ALL", vouchers.getStringExtra("CouponsSelectTab"));
		assertEquals("Geant", vouchers.getStringExtra("CouponsSelectBrand"));
		link("mcasino://vouchersLoaded");
		assertEquals("MY", started(VouchersActivity.class).getStringExtra("CouponsSelectTab"));

		link("mcasino://favoriteStore");
		assertEquals("CG800", started(StoreLocatorDetailActivity.class).getStringExtra("_Id"));
		link("mcasino://catalogues");
		assertFalse(started(ProspectusMenuActivity.class).hasExtra("TAG_CATALOG_ID"));
		link("mcasino://storeLocator");
		started(CasinoMapActivity.class);
		// the account asks to sign in first
		link("mcasino://loginMC");
		// The account link starts the sign-in screen with a request code among its extras; the
		// default of 0 makes a missing extra fail the check.
		assertEquals(1001, started(UserAuthenticationActivity.class).getIntExtra("requestCode", 0));
		// any other link: the loyalty card
		link("mcasino://promo-de-noel");
		started(FidelityActivity.class);

		// the shop and its basket, once a shop store is chosen
		StoreNew drive = new StoreNew();
		// Only the store id is set on the shop store, and it is saved before the shop and basket
		// links are opened.
		drive.setStoreId("CG800");
		PreferenceHelper.setStoreMCommerceObject(drive);
		link("mcasino://mCommerce");
		started(MCommerceActivity.class);
		// The basket link starts no new screen: home keeps running and shows the basket as its
		// current fragment, and the 200 ms run lets that fragment change take effect.
		HomeScreenActivity home = (HomeScreenActivity) link("mcasino://basket");
		AppTestSupport.runFor(200);
		assertTrue(home.getCurrentFragment() instanceof BasketFragment);
	}
}
