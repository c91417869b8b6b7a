/*
 * Sends the app's request classes straight to a ShopBackend started for each test, with no screens
 * involved. The tests cover sign-in with a right and a wrong password, a basket created and then
 * updated, and promo codes refused and accepted. send() gives each request the RestTemplate that
 * CasinoSpiceService builds and runs it synchronously on the test thread. Credentials go through
 * PreferenceHelper, where the app keeps them.
 */
package fr.valtavik.mcasino.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.valtavik.mcasino.model.basket.Basket;
import fr.valtavik.mcasino.model.basket.BasketPost;
import fr.valtavik.mcasino.model.basket.PromoCode;
import fr.valtavik.mcasino.model.product.ProductPost;
import fr.valtavik.mcasino.model.user.User;
import fr.valtavik.mcasino.request.mcommerce.basket.AddCodePromoRequest;
import fr.valtavik.mcasino.request.mcommerce.basket.InitBasketRequest;
import fr.valtavik.mcasino.request.mcommerce.basket.UpdateBasketRequest;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.request.user.UserRequest;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.webservice.CasinoSpiceService;
import fr.valtavik.mcasino.webservice.CasinoWsError;
import stubs.shop.ShopBackend;

/**
 * The app's requests against the shop backend stand-in (stubs/backend), on the address of the
 * app's settings (url_ws_main_v2).
 */
@RunWith(RobolectricTestRunner.class)
public class ShopBackendRequestsTest {

	private static final String STORE = "CG800";

	private ShopBackend backend;

	@Before
	public void startBackend() throws IOException {
		// A new backend on the fixed port for each test, the port the address in the app's
		// settings points at.
		backend = ShopBackend.start(ShopBackend.PORT);
	}

	@After
	public void stopBackend() {
		// Stopped after each test so the next start can bind the same port.
		backend.stop();
	}

	private static <T> T send(CasinoSpiceRequest<T> request) throws Exception {
		// loadDataFromNetwork is called directly, so the request runs outside any service queue
		// and its errors are thrown right here.
		request.setRestTemplate(new CasinoSpiceService().createRestTemplate());
		return request.loadDataFromNetwork();
	}

	private static void signIn(String password) {
		// Only the saved password changes between sign-ins; the email stays the same.
		PreferenceHelper.setUserPreferences("marie.durand@example.fr", password);
	}

	@Test
	public void signInChecksThePassword() throws Exception {
		signIn("Soleil2024");
		User user = send(new UserRequest());
		assertEquals("Marie", user.getFirstName());
		assertTrue(user.getApplicationTypes().contains("MesCoursesCasinoSAP"));

		signIn("Soleil2025");
		try {
			send(new UserRequest());
			fail("signed in with a wrong password");
		} catch (CasinoWsError e) {
			// A wrong password is reported as no account, with HTTP status 401.
			assertEquals(CasinoWsError.ERR_CASINO_LOGIN_NO_ACCOUNT, e.getCode());
			assertEquals(401, e.getHttpCode());
		}
	}

	/** A basket of 2 spaghetti (2 x 1.29) with DRV, the store's drive. */
	private static Basket initBasket() throws Exception {
		// 2 × 1.29 gives the 2.58 total; store and kind go both in the post and to
		// InitBasketRequest.
		BasketPost post = new BasketPost(STORE, Arrays.asList(new ProductPost("ES301", 2)), "MesCoursesCasinoSAP", "DRV", true);
		return send(new InitBasketRequest(STORE, "DRV", true, post));
	}

	@Test
	public void basketUpdateChangesTheTotal() throws Exception {
		signIn("Soleil2024");
		assertEquals(2.58, initBasket().getTotal(), 0.001);

		// one spaghetti less, one pack of water (3.30) more
		BasketPost update = new BasketPost(STORE, Arrays.asList(new ProductPost("ES301", -1), new ProductPost("BO501", 1)),
				"MesCoursesCasinoSAP", null, false);
		// Update quantities are changes: -1 takes ES301 from 2 to 1 and +1 adds BO501, so 1.29 +
		// 3.30 = 4.59.
		Basket basket = send(new UpdateBasketRequest(update));
		assertEquals(4.59, basket.getSubTotal(), 0.001);
		// The total equals the subtotal, as nothing is added or taken off.
		assertEquals(4.59, basket.getTotal(), 0.001);
		assertEquals(2, basket.getLineItems().size());
		assertEquals(1, basket.getLineItems().get(0).getQuantity(), 0);
	}

	@Test
	public void promoCodeIsAcceptedOrRefused() throws Exception {
		signIn("Soleil2024");
		initBasket();

		// A refused code still comes back in the promo list, flagged invalid, and leaves the total
		// at 2.58.
		Basket refused = send(new AddCodePromoRequest("NOTACODE", STORE));
		PromoCode first = refused.getPromoList().get(0);
		assertEquals("NOTACODE", first.getPromoCode());
		assertFalse(first.getPromoIsValid());
		assertEquals(2.58, refused.getTotal(), 0.001);

		// 5 % off drive baskets
		Basket accepted = send(new AddCodePromoRequest("DRIVE5", STORE));
		// The list then holds DRIVE5 only; 5 % of 2.58 is about 0.13, giving 2.45 within the 0.001
		// delta.
		first = accepted.getPromoList().get(0);
		assertEquals("DRIVE5", first.getPromoCode());
		assertTrue(first.getPromoIsValid());
		assertTrue(first.getPromoIsApplied());
		assertEquals(1, accepted.getPromoList().size());
		assertEquals(2.45, accepted.getTotal(), 0.001);
	}
}
