// Stand-in for the shopping app's web services: start-up settings, news feed, prospectus catalogues, geocoding of a
// typed address from a gazetteer, and the pages and pictures the answers point at (placeholder pictures, one
// solid colour per name).
package stubs.shop;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import stubs.shop.ShopBackend.Call;
import stubs.shop.ShopBackend.Failure;
import stubs.shop.ShopBackend.Reply;

final class Content {

	/** Catalogue dates as the app parses them (yyyyMMdd'T'HHmmssZ). */
	private static final DateTimeFormatter CATALOG_DATE = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmssZ");

	private final ShopBackend backend;
	private final JsonNode settings;
	private final List<JsonNode> news;
	private final List<JsonNode> catalogs;
	private final List<JsonNode> places;

	Content(ShopBackend backend) throws IOException {
		this.backend = backend;
		settings = backend.load("settings.json");
		news = ShopBackend.list(backend.load("news.json"));
		catalogs = ShopBackend.list(backend.load("prospectus.json"));
		places = ShopBackend.list(backend.load("gazetteer.json"));
		backend.route("GET", "settings/advertisment", this::settings);
		backend.route("GET", "/news/posts/recent", this::news);
		backend.route("GET", "/prospectus/catalogs", this::catalogs);
		backend.route("GET", "/prospectus/catalogs/([^/]+)/categories", this::categories);
		backend.route("GET", "/prospectus/catalogs/([^/]+)/categories/([^/]+)/products", this::products);
		backend.route("GET", "/maps/api/geocode/json", this::geocode);
		backend.route("GET", "images/([^/]+)", this::image);
		backend.route("GET", "(pages|cgv)/([^/]+)", this::page);
	}

	/** GET settings/advertisment: the app versions and the advertisement of the campaign running today. */
	private Object settings(Call c) {
		ObjectNode out = backend.object();
		for (JsonNode campaign : settings.path("campaigns")) {
			if (ShopBackend.within(ShopBackend.today(), ShopBackend.text(campaign, "from"), ShopBackend.text(campaign, "to"))) {
				out.put("url", c.url(ShopBackend.text(campaign, "url")));
				out.put("imageUrl", c.url(ShopBackend.text(campaign, "imageUrl")));
				break;
			}
		}
		for (String field : new String[] {"versionDisponible", "versionMinimum", "isSAPActivated", "isCasinoShopping"}) {
			out.set(field, settings.get(field));
		}
		return out;
	}

	/** GET /news/posts/recent[?limit=]: the published news, newest first (none: messages without a message). */
	private Object news(Call c) {
		List<JsonNode> published = new ArrayList<>();
		for (JsonNode n : news) {
			if (!ShopBackend.date(ShopBackend.text(n, "date")).isAfter(ShopBackend.today())) {
				published.add(n);
			}
		}
		published.sort((a, b) -> ShopBackend.text(b, "date").compareTo(ShopBackend.text(a, "date")));
		int limit = c.query("limit") == null ? published.size() : Integer.parseInt(c.query("limit"));
		ObjectNode out = backend.object();
		ArrayNode list = out.putObject("response").putObject("messages").putArray("message");
		for (JsonNode n : published.subList(0, Math.min(limit, published.size()))) {
			ObjectNode m = list.addObject();
			typed(m, "id", "int").put("$", n.path("id").asInt());
			// The app shows the teaser as the news picture and opens the subject as its page.
			typed(m, "subject", "string").put("$", c.url(ShopBackend.text(n, "page")));
			typed(m, "teaser", "string").put("$", c.url(ShopBackend.text(n, "image")));
			m.put("href", ShopBackend.text(n, "title"));
			typed(m, "last_edit_time", "date_time").put("$", ShopBackend.text(n, "date") + "T08:00:00+01:00");
		}
		if (list.size() == 0) {
			// as the feed's XML form gives it: an empty <messages/> holds no "message"
			((ObjectNode) out.path("response").path("messages")).remove("message");
		}
		return out;
	}

	private static ObjectNode typed(ObjectNode message, String field, String type) {
		ObjectNode v = message.putObject(field);
		v.put("type", type);
		return v;
	}

	// ------------------------------------------------------------------ prospectus

	private JsonNode catalog(String id) {
		for (JsonNode cat : catalogs) {
			if (cat.path("catalogid").asText().equals(id)) {
				return cat;
			}
		}
		throw Failure.notFound("catalogue " + id);
	}

	/** GET /prospectus/catalogs?apikey=[&store=]: the catalogues valid today, of the store or national ones. */
	private Object catalogs(Call c) {
		String store = c.query("store");
		ObjectNode out = backend.object();
		ArrayNode list = out.putArray("catalogs");
		LocalDate today = ShopBackend.today();
		for (JsonNode cat : catalogs) {
			boolean forStore = store == null ? cat.path("national").asBoolean() : cat.path("stores").toString().contains("\"" + store + "\"");
			if (!forStore || !ShopBackend.within(today, ShopBackend.text(cat, "from"), ShopBackend.text(cat, "to"))) {
				continue;
			}
			ObjectNode o = list.addObject();
			o.put("catalogid", cat.path("catalogid").asInt());
			o.put("name", ShopBackend.text(cat, "name"));
			o.put("zero_couv", c.url(ShopBackend.text(cat, "cover")));
			o.put("cataloglink", c.url(ShopBackend.text(cat, "link")));
			o.put("typeid", cat.path("typeid").asInt(1));
			String from = catalogDate(ShopBackend.text(cat, "from"));
			String to = catalogDate(ShopBackend.text(cat, "to"));
			o.put("start_date", from);
			o.put("end_date", to);
			o.put("validity_start_date", from);
			o.put("validity_end_date", to);
			o.put("last_modified", from);
			o.put("brand", cat.path("brand").asInt());
			o.put("node_alone", cat.path("categories").size() == 1 ? "1" : "0");
		}
		return out;
	}

	private static String catalogDate(String iso) {
		return LocalDate.parse(iso).atStartOfDay(ShopBackend.PARIS).format(CATALOG_DATE);
	}

	/** GET /prospectus/catalogs/{id}/categories: the catalogue's summary. */
	private Object categories(Call c) {
		JsonNode cat = catalog(c.path(1));
		ObjectNode out = backend.object();
		ArrayNode list = out.putArray("catalog");
		int pages = 0;
		for (JsonNode category : cat.path("categories")) {
			pages += category.path("products").size() / 4 + 1;
		}
		int page = 1;
		for (JsonNode category : cat.path("categories")) {
			ObjectNode o = list.addObject();
			o.put("id", ShopBackend.text(category, "id"));
			o.put("libelle", ShopBackend.text(category, "libelle"));
			o.put("page", String.valueOf(page));
			o.put("last_page", String.valueOf(pages));
			o.put("url_page", c.url("images/prospectus-" + ShopBackend.text(cat, "catalogid") + "-" + page + ".png"));
			page += category.path("products").size() / 4 + 1;
		}
		return out;
	}

	/** GET /prospectus/catalogs/{id}/categories/{category}/products: the products of one summary entry. */
	private Object products(Call c) {
		JsonNode cat = catalog(c.path(1));
		JsonNode category = null;
		for (JsonNode k : cat.path("categories")) {
			if (ShopBackend.text(k, "id").equals(c.path(2))) {
				category = k;
			}
		}
		if (category == null) {
			throw Failure.notFound("category " + c.path(2));
		}
		ObjectNode out = backend.object();
		ArrayNode list = out.putArray("catalog");
		for (JsonNode p : category.path("products")) {
			ObjectNode o = ((ObjectNode) p).deepCopy();
			o.put("catalog_id", ShopBackend.text(cat, "catalogid"));
			o.put("page_id", ShopBackend.text(category, "id"));
			if (o.hasNonNull("meca") && !o.hasNonNull("meca_cash")) {
				o.put("meca_cash", "0");
			}
			o.remove("image");
			ObjectNode picture = o.putArray("article_images").addObject();
			picture.put("src_zoom", c.url(ShopBackend.text(p, "image")));
			picture.put("src_picto", c.url(ShopBackend.text(p, "image")));
			picture.put("is_main", true);
			list.add(o);
		}
		return out;
	}

	// ------------------------------------------------------------------ geocoding

	/**
	 * GET /maps/api/geocode/json?address=: the gazetteer places whose name, zip code, department or other names hold
	 * every word of the address ("France" aside), exact names first; status ZERO_RESULTS when none.
	 */
	private Object geocode(Call c) {
		// Places are matched word by word against the fixed gazetteer, and any key or other
		// parameter is ignored, whereas the Google Geocoding API resolves any address and answers
		// REQUEST_DENIED when no valid API key is given.
		List<String> words = new ArrayList<>();
		for (String w : ShopBackend.fold(c.query("address")).split(" ")) {
			if (!w.isEmpty() && !"france".equals(w)) {
				words.add(w);
			}
		}
		List<JsonNode> exact = new ArrayList<>();
		List<JsonNode> partial = new ArrayList<>();
		String query = String.join(" ", words);
		for (JsonNode place : words.isEmpty() ? new ArrayList<JsonNode>() : places) {
			String text = " " + ShopBackend.fold(ShopBackend.text(place, "name") + " " + ShopBackend.text(place, "zip", "") + " "
					+ ShopBackend.text(place, "department", "") + " " + place.path("aliases").toString()) + " ";
			boolean all = true;
			for (String w : words) {
				all &= text.contains(" " + w);
			}
			if (all) {
				(ShopBackend.fold(ShopBackend.text(place, "name")).equals(query) ? exact : partial).add(place);
			}
		}
		exact.addAll(partial);
		ObjectNode out = backend.object();
		// The word "france" is dropped before matching, so an address of only "France" gives
		// ZERO_RESULTS here, whereas the Google Geocoding API returns the country for it.
		out.put("status", exact.isEmpty() ? "ZERO_RESULTS" : "OK");
		ArrayNode results = out.putArray("results");
		for (JsonNode place : exact) {
			double lat = place.path("lat").asDouble();
			double lng = place.path("lng").asDouble();
			double dLat = place.path("km").asDouble(5) / 111.32;
			double dLng = dLat / Math.cos(Math.toRadians(lat));
			// Each result holds only formatted_address and a geometry with location and viewport;
			// the Google API's results also carry address_components, place_id and types, and a
			// location_type in the geometry, all of which this stub leaves out.
			ObjectNode r = results.addObject();
			r.put("formatted_address", ShopBackend.text(place, "address"));
			ObjectNode geometry = r.putObject("geometry");
			ObjectNode location = geometry.putObject("location");
			location.put("lat", lat);
			location.put("lng", lng);
			ObjectNode viewport = geometry.putObject("viewport");
			viewport.putObject("northeast").put("lat", lat + dLat).put("lng", lng + dLng);
			viewport.putObject("southwest").put("lat", lat - dLat).put("lng", lng - dLng);
		}
		return out;
	}

	// ------------------------------------------------------------------ pages and pictures

	/** GET images/{name}: a placeholder picture, one solid colour chosen by the name. */
	private Object image(Call c) throws IOException {
		BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
		Color colour = Color.getHSBColor((c.path(1).hashCode() & 0xffff) / 65536f, 0.35f, 0.85f);
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				img.setRGB(x, y, colour.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return new Reply(200, "image/png", out.toByteArray());
	}

	/** GET pages/{name} and cgv/{name}: the HTML pages of the data's pages folder. */
	private Object page(Call c) throws IOException {
		Path file = backend.data.resolve("pages").resolve(c.path(1) + "-" + c.path(2).replaceAll("\\.html$", "") + ".html");
		if (!Files.isRegularFile(file)) {
			throw Failure.notFound("page " + c.path(2));
		}
		return Reply.html(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
	}
}
