/*
 * Drives the home activity under Robolectric after the set-up flag is stored. It checks which home
 * fragment is shown for the kind of favourite store, and which activities the action-bar items and
 * a drawer entry start. Each test brackets its work with AppTestSupport.start and stop, so
 * preferences written in one test don't carry into the next. nextStarted reads the intents the
 * shadow application recorded, one per call, in the order they were started.
 */
package fr.valtavik.mcasino.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import fr.valtavik.mcasino.AppTestSupport;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.activity.storelocator.CasinoMapActivity;
import fr.valtavik.mcasino.activity.storelocator.LadDriveCasinoMapActivity;
import fr.valtavik.mcasino.activity.user.UserAuthenticationActivity;
import fr.valtavik.mcasino.fragment.home.HomeScreenCSHFragment;
import fr.valtavik.mcasino.fragment.home.HomeScreenFragment;
import fr.valtavik.mcasino.model.store.Store;
import fr.valtavik.mcasino.utils.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Home of a set-up install: its content by the favourite store's kind, drawer menu and action bar. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.start();
		// Set before any test opens home, so home is created as for a set-up install.
		PreferenceHelper.setSetupDone(true);
	}

	@After
	public void tearDown() {
		AppTestSupport.stop();
	}

	/**
	 * Each call consumes one recorded intent and returns null once none is left, so it must follow
	 * the tap that starts the activity being checked.
	 */
	private static Intent nextStarted() {
		return shadowOf(AppTestSupport.app()).getNextStartedActivity();
	}

	@Test
	public void homeOfAStoreWithItsMenuAndActionBar() {
		Store store = new Store();
		store.set_Id("CG800");
		store.set_CodeBranche("G");
		store.set_CodeEnseigne("01");
		store.set_Name("Lyon Sud");
		// Stored before home is opened, so home reads a branch G store when it is created; the
		// test expects HomeScreenFragment for it.
		PreferenceHelper.setFavoriteStore(store);
		HomeScreenActivity home = (HomeScreenActivity) AppTestSupport.open(HomeScreenActivity.class);
		// Runs the app for 500 ms so the fragment chosen at start-up is in place before it is
		// checked.
		AppTestSupport.runFor(500);
		assertTrue(home.getCurrentFragment() instanceof HomeScreenFragment);

		// action bar: the account asks to sign in, the basket to choose the drive or delivery store first
		AppTestSupport.tap("Compte");
		Intent account = nextStarted();
		assertEquals(UserAuthenticationActivity.class.getName(), account.getComponent().getClassName());
		// The sign-in screen is started for a result, with 1001 passed in the requestCode extra.
		assertEquals(1001, account.getIntExtra("requestCode", 0));
		AppTestSupport.tap("Panier");
		assertEquals(LadDriveCasinoMapActivity.class.getName(), nextStarted().getComponent().getClassName());

		// the drawer lists the menu without scan express, which no session has turned on
		ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
		// Seven entries; the count would be different if the scan express entry were listed.
		assertEquals(7, drawer.getAdapter().getCount());
		// A null view is passed and the position is the menu constant, so the click selects the
		// store locator entry whatever its label or row.
		drawer.performItemClick(null, CasinoFragmentActivity.MENU_STORE_LOCATOR, 0);
		assertEquals(CasinoMapActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void homeOfACasinoShoppingStoreShowsThatStore() {
		// a favourite store as stored data (no screen of the app stores one of this kind: Brand knows no branch U)
		AppTestSupport.app().getSharedPreferences("mCasino", Context.MODE_PRIVATE).edit()
				.putString("PrefKeyShopFavorite", "0100")
				.putString("PrefKeyShopFavoriteData", "{\"_Id\":\"0100\",\"_Name\":\"Casino Shopping Lyon\","
						+ "\"_CodeBranche\":\"U\",\"_CodeEnseigne\":\"02\",\"_Adresse\":{\"_Line1\":\"1 quai Rambaud\","
						+ "\"_CodePostale\":\"69002\",\"_Ville\":\"Lyon\"}}")
				.commit();
		HomeScreenActivity home = (HomeScreenActivity) AppTestSupport.open(HomeScreenActivity.class);
		AppTestSupport.runFor(500);
		assertTrue(home.getCurrentFragment() instanceof HomeScreenCSHFragment);
		// The store name from the stored JSON must appear among the texts anywhere in the window.
		assertTrue(AppTestSupport.texts(home.getWindow().getDecorView()).contains("Casino Shopping Lyon"));
	}
}
