/*
 * Walks the account-creation form inside the sign-in screen. creationForm opens it from home, fill
 * types a valid form and picks a commune from the list the zip code loads, and submit taps
 * validate and returns the alert's message. The typing and alert helpers come from SignInTest.
 * Each test starts with setup done and the store tables refreshed. The rule test reuses one open
 * form and refills it before each case, so only one field breaks it at a time.
 */
package fr.valtavik.mcasino.activity.user;

import static fr.valtavik.mcasino.activity.user.SignInTest.alertOnTap;
import static fr.valtavik.mcasino.activity.user.SignInTest.message;
import static fr.valtavik.mcasino.activity.user.SignInTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import fr.valtavik.mcasino.AppTestSupport;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.home.HomeScreenActivity;
import fr.valtavik.mcasino.utils.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Creating a web-shop account from the sign-in screen that home's account button opens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountCreationTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.start();
		AppTestSupport.setUpAndStoresRefreshedToday();
	}

	@After
	public void tearDown() {
		AppTestSupport.stop();
	}

	/** Home's account button, then the sign-in screen's "create an account". */
	private static Activity creationForm() {
		AppTestSupport.open(HomeScreenActivity.class);
		AppTestSupport.tap("Compte");
		// The account button starts the sign-in screen and the form opens inside it, so that same
		// activity is returned.
		Activity signIn = AppTestSupport.follow();
		AppTestSupport.runFor(300);
		AppTestSupport.tap(R.id.login_mc_bt_createuser);
		AppTestSupport.runFor(300);
		return signIn;
	}

	/** A form that passes every rule; the commune is the first the zip code suggests. */
	static void fill(String email) {
		type(R.id.compteCasino_edt_nom, "Petit");
		type(R.id.compteCasino_edt_pnom, "Lucie");
		type(R.id.compteCasino_edt_email, email);
		type(R.id.compteCasino_edt_adresse, "3 rue Merciere");
		type(R.id.compteCasino_edt_phonemob, "0611223344");
		type(R.id.compteCasino_edt_password1, "Printemps1");
		type(R.id.compteCasino_edt_password2, "Printemps1");
		// The zip field is cleared first, so a second fill still sets new text in it.
		type(R.id.compteCasino_edt_cdpville, "");
		type(R.id.compteCasino_edt_cdpville, "69002");
		Spinner city = (Spinner) AppTestSupport.current().findViewById(R.id.compteCasino_edt_commune);
		// The wait needs more than one entry, so that position 1 exists before it is chosen.
		AppTestSupport.runUntil(() -> city.getCount() > 1);
		city.setSelection(1);
	}

	/** Validates the form and returns the message of the alert it brings up, then closes the alert. */
	private static String submit() {
		AlertDialog alert = alertOnTap(R.id.compteCasino_btn_valider);
		String message = message(alert);
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Returns only once the validate button is enabled again, so the next submit can tap it.
		AppTestSupport.runUntil(() -> AppTestSupport.current().findViewById(R.id.compteCasino_btn_valider).isEnabled());
		return message;
	}

	private static String text(int id) {
		return AppTestSupport.app().getString(id);
	}

	@Test
	public void theCreatedAccountIsSignedInAndHomeOpensMyAccount() {
		Activity signIn = creationForm();
		fill("lucie.petit@example.fr");
		assertEquals("LYON 2E ARRONDISSEMENT", ((Spinner) signIn.findViewById(R.id.compteCasino_edt_commune)).getSelectedItem());
		AlertDialog done = alertOnTap(R.id.compteCasino_btn_valider);
		assertEquals(text(R.string.creation_compte_succeed_info), message(done));
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// After the success alert is closed, the sign-in screen finishes and the new account's
		// email is stored.
		AppTestSupport.runUntil(signIn::isFinishing);
		assertEquals("lucie.petit@example.fr", PreferenceHelper.getUserEmail());
		// Back returns to home, which goes on to the account screen.
		assertTrue(AppTestSupport.back() instanceof HomeScreenActivity);
		assertTrue(AppTestSupport.follow() instanceof MyAccountActivity);
	}

	@Test
	public void formRulesThenAnAddressAlreadyUsed() {
		creationForm();
		// An empty form is refused for its required fields first.
		assertEquals(text(R.string.remplir_champ_obligatoire), submit());

		fill("lucie.petit@example");
		assertEquals("a malformed address has no message of its own", text(R.string.defaut_message_creation_compte), submit());

		fill("lucie.petit@example.fr");
		// Each case refills the whole form, then breaks one field.
		type(R.id.compteCasino_edt_phonemob, "");
		assertEquals(text(R.string.un_numero_de_tel_obligatoire), submit());

		fill("lucie.petit@example.fr");
		type(R.id.compteCasino_edt_password2, "Printemps2");
		assertEquals(text(R.string.mot_de_passe_different), submit());
		// A password mismatch also empties the first password field.
		assertEquals("", ((EditText) AppTestSupport.current().findViewById(R.id.compteCasino_edt_password1)).getText().toString());

		fill("lucie.petit@example.fr");
		type(R.id.compteCasino_edt_password1, "Print");
		type(R.id.compteCasino_edt_password2, "Print");
		// A five-letter password is refused with the password-format message.
		assertEquals(text(R.string.erreur_formation_password), submit());

		fill("marie.durand@example.fr");
		// A valid form whose email the server already holds is refused, and no user email is
		// saved.
		assertEquals(text(R.string.un_compte_existe_deja), submit());
		assertNull(PreferenceHelper.getUserEmail());
	}
}
