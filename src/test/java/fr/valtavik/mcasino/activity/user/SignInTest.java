/*
 * Covers signing in from home with the web-shop account or the loyalty card, through the action
 * bar or a drawer entry. After a valid sign-in, home opens the screen it was asked for. Refusals
 * are raised locally, as an alert or a toast, or by the backend as an error alert. The static
 * helpers fromTheDrawer, type, birthDate, alertOnTap, message and title are package-visible and
 * also used by MyAccountTest. Successful sign-ins are checked both by the result code of the
 * finished sign-in screen and by what PreferenceHelper stores.
 */
package fr.valtavik.mcasino.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;

import fr.valtavik.mcasino.AppTestSupport;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.ScanActivity;
import fr.valtavik.mcasino.activity.home.HomeScreenActivity;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.activity.user.fid.FidelityActivity;
import fr.valtavik.mcasino.model.LocalBasket;
import fr.valtavik.mcasino.model.store.StoreNew;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ToolBox;

import kns.CameraManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Signing in from home (action bar, drawer) with the web-shop account or the loyalty card, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.start();
		AppTestSupport.setUpAndStoresRefreshedToday();
	}

	@After
	public void tearDown() {
		AppTestSupport.stop();
	}

	/** Home, then the drawer's menu entry at this position: the sign-in screen it asks for. */
	static Activity fromTheDrawer(int menu) {
		// Clicking the drawer's ListView item at a menu position stands in for the user's choice.
		// The sign-in screen must follow, and it is given time to lay out.
		Activity home = AppTestSupport.open(HomeScreenActivity.class);
		((ListView) home.findViewById(R.id.left_drawer)).performItemClick(null, menu, 0);
		Activity signIn = AppTestSupport.follow();
		assertTrue(signIn instanceof UserAuthenticationActivity);
		AppTestSupport.runFor(300);
		return signIn;
	}

	static void type(int id, String text) {
		((EditText) AppTestSupport.current().findViewById(id)).setText(text);
	}

	/** The birth date chosen in the date picker that the field opens. */
	static void birthDate(int year, int month, int day) {
		// Giving the field focus opens the picker, which is then taken as the latest dialog.
		AppTestSupport.current().findViewById(R.id.login_fid_et_birthdate).requestFocus();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so callers pass the calendar month and it is
		// lowered by one. Month 11 reaches the picker as 10 and shows as 11 in the field.
		picker.updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.runUntil(() -> !picker.isShowing());
		// Moving focus off the birth date field lets a later call focus it again and open a new
		// picker. A field that already has focus would get no new focus change.
		AppTestSupport.current().findViewById(R.id.login_fid_et_login).requestFocus();
	}

	/** Taps the view of this id, then returns the alert that it brings up. */
	static AlertDialog alertOnTap(int id) {
		// The previous alert is noted first, so an alert left from an earlier tap is not mistaken
		// for the new one. The wait needs a different alert that is also showing.
		AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
		AppTestSupport.tap(id);
		AppTestSupport.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog alert) {
		return String.valueOf(shadowOf(alert).getMessage());
	}

	static String title(AlertDialog alert) {
		return String.valueOf(shadowOf(alert).getTitle());
	}

	private static String text(int id) {
		return AppTestSupport.app().getString(id);
	}

	@Test
	public void accountSignInFromTheActionBarLoadsTheBasketThenOpensMyAccount() {
		// Setting a store with this id as the m-commerce store makes the sign-in load the user's
		// basket for it, checked by the basket's store code below.
		StoreNew drive = new StoreNew();
		drive.setStoreId("CG800");
		PreferenceHelper.setStoreMCommerceObject(drive);
		AppTestSupport.open(HomeScreenActivity.class);
		AppTestSupport.tap("Compte");
		Activity signIn = AppTestSupport.follow();
		assertTrue(signIn instanceof UserAuthenticationActivity);
		AppTestSupport.runFor(300);

		type(R.id.login_mc_et_login, "marie.durand@example.fr");
		type(R.id.login_mc_et_password, "Soleil2024");
		AppTestSupport.tap(R.id.login_mc_bt_connect);
		AppTestSupport.runUntil(signIn::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
		assertEquals("marie.durand@example.fr", PreferenceHelper.getUserEmail());
		// The password is stored encrypted, and decryptAES must give back what was typed.
		assertEquals("Soleil2024", ToolBox.decryptAES(PreferenceHelper.getUserPassword()));
		assertEquals("Durand", PreferenceHelper.getUser().getLastName());
		// her basket of the drive store, from the backend
		assertEquals("CG800", LocalBasket.getInstance().getCodeMagasin());
		assertEquals("MesCoursesCasinoSAP", PreferenceHelper.getApplicationType());

		// back on home, the account screen it was asked for opens
		assertTrue(AppTestSupport.back() instanceof HomeScreenActivity);
		assertTrue(AppTestSupport.follow() instanceof MyAccountActivity);
	}

	@Test
	public void accountSignInRefusesEmptyFieldsABadAddressAndAWrongPassword() {
		Activity signIn = fromTheDrawer(CasinoFragmentActivity.MENU_MY_ACCOUNT);
		type(R.id.login_mc_et_login, "marie.durand@example.fr");
		// With the email typed but the password empty, the local empty-field check answers before
		// any request is sent.
		assertEquals(text(R.string.login_mc_error_empty_field), message(alertOnTap(R.id.login_mc_bt_connect)));

		// An address without a domain ending fails the email format check.
		type(R.id.login_mc_et_login, "marie.durand@example");
		type(R.id.login_mc_et_password, "Soleil2024");
		assertEquals(text(R.string.login_mc_error_invalid_email), message(alertOnTap(R.id.login_mc_bt_connect)));

		type(R.id.login_mc_et_login, "marie.durand@example.fr");
		type(R.id.login_mc_et_password, "Soleil2025");
		// A well-formed email with the wrong password reaches the backend. Its refusal shows the
		// generic error title, stores no email and leaves the screen open.
		assertEquals(text(R.string.error_title), title(alertOnTap(R.id.login_mc_bt_connect)));
		assertNull(PreferenceHelper.getUserEmail());
		assertFalse(signIn.isFinishing());
	}

	@Test
	public void cardSignInFromTheDrawerOpensTheFidelityScreen() {
		Activity signIn = fromTheDrawer(CasinoFragmentActivity.MENU_FIDELITY);
		type(R.id.login_fid_et_login, "2969876543210");
		birthDate(1975, 11, 3);
		assertEquals("03/11/1975", ((EditText) signIn.findViewById(R.id.login_fid_et_birthdate)).getText().toString());
		AppTestSupport.tap(R.id.login_fid_bt_connect);

		AppTestSupport.runUntil(signIn::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
		assertEquals("Bienvenue Paul Martin, vous avez 320 Smiles.", ShadowToast.getTextOfLatestToast());
		assertEquals("2969876543210", PreferenceHelper.getFidNumber());
		assertEquals("19751103", PreferenceHelper.getFidPassword());
		assertTrue(AppTestSupport.back() instanceof HomeScreenActivity);
		assertTrue(AppTestSupport.follow() instanceof FidelityActivity);
		AppTestSupport.waitFor("320");
	}

	@Test
	public void cardNumberRulesTheScannerAndARefusedCard() {
		Activity signIn = fromTheDrawer(CasinoFragmentActivity.MENU_FIDELITY);
		// Each row is a card number and the toast its connect tap must show, with no birth date
		// chosen. Only numbers that pass the number checks get as far as the missing birth date
		// message.
		Object[][] refused = {{"", R.string.login_fid_error_no_number}, {"29612345678", R.string.login_fid_error_incorrect_number},
				// 17 digits must pass the check digit; 13 digits need none; either needs the birth date
				{"9210 0000 0000 00007", R.string.login_fid_error_incorrect_number}, {"92100000000000006", R.string.login_fid_error_no_pwd},
				{"2961234567890", R.string.login_fid_error_no_pwd}};
		for (Object[] card : refused) {
			type(R.id.login_fid_et_login, (String) card[0]);
			AppTestSupport.tap(R.id.login_fid_bt_connect);
			// The card number is the assertion message, so a failure names the row.
			assertEquals((String) card[0], text((Integer) card[1]), ShadowToast.getTextOfLatestToast());
		}

		// the scanner reads the card into the field
		AppTestSupport.tap(R.id.login_fid_bt_scan);
		Activity scanner = AppTestSupport.follow();
		assertTrue(scanner instanceof ScanActivity);
		// The camera is fed an EAN-13 barcode; the call must return true for the scan to go ahead.
		assertTrue(CameraManager.showBarcode("2961234567890", BarcodeFormat.EAN_13));
		// The validate button appears only once the scan is read. Tapping it returns to the same
		// sign-in screen, with the number put in the field.
		AppTestSupport.runUntil(() -> scanner.findViewById(R.id.overlay_btn_valider).isShown());
		AppTestSupport.tap(R.id.overlay_btn_valider);
		assertTrue(AppTestSupport.back() == signIn);
		assertEquals("2961234567890", ((EditText) signIn.findViewById(R.id.login_fid_et_login)).getText().toString());

		// a well-formed 17-digit card the backend does not know
		type(R.id.login_fid_et_login, "92100000000000006");
		birthDate(1990, 1, 1);
		// A number that passes the local checks, with a birth date, reaches the backend. The
		// backend's refusal stores no card and keeps the sign-in screen open.
		assertEquals(text(R.string.error_title), title(alertOnTap(R.id.login_fid_bt_connect)));
		assertNull(PreferenceHelper.getFidNumber());
		assertFalse(signIn.isFinishing());
	}
}
