/*
 * Checks two ways the app ends in a web view. In one, a voucher detail's legal button loads the
 * conditions as HTML into CasinoWebViewFragment. In the other, a QR code read on the scan screen
 * whose text is a URL opens in CasinoWebViewActivity. Both read what the web view was asked to
 * load through Robolectric's ShadowWebView, without rendering anything.
 */
package fr.valtavik.mcasino.fragment.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;

import fr.valtavik.mcasino.AppTestSupport;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.ScanActivity;
import fr.valtavik.mcasino.activity.home.HomeScreenActivity;
import fr.valtavik.mcasino.activity.parent.CasinoWebViewActivity;
import fr.valtavik.mcasino.activity.user.fid.VoucherDetailActivity;
import fr.valtavik.mcasino.model.store.StoreNew;
import fr.valtavik.mcasino.utils.PreferenceHelper;

import kns.CameraManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Web pages the app shows: a voucher's conditions, a scanned QR code that is a plain address. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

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
	public void aVoucherConditionsPage() {
		// Loyalty card preferences are set first so the voucher detail can load for that card.
		PreferenceHelper.setSmilesPreferences("2961234567890", "19800512");
		// as a voucher row of the list opens it
		VoucherDetailActivity detail = (VoucherDetailActivity) AppTestSupport.open(
				new Intent(AppTestSupport.app(), VoucherDetailActivity.class).putExtra("Id", 1));
		// The voucher's title appears once its data has arrived, before the legal button is
		// tapped.
		AppTestSupport.waitFor("1,00 € sur les pâtes Moulin d'Or");
		AppTestSupport.tap(R.id.fidelity_voucher_detail_fmt_btn_legal);
		AppTestSupport.runFor(200);
		assertTrue(detail.getCurrentFragment() instanceof CasinoWebViewFragment);
		assertTrue(AppTestSupport.texts(detail.getWindow().getDecorView()).contains("Mentions légales"));
		// the conditions as a page whose style sheets come from the app's assets
		ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) detail.findViewById(R.id.screens_webview_wv))
				.getLastLoadDataWithBaseURL();
		assertEquals("file:///android_asset/", page.baseUrl);
		// Only one paragraph of the conditions is matched, not the whole document.
		assertTrue(page.data.contains("<p>Offre valable une fois par carte, dans les hypermarchés participants.</p>"));
	}

	@Test
	public void aScannedQrCodeAddressOpensInAWebPage() {
		StoreNew drive = new StoreNew();
		drive.setStoreId("CG800");
		PreferenceHelper.setStoreMCommerceObject(drive);
		HomeScreenActivity home = (HomeScreenActivity) AppTestSupport.open(HomeScreenActivity.class);
		home.findViewById(R.id.main_header_ib_scan).performClick();
		assertTrue(AppTestSupport.next() instanceof ScanActivity);
		String url = "http://www.example.org/offres/drive.html";
		// CameraManager.showBarcode hands the URL to the scanner as a read QR code; runUntil keeps
		// calling it until it returns true.
		AppTestSupport.runUntil(() -> CameraManager.showBarcode(url, BarcodeFormat.QR_CODE));
		AppTestSupport.waitFor("Ouvrir le lien");
		AppTestSupport.tap("Ouvrir le lien");
		AppTestSupport.back();
		CasinoWebViewActivity web = (CasinoWebViewActivity) AppTestSupport.next();
		AppTestSupport.runFor(200);
		// The scanned text goes to the web view as its loaded URL, unchanged.
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.screens_webview_wv)).getLastLoadedUrl());
	}
}
