/*
 * Tests the stored card's vouchers, reached through a view link that home turns into
 * VouchersActivity. rows() reads the visible tab's adapter into header and label strings, so whole
 * lists can be compared as one string. inRow() scrolls until a voucher's row view exists.
 * Activations are checked twice: on the screen, where the add button turns disabled, and on the
 * backend, by reloading the card through SmilesRequest and reading each voucher's activation flag.
 */
package fr.valtavik.mcasino.activity.user.fid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import fr.valtavik.mcasino.AppTestSupport;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.home.HomeScreenActivity;
import fr.valtavik.mcasino.model.user.LoyaltyCardInfo;
import fr.valtavik.mcasino.model.user.Voucher;
import fr.valtavik.mcasino.request.user.fid.SmilesRequest;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.webservice.CasinoSpiceService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The vouchers of the stored loyalty card, against the backend stand-in, from a link to them that opens the app
 * (the voucher sections of home and of the fidelity screen are kept hidden by their code).
 */
@RunWith(RobolectricTestRunner.class)
public class VouchersTest {

	private static final String CARD = "2961234567890";
	private static final String BIRTH_DATE = "19800512";

	@Before
	public void setUp() throws Exception {
		AppTestSupport.start();
		AppTestSupport.setUpAndStoresRefreshedToday();
		// Every test starts with this card stored, and the refusal test overwrites it.
		PreferenceHelper.setSmilesPreferences(CARD, BIRTH_DATE);
	}

	@After
	public void tearDown() {
		AppTestSupport.stop();
	}

	/** A link to the vouchers opens the app: home, then the vouchers it leads to. */
	private static Activity linkTo(String vouchers) {
		// The ACTION_VIEW intent carries the link, and setClass points it at home, which must then
		// open the vouchers screen.
		AppTestSupport.open(new Intent(Intent.ACTION_VIEW, Uri.parse("mcasino://" + vouchers))
				.setClass(AppTestSupport.app(), HomeScreenActivity.class));
		Activity screen = AppTestSupport.follow();
		assertTrue(screen instanceof VouchersActivity);
		return screen;
	}

	/** All the vouchers of the card, grouped by brand. */
	private static Activity allVouchers() {
		Activity vouchers = linkTo("vouchers");
		AppTestSupport.runUntil(() -> rows().size() > 0);
		return vouchers;
	}

	/** The list of the tab shown. */
	private static ListView list() {
		// Each tab is a ListFragment, and the visible tab is the one fragment that is not hidden.
		// With none found, the error names the screen.
		for (Fragment tab : ((FragmentActivity) AppTestSupport.current()).getSupportFragmentManager().getFragments()) {
			if (tab instanceof ListFragment && !tab.isHidden()) {
				return ((ListFragment) tab).getListView();
			}
		}
		throw new AssertionError("no list on " + AppTestSupport.screen());
	}

	/** What the tab shown lists: group headers (upper case, as shown) and voucher labels. */
	private static List<String> rows() {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = list().getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object row = adapter.getItem(i);
			// Items that are not vouchers are group headers. They are upper-cased with the French
			// locale so that accented letters compare as the screen shows them.
			rows.add(row instanceof Voucher ? ((Voucher) row).getLabel() : row.toString().toUpperCase(Locale.FRANCE));
		}
		return rows;
	}

	/** The view of this id in the row of this voucher, scrolled into view. */
	private static View inRow(String label, int id) {
		ListView list = list();
		for (int position = 0; position < list.getCount(); position++) {
			list.setSelection(position);
			AppTestSupport.runFor(100);
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView shown = (TextView) list.getChildAt(i).findViewById(R.id.voucher_view_tv_label);
				if (shown != null && label.contentEquals(shown.getText())) {
					// An id of 0 returns the row view itself, which the detail test clicks.
					return id == 0 ? list.getChildAt(i) : list.getChildAt(i).findViewById(id);
				}
			}
		}
		throw new AssertionError("no voucher " + label + " on " + AppTestSupport.screen());
	}

	/** Chooses this entry of the filter the button opens. */
	private static void filter(int button, int entry) {
		AppTestSupport.tap(button);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// The filter is a list dialog: the entry is clicked by position, confirmed with the
		// positive button, and the list is given time to regroup.
		choice.getListView().performItemClick(null, entry, entry);
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.runFor(300);
	}

	/** The card as the backend keeps it. */
	private static LoyaltyCardInfo cardOnTheBackend() throws Exception {
		// Reloads the card from the backend with the same number and birth date, independently of
		// the screens, to show that an activation was saved there.
		SmilesRequest card = new SmilesRequest(CARD, BIRTH_DATE);
		card.setRestTemplate(new CasinoSpiceService().createRestTemplate());
		return card.loadDataFromNetwork();
	}

	private static boolean activated(LoyaltyCardInfo card, int segment) {
		for (Voucher voucher : card.getVouchers()) {
			// The first voucher with this segment code decides. A code not on the card fails the
			// test.
			if (voucher.getSegmentCode() == segment) {
				return voucher.getIsActivated();
			}
		}
		throw new AssertionError("no voucher " + segment);
	}

	private static final String PASTA = "1,00 € sur les pâtes Moulin d'Or";
	private static final String JUICE = "0,80 € sur les jus Soleil Pressé";
	private static final String CHEESE = "1,50 € sur les fromages";
	private static final String WASHING = "2,00 € sur la lessive Blancheur+";
	private static final String DRIVE = "3,00 € dès 30 € d'épicerie";

	@Test
	public void listedByBrandFilteredAndOneActivated() throws Exception {
		Activity vouchers = allVouchers();
		// Rows are compared as List.toString, so the order of headers and labels and the
		// comma-space separators must match exactly.
		assertEquals("[CASINO DRIVE, " + DRIVE + ", CASINO SUPERMARCHÉS, " + CHEESE + ", " + WASHING + ", GÉANT CASINO, "
				+ JUICE + ", " + PASTA + "]", rows().toString());

		filter(R.id.fidelity_vouchers_act_btn_brand, 2);
		assertEquals("[CASINO SUPERMARCHÉS, " + CHEESE + ", " + WASHING + "]", rows().toString());
		// Picking a category regroups the rows by category, and the brand filter no longer limits
		// them: the matching voucher is from another brand.
		filter(R.id.fidelity_vouchers_act_btn_category, 1);
		assertEquals("[BOISSONS, " + JUICE + "]", rows().toString());
		// the header's reset button: all categories
		list().setSelection(0);
		AppTestSupport.runFor(100);
		// After scrolling to the top, the first child is the header, whose reset button lists
		// every category again.
		list().getChildAt(0).findViewById(R.id.voucher_header_btn_reset).performClick();
		assertEquals("[BOISSONS, " + JUICE + ", ENTRETIEN, " + WASHING + ", FRAIS, " + CHEESE + ", ÉPICERIE, " + PASTA + ", "
				+ DRIVE + "]", rows().toString());

		inRow(JUICE, R.id.voucher_view_btn_add).performClick();
		AppTestSupport.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(AppTestSupport.app().getString(R.string.ajout_coupon_message),
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// The row is looked up again after the alert, because scrolling may have rebuilt its view,
		// and its add button must now be disabled.
		assertFalse(inRow(JUICE, R.id.voucher_view_btn_add).isEnabled());
		assertTrue(activated(cardOnTheBackend(), 1102));
		// the card's own
		AppTestSupport.tap(R.id.fidelity_vouchers_act_btn_mine);
		AppTestSupport.runFor(300);
		// The card's own tab holds only the vouchers on the card, including the one just
		// activated.
		assertEquals("[BOISSONS, " + JUICE + ", ÉPICERIE, " + PASTA + "]", rows().toString());
		assertFalse(vouchers.isFinishing());
	}

	@Test
	public void aVoucherActivatedFromItsDetailThenItsLegalText() throws Exception {
		Activity vouchers = allVouchers();
		inRow(WASHING, 0).performClick();
		Activity detail = AppTestSupport.follow();
		assertTrue(detail instanceof VoucherDetailActivity);
		List<String> texts = AppTestSupport.texts(detail.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains(WASHING) && texts.contains("Casino Supermarchés")
				&& texts.contains("Pour l'achat d'une lessive liquide Blancheur+ 2 L."));

		AppTestSupport.tap(R.id.fidelity_voucher_detail_fmt_btn_add);
		AppTestSupport.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(AppTestSupport.app().getString(R.string.ajout_coupon_message),
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		TextView add = (TextView) detail.findViewById(R.id.fidelity_voucher_detail_fmt_btn_add);
		assertEquals(AppTestSupport.app().getString(R.string.voucher_details_btn_added), add.getText().toString());
		assertFalse(add.isEnabled());
		assertTrue(activated(cardOnTheBackend(), 1104));

		AppTestSupport.tap(R.id.fidelity_voucher_detail_fmt_btn_legal);
		AppTestSupport.waitFor(R.id.screens_webview_wv);
		WebView legal = (WebView) detail.findViewById(R.id.screens_webview_wv);
		assertTrue(shadowOf(legal).getLastLoadDataWithBaseURL().data
				.contains("<p>Offre non cumulable avec une autre offre sur le même produit.</p>"));

		// back to the list: the card it reads again shows the voucher on it
		detail.onBackPressed();
		// The first back closes the legal text, and the second finishes the detail screen, which
		// returns to the same vouchers screen.
		AppTestSupport.runFor(300);
		detail.onBackPressed();
		AppTestSupport.runUntil(detail::isFinishing);
		assertTrue(AppTestSupport.back() == vouchers);
		// The list reloads the card when it is shown again, so the wait ends when the voucher's
		// add button turns disabled.
		AppTestSupport.runUntil(() -> !inRow(WASHING, R.id.voucher_view_btn_add).isEnabled());
	}

	@Test
	public void aCardTheBackendRefusesClosesTheVouchers() {
		// This birth date differs from the stored one, so the backend refuses the card.
		PreferenceHelper.setSmilesPreferences(CARD, "19800513");
		Activity vouchers = linkTo("vouchers");
		AppTestSupport.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(AppTestSupport.app().getString(R.string.error_title), String.valueOf(shadowOf(error).getTitle()));
		// The refusal clears the stored card number, and confirming the error closes the vouchers
		// screen.
		assertNull(PreferenceHelper.getFidNumber());
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.runUntil(vouchers::isFinishing);
	}
}
