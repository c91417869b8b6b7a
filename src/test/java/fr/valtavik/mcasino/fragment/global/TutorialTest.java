/*
 * Checks that the tutorial pager appears twice: first inside the first-run setup that home opens,
 * then from the settings screen, where closing it brings the settings fragment back. The first
 * half relies on setup not yet being marked done. The second half marks it done, closes every
 * screen and reaches the tutorial through the settings host. AppTestSupport.start and stop bracket
 * every test.
 */
package fr.valtavik.mcasino.fragment.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import fr.valtavik.mcasino.AppTestSupport;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.home.HomeScreenActivity;
import fr.valtavik.mcasino.activity.user.misc.AboutActivity;
import fr.valtavik.mcasino.fragment.home.PagerContainer;
import fr.valtavik.mcasino.fragment.settings.SettingsFragment;
import fr.valtavik.mcasino.fragment.settings.SettingsJobsTest;
import fr.valtavik.mcasino.utils.PreferenceHelper;

import com.viewpagerindicator.CirclePageIndicator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's tutorial, as the first-run setup shows it and again from the settings. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.start();
	}

	@After
	public void tearDown() {
		AppTestSupport.stop();
	}

	@Test
	public void tutorialPagesFromSetupThenAgainFromSettings() {
		// Setup has not been marked done yet, so opening home leads on to the setup screen, which
		// next() returns.
		AppTestSupport.open(HomeScreenActivity.class);
		Activity setup = AppTestSupport.next();
		AppTestSupport.waitFor("DÉCOUVERTE DE L'APPLICATION");
		PagerContainer pages = (PagerContainer) setup.findViewById(R.id.tutorialPagerContainer);
		ViewPager pager = pages.getViewPager();
		CirclePageIndicator indicator = pages.getIndicator();
		// Four tutorial pages are expected, and their indicator is visible.
		assertEquals(4, pager.getAdapter().getCount());
		assertTrue(indicator.isShown());

		// Setup is marked done before closing every screen, so that reopening the app no longer
		// routes through setup.
		PreferenceHelper.setSetupDone(true);
		AppTestSupport.closeAll();
		AboutActivity about = SettingsJobsTest.settings();
		AppTestSupport.tap("TUTORIEL");
		AppTestSupport.waitFor("DÉCOUVERTE DE L'APPLICATION");
		assertTrue(about.getCurrentFragment() instanceof TutorialFragment);
		// Closing the tutorial keeps the same hosting activity and swaps its fragment back to the
		// settings fragment.
		AppTestSupport.tap(R.id.tutorial_ibt_close);
		AppTestSupport.waitFor("TUTORIEL");
		assertTrue(about.getCurrentFragment() instanceof SettingsFragment);
	}
}
