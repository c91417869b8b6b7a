/*
 * Checks that opening HomeScreenActivity fills the storeshort and storenew tables, and that the
 * three save dates in preferences record when each fetch happened. The test waits until all three
 * dates exist, then checks the row counts. It reopens home the same day and expects the dates to
 * stay the same. Then it backdates the dates, reopens home and expects a new fetch with unchanged
 * row counts. AppTestSupport is started and stopped around each test.
 */
package fr.valtavik.mcasino.runnable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvalix.itframework.utils.PreferencesUtils;

import fr.valtavik.mcasino.AppTestSupport;
import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.activity.home.HomeScreenActivity;
import fr.valtavik.mcasino.database.openhelper.MCasinoSqliteOpenHelper;
import fr.valtavik.mcasino.utils.PreferenceHelper;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The daily refresh of the local store tables that the home screen runs, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreDBBackgroundOperationTest {

	/**
	 * These preference keys are read and overwritten directly through PreferencesUtils; index 2 is
	 * the key whose later date proves the second fetch.
	 */
	private static final String[] DATES = {"PrefsDbSavetimeGetStores", "PrefsDbSavetimeGetStoresNewDrv", "PrefsDbSavetimeGetStoresNewLad"};

	@Before
	public void setUp() throws Exception {
		AppTestSupport.start();
	}

	@After
	public void tearDown() {
		AppTestSupport.stop();
	}

	private static boolean refreshed() {
		// This is true only once all three dates are set, so runUntil waits for all three fetches,
		// not just the first.
		return PreferenceHelper.getDBSaveDateGetStores() != null && PreferenceHelper.getDBSaveDateGetStoresNewDRV() != null
				&& PreferenceHelper.getDBSaveDateGetStoresNewLAD() != null;
	}

	/** Rows of storeshort, of storenew for drive, of storenew for home delivery. */
	private static List<Integer> rows() throws Exception {
		MCasinoSqliteOpenHelper db = MCasinoApplication.getSqliteOpenHelper();
		// The drive count is all storenew rows minus the home-delivery rows; for example, 26 rows
		// with 20 home-delivery rows give 6 drives.
		int homeDelivery = db.getStoreNewDao().getLADStoreNewList().size();
		return Arrays.asList(db.getStoreShortDao().getAllObjects().size(),
				db.getStoreNewDao().getAllObjects().size() - homeDelivery, homeDelivery);
	}

	private static Date saved(String key) {
		return PreferencesUtils.getDateValueFromPreferences(key, null);
	}

	/** Opens home again (as the app does from its menu, a new home screen) and lets it work. */
	private static void home() {
		// Closing everything first means a new home screen is created, not an existing one
		// resumed.
		AppTestSupport.closeAll();
		AppTestSupport.open(HomeScreenActivity.class);
		AppTestSupport.runFor(1500);
	}

	@Test
	public void homeFillsTheStoreTablesOnceADayWithoutDuplicates() throws Exception {
		AppTestSupport.open(HomeScreenActivity.class);
		AppTestSupport.runUntil(StoreDBBackgroundOperationTest::refreshed);
		// After the dates appear, it keeps running for another 1.5 s before counting rows.
		AppTestSupport.runFor(1500);
		List<Integer> rows = rows();
		// the stand-in's 7 stores outside the drive branch, 6 drives, 20 towns served by home delivery
		assertEquals(Arrays.asList(7, 6, 20), rows);

		// the same day: nothing fetched again
		Date[] before = {saved(DATES[0]), saved(DATES[1]), saved(DATES[2])};
		home();
		for (int i = 0; i < DATES.length; i++) {
			// The key is passed as the assertion message, so a failure names the date that
			// changed.
			assertEquals(DATES[i], before[i], saved(DATES[i]));
		}

		// the next day: fetched again, and the tables hold each store once
		for (String key : DATES) {
			// Each date is set to one second before now; the assertions below expect home to fetch
			// again after this.
			PreferencesUtils.setDateValueToPreferences(key, new Date(System.currentTimeMillis() - 1000));
		}
		home();
		AppTestSupport.runUntil(StoreDBBackgroundOperationTest::refreshed);
		AppTestSupport.runFor(1500);
		assertTrue(saved(DATES[2]).after(before[2]));
		// The counts equal the first run's, so the second fetch did not add the stores a second
		// time.
		assertEquals(rows, rows());
	}
}
