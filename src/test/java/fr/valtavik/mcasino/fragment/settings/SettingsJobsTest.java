/*
 * Opens the settings screen from the home drawer and checks its rows: leaving it with back, the
 * legal notice and terms pages, the customer-service call, and disconnecting a loyalty card.
 * settings() reaches AboutActivity and waits for its list. page() waits for the web view fragment
 * and returns the URL its web view last loaded.
 */
package fr.valtavik.mcasino.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import fr.valtavik.mcasino.AppTestSupport;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.home.HomeScreenActivity;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.activity.user.misc.AboutActivity;
import fr.valtavik.mcasino.fragment.parent.CasinoWebViewFragment;
import fr.valtavik.mcasino.utils.PreferenceHelper;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen (drawer entry 6, AboutActivity): its pages and the loyalty card's disconnection. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.start();
		PreferenceHelper.setSetupDone(true);
	}

	@After
	public void tearDown() {
		AppTestSupport.stop();
	}

	/** Home, then the drawer's settings entry. */
	public static AboutActivity settings() {
		HomeScreenActivity home = (HomeScreenActivity) AppTestSupport.open(HomeScreenActivity.class);
		((ListView) home.findViewById(R.id.left_drawer)).performItemClick(null, CasinoFragmentActivity.MENU_MISC, 0);
		AboutActivity about = (AboutActivity) AppTestSupport.next();
		AppTestSupport.waitFor("TUTORIEL");
		return about;
	}

	private static List<String> texts() {
		return AppTestSupport.texts(AppTestSupport.current().getWindow().getDecorView());
	}

	private static String page(AboutActivity about) {
		AppTestSupport.runFor(200);
		assertTrue(about.getCurrentFragment() instanceof CasinoWebViewFragment);
		return shadowOf((WebView) about.findViewById(R.id.screens_webview_wv)).getLastLoadedUrl();
	}

	/** Back leaves the settings, also where Android lists only the app's own task. */
	@Test
	public void backLeavesTheSettings() {
		AboutActivity about = settings();
		ActivityManager manager = (ActivityManager) about.getSystemService(Context.ACTIVITY_SERVICE);
		// The shadow ActivityManager keeps only the first running task, so back is pressed while
		// the system reports a single task.
		shadowOf(manager).setTasks(Collections.singletonList(manager.getRunningTasks(10).get(0)));
		about.onBackPressed();
		assertTrue(about.isFinishing());
	}

	@Test
	public void legalNoticeTermsAndCustomerService() {
		AboutActivity about = settings();
		// without a loyalty card, no entry to disconnect it
		assertEquals(4, ((ListView) about.findViewById(android.R.id.list)).getCount());

		AppTestSupport.tap("MENTIONS LÉGALES");
		// The legal notice is a page from the app's assets, loaded by URL.
		assertEquals("file:///android_asset/legal.html", page(about));
		assertTrue(texts().contains("Mentions légales"));
		// Back returns from the page to the list; waitFor then blocks until the next row is drawn
		// again.
		about.onBackPressed();

		AppTestSupport.waitFor("CONDITIONS GÉNÉRALES DE VENTE");
		AppTestSupport.tap("CONDITIONS GÉNÉRALES DE VENTE");
		// The terms URL comes from a string resource, not from the assets.
		assertEquals(AppTestSupport.app().getString(R.string.url_mes_courses_paiement_cgu), page(about));
		about.onBackPressed();

		AppTestSupport.waitFor("SERVICE CLIENT");
		AppTestSupport.tap("SERVICE CLIENT");
		AppTestSupport.waitFor("Appeler le 01 23 45 67 89");
		AppTestSupport.tap("Appeler le 01 23 45 67 89");
		// getNextStartedActivity takes the intent the tap started; ACTION_DIAL only fills in the
		// number, it places no call.
		Intent dial = shadowOf(AppTestSupport.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The displayed number's spaces are dropped in the tel: URI.
		assertEquals("tel:0123456789", dial.getDataString());
	}

	@Test
	public void disconnectingTheLoyaltyCard() {
		PreferenceHelper.setSmilesPreferences("2961234567890", "19800512");
		AboutActivity about = settings();
		AppTestSupport.tap("DÉCONNECTER MA CARTE DE FIDÉLITÉ");
		// The confirmation dialog must be accepted before anything is removed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// runFor(200) lets the disconnection finish before preferences, toast and list are
		// checked.
		AppTestSupport.runFor(200);
		assertNull(PreferenceHelper.getFidNumber());
		assertEquals(AppTestSupport.app().getString(R.string.disconnect_fid_success), ShadowToast.getTextOfLatestToast());
		// Without a card, the list drops the disconnect row again.
		assertFalse(texts().contains("DÉCONNECTER MA CARTE DE FIDÉLITÉ"));
	}
}
