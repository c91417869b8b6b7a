/*
 * Covers the launch from the launcher under Robolectric. The splash activity fetches the startup
 * settings and caches them, shows the advertisement only to set-up users, then hands over to home.
 * The tests cover three cases: a new install waits at least five seconds; a tapped ad opens its
 * URL in home's web view with the action bar hidden; and with no server answer, home comes in
 * under five seconds with no cached settings. Each test runs between AppTestSupport.start and
 * stop.
 */
package fr.valtavik.mcasino.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;

import fr.valtavik.mcasino.AppTestSupport;
import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.fragment.parent.CasinoWebViewFragment;
import fr.valtavik.mcasino.model.marketing.MBLSettings;
import fr.valtavik.mcasino.utils.PreferenceHelper;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start from the launcher: splash and advertisement, then home (backend stand-in). */
@RunWith(RobolectricTestRunner.class)
public class SplashAdScreenActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.start();
	}

	@After
	public void tearDown() {
		AppTestSupport.stop();
	}

	@Test
	public void aNewInstallSeesTheLogoThenHomeAfterFiveSeconds() {
		Activity splash = AppTestSupport.launch();
		assertTrue(splash instanceof SplashAdScreenActivity);
		// Taken right after launch, in uptime milliseconds, so the five-second checks measure the
		// splash's own wait.
		long start = SystemClock.uptimeMillis();
		// The settings object becomes readable from the splash only once the answer has been
		// parsed.
		AppTestSupport.runUntil(() -> MCasinoApplication.getStartupJsonObject(splash) != null);
		// the settings are kept for home's version check, the ad is only for set-up users
		assertTrue(new File(splash.getCacheDir(), "startup.json").length() > 0);
		assertEquals(View.GONE, splash.findViewById(R.id.menu_imv_ad).getVisibility());

		assertTrue(AppTestSupport.next() instanceof HomeScreenActivity);
		assertTrue(SystemClock.uptimeMillis() - start >= 5000);
	}

	@Test
	public void theAdShownToASetUpUserOpensOnHomeWhenTapped() {
		PreferenceHelper.setSetupDone(true);
		Activity splash = AppTestSupport.launch();
		AppTestSupport.runUntil(() -> splash.findViewById(R.id.menu_imv_ad).getVisibility() == View.VISIBLE);
		// Read before the tap, so the URL loaded in the web view can be compared with the
		// settings' own URL.
		MBLSettings settings = MCasinoApplication.getStartupJsonObject(splash);

		AppTestSupport.tap(R.id.menu_imv_ad);
		HomeScreenActivity home = (HomeScreenActivity) AppTestSupport.next();
		// Both conditions are needed: the web view can only be found once the fragment is current
		// and its view has been created.
		AppTestSupport.runUntil(() -> home.getCurrentFragment() instanceof CasinoWebViewFragment
				&& home.getCurrentFragment().getView() != null);
		WebView page = (WebView) home.getCurrentFragment().getView().findViewById(R.id.screens_webview_wv);
		assertEquals(settings.getUrl(), shadowOf(page).getLastLoadedUrl());
		assertFalse(home.getSupportActionBar().isShowing());
	}

	@Test
	public void withoutAnswerTheSplashGoesOnToHomeAtOnce() {
		// With the backend stopped and the field cleared, nothing answers the settings request.
		AppTestSupport.backend.stop();
		AppTestSupport.backend = null;
		Activity splash = AppTestSupport.launch();
		long start = SystemClock.uptimeMillis();

		assertTrue(AppTestSupport.next() instanceof HomeScreenActivity);
		// Under five seconds shows that the splash doesn't wait out its delay when no answer came.
		assertTrue(SystemClock.uptimeMillis() - start < 5000);
		// No settings were cached, so home would have none for its version check.
		assertNull(MCasinoApplication.getStartupJsonObject(splash));
	}
}
