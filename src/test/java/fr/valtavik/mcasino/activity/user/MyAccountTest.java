/*
 * Exercises my account for a user who is already signed in: the information screen, the loyalty
 * card sign-in and log out reached from it, and the address list. signedIn() stores credentials
 * and the account as the backend returns it, before home opens. myAccount() then follows home's
 * account button and taps one row. The helpers informationShown, box, inRow, listed and commune
 * wait for asynchronous reloads, or scroll the ListView so that rows exist before they are read.
 * Tests compare what the screens show with the account the backend keeps afterwards.
 */
package fr.valtavik.mcasino.activity.user;

import static fr.valtavik.mcasino.activity.user.SignInTest.birthDate;
import static fr.valtavik.mcasino.activity.user.SignInTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import fr.valtavik.mcasino.AppTestSupport;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.home.HomeScreenActivity;
import fr.valtavik.mcasino.model.user.AddressUser;
import fr.valtavik.mcasino.request.user.UserRequest;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.webservice.CasinoSpiceService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** My account, from home's account button, of a signed-in user, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.start();
		// Unlike the first-run tests, setup is marked done here, so home opens normally instead of
		// starting the first-run setup.
		AppTestSupport.setUpAndStoresRefreshedToday();
	}

	@After
	public void tearDown() {
		AppTestSupport.stop();
	}

	/** What an earlier sign-in left: the credentials and the account as the backend sent it. */
	static void signedIn(String email, String password) throws Exception {
		// Stores the credentials, then loads the account synchronously through UserRequest on a
		// rest template from CasinoSpiceService. The screens start from the same account the
		// backend holds.
		PreferenceHelper.setUserPreferences(email, password);
		UserRequest account = new UserRequest();
		account.setRestTemplate(new CasinoSpiceService().createRestTemplate());
		PreferenceHelper.setUser(account.loadDataFromNetwork());
	}

	/** Home's account button opens my account, then this row of it. */
	private static Activity myAccount(String row) {
		AppTestSupport.tap(R.id.action_profile);
		Activity account = AppTestSupport.follow();
		assertTrue(account instanceof MyAccountActivity);
		// The row's label may appear only after the account screen loads, so it is awaited before
		// the tap.
		AppTestSupport.waitFor(row);
		AppTestSupport.tap(row);
		return account;
	}

	/** Runs the app until my information shows the account (it reloads it each time it shows). */
	private static void informationShown() {
		// Waits until the email field exists and is filled, the sign that the reloaded account is
		// bound. It then runs a little longer so the rest of the list lays out.
		AppTestSupport.runUntil(() -> AppTestSupport.current().findViewById(R.id.parametresCasino_tv_email) != null
				&& ((TextView) AppTestSupport.current().findViewById(R.id.parametresCasino_tv_email)).length() > 0);
		AppTestSupport.runFor(300);
	}

	/** A check box of the preferences at the end of my information, scrolled into view. */
	private static CheckBox box(int id) {
		ListView list = (ListView) AppTestSupport.current().findViewById(android.R.id.list);
		// A ListView only creates the views of visible rows, so the list is scrolled to its last
		// row, where the preference check boxes sit, before the box is looked up.
		list.setSelection(list.getCount() - 1);
		AppTestSupport.runFor(100);
		return (CheckBox) AppTestSupport.current().findViewById(id);
	}

	@Test
	public void myInformationShowsTheAccountAndKeepsTheNewsletterChoice() throws Exception {
		signedIn("paul.martin@example.fr", "Panier123");
		// from the launcher: the startup settings say whether the newsletters are offered
		Activity splash = AppTestSupport.launch();
		AppTestSupport.waitFor(R.id.menu_lyt_boutonCloseBg);
		AppTestSupport.tap(R.id.menu_lyt_boutonCloseBg);
		assertTrue(AppTestSupport.next() instanceof HomeScreenActivity);

		myAccount("MES INFORMATIONS");
		informationShown();
		for (String shown : new String[] {"Martin", "Paul", "paul.martin@example.fr", "27 boulevard du Port",
				"Marseille 6e Arrondissement 13006"}) {
			// The expected text is the assertion message, so a failure names the missing value.
			assertTrue(shown, AppTestSupport.texts(AppTestSupport.current().getWindow().getDecorView()).contains(shown));
		}
		assertTrue(box(R.id.parametresCasino_cb_casinoshopnewsletter).isShown());
		assertFalse(box(R.id.parametresCasino_cb_casinoshopnewsletter).isChecked());

		AppTestSupport.tap(R.id.parametresCasino_cb_casinoshopnewsletter);
		// Ticking the box saves it through the backend; the wait ends when the stored user holds
		// one marketing characteristic.
		AppTestSupport.runUntil(() -> PreferenceHelper.getUser().getMarketingCharacteristics().size() == 1);
		informationShown();
		assertTrue(box(R.id.parametresCasino_cb_casinoshopnewsletter).isChecked());
		assertFalse(box(R.id.parametresCasino_cb_casinopartnewsletter).isChecked());

		// shown again from the account as the backend keeps it
		AppTestSupport.current().onBackPressed();
		AppTestSupport.waitFor("MES INFORMATIONS");
		AppTestSupport.tap("MES INFORMATIONS");
		informationShown();
		assertTrue(box(R.id.parametresCasino_cb_casinoshopnewsletter).isChecked());
		assertFalse(box(R.id.parametresCasino_cb_casinopartnewsletter).isChecked());
	}

	@Test
	public void aLoyaltyCardSignedInFromMyAccountThenLogOut() throws Exception {
		signedIn("paul.martin@example.fr", "Panier123");
		AppTestSupport.open(HomeScreenActivity.class);
		// The card sign-in row starts the sign-in screen for a result; it must finish with
		// RESULT_OK and hand back to this same account screen.
		Activity account = myAccount("CONNEXION CARTE DE FIDÉLITÉ");
		Activity signIn = AppTestSupport.follow();
		assertTrue(signIn instanceof UserAuthenticationActivity);
		AppTestSupport.runFor(300);
		type(R.id.login_fid_et_login, "2969876543210");
		// The month is given one-based here; birthDate converts it for the picker.
		birthDate(1975, 11, 3);
		AppTestSupport.tap(R.id.login_fid_bt_connect);
		AppTestSupport.runUntil(signIn::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
		assertTrue(AppTestSupport.back() == account);
		assertEquals("2969876543210", PreferenceHelper.getFidNumber());

		AppTestSupport.tap("SE DÉCONNECTER");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Logging out first asks for confirmation, and the message is checked before the positive
		// button is pressed.
		assertEquals(AppTestSupport.app().getString(R.string.disconnect_message), String.valueOf(shadowOf(confirm).getMessage()));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.runUntil(account::isFinishing);
		assertEquals(AppTestSupport.app().getString(R.string.disconnect_success), ShadowToast.getTextOfLatestToast());
		// After logging out, the account screen finishes with a success toast and home follows.
		// The email and user are cleared, but the card number is kept.
		assertTrue(AppTestSupport.follow() instanceof HomeScreenActivity);
		assertNull(PreferenceHelper.getUserEmail());
		assertNull(PreferenceHelper.getUser());
		assertEquals("the loyalty card stays", "2969876543210", PreferenceHelper.getFidNumber());
	}

	/** The view of this id in the address list's row that shows this address line, scrolled into view. */
	private static View inRow(String line1, int id) {
		ListView list = (ListView) AppTestSupport.current().findViewById(android.R.id.list);
		// Scrolls to each position in turn, then looks only among the child views that currently
		// exist, because rows off screen have none. It returns the first row whose address text
		// matches and that holds the wanted view. If no row matches, the error names the screen.
		for (int position = 0; position < list.getCount(); position++) {
			list.setSelection(position);
			AppTestSupport.runFor(100);
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				TextView address = (TextView) row.findViewById(R.id.parametresCasino_tv_address);
				if (address != null && line1.contentEquals(address.getText()) && row.findViewById(id) != null) {
					return row.findViewById(id);
				}
			}
		}
		throw new AssertionError("no row of " + line1 + " on " + AppTestSupport.screen());
	}

	/** Whether the address list holds this address line. */
	private static boolean listed(String line1) {
		ListAdapter rows = ((ListView) AppTestSupport.current().findViewById(android.R.id.list)).getAdapter();
		// The adapter holds more than addresses, so only AddressUser items are compared. A missing
		// adapter counts as an empty list.
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			if (rows.getItem(i) instanceof AddressUser && line1.equals(((AddressUser) rows.getItem(i)).getLine1())) {
				return true;
			}
		}
		return false;
	}

	/** The address form: the commune chosen among those its zip code suggests. */
	private static void commune(String name) {
		Spinner city = (Spinner) AppTestSupport.current().findViewById(R.id.compteCasino_edt_commune);
		// The commune spinner is filled from the zip code asynchronously. Its entry at position 0
		// is never chosen, so the wait is for more than one entry.
		AppTestSupport.runUntil(() -> city.getCount() > 1);
		for (int i = 1; i < city.getCount(); i++) {
			if (name.equals(city.getItemAtPosition(i))) {
				// The loop has no break, so if a name appeared twice the last match would be the
				// one selected.
				city.setSelection(i);
			}
		}
	}

	@Test
	public void addressesAddedEditedAndDeleted() throws Exception {
		signedIn("marie.durand@example.fr", "Soleil2024");
		AppTestSupport.open(HomeScreenActivity.class);
		Activity account = myAccount("MES INFORMATIONS");
		informationShown();
		assertTrue(listed("5 avenue des Platanes") && listed("8 chemin des Vignes"));

		// the address form left without saving: back to my information
		AppTestSupport.tap(R.id.parametresCasino_btn_address);
		Activity form = AppTestSupport.follow();
		assertTrue(form instanceof AddressActivity);
		// Leaving the form with back must return to the same information screen, which stays open.
		form.onBackPressed();
		assertTrue(AppTestSupport.back() == account);
		assertFalse(account.isFinishing());

		// a new delivery address, its commune suggested by its zip code
		AppTestSupport.tap(R.id.parametresCasino_btn_address);
		form = AppTestSupport.follow();
		AppTestSupport.runFor(300);
		type(R.id.compteCasino_edt_lastName, "Durand");
		type(R.id.compteCasino_edt_firstName, "Léa");
		type(R.id.compteCasino_edt_adresse, "3 rue Merciere");
		type(R.id.compteCasino_edt_phoneliv, "0611223344");
		// Typing the zip code fills the commune spinner with its suggestions, from which commune()
		// then picks.
		type(R.id.compteCasino_edt_cdpville, "69002");
		commune("LYON 2E ARRONDISSEMENT");
		AppTestSupport.tap(R.id.compteCasino_btn_valider);
		AppTestSupport.runUntil(form::isFinishing);
		assertTrue(AppTestSupport.back() == account);
		informationShown();
		assertTrue(listed("3 rue Merciere"));

		// an address edited: its form opens with its commune chosen again
		inRow("5 avenue des Platanes", R.id.address_iv_edit).performClick();
		form = AppTestSupport.follow();
		// An edited address opens with its commune chosen again from its zip code; the line is
		// changed only once that selection is in place.
		AppTestSupport.runUntil(() -> "VILLEURBANNE".equals(
				((Spinner) AppTestSupport.current().findViewById(R.id.compteCasino_edt_commune)).getSelectedItem()));
		type(R.id.compteCasino_edt_adresse, "7 avenue des Platanes");
		AppTestSupport.tap(R.id.compteCasino_btn_valider);
		AppTestSupport.runUntil(form::isFinishing);
		assertTrue(AppTestSupport.back() == account);
		informationShown();
		assertTrue(listed("7 avenue des Platanes") && !listed("5 avenue des Platanes"));

		// the row's own address is deleted
		inRow("8 chemin des Vignes", R.id.address_iv_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.runUntil(() -> !listed("8 chemin des Vignes"));
		informationShown();
		assertTrue(listed("12 rue des Tanneurs") && listed("7 avenue des Platanes") && listed("3 rue Merciere"));
		// Three addresses were on the account before the test, one was added, and one was deleted;
		// the stored user must hold the remaining three.
		assertEquals(4 - 1, PreferenceHelper.getUser().getAdresses().size());
	}
}
