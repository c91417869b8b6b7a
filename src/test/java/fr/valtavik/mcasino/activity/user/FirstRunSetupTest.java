/*
 * Robolectric tests that drive the first-run setup from the home screen through loyalty-card
 * sign-in, account sign-in or account creation, then the store choice, and check what ends up in
 * PreferenceHelper. setUp and tearDown start and stop AppTestSupport around each test, and every
 * test first calls setup() so it begins on the sign-in question with the tutorial closed. The
 * answers, such as the proposed store "Lyon Sud" with id "CG800", come from the backend the tests
 * run against.
 */
package fr.valtavik.mcasino.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import fr.valtavik.mcasino.AppTestSupport;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.home.HomeScreenActivity;
import fr.valtavik.mcasino.utils.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The first-run setup that home opens on a new install, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunSetupTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.start();
	}

	/** Home on a new install opens the setup; its tutorial is closed. */
	private static void setup() {
		// A new install has no setup done, so opening home must start the authentication activity
		// next; the pause lets the tutorial appear before its close button is tapped.
		AppTestSupport.open(HomeScreenActivity.class);
		assertTrue(AppTestSupport.next() instanceof UserAuthenticationActivity);
		AppTestSupport.runFor(300);
		AppTestSupport.tap(R.id.tutorial_ibt_close);
	}

	@After
	public void tearDown() {
		AppTestSupport.stop();
	}

	/**
	 * Waits until the view exists before tapping, because the next screen may not be shown yet
	 * when the previous tap returns.
	 */
	private static void tapWhenShown(int id) {
		AppTestSupport.waitFor(id);
		AppTestSupport.tap(id);
	}

	/**
	 * Sets the text directly on the current activity's view, with no key events; the cast fails if
	 * the id is not an EditText.
	 */
	private static void type(int id, String text) {
		((EditText) AppTestSupport.current().findViewById(id)).setText(text);
	}

	@Test
	public void loyaltyCardSignInThenTheProposedStore() {
		setup();
		tapWhenShown(R.id.login_ask_fgt_bt_yes);
		AppTestSupport.runFor(300);
		type(R.id.login_fid_et_login, "2961234567890");
		// Focusing the birth date field opens a DatePickerDialog, which is then read back as the
		// latest dialog.
		AppTestSupport.current().findViewById(R.id.login_fid_et_birthdate).requestFocus();
		DatePickerDialog birthDate = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months run from 0 to 11, so 4 is May: 1980, 4+1, 12 is the "19800512" checked
		// below.
		birthDate.updateDate(1980, 4, 12);
		birthDate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.runFor(300);
		AppTestSupport.tap(R.id.login_fid_bt_connect);

		// no web-shop account: later; then the store proposed without a location, the stand-in's Lyon Sud
		tapWhenShown(R.id.login_ask_fgt_bt_no_later);
		AppTestSupport.waitFor("Lyon Sud");
		AppTestSupport.tap(R.id.login_fgt_storechooser_btn_confirm);
		assertTrue(AppTestSupport.follow() instanceof HomeScreenActivity);
		assertTrue(PreferenceHelper.getSetupDone());
		assertEquals("2961234567890", PreferenceHelper.getFidNumber());
		assertEquals("19800512", PreferenceHelper.getFidPassword());
		// the loyalty password is not kept in clear in the preferences file
		assertNotEquals("19800512", AppTestSupport.app().getSharedPreferences("mCasino", Context.MODE_PRIVATE)
				.getString("PrefsSmilesPassword", null));
		assertEquals("CG800", PreferenceHelper.getFavoriteStoreID());
	}

	@Test
	public void accountSignInThenNoStore() {
		setup();
		// Answering no leads to a second question; once its "later" button shows, yes on that
		// screen opens the account sign-in form.
		tapWhenShown(R.id.login_ask_fgt_bt_no);
		AppTestSupport.waitFor(R.id.login_ask_fgt_bt_no_later);
		AppTestSupport.tap(R.id.login_ask_fgt_bt_yes);
		AppTestSupport.runFor(300);
		type(R.id.login_mc_et_login, "marie.durand@example.fr");
		type(R.id.login_mc_et_password, "Soleil2024");
		AppTestSupport.tap(R.id.login_mc_bt_connect);

		// Choosing later leaves no favourite store, hence the null store id below.
		tapWhenShown(R.id.login_fgt_storechooser_btn_later);
		assertTrue(AppTestSupport.follow() instanceof HomeScreenActivity);
		assertTrue(PreferenceHelper.getSetupDone());
		assertEquals("Marie", PreferenceHelper.getUser().getFirstName());
		assertNull(PreferenceHelper.getFavoriteStoreID());
	}

	@Test
	public void accountCreationThenTheProposedStore() {
		setup();
		// Answering no on both questions opens the account creation form.
		tapWhenShown(R.id.login_ask_fgt_bt_no);
		AppTestSupport.waitFor(R.id.login_ask_fgt_bt_no_later);
		AppTestSupport.tap(R.id.login_ask_fgt_bt_no);
		AppTestSupport.runFor(300);
		AccountCreationTest.fill("lucie.petit@example.fr");
		AppTestSupport.tap(R.id.compteCasino_btn_valider);

		// Polls until the confirmation dialog exists, since it appears only after the creation
		// request returns.
		AppTestSupport.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitFor("Lyon Sud");
		AppTestSupport.tap(R.id.login_fgt_storechooser_btn_confirm);
		assertTrue(AppTestSupport.follow() instanceof HomeScreenActivity);
		assertEquals("lucie.petit@example.fr", PreferenceHelper.getUserEmail());
		assertEquals("CG800", PreferenceHelper.getFavoriteStoreID());
	}

	/**
	 * With a card already saved, home tries it before asking anything; its refusal must show the
	 * error dialog, return to the yes/no question and leave setup unfinished.
	 */
	@Test
	public void aStoredCardRefusedShowsTheErrorThenAsksAgain() {
		// a card kept from an earlier install, with a birth date the stand-in refuses
		PreferenceHelper.setSmilesPreferences("2961234567890", "19990101");
		setup();
		AppTestSupport.waitFor(R.id.login_ask_fgt_bt_yes);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error != null && error.isShowing());
		assertEquals(AppTestSupport.app().getString(R.string.error_title), String.valueOf(shadowOf(error).getTitle()));
		assertFalse(PreferenceHelper.getSetupDone());
	}
}
