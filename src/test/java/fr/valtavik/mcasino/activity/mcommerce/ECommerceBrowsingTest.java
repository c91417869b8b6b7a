/*
 * Walks through e-commerce browsing under Robolectric against the local backend. setUp signs a
 * user in and stores a drive store and its basket, sending the app's own requests synchronously.
 * Each test then opens home or the e-commerce home and drives the catalogue, product lists,
 * sorting, search, product details, favourites or scanning. The helpers find views by the text
 * they show: list searches the window's view tree, row finds the child row, and tapRow clicks it
 * as a list item. Basket syncs are counted from recorded broadcasts, so openHome waits for one and
 * openECommerce for two.
 */
package fr.valtavik.mcasino.activity.mcommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.jalverex.casino.selfscan.SelfScanApp;

import fr.valtavik.mcasino.AppTestSupport;
import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.ScanActivity;
import fr.valtavik.mcasino.activity.home.HomeScreenActivity;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.fragment.mcommerce.HomeMCommerceFragment;
import fr.valtavik.mcasino.fragment.mcommerce.basket.BasketFragment;
import fr.valtavik.mcasino.fragment.mcommerce.catalog.CatalogFragment;
import fr.valtavik.mcasino.fragment.mcommerce.catalog.ProductDetailsFragment;
import fr.valtavik.mcasino.fragment.mcommerce.favorites.FavoritesFragment;
import fr.valtavik.mcasino.model.LocalBasket;
import fr.valtavik.mcasino.model.product.ProductNew;
import fr.valtavik.mcasino.model.store.StoreNew;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.request.store.GetStoreFromWSNewRequest;
import fr.valtavik.mcasino.request.user.UserRequest;
import fr.valtavik.mcasino.ui.imageview.ZoomImageView;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.webservice.CasinoSpiceService;

import kns.CameraManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The e-commerce browsing jobs from the app's start, against the backend stand-in: Marie signed in, the drive of
 * Lyon Sud chosen as her e-commerce store (the state a previous run leaves).
 */
@RunWith(RobolectricTestRunner.class)
public class ECommerceBrowsingTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.start();
		PreferenceHelper.setSetupDone(true);
		// Marie signed in, as the account screen stores her
		PreferenceHelper.setUserPreferences("marie.durand@example.fr", "Soleil2024");
		// Runs after the credentials are stored, as the account screen would do it, and keeps the
		// user object the request returns.
		PreferenceHelper.setUser(send(new UserRequest()));
		// the drive store confirmed in the e-commerce store locator, as its confirmation stores it
		for (StoreNew store : send(new GetStoreFromWSNewRequest("DRV")).getStoreNewList()) {
			if ("CG800".equals(store.getStoreId())) {
				PreferenceHelper.setStoreMCommerceObject(store);
				// The basket gets the same store id and name and is then saved, so the stored
				// basket and the chosen store agree.
				LocalBasket.getInstance().setCodeMagasin(store.getStoreId());
				LocalBasket.getInstance().getBasket().setStoreId(store.getStoreId());
				LocalBasket.getInstance().getBasket().setStoreName(store.getName());
				LocalBasket.getInstance().saveBasketIntoSharedPreference();
			}
		}
		MCasinoApplication.setApplicationType("MesCoursesCasinoSAP");
	}

	@After
	public void tearDown() {
		AppTestSupport.stop();
	}

	/**
	 * Runs a request on the calling thread with a rest template from a new service;
	 * loadDataFromNetwork returns the parsed result or throws, which fails setUp.
	 */
	private static <T> T send(CasinoSpiceRequest<T> request) throws Exception {
		request.setRestTemplate(new CasinoSpiceService().createRestTemplate());
		return request.loadDataFromNetwork();
	}

	/** The times the basket sync service said it was done. */
	private static long syncs() {
		// Counts every recorded done broadcast since the app started, so within a test the value
		// only grows; callers wait for a threshold rather than for a change.
		return shadowOf(AppTestSupport.app()).getBroadcastIntents().stream()
				.filter(intent -> "fr.valtavik.mcasino.ACTION_SYNCBASKET_DONE".equals(intent.getAction())).count();
	}

	/** Home, once it has fetched the server's basket through the sync service (as each e-commerce screen does). */
	private static HomeScreenActivity openHome() {
		HomeScreenActivity home = (HomeScreenActivity) AppTestSupport.open(HomeScreenActivity.class);
		// One done broadcast means home's fetch of the basket has finished.
		AppTestSupport.runUntil(() -> syncs() >= 1);
		return home;
	}

	/** Home, then drawer entry 1: the e-commerce home with its tiles, its basket fetched. */
	private static MCommerceActivity openECommerce() {
		openHome();
		((ListView) AppTestSupport.current().findViewById(R.id.left_drawer)).performItemClick(null, CasinoFragmentActivity.MENU_MCOMMERCE, 0);
		MCommerceActivity shop = (MCommerceActivity) AppTestSupport.next();
		AppTestSupport.waitFor(R.id.mcommerce_menu_bt_catalog);
		// Two syncs: home's, then the e-commerce home's own.
		AppTestSupport.runUntil(() -> syncs() >= 2);
		return shop;
	}

	/** The catalogue tile, then the rows of this path (root tile, categories...). */
	private static void browse(String... path) {
		AppTestSupport.tap(R.id.mcommerce_menu_bt_catalog);
		// Crèmerie being shown means the root category grid has loaded.
		AppTestSupport.waitFor("Crèmerie");
		AbsListView grid = (AbsListView) AppTestSupport.current().findViewById(R.id.mcommerce_catalog_root_category_fragment_lv_categories);
		grid.setSelection(grid.getCount() - 1); // the last tiles come into view
		for (String row : path) {
			// Each row is awaited, because every level loads after the tap on the level before it.
			AppTestSupport.runUntil(() -> list(row) != null);
			tapRow(row);
		}
	}

	/** The shown list (or grid) having a row whose texts hold this text. */
	private static AbsListView list(String text) {
		return list(AppTestSupport.current().getWindow().getDecorView(), text);
	}

	private static AbsListView list(View view, String text) {
		// Only a shown list counts, so lists of screens that are no longer on show are skipped;
		// joining the texts with a bar keeps a match from spanning two separate texts.
		if (view instanceof AbsListView && view.isShown() && String.join("|", AppTestSupport.texts(view)).contains(text)) {
			return (AbsListView) view;
		}
		// Depth-first in child order, with the parent checked before its children; the first match
		// wins, so an outer list is returned before any list nested in it.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			AbsListView found = list(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The shown row whose texts hold this text. */
	private static View row(String text) {
		AbsListView list = list(text);
		// Only laid-out children are searched, so a row scrolled out of view is not found; if no
		// list matched, the loop doesn't run and the error names the current screen.
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			if (String.join("|", AppTestSupport.texts(list.getChildAt(i))).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row \"" + text + "\" on " + AppTestSupport.screen());
	}

	private static void tapRow(String text) {
		View row = row(text);
		AbsListView list = (AbsListView) row.getParent();
		// The position comes from the view rather than the child index, because the two differ
		// once the list has scrolled.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	private static ListView products() {
		return (ListView) AppTestSupport.current().findViewById(android.R.id.list);
	}

	private static ProductNew product(int position) {
		return (ProductNew) products().getItemAtPosition(position);
	}

	/** Scrolls the product list to its last row. */
	private static void scrollDown() {
		// The tests rely on this selection to make the list fetch its next page.
		products().setSelection(products().getCount() - 1);
	}

	/** The quantity a row's picker shows. */
	private static String quantity(View row) {
		return ((TextView) row.findViewById(R.id.quantity_picker_txt_qte_panier)).getText().toString();
	}

	private static String badge() {
		return ((TextView) AppTestSupport.current().findViewById(R.id.notif_count)).getText().toString();
	}

	private static boolean shows(String text) {
		return AppTestSupport.texts(AppTestSupport.current().getWindow().getDecorView()).contains(text);
	}

	/** The screen in the content frame (the activity's own field may lag behind a pop). */
	private static Fragment shown(MCommerceActivity shop) {
		return shop.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		AppTestSupport.runFor(100); // the dialog hands the click on through the main looper
	}

	@Test
	public void homeTilesOpenTheBasketTheFavouritesAndTheCatalogue() {
		MCommerceActivity shop = openECommerce();
		assertTrue(shown(shop) instanceof HomeMCommerceFragment);
		for (String tile : new String[] {"Catalogue", "Mon panier", "Mes commandes", "Mes favoris"}) {
			assertTrue(tile, shows(tile));
		}
		// Each tile opens its screen in the same activity; back returns to the e-commerce home,
		// whose button is awaited before the next tap.
		AppTestSupport.tap(R.id.mcommerce_menu_bt_basket);
		AppTestSupport.runUntil(() -> shown(shop) instanceof BasketFragment);
		shop.onBackPressed();
		AppTestSupport.waitFor(R.id.mcommerce_menu_bt_favorites);
		AppTestSupport.tap(R.id.mcommerce_menu_bt_favorites);
		AppTestSupport.runUntil(() -> shown(shop) instanceof FavoritesFragment);
		shop.onBackPressed();
		AppTestSupport.waitFor(R.id.mcommerce_menu_bt_catalog);
		AppTestSupport.tap(R.id.mcommerce_menu_bt_catalog);
		AppTestSupport.waitFor("Fruits et légumes");
		assertTrue(shown(shop) instanceof CatalogFragment);
		// a search from the catalogue, then back to it
		AutoCompleteTextView search = (AutoCompleteTextView) shop.findViewById(R.id.main_header_et_search);
		search.setText("casino");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The title shows the query upper-cased.
		AppTestSupport.waitFor("RECHERCHE : \"CASINO\"");
		shop.onBackPressed();
		AppTestSupport.waitFor("Fruits et légumes");
		// the promotions tile, then its one category: the products on promotion
		tapRow("Promotions");
		AppTestSupport.waitFor("TOUTES LES PROMOTIONS");
		tapRow("TOUTES LES PROMOTIONS");
		// Three products make up the promotions category in the backend data.
		AppTestSupport.runUntil(() -> products().getCount() == 3);
		assertTrue(row("Tomates grappe").findViewById(R.id.listViewCellProduct_img_infopromo).isShown());
	}

	@Test
	public void categoriesAtEveryDepthAndBackThroughTheLevels() {
		MCommerceActivity shop = openECommerce();
		browse("Surgelés");
		AppTestSupport.waitFor("SURGELÉS");
		assertTrue(shows("GLACES") && shows("LÉGUMES SURGELÉS"));
		// two sub-categories below: a category screen again
		tapRow("GLACES");
		AppTestSupport.waitFor("BÂTONNETS ET CÔNES");
		assertTrue(shows("BACS"));
		// categoryIteration is a static depth counter: 2 after two category levels, 1 after the
		// back button, and 0 once the title returns to the root.
		assertEquals(2, MCommerceActivity.categoryIteration);
		AppTestSupport.tap(R.id.mcommerce_category_ib_back);
		AppTestSupport.waitFor("LÉGUMES SURGELÉS");
		assertEquals(1, MCommerceActivity.categoryIteration);
		// a single sub-category: its products at once
		tapRow("LÉGUMES SURGELÉS");
		AppTestSupport.waitFor("POÊLÉES");
		AppTestSupport.runUntil(() -> list("Poêlée campagnarde") != null);
		AppTestSupport.tap(R.id.mcommerce_productlist_ib_back);
		AppTestSupport.waitFor("GLACES");
		tapRow("GLACES");
		AppTestSupport.waitFor("BÂTONNETS ET CÔNES");
		// the title goes back to the root
		AppTestSupport.tap(R.id.mcommerce_category_tv_title);
		AppTestSupport.waitFor("Surgelés");
		assertTrue(shown(shop) instanceof CatalogFragment);
		assertEquals(0, MCommerceActivity.categoryIteration);
	}

	@Test
	public void productListPagesOnScrollUntilTheLastPageAndMarksWhatIsNotAvailable() {
		openECommerce();
		browse("Surgelés", "GLACES", "BÂTONNETS ET CÔNES");
		// The first page holds 10 products; the category has 11, so one scroll loads a last page
		// of one.
		AppTestSupport.runUntil(() -> products().getCount() == 10);
		// the cheapest first (the first sorting); it is out of stock
		View citron = row("Bâtonnets citron x10");
		assertTrue(shows("1.69€"));
		// An out-of-stock row shows the not-available label and hides the picker with INVISIBLE,
		// which keeps its space in the row.
		assertEquals(View.VISIBLE, citron.findViewById(R.id.listviewcell_productlist_not_available).getVisibility());
		assertEquals(View.INVISIBLE, citron.findViewById(R.id.listViewCellProduct_quantity_picker).getVisibility());
		assertFalse("no promotion, no badge", citron.findViewById(R.id.listViewCellProduct_img_infopromo).isShown());
		View fraises = row("Bâtonnets fruits rouges x8");
		assertEquals(View.INVISIBLE, fraises.findViewById(R.id.listviewcell_productlist_not_available).getVisibility());
		assertEquals(View.VISIBLE, fraises.findViewById(R.id.listViewCellProduct_quantity_picker).getVisibility());

		scrollDown();
		AppTestSupport.runUntil(() -> products().getCount() == 11);
		// Position 10 is the eleventh product, from the second page; at 3.95 it is the dearest in
		// ascending price order.
		assertEquals(3.95, product(10).getPrix(), 0);
		// the last page: scrolling asks for nothing more
		scrollDown();
		// A full second passes to show that no further request adds rows and that the progress bar
		// has been hidden.
		AppTestSupport.runFor(1000);
		assertEquals(11, products().getCount());
		assertEquals(View.GONE, AppTestSupport.current().findViewById(R.id.mcommerce_productlist_title_progress_bar).getVisibility());
	}

	@Test
	public void sortingTheSameButtonReversesTheOtherSortsAscendingFromPageOne() {
		openECommerce();
		browse("Surgelés", "GLACES", "BÂTONNETS ET CÔNES");
		AppTestSupport.runUntil(() -> products().getCount() == 10);
		assertEquals(1.69, product(0).getPrix(), 0);
		AppTestSupport.tap("Prix");
		// Tapping the same Prix button again reverses the order: 3.95 comes first, and another tap
		// puts 1.69 back first.
		AppTestSupport.runUntil(() -> product(0).getPrix() == 3.95);
		AppTestSupport.tap("Prix");
		AppTestSupport.runUntil(() -> product(0).getPrix() == 1.69);

		// Switching to Nom sorts by name ascending and selects the second sorting button; tapping
		// Nom again reverses it and reloads from page one, so the count drops back to 10.
		AppTestSupport.tap("Nom");
		AppTestSupport.runUntil(() -> product(0).getDescriptif().contains("Bâtonnets chocolat amandes"));
		assertTrue(AppTestSupport.current().findViewById(R.id.mcommerce_productlist_btn_second_sorting).isSelected());
		scrollDown();
		AppTestSupport.runUntil(() -> products().getCount() == 11);
		assertTrue(product(10).getDescriptif().contains("Mini bâtonnets vanille"));
		AppTestSupport.tap("Nom");
		AppTestSupport.runUntil(() -> product(0).getDescriptif().contains("Mini bâtonnets vanille"));
		assertEquals(10, products().getCount());
	}

	@Test
	public void headerSearchListsTheResultsPageByPage() {
		HomeScreenActivity home = openHome();
		AutoCompleteTextView search = (AutoCompleteTextView) home.findViewById(R.id.main_header_et_search);
		// an empty query opens home again, without searching
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent started = shadowOf(AppTestSupport.app()).getNextStartedActivity();
		assertEquals(HomeScreenActivity.class.getName(), started.getComponent().getClassName());

		search.setText("casino");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(AppTestSupport.next() instanceof MCommerceActivity);
		AppTestSupport.waitFor("RECHERCHE : \"CASINO\"");
		AppTestSupport.runUntil(() -> products().getCount() == 10);
		// Pages of 10 until all 39 results are loaded: 10, 20, 30, then a last page of 9; a
		// further scroll adds nothing.
		for (int count : new int[] {20, 30, 39}) {
			scrollDown();
			AppTestSupport.runUntil(() -> products().getCount() == count);
		}
		scrollDown();
		AppTestSupport.runFor(1000);
		assertEquals(39, products().getCount());
	}

	@Test
	public void quickAddAndRemoveFromAListRow() {
		openECommerce();
		browse("Crèmerie", "FROMAGES");
		// The row's text has the name and the weight on separate lines, hence the newline in the
		// search text.
		AppTestSupport.runUntil(() -> list("Camembert\n0,25 kg") != null);
		// The local basket and the badge change on each tap straight away, while the row's picker
		// text updates later, hence the waits below.
		row("Camembert\n0,25 kg").findViewById(R.id.quantity_picker_imb_add).performClick();
		row("Camembert\n0,25 kg").findViewById(R.id.quantity_picker_imb_add).performClick();
		assertEquals(2, LocalBasket.getInstance().getQtyOfItem("CR207"));
		assertEquals("2", badge());
		AppTestSupport.runUntil(() -> "2".equals(quantity(row("Camembert\n0,25 kg"))));
		// Remove takes one away, leaving 1 in the basket and on the badge.
		row("Camembert\n0,25 kg").findViewById(R.id.quantity_picker_imb_remove).performClick();
		assertEquals(1, LocalBasket.getInstance().getQtyOfItem("CR207"));
		assertEquals("1", badge());
		AppTestSupport.runUntil(() -> "1".equals(quantity(row("Camembert\n0,25 kg"))));
	}

	@Test
	public void productDetailWithItsSectionsZoomBasketAndFavouriteStar() {
		MCommerceActivity shop = openECommerce();
		browse("Crèmerie", "LAIT ET ŒUFS");
		AppTestSupport.runUntil(() -> list("Laiterie du Plateau") != null);
		tapRow("Laiterie du Plateau");
		AppTestSupport.waitFor("1.15€/L");
		for (String text : new String[] {"Laiterie du Plateau", "Lait demi-écrémé UHT", "1.15€", "CONSERVATION", "Informations nutritionnelles"}) {
			assertTrue(text, shows(text));
		}
		assertFalse(shows("Produit non disponible"));
		AppTestSupport.tap("CONSERVATION");
		AppTestSupport.runFor(100); // one tap a frame
		AppTestSupport.tap("Informations nutritionnelles");
		AppTestSupport.waitFor("Énergie");
		assertTrue(shows("195 kJ / 46 kcal") && shows("À conserver à température ambiante. Après ouverture, 3 jours au réfrigérateur."));

		// the picture zooms in on a tap; back zooms out first
		ZoomImageView picture = (ZoomImageView) shop.findViewById(R.id.mesCoursesCatalogueProduitDetails_iv_logo);
		AppTestSupport.runUntil(() -> picture.getDrawable() != null);
		picture.performClick();
		// Back first zooms the picture out, and the details fragment stays on screen.
		AppTestSupport.runUntil(picture::isZoomIn);
		shop.onBackPressed();
		assertFalse(picture.isZoomIn());
		assertTrue(shown(shop) instanceof ProductDetailsFragment);

		// The details screen's picker adds CR201; the list row shows the same quantity once back.
		AppTestSupport.tap(R.id.quantity_picker_imb_add);
		assertEquals(1, LocalBasket.getInstance().getQtyOfItem("CR201"));
		assertEquals("1", badge());

		// the star adds the product to the favourites on the backend, then removes it
		AppTestSupport.tap(R.id.mesCoursesCatalogueProduitDetails_ckb_star);
		// Adding and removing the star are each awaited through the favourite product list kept in
		// preferences, then checked by the toast text.
		AppTestSupport.runUntil(() -> PreferenceHelper.getFavoriteProductList().contains("CR201"));
		assertEquals(shop.getString(R.string.add_favorite), ShadowToast.getTextOfLatestToast());
		AppTestSupport.tap(R.id.mesCoursesCatalogueProduitDetails_ckb_star);
		AppTestSupport.runUntil(() -> !PreferenceHelper.getFavoriteProductList().contains("CR201"));
		assertEquals(shop.getString(R.string.del_favorite), ShadowToast.getTextOfLatestToast());

		// the list row shows the quantity of the same product
		shop.onBackPressed();
		AppTestSupport.runUntil(() -> list("Laiterie du Plateau") != null);
		assertEquals("1", quantity(row("Laiterie du Plateau")));
	}

	@Test
	public void aProductWithoutStockCannotBeAddedNorSelectedAmongTheFavourites() {
		MCommerceActivity shop = openECommerce();
		browse("Entretien", "VAISSELLE");
		AppTestSupport.runUntil(() -> list("Tablettes lave-vaisselle x30") != null);
		tapRow("Tablettes lave-vaisselle x30");
		AppTestSupport.waitFor("Produit non disponible");
		assertTrue(shows("6.49€"));
		// GONE here, unlike the INVISIBLE picker of a list row.
		assertEquals(View.GONE, shop.findViewById(R.id.mesCoursesCatalogueProduitDetails_quantity_picker).getVisibility());
		AppTestSupport.tap(R.id.mesCoursesCatalogueProduitDetails_ckb_star);
		// A product without stock can still be starred.
		AppTestSupport.runUntil(() -> PreferenceHelper.getFavoriteProductList().contains("EN604"));

		// Back is pressed until the e-commerce home is in the content frame, however many screens
		// the browsing stacked.
		while (!(shown(shop) instanceof HomeMCommerceFragment)) {
			shop.onBackPressed();
			AppTestSupport.runFor(200);
		}
		AppTestSupport.tap(R.id.mcommerce_menu_bt_favorites);
		FavoritesFragment favourites = (FavoritesFragment) shop.getCurrentFragment();
		AppTestSupport.waitFor("Crèmerie");
		// not available in the store: its name and why, and no tap
		scrollDown();
		AppTestSupport.runUntil(() -> list("Tablettes lave-vaisselle x30") != null);
		View tablets = row("Tablettes lave-vaisselle x30");
		// The row shows the not-available text and hides its click area, so it can't be picked.
		assertTrue(AppTestSupport.texts(tablets).contains("Article non disponible"));
		assertFalse(tablets.findViewById(R.id.mescoursesListViewCellSelectableListProduit_lyt_clickarea).isShown());
		AppTestSupport.tap(R.id.mesCoursesProduitsFavoris_btn_selection);
		// Confirming select-all picks only the three available favourites and leaves EN604
		// unselected.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(3, favourites.getSelectedProductQty());
		assertFalse(favourites.isProductSelected("EN604"));
	}

	@Test
	public void favouritesBySectionSelectedThenAddedToTheBasketThroughTheSyncService() {
		MCommerceActivity shop = openECommerce();
		AppTestSupport.tap(R.id.mcommerce_menu_bt_favorites);
		FavoritesFragment favourites = (FavoritesFragment) shop.getCurrentFragment();
		AppTestSupport.waitFor("Épicerie salée");
		assertTrue(shows("Crèmerie"));
		assertEquals(6, products().getCount()); // 3 sections of one product
		// Add stays disabled until at least one product is selected.
		assertFalse(shop.findViewById(R.id.mesCoursesProduitsFavoris_btn_ajouter).isEnabled());

		row("Spaghetti").findViewById(R.id.quantity_picker_imb_add).performClick();
		row("Spaghetti").findViewById(R.id.quantity_picker_imb_add).performClick();
		// Two taps on the Spaghetti picker make 2 selected; select-all then adds one each of the
		// other two products, making 4.
		assertEquals(2, favourites.getSelectedProductQty());
		assertTrue(shop.findViewById(R.id.mesCoursesProduitsFavoris_btn_ajouter).isEnabled());
		AppTestSupport.tap(R.id.mesCoursesProduitsFavoris_btn_selection);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(4, favourites.getSelectedProductQty());

		AppTestSupport.tap(R.id.mesCoursesProduitsFavoris_btn_ajouter);
		// The confirmed add goes through the sync service and is awaited as the third done
		// broadcast, after home's and the shop's.
		answer(DialogInterface.BUTTON_POSITIVE);
		AppTestSupport.runUntil(() -> syncs() >= 3);
		// ES302 2, CR202 1 and SU404 1 make 4, both in the basket and on the badge.
		assertEquals(4, LocalBasket.getInstance().getTotalQuantity());
		assertEquals(2, LocalBasket.getInstance().getQtyOfItem("ES302"));
		assertEquals(1, LocalBasket.getInstance().getQtyOfItem("CR202"));
		assertEquals(1, LocalBasket.getInstance().getQtyOfItem("SU404"));
		assertEquals("4", badge());
	}

	@Test
	public void aScannedBarcodeFromTheHeaderAddsItsProductToTheBasket() {
		HomeScreenActivity home = openHome();
		home.findViewById(R.id.main_header_ib_scan).performClick();
		assertTrue(AppTestSupport.next() instanceof ScanActivity);
		// Retried until showBarcode returns true; the scan screen then looks up the product for
		// that EAN-13 code.
		AppTestSupport.runUntil(() -> CameraManager.showBarcode("3760001014495", BarcodeFormat.EAN_13));
		AppTestSupport.waitFor("AJOUTER AU PANIER");
		AppTestSupport.tap("AJOUTER AU PANIER");
		SelfScanApp.settle();
		assertEquals(home, AppTestSupport.current());
		// The basket update is awaited, because it lands after home is current again.
		AppTestSupport.runUntil(() -> LocalBasket.getInstance().getQtyOfItem("CR207") == 1);
		assertEquals("Camembert ajouté au panier", ShadowToast.getTextOfLatestToast());
		assertEquals("1", badge());
	}
}
