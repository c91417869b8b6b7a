/*
 * Checks how home compares the app version with the minimum and available versions in the startup
 * settings. Below the minimum, home finishes and starts the force-update screen. Below the
 * available version, home shows a dialog titled with the new-version string. Otherwise neither
 * happens. One test serves the backend from a copied data folder with a raised minimum and follows
 * the launch through to the store link. check puts settings straight into the cache and opens
 * home; it closes all activities and resets the dialog shadow after each call, so successive calls
 * don't see each other's screens.
 */
package fr.valtavik.mcasino.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import fr.valtavik.mcasino.AppTestSupport;
import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.ForceUpdateActivity;
import fr.valtavik.mcasino.model.marketing.MBLSettings;
import fr.valtavik.mcasino.utils.PreferenceHelper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.shop.ShopBackend;

/** Home's check of the app version (3.0.1, the manifest's) against the versions of the startup settings. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		AppTestSupport.start();
		PreferenceHelper.setSetupDone(true);
	}

	@After
	public void tearDown() {
		AppTestSupport.stop();
	}

	@Test
	public void belowTheMinimumTheUpdateScreenReplacesHome() throws Exception {
		// the stand-in's data, with a minimum version above the app's
		Path data = tmp.newFolder().toPath();
		Path from = Paths.get("stubs", "backend", "data", "shop");
		try (Stream<Path> files = Files.walk(from)) {
			// Walks every path under the source folder and recreates each file's relative path
			// under the copy; directories are skipped because createDirectories makes the parents.
			for (Path f : (Iterable<Path>) files::iterator) {
				if (!Files.isDirectory(f)) {
					Files.createDirectories(data.resolve(from.relativize(f)).getParent());
					Files.copy(f, data.resolve(from.relativize(f)));
				}
			}
		}
		ObjectMapper json = new ObjectMapper();
		ObjectNode settings = (ObjectNode) json.readTree(data.resolve("settings.json").toFile());
		// put returns the same node, so the whole settings tree is written back with only
		// versionMinimum changed to 3.0.2.
		json.writeValue(data.resolve("settings.json").toFile(), settings.put("versionMinimum", "3.0.2"));
		AppTestSupport.backend.stop();
		// Restarted on the same port, so the address the app calls now serves the copy.
		AppTestSupport.backend = ShopBackend.start(ShopBackend.PORT, data);

		AppTestSupport.launch();
		Activity home = AppTestSupport.next();
		// Home is started first and is already finishing when read, because it hands over to the
		// update screen.
		assertTrue(home instanceof HomeScreenActivity && home.isFinishing());
		Activity update = AppTestSupport.next();
		assertTrue(update instanceof ForceUpdateActivity);

		AppTestSupport.tap(R.id.focusupdate_btn_gotoplaystore);
		Intent market = shadowOf(AppTestSupport.app()).getNextStartedActivity();
		// The button opens the app's store listing by its package id.
		assertEquals("market://details?id=fr.valtavik.mcasino", market.getDataString());
	}

	/** Home opened with these versions in the cached settings: the screen it started, else the dialog's title. */
	private static String check(String minimum, String available) {
		MBLSettings settings = new MBLSettings();
		settings.setVersionMinimum(minimum);
		settings.setVersionDisponible(available);
		MCasinoApplication.setStartupJsonObject(AppTestSupport.app(), settings);
		Activity home = AppTestSupport.open(HomeScreenActivity.class);
		// The first activity home started, or null if it started none.
		Intent started = shadowOf(AppTestSupport.app()).getNextStartedActivity();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Stays null when no dialog was shown.
		String title = dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
		// Ties the two outcomes together: home finishes exactly when it has started another
		// screen.
		assertEquals(started != null, home.isFinishing());
		AppTestSupport.closeAll();
		ShadowAlertDialog.reset();
		// The short class name is relative to the package, hence the leading dot in the expected
		// value.
		return started != null ? started.getComponent().getShortClassName() : title;
	}

	@Test
	public void versionsCompareAsVersionsNotAsText() {
		String newVersion = AppTestSupport.app().getString(R.string.nouvelle_version);
		// A minimum of 10.0 is above 3.0.1, so the update screen is started rather than the
		// dialog, even though the available version is also newer.
		assertEquals(".activity.ForceUpdateActivity", check("10.0", "10.0"));
		// 3.0.10 against 3.0.1 compares 10 with 1 in the third part, so a newer version is
		// offered; compared as strings, 3.0.1 would only be a prefix of it.
		assertEquals(newVersion, check("3.0", "3.0.10"));
		assertEquals(newVersion, check(null, "3.1"));
		assertNull(check("3.0.1", "3.0.1"));
		// 01 and 1 are equal as numbers, so 3.0.01 counts as the same version and nothing is
		// shown.
		assertNull(check("3.0.1", "3.0.01"));
		assertNull(check(null, null));
	}
}
