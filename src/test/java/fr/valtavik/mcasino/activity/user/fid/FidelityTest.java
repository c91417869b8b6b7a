/*
 * Opens the loyalty card screens from home's drawer for a card already stored in PreferenceHelper
 * and checks the points, vouchers and card image shown. fidelityScreen() waits until the points
 * number is filled, which marks the card's data as loaded. The test then follows the screen's card
 * button to SmilesCardActivity, which draws the card number as a barcode bitmap.
 */
package fr.valtavik.mcasino.activity.user.fid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import fr.valtavik.mcasino.AppTestSupport;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.home.HomeScreenActivity;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.utils.PreferenceHelper;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The loyalty card's screens, from the drawer, for a stored card, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FidelityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.start();
		AppTestSupport.setUpAndStoresRefreshedToday();
	}

	@After
	public void tearDown() {
		AppTestSupport.stop();
	}

	/** Home, then the drawer's loyalty card entry: the fidelity screen once the card is shown. */
	private static Activity fidelityScreen() {
		Activity home = AppTestSupport.open(HomeScreenActivity.class);
		((ListView) home.findViewById(R.id.left_drawer)).performItemClick(null, CasinoFragmentActivity.MENU_FIDELITY, 0);
		Activity fidelity = AppTestSupport.follow();
		assertTrue(fidelity instanceof FidelityActivity);
		// The points number stays empty until the card's data arrives, so its text length is used
		// as the ready signal.
		AppTestSupport.runUntil(() -> ((TextView) fidelity.findViewById(R.id.fidelity_fmt_home_tv_smiles_number)).length() > 0);
		return fidelity;
	}

	@Test
	public void pointsVouchersOnTheCardAndItsBarcode() {
		// The card must be stored before home opens, so the fidelity screen loads it straight
		// away.
		PreferenceHelper.setSmilesPreferences("2961234567890", "19800512");
		Activity fidelity = fidelityScreen();
		List<String> texts = AppTestSupport.texts(fidelity.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("1250") && texts.contains("Ma cagnotte Smiles")
				&& texts.contains("Vous avez 1250 Smiles (1250 au total)."));
		// the vouchers put on the card: their total
		assertTrue(texts.toString(), texts.contains("TOTAL DE VOS BONS : 1.00€"));

		AppTestSupport.tap(R.id.fidelity_fmt_home_btn_cagnotte_my_card);
		Activity card = AppTestSupport.follow();
		assertTrue(card instanceof SmilesCardActivity);
		texts = AppTestSupport.texts(card.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("MARIE DURAND") && texts.contains("2961234567890"));
		// the EAN-13 laid out by barcode4j: 95 modules of 5.5 mm, drawn at 30 dpi
		BitmapDrawable barcode = (BitmapDrawable) ((ImageView) card.findViewById(R.id.smilesCard_img_card)).getDrawable();
		// 95 modules of 5.5 mm make 522.5 mm, or about 20.57 inches; at 30 dots per inch that is
		// 617.1, which rounds to a width of 617 pixels.
		assertEquals(Math.round(95 * 5.5 / 25.4 * 30), barcode.getBitmap().getWidth());
	}
}
