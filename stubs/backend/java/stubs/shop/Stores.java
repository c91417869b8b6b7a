// Stand-in for the shopping app's web services: stores (search by options, detail by code, the drive list and the
// list of communes served by home delivery), computed from stores.json and cities.json.
package stubs.shop;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import stubs.shop.ShopBackend.Call;
import stubs.shop.ShopBackend.Failure;

final class Stores {

	static final String DRIVE = "DRV";
	static final String HOME_DELIVERY = "LAD";
	/** Day names of the opening hours, Monday first (java.time order). */
	private static final String[] DAYS = {"Lundi", "Mardi", "Mercredi", "Jeudi", "Vendredi", "Samedi", "Dimanche"};

	private final ShopBackend backend;
	/** Service names in the order of their numbers (a search names services by position + 1). */
	private final List<String> serviceNames = new ArrayList<>();
	private final List<JsonNode> stores;
	private final ArrayNode cities;

	Stores(ShopBackend backend) throws IOException {
		this.backend = backend;
		JsonNode data = backend.load("stores.json");
		data.path("services").forEach(s -> serviceNames.add(s.asText()));
		stores = ShopBackend.list(data.get("stores"));
		cities = (ArrayNode) backend.load("cities.json");
		backend.route("POST", "stores", this::search);
		backend.route("GET", "stores/code/([^/]+)", c -> detail(find(c.path(1))));
		backend.route("GET", "shopList/([^/]+)", this::shopList);
	}

	/** The store of this code, or null. */
	JsonNode get(String code) {
		for (JsonNode s : stores) {
			if (ShopBackend.text(s, "code").equalsIgnoreCase(code.trim())) {
				return s;
			}
		}
		return null;
	}

	JsonNode find(String code) {
		JsonNode store = get(code);
		if (store == null) {
			throw Failure.notFound("store " + code);
		}
		return store;
	}

	/** The store's settings for a way of collecting the basket (its code, e.g. Z1 or Z3, or its type DRV/LAD), or null. */
	JsonNode mode(JsonNode store, String mode) {
		if (store == null || mode == null) {
			return null;
		}
		JsonNode modes = store.path("modes");
		// A mode code such as Z1 is tried first as a key. Only after that are the modes' types,
		// such as DRV or LAD, compared.
		if (modes.has(mode)) {
			return modes.get(mode);
		}
		for (JsonNode m : modes) {
			if (mode.equalsIgnoreCase(ShopBackend.text(m, "type"))) {
				return m;
			}
		}
		return null;
	}

	/** The code (e.g. Z1) of the store's mode of this type, or null. */
	String modeCode(JsonNode store, String type) {
		for (Iterator<String> it = store.path("modes").fieldNames(); it.hasNext(); ) {
			String code = it.next();
			if (type.equalsIgnoreCase(ShopBackend.text(store.path("modes").get(code), "type"))) {
				return code;
			}
		}
		return null;
	}

	boolean deliversZone(JsonNode store, String zone) {
		JsonNode delivery = mode(store, HOME_DELIVERY);
		return delivery != null && zone != null && contains(delivery.path("zones"), zone);
	}

	/** Whether the opening hours of the day (e.g. "08:30-12:30 14:00-19:30") include this time. */
	boolean openAt(JsonNode store, ZonedDateTime when) {
		// getValue is 1 for Monday, so index 0 picks Lundi. A day missing from hours gives "",
		// which means closed all day.
		String hours = ShopBackend.text(store.path("hours"), DAYS[when.getDayOfWeek().getValue() - 1], "");
		LocalTime time = when.toLocalTime();
		for (String range : hours.trim().split("\\s+")) {
			String[] ends = range.split("-");
			// The start of a range is inclusive and its end exclusive, so with 08:30-12:30 the
			// store counts as closed at 12:30. Pieces without exactly one dash are skipped.
			if (ends.length == 2 && !time.isBefore(LocalTime.parse(ends[0])) && time.isBefore(LocalTime.parse(ends[1]))) {
				return true;
			}
		}
		return false;
	}

	boolean openOnSunday(JsonNode store) {
		return !ShopBackend.empty(ShopBackend.text(store.path("hours"), "Dimanche"));
	}

	// ------------------------------------------------------------------ answers

	private ObjectNode address(JsonNode store) {
		JsonNode a = store.path("address");
		ObjectNode out = backend.object();
		out.put("_Id", ShopBackend.text(store, "code"));
		out.put("_Line1", ShopBackend.text(a, "line1", ""));
		out.put("_Line2", ShopBackend.text(a, "line2", ""));
		out.put("_CodePostale", ShopBackend.text(a, "zip", ""));
		out.put("_Ville", ShopBackend.text(a, "city", ""));
		// The country is always France, whatever the data file holds.
		out.put("_Pays", "France");
		out.put("_Telephone", ShopBackend.text(a, "phone", ""));
		out.put("_Fax", ShopBackend.text(a, "fax", ""));
		return out;
	}

	private void identity(JsonNode store, ObjectNode out) {
		out.put("_Id", ShopBackend.text(store, "code"));
		out.put("_Name", ShopBackend.text(store, "name"));
		out.put("_CodeMagasin", ShopBackend.text(store, "code"));
		out.put("_CodeService", ShopBackend.text(store, "service", ""));
		out.put("_CodeBranche", ShopBackend.text(store, "branch"));
		out.put("_CodeEnseigne", ShopBackend.text(store, "brand"));
	}

	/** GET stores/code/{code}: the store with its opening hours, services and whether it is open now. */
	ObjectNode detail(JsonNode store) {
		ObjectNode out = backend.object();
		identity(store, out);
		out.put("_PhotoUrl", ShopBackend.text(store, "photo", ""));
		out.put("_IsECH", String.valueOf(store.path("ech").asBoolean()));
		out.put("_IsDrive", String.valueOf(mode(store, DRIVE) != null));
		// _IsRetrait repeats the drive test, because the data has no separate pick-up flag.
		out.put("_IsRetrait", String.valueOf(mode(store, DRIVE) != null));
		out.put("_IsLad", String.valueOf(mode(store, HOME_DELIVERY) != null));
		out.put("_Latitude", store.path("lat").asText());
		out.put("_Longitude", store.path("lng").asText());
		out.put("_MagasinOuvert", openAt(store, ShopBackend.now()));
		for (String day : DAYS) {
			out.put("_HoraireOuverture" + day, ShopBackend.text(store.path("hours"), day, ""));
		}
		out.put("_OuverturesExceptionnelles", ShopBackend.text(store, "exceptional", ""));
		ObjectNode services = out.putObject("_Services");
		for (String name : serviceNames) {
			services.put(name, false);
		}
		for (JsonNode s : store.path("services")) {
			services.put(s.asText(), true);
		}
		out.set("_Adresse", address(store));
		return out;
	}

	/** A store as a search lists it. */
	private ObjectNode summary(JsonNode store) {
		ObjectNode out = backend.object();
		identity(store, out);
		out.set("_Adresse", address(store));
		out.put("_Latitude", store.path("lat").asText());
		out.put("_Longitude", store.path("lng").asText());
		out.put("_IsDrive", mode(store, DRIVE) != null);
		out.put("_IsRetrait", mode(store, DRIVE) != null);
		out.put("_Ouvert", String.valueOf(openAt(store, ShopBackend.now())));
		out.put("_IsMCommerce", store.path("modes").size() > 0);
		out.put("_IsOpenedSunday", openOnSunday(store));
		return out;
	}

	/**
	 * POST stores with StoreOptions: the stores within the radius (km) of the location that match the roles (MCC:
	 * online shopping), branches, brands, services (numbers), modes and Sunday opening, nearest first. Drive points
	 * (branch B) are listed by shopList only.
	 */
	private Object search(Call c) throws IOException {
		ObjectNode options = c.body();
		JsonNode location = options.get("location");
		boolean located = location != null && location.hasNonNull("latitude") && location.hasNonNull("longitude");
		double lat = located ? location.get("latitude").asDouble() : 0;
		double lng = located ? location.get("longitude").asDouble() : 0;
		double radius = located && location.hasNonNull("radius") ? location.get("radius").asDouble() : Double.MAX_VALUE;
		List<JsonNode> found = new ArrayList<>();
		for (JsonNode store : stores) {
			// A roles list only requires the store to have at least one mode; the role values are
			// never read. A brand matches either alone or with the branch in front, e.g. branch A
			// and brand X match "AX".
			if ("B".equals(ShopBackend.text(store, "branch"))
					|| (located && distanceKm(lat, lng, store.path("lat").asDouble(), store.path("lng").asDouble()) > radius)
					|| (has(options, "roles") && store.path("modes").size() == 0)
					|| (has(options, "branches") && !contains(options.get("branches"), ShopBackend.text(store, "branch")))
					|| (has(options, "brands") && !contains(options.get("brands"), ShopBackend.text(store, "brand"))
							&& !contains(options.get("brands"), ShopBackend.text(store, "branch") + ShopBackend.text(store, "brand")))
					|| (options.path("isOpenSunday").asBoolean() && !openOnSunday(store))
					|| (options.path("isDRV").asBoolean() && mode(store, DRIVE) == null)
					|| (options.path("isLAD").asBoolean() && mode(store, HOME_DELIVERY) == null)
					|| (options.path("isECH").asBoolean() && !store.path("ech").asBoolean())
					|| !hasServices(store, options.get("services"))) {
				continue;
			}
			found.add(store);
		}
		found.sort(Comparator.comparingDouble(
				s -> located ? distanceKm(lat, lng, s.path("lat").asDouble(), s.path("lng").asDouble()) : 0));
		ArrayNode out = backend.array();
		found.forEach(s -> out.add(summary(s)));
		return out;
	}

	private static boolean has(JsonNode options, String list) {
		return options.path(list).isArray() && options.path(list).size() > 0;
	}

	private static boolean contains(JsonNode list, String value) {
		for (JsonNode v : list) {
			if (v.asText().equalsIgnoreCase(value)) {
				return true;
			}
		}
		return false;
	}

	private boolean hasServices(JsonNode store, JsonNode wanted) {
		if (wanted == null || !wanted.isArray()) {
			return true;
		}
		for (JsonNode number : wanted) {
			// Service numbers start at 1, so 0, a negative number, or a number past the list
			// rejects the store.
			int index = number.asInt() - 1;
			if (index < 0 || index >= serviceNames.size() || !contains(store.path("services"), serviceNames.get(index))) {
				return false;
			}
		}
		return true;
	}

	static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371.01 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * GET shopList/DRV: the stores with a drive, at their own address. GET shopList/LAD: one entry per commune that a
	 * store delivers to, at the commune's zip code and name.
	 */
	private Object shopList(Call c) {
		String type = c.path(1).toUpperCase(Locale.ROOT);
		if (!DRIVE.equals(type) && !HOME_DELIVERY.equals(type)) {
			// Any type other than DRV or LAD gives 404.
			throw Failure.notFound("store list " + type);
		}
		ObjectNode out = backend.object();
		ArrayNode list = out.putArray("storeMobile");
		for (JsonNode store : stores) {
			String modeCode = modeCode(store, type);
			if (modeCode == null) {
				continue;
			}
			boolean openNow = openAt(store, ShopBackend.now());
			if (DRIVE.equals(type)) {
				JsonNode a = store.path("address");
				list.add(storeNew(store, modeCode, openNow, ShopBackend.text(a, "line1"), ShopBackend.text(a, "zip"),
						ShopBackend.text(a, "city")));
			} else {
				for (JsonNode city : cities) {
					if (deliversZone(store, ShopBackend.text(city, "zone"))) {
						list.add(storeNew(store, modeCode, openNow, "", ShopBackend.text(city, "zip"), ShopBackend.text(city, "name")));
					}
				}
			}
		}
		return out;
	}

	private ObjectNode storeNew(JsonNode store, String modeCode, boolean openNow, String street, String zip, String city) {
		ObjectNode s = backend.object();
		s.put("storeId", ShopBackend.text(store, "code"));
		s.put("code", ShopBackend.text(store, "code"));
		// The app reads the brand "" as the drive brand.
		s.put("codeEnseigne", "B".equals(ShopBackend.text(store, "branch")) ? "" : ShopBackend.text(store, "brand"));
		s.put("codePostal", zip);
		s.put("contexte", ShopBackend.text(store, "context", ""));
		// The departement is the first two characters of the zip, e.g. 75011 gives 75.
		s.put("departement", zip.substring(0, 2));
		// "0" is yes for these two flags.
		s.put("dimanche", openOnSunday(store) ? "0" : "1");
		s.put("ouvert", openNow ? "0" : "1");
		s.put("latitude", store.path("lat").asDouble());
		s.put("longitude", store.path("lng").asDouble());
		s.put("listeModePaiement", ShopBackend.text(store, "payments", ""));
		s.put("modeRetrait", modeCode);
		s.put("nom", ShopBackend.text(store, "name"));
		s.put("rue", street);
		s.put("ville", city);
		return s;
	}
}
