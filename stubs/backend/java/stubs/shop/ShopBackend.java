// Stand-in for the shopping app's web services (accounts, loyalty cards, stores, catalogue, basket and orders,
// prospectus, news, geocoding): one loopback HTTP server that computes each answer from the request and from its
// data files in stubs/backend/data/shop. What requests change (accounts, baskets, orders, vouchers) stays in memory.
package stubs.shop;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * No overview here, since the type declaration takes only one comment. start resets the shared
 * static clock, so a clock fixed by an earlier test does not carry over into a new backend.
 */
public final class ShopBackend {

	/** The port of url_ws_main_v2 and of the other addresses in the app's settings. */
	public static final int PORT = 18080;
	/** Path of url_ws_main_v2: the relative url_ws_* templates and request paths are served under it. */
	static final String BASE = "/mc2/";
	static final Path DATA = Paths.get("stubs", "backend", "data", "shop");
	static final ZoneId PARIS = ZoneId.of("Europe/Paris");
	/** The stand-in's time (Paris): start() sets the system clock; a test may fix it afterwards. */
	public static Clock clock = Clock.system(PARIS);

	final ObjectMapper json = new ObjectMapper();
	final Path data;
	final Accounts accounts;
	final Stores stores;
	final Catalogue catalogue;
	final Baskets baskets;
	final Content content;
	private final List<Route> routes = new ArrayList<>();
	private HttpServer server;

	ShopBackend(Path data) throws IOException {
		this.data = data;
		accounts = new Accounts(this);
		stores = new Stores(this);
		catalogue = new Catalogue(this);
		baskets = new Baskets(this);
		content = new Content(this);
	}

	/** Starts the stand-in on localhost:port with the data files of dataDir (fresh state on every start). */
	public static ShopBackend start(int port, Path dataDir) throws IOException {
		// start resets the shared static clock, so a clock fixed by an earlier test does not carry
		// over into a new backend.
		clock = Clock.system(PARIS);
		ShopBackend backend = new ShopBackend(dataDir);
		backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		backend.server.createContext("/", backend::dispatch);
		backend.server.start();
		return backend;
	}

	public static ShopBackend start(int port) throws IOException {
		return start(port, DATA);
	}

	public void stop() {
		server.stop(0);
	}

	/** Arguments: [port] [data directory]; defaults 18080 and stubs/backend/data/shop (run from the project root). */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		Path dir = args.length > 1 ? Paths.get(args[1]) : DATA;
		start(port, dir);
		System.out.println("Shop backend stand-in on http://localhost:" + port + BASE + " (data: " + dir.toAbsolutePath() + ")");
	}

	// ------------------------------------------------------------------ routing

	interface Handler {
		Object handle(Call call) throws Exception;
	}

	private static final class Route {
		final String method;
		final Pattern pattern;
		final Handler handler;

		Route(String method, Pattern pattern, Handler handler) {
			this.method = method;
			this.pattern = pattern;
			this.handler = handler;
		}
	}

	/** A path starting with '/' is absolute, any other is relative to BASE (like the app's templates). */
	void route(String method, String path, Handler handler) {
		String full = path.startsWith("/") ? path : BASE + path;
		routes.add(new Route(method, Pattern.compile(full), handler));
	}

	/**
	 * dispatch is synchronized, so requests run one at a time and the in-memory accounts, baskets
	 * and orders need no other locking.
	 */
	private synchronized void dispatch(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			String path = ex.getRequestURI().getPath();
			Route found = null;
			Matcher matcher = null;
			boolean pathKnown = false;
			for (Route r : routes) {
				Matcher m = r.pattern.matcher(path);
				if (m.matches()) {
					pathKnown = true;
					if (r.method.equals(ex.getRequestMethod())) {
						found = r;
						matcher = m;
						break;
					}
				}
			}
			if (found == null) {
				// A path that matches some route under another method gives 405. A path that
				// matches no route at all gives 404.
				throw new Failure(pathKnown ? 405 : 404, 0, "no such endpoint: " + ex.getRequestMethod() + " " + path);
			}
			Object result = found.handler.handle(new Call(this, ex, matcher));
			// Any handler result other than a Reply is written as JSON with status 200.
			reply = result instanceof Reply ? (Reply) result : Reply.json(json.writeValueAsBytes(result));
		} catch (Failure f) {
			// Failures carry no body, so the status and the X-MC2Error header are all the client
			// gets. An error code of 0 leaves that header out.
			reply = new Reply(f.http, "text/plain; charset=utf-8", new byte[0]);
			if (f.code != 0) {
				reply.headers.put("X-MC2Error", String.valueOf(f.code));
			}
			if (f.http == 401) {
				reply.headers.put("WWW-Authenticate", "Basic realm=\"mc2\"");
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		for (Map.Entry<String, String> h : reply.headers.entrySet()) {
			ex.getResponseHeaders().set(h.getKey(), h.getValue());
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		// A length of -1 tells HttpServer that no body follows.
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body);
		}
	}

	/** One request: path groups, query and form parameters, JSON body, the signed-in account. */
	static final class Call {
		final ShopBackend backend;
		final HttpExchange ex;
		private final Matcher matcher;
		private final Map<String, String> query;
		private byte[] body;

		Call(ShopBackend backend, HttpExchange ex, Matcher matcher) {
			this.backend = backend;
			this.ex = ex;
			this.matcher = matcher;
			this.query = parseParams(ex.getRequestURI().getRawQuery());
		}

		String path(int group) {
			return matcher.group(group);
		}

		/** A query parameter, null when absent or empty. */
		String query(String name) {
			String v = query.get(name);
			return v == null || v.isEmpty() ? null : v;
		}

		byte[] rawBody() throws IOException {
			if (body == null) {
				try (InputStream in = ex.getRequestBody()) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					in.transferTo(out);
					body = out.toByteArray();
				}
			}
			return body;
		}

		/** The JSON body as an object (an empty object when there is none). */
		ObjectNode body() throws IOException {
			byte[] raw = rawBody();
			JsonNode node = raw.length == 0 ? null : backend.json.readTree(raw);
			if (node != null && !node.isObject()) {
				throw new Failure(400, 0, "JSON object expected");
			}
			return node == null ? backend.json.createObjectNode() : (ObjectNode) node;
		}

		Map<String, String> form() throws IOException {
			// The body is read as ISO-8859-1 text, and parseParams then percent-decodes each key
			// and value as UTF-8.
			return parseParams(new String(rawBody(), StandardCharsets.ISO_8859_1));
		}

		/** Scheme, host and port the client used, for the absolute addresses put in answers. */
		String origin() {
			String host = ex.getRequestHeaders().getFirst("Host");
			return "http://" + (host != null ? host : "localhost:" + ex.getLocalAddress().getPort());
		}

		/** An address of this server: kept when already absolute, else taken relative to BASE. */
		String url(String path) {
			if (path == null || path.isEmpty() || path.startsWith("http:") || path.startsWith("https:")) {
				return path;
			}
			return origin() + BASE + path;
		}

		/** The account named by the HTTP Basic credentials; 401 with error 3 (not signed in) otherwise. */
		ObjectNode user() {
			ObjectNode user = backend.accounts.signIn(ex.getRequestHeaders().getFirst("Authorization"));
			if (user == null) {
				throw new Failure(401, Failure.NOT_LOGGED_IN, "credentials missing or wrong");
			}
			return user;
		}
	}

	static Map<String, String> parseParams(String raw) {
		Map<String, String> params = new LinkedHashMap<>();
		if (raw == null) {
			return params;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(key), decode(value));
		}
		return params;
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			// A malformed percent escape leaves the text as it came instead of failing the
			// request.
			return s;
		}
	}

	/** An answer that is not JSON (page, image) or carries its own status. */
	static final class Reply {
		final int status;
		final String type;
		final byte[] body;
		final Map<String, String> headers = new LinkedHashMap<>();

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply json(byte[] body) {
			return new Reply(200, "application/json; charset=utf-8", body);
		}

		static Reply html(String page) {
			return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** An error answer: the HTTP status, and the app's error code in the X-MC2Error header (0: none). */
	static final class Failure extends RuntimeException {
		private static final long serialVersionUID = 1L;
		static final int NOT_LOGGED_IN = 3;
		static final int CARD_UNKNOWN = 20;
		static final int CARD_BAD_BIRTH_DATE = 21;
		static final int PRODUCT_UNKNOWN = 23;
		static final int CARD_IDENTIFICATION = 103;
		static final int ADDRESS_LIMIT = 104;
		static final int ADDRESS_EXISTS = 105;
		static final int BILLING_ADDRESS = 106;
		static final int APPLICATION_TYPE_MISSING = 107;
		static final int TIMESLOT = 401;
		static final int CITY_NOT_SERVED = 402;
		static final int MINIMUM_NOT_REACHED = 501;

		final int http;
		final int code;

		Failure(int http, int code, String message) {
			super(message);
			this.http = http;
			this.code = code;
		}

		/** An error the app handles by its code: HTTP 200 with the X-MC2Error header and no body. */
		static Failure app(int code, String message) {
			return new Failure(200, code, message);
		}

		static Failure notFound(String what) {
			return new Failure(404, 0, what + " not found");
		}

		static Failure badRequest(String message) {
			return new Failure(400, 0, message);
		}
	}

	// ------------------------------------------------------------------ data helpers

	JsonNode load(String file) throws IOException {
		return json.readTree(Files.readAllBytes(data.resolve(file)));
	}

	ObjectNode object() {
		return json.createObjectNode();
	}

	ArrayNode array() {
		return json.createArrayNode();
	}

	static String text(JsonNode node, String field) {
		JsonNode v = node == null ? null : node.get(field);
		return v == null || v.isNull() ? null : v.asText();
	}

	static String text(JsonNode node, String field, String fallback) {
		String v = text(node, field);
		return v == null ? fallback : v;
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	static List<JsonNode> list(JsonNode array) {
		List<JsonNode> out = new ArrayList<>();
		if (array != null) {
			array.forEach(out::add);
		}
		return out;
	}

	/** Lower case, accents dropped, anything else than letters and digits as single spaces. */
	static String fold(String s) {
		String n = Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		return n.toLowerCase().replaceAll("[^a-z0-9]+", " ").trim();
	}

	static ZonedDateTime now() {
		return ZonedDateTime.now(clock);
	}

	static LocalDate today() {
		return now().toLocalDate();
	}

	/** Dates in the data files are ISO (yyyy-MM-dd). */
	static LocalDate date(String iso) {
		return iso == null ? null : LocalDate.parse(iso);
	}

	static boolean within(LocalDate day, String fromIso, String toIso) {
		return (fromIso == null || !day.isBefore(date(fromIso))) && (toIso == null || !day.isAfter(date(toIso)));
	}

	/** Amounts rounded to the cent. */
	static double cents(double amount) {
		// Halves round up, e.g. 12.3456 × 100 = 1234.56, which rounds to 1235 and gives 12.35.
		return Math.round(amount * 100) / 100.0;
	}

	static String basicCredentials(String header) {
		if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
			return null;
		}
		try {
			return new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			// Invalid Base64 gives null, the same as a missing or non-Basic header.
			return null;
		}
	}
}
