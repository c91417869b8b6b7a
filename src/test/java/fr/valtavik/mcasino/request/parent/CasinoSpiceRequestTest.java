/*
 * Checks CasinoSpiceRequest against a local JDK HttpServer that is started fresh for each test on
 * a free port. It checks three things: a null mObjectPOST gives a GET and a set one gives a JSON
 * POST; forceAuthentication adds a Basic header built from the credentials stored in
 * PreferenceHelper; and error headers or statuses from the server come back as CasinoWsError. The
 * server's handlers write the method and headers they received into fields, which the tests read
 * after loadDataFromNetwork returns.
 */
package fr.valtavik.mcasino.request.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import fr.valtavik.mcasino.model.user.User;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.webservice.CasinoSpiceService;
import fr.valtavik.mcasino.webservice.CasinoWsError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CasinoSpiceRequestTest {

	private HttpServer server;
	private String baseUrl;
	private String lastMethod;
	private String lastAuthorization;
	private String lastContentType;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port, and a backlog of 0 means the system default, so
		// the real address is known only after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// GET answers a user, POST echoes the posted JSON
		server.createContext("/user", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				lastMethod = exchange.getRequestMethod();
				lastAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
				lastContentType = exchange.getRequestHeaders().getFirst("Content-Type");
				// The GET body has an extra Unknown field, so the first test passes only if the
				// JSON mapping tolerates properties that User does not declare.
				String body = "POST".equals(lastMethod) ? read(exchange.getRequestBody()) : "{\"Email\":\"jean@example.org\",\"FirstName\":\"Jean\",\"Unknown\":1}";
				answer(exchange, 200, body);
			}
		});
		server.createContext("/error/ok", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// This answers status 200 but sets the error header, so the test shows the header
				// alone turns a success status into a CasinoWsError with code 104.
				exchange.getResponseHeaders().add("X-MC2Error", "104");
				answer(exchange, 200, "{}");
			}
		});
		server.createContext("/error/forbidden", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				exchange.getResponseHeaders().add("X-MC2Error", "22");
				answer(exchange, 403, "");
			}
		});
		server.createContext("/error/unauthorized", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// No error header here, so the request's own mapping of a bare 401 decides the
				// code.
				answer(exchange, 401, "");
			}
		});
		server.start();
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		// A delay of 0 stops at once, without waiting for exchanges still open.
		server.stop(0);
	}

	@Test
	public void getsAndPostsWithTheStoredCredentials() throws Exception {
		// The password contains a colon, so the expected header proves the whole email:password
		// string is encoded, not a part cut at a colon.
		PreferenceHelper.setUserPreferences("jean@example.org", "pa:ss");

		User user = request("/user", null, true).loadDataFromNetwork();
		assertEquals("GET", lastMethod);
		assertEquals("Jean", user.getFirstName());
		// The expected value is Base64 with NO_WRAP (no line breaks) of the UTF-8 bytes of email,
		// colon, password.
		assertEquals("Basic " + Base64.encodeToString("jean@example.org:pa:ss".getBytes("UTF-8"), Base64.NO_WRAP), lastAuthorization);

		User posted = new User();
		posted.setEmail("marie@example.org");
		User echoed = request("/user", posted, false).loadDataFromNetwork();
		assertEquals("POST", lastMethod);
		assertTrue(lastContentType.startsWith("application/json"));
		// The credentials are still stored, but with forceAuthentication false no Authorization
		// header is sent at all.
		assertNull(lastAuthorization);
		assertEquals("marie@example.org", echoed.getEmail());
	}

	@Test
	public void reportsServerErrorsAsCasinoWsError() throws Exception {
		assertWsError("/error/ok", 104);
		assertWsError("/error/forbidden", 22);
		// For a 401 without a header, the code is ERR_CASINO_LOGIN_NO_ACCOUNT and the HTTP status
		// is kept on the error.
		assertEquals(401, assertWsError("/error/unauthorized", CasinoWsError.ERR_CASINO_LOGIN_NO_ACCOUNT).getHttpCode());
	}

	/**
	 * Any other exception propagates and fails the test; if the call succeeds, fail stops the
	 * test, and the return null after it only satisfies the compiler.
	 */
	private CasinoWsError assertWsError(String path, int code) throws Exception {
		try {
			request(path, null, false).loadDataFromNetwork();
		} catch (CasinoWsError e) {
			assertEquals(code, e.getCode());
			return e;
		}
		fail("no CasinoWsError for " + path);
		return null;
	}

	private CasinoSpiceRequest<User> request(final String path, Object post, boolean authentication) {
		// The anonymous subclass aims getURL at the local server and returns a null cache key; the
		// fields set below are reached directly from this package.
		CasinoSpiceRequest<User> request = new CasinoSpiceRequest<User>(User.class) {
			@Override
			protected String getURL() {
				return baseUrl + path;
			}

			@Override
			public String getCacheKey() {
				return null;
			}
		};
		request.mObjectPOST = post;
		request.forceAuthentication = authentication;
		// The RestTemplate comes from CasinoSpiceService, so the request converts JSON with that
		// service's template, not one built here.
		request.setRestTemplate(new CasinoSpiceService().createRestTemplate());
		return request;
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		// For sendResponseHeaders, -1 means no body; 0 would mean a chunked body of unknown
		// length.
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// This reads the whole request body in chunks of up to 4096 bytes until end of stream,
		// then decodes it as UTF-8.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}
}
