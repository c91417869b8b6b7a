// Stand-in for the shopping app's web services: web-shop accounts (HTTP Basic sign-in, create, update, addresses,
// city suggestion, address check per store) and loyalty cards (points and vouchers, voucher activation).
package stubs.shop;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.time.LocalDate;
import java.util.List;
import java.util.Locale;

import stubs.shop.ShopBackend.Call;
import stubs.shop.ShopBackend.Failure;

final class Accounts {

	/** Shipping addresses one account may hold. */
	private static final int MAX_SHIPPING_ADDRESSES = 5;
	private static final int BILLING = 1;
	private static final int SHIPPING = 2;

	private final ShopBackend backend;
	/** Accounts as the app reads them (User), plus their "Password". */
	private final ArrayNode users;
	private final ArrayNode cards;
	private final ArrayNode vouchers;
	private final ArrayNode cities;
	private int lastAddressId;

	Accounts(ShopBackend backend) throws IOException {
		this.backend = backend;
		users = (ArrayNode) backend.load("accounts.json");
		cards = (ArrayNode) backend.load("cards.json");
		vouchers = (ArrayNode) backend.load("vouchers.json");
		cities = (ArrayNode) backend.load("cities.json");
		for (JsonNode user : users) {
			for (JsonNode address : user.path("Adresses")) {
				lastAddressId = Math.max(lastAddressId, Integer.parseInt(ShopBackend.text(address, "Id").replaceAll("\\D", "")));
			}
		}
		backend.route("GET", "userslad/current", c -> view(c.user()));
		backend.route("POST", "userslad/current", this::update);
		backend.route("POST", "userslad/new", this::create);
		backend.route("POST", "userslad/current/shippingaddresses/new", this::addAddress);
		backend.route("GET", "userslad/current/shippingaddresses/id/([^/]+)/delete", this::deleteAddress);
		backend.route("GET", "users/suggererCommunes/([^/]+)/([^/]+)", this::suggestCities);
		backend.route("GET", "users/([^/]+)/verificationAdresse", this::checkAddresses);
		backend.route("GET", "users/fidelitycardaccount/([^/]+)/addvoucher/([^/]+)", this::addVoucher);
		backend.route("GET", "users/fidelitycardaccount/([^/]+)/([^/]+)", this::card);
	}

	// ------------------------------------------------------------------ accounts

	/** The account whose e-mail and password the Basic header carries, or null. */
	ObjectNode signIn(String authorization) {
		String credentials = ShopBackend.basicCredentials(authorization);
		int colon = credentials == null ? -1 : credentials.indexOf(':');
		if (colon < 0) {
			return null;
		}
		ObjectNode user = find(credentials.substring(0, colon));
		return user != null && credentials.substring(colon + 1).equals(ShopBackend.text(user, "Password")) ? user : null;
	}

	private ObjectNode find(String email) {
		for (JsonNode user : users) {
			if (email != null && email.trim().equalsIgnoreCase(ShopBackend.text(user, "Email"))) {
				return (ObjectNode) user;
			}
		}
		return null;
	}

	/** The account as the app reads it: everything but the password, with error code 0. */
	ObjectNode view(ObjectNode user) {
		ObjectNode out = user.deepCopy();
		out.remove("Password");
		out.put("ErrorCode", 0);
		return out;
	}

	private static final String[] EDITABLE = {"Civilite", "FirstName", "LastName", "HomePhone", "MobilePhone", "UseEcoBasket",
			"FavoriteStore", "MarketingCharacteristics", "ApplicationTypes", "CSHOrderInProcess"};

	/** POST userslad/current: the fields the app edits; a loyalty card is joined only with its right birth date. */
	private Object update(Call c) throws IOException {
		ObjectNode user = c.user();
		ObjectNode body = c.body();
		for (String field : EDITABLE) {
			if (body.hasNonNull(field)) {
				user.set(field, body.get(field));
			}
		}
		String card = ShopBackend.text(body, "CardNumber");
		if (!ShopBackend.empty(card) && !card.equals(ShopBackend.text(user, "CardNumber"))) {
			JsonNode found = card(card);
			if (found == null || !ShopBackend.text(found, "Birthday").equals(ShopBackend.text(body, "Birthday"))) {
				throw Failure.app(Failure.CARD_IDENTIFICATION, "card number and birth date do not match");
			}
			user.put("CardNumber", card);
			user.put("Birthday", ShopBackend.text(body, "Birthday"));
		}
		if (!ShopBackend.empty(ShopBackend.text(body, "Password"))) {
			user.put("Password", ShopBackend.text(body, "Password"));
		}
		ArrayNode addresses = user.withArray("Adresses");
		for (JsonNode given : body.path("Adresses")) {
			for (int i = 0; i < addresses.size(); i++) {
				JsonNode known = addresses.get(i);
				if (ShopBackend.text(known, "Id").equals(ShopBackend.text(given, "Id"))) {
					ObjectNode edited = address((ObjectNode) given, known.path("AddressType").asInt());
					edited.put("DefaultAddress", ShopBackend.text(known, "DefaultAddress"));
					addresses.set(i, edited);
				}
			}
		}
		return view(user);
	}

	/** POST userslad/new: a new account with its billing address; an e-mail already used gives error code 101. */
	private Object create(Call c) throws IOException {
		ObjectNode body = c.body();
		String email = ShopBackend.text(body, "Email");
		String password = ShopBackend.text(body, "Password");
		List<JsonNode> addresses = ShopBackend.list(body.get("Adresses"));
		if (ShopBackend.empty(email) || ShopBackend.empty(password) || addresses.isEmpty()) {
			throw Failure.badRequest("e-mail, password and billing address are required");
		}
		if (find(email) != null) {
			ObjectNode refused = backend.object();
			refused.put("ErrorCode", 101);
			refused.put("ErrorMessage", "Un compte existe déjà pour " + email);
			refused.putArray("Adresses");
			refused.putArray("ApplicationTypes");
			return refused;
		}
		ObjectNode user = backend.object();
		user.put("Email", email.trim());
		user.put("Password", password);
		for (String field : EDITABLE) {
			user.set(field, body.hasNonNull(field) ? body.get(field) : null);
		}
		user.put("UseEcoBasket", body.path("UseEcoBasket").asBoolean(false));
		user.put("CardNumber", "");
		user.put("Birthday", ShopBackend.text(body, "Birthday", ""));
		user.put("CSHOrderInProcess", "false");
		if (!user.hasNonNull("ApplicationTypes")) {
			user.putArray("ApplicationTypes").add("mCasino");
		}
		if (!user.hasNonNull("MarketingCharacteristics")) {
			user.putArray("MarketingCharacteristics");
		}
		user.putArray("FavoriteProducts");
		ObjectNode billing = address((ObjectNode) addresses.get(0), BILLING);
		billing.put("Id", String.valueOf(++lastAddressId));
		billing.put("DefaultAddress", "O");
		user.putArray("Adresses").add(billing);
		users.add(user);
		return view(user);
	}

	/** An address of the account's form, with the delivery zone of its commune. */
	private ObjectNode address(ObjectNode given, int type) {
		if (ShopBackend.empty(ShopBackend.text(given, "Line1")) || ShopBackend.empty(ShopBackend.text(given, "CodePostale"))) {
			throw Failure.badRequest("address line and zip code are required");
		}
		ObjectNode a = given.deepCopy();
		a.put("AddressType", type);
		JsonNode city = city(ShopBackend.text(a, "CodeINSEE"), ShopBackend.text(a, "CodePostale"), ShopBackend.text(a, "Ville"));
		if (city != null) {
			a.put("CodeINSEE", ShopBackend.text(city, "insee"));
			a.put("Commune", ShopBackend.text(city, "name"));
			a.put("ZoneTransport", ShopBackend.text(city, "zone"));
			if (ShopBackend.empty(ShopBackend.text(a, "Ville"))) {
				a.put("Ville", ShopBackend.text(city, "name"));
			}
		}
		if (ShopBackend.empty(ShopBackend.text(a, "Pays"))) {
			a.put("Pays", "France");
		}
		if (!a.hasNonNull("Elevator")) {
			a.put("Elevator", false);
		}
		a.put("DefaultAddress", "O".equals(ShopBackend.text(given, "DefaultAddress")) ? "O" : "N");
		return a;
	}

	private Object addAddress(Call c) throws IOException {
		ObjectNode user = c.user();
		ObjectNode given = c.body();
		ArrayNode addresses = user.withArray("Adresses");
		int shipping = 0;
		for (JsonNode a : addresses) {
			if (a.path("AddressType").asInt() != BILLING) {
				shipping++;
			}
			if (same(a, given, "Line1") && same(a, given, "CodePostale") && same(a, given, "Ville")) {
				throw Failure.app(Failure.ADDRESS_EXISTS, "address already known");
			}
		}
		if (shipping >= MAX_SHIPPING_ADDRESSES) {
			throw Failure.app(Failure.ADDRESS_LIMIT, "too many shipping addresses");
		}
		ObjectNode added = address(given, SHIPPING);
		added.put("Id", String.valueOf(++lastAddressId));
		if (shipping == 0 || "O".equals(ShopBackend.text(added, "DefaultAddress"))) {
			for (JsonNode a : addresses) {
				if (a.path("AddressType").asInt() != BILLING) {
					((ObjectNode) a).put("DefaultAddress", "N");
				}
			}
			added.put("DefaultAddress", "O");
		}
		addresses.add(added);
		return view(user);
	}

	private static boolean same(JsonNode a, JsonNode b, String field) {
		return ShopBackend.fold(ShopBackend.text(a, field)).equals(ShopBackend.fold(ShopBackend.text(b, field)));
	}

	/** Deletes a shipping address by its id. */
	private Object deleteAddress(Call c) {
		ObjectNode user = c.user();
		String key = c.path(1);
		ArrayNode addresses = user.withArray("Adresses");
		int target = -1;
		for (int i = 0; i < addresses.size() && target < 0; i++) {
			if (key.equals(ShopBackend.text(addresses.get(i), "Id"))) {
				target = i;
			}
		}
		if (target < 0) {
			throw Failure.notFound("address " + key);
		}
		if (addresses.get(target).path("AddressType").asInt() == BILLING) {
			throw Failure.app(Failure.BILLING_ADDRESS, "the billing address cannot be deleted");
		}
		boolean wasDefault = "O".equals(ShopBackend.text(addresses.get(target), "DefaultAddress"));
		addresses.remove(target);
		if (wasDefault) {
			for (JsonNode a : addresses) {
				if (a.path("AddressType").asInt() != BILLING) {
					((ObjectNode) a).put("DefaultAddress", "O");
					break;
				}
			}
		}
		return view(user);
	}

	// ------------------------------------------------------------------ communes and delivery zones

	/** The commune of an address: by INSEE code, else by zip code and name, else the only one of its zip code. */
	JsonNode city(String insee, String zip, String name) {
		JsonNode onlyOfZip = null;
		int ofZip = 0;
		for (JsonNode city : cities) {
			if (insee != null && insee.equals(ShopBackend.text(city, "insee"))) {
				return city;
			}
			if (zip != null && zip.trim().equals(ShopBackend.text(city, "zip"))) {
				if (name != null && ShopBackend.fold(name).equals(ShopBackend.fold(ShopBackend.text(city, "name")))) {
					return city;
				}
				onlyOfZip = city;
				ofZip++;
			}
		}
		return ofZip == 1 ? onlyOfZip : null;
	}

	private Object suggestCities(Call c) {
		String zip = c.path(1).trim();
		ArrayNode out = backend.array();
		if (!"FR".equalsIgnoreCase(c.path(2))) {
			return out;
		}
		for (JsonNode city : cities) {
			if (zip.equals(ShopBackend.text(city, "zip"))) {
				ObjectNode a = out.addObject();
				a.put("CodePostale", zip);
				a.put("Ville", ShopBackend.text(city, "name"));
				a.put("Commune", ShopBackend.text(city, "name").toUpperCase(Locale.FRANCE));
				a.put("CodeINSEE", ShopBackend.text(city, "insee"));
				a.put("ZoneTransport", ShopBackend.text(city, "zone"));
				a.put("Pays", "France");
			}
		}
		return out;
	}

	/** The account's addresses that the store delivers to, with their delivery zone. */
	private Object checkAddresses(Call c) {
		ObjectNode user = c.user();
		JsonNode store = backend.stores.get(c.path(1));
		ObjectNode out = backend.object();
		ArrayNode valid = out.putArray("Adresses");
		for (JsonNode a : user.path("Adresses")) {
			JsonNode city = city(ShopBackend.text(a, "CodeINSEE"), ShopBackend.text(a, "CodePostale"), ShopBackend.text(a, "Ville"));
			String zone = city == null ? null : ShopBackend.text(city, "zone");
			if (zone != null && backend.stores.deliversZone(store, zone)) {
				ObjectNode v = ((ObjectNode) a).deepCopy();
				v.put("ZoneTransport", zone);
				v.put("CodeINSEE", ShopBackend.text(city, "insee"));
				v.put("Elevator", a.path("Elevator").asBoolean() ? "O" : "N");
				v.put("DefaultAddress", ShopBackend.text(a, "DefaultAddress", "N"));
				valid.add(v);
			}
		}
		return out;
	}

	// ------------------------------------------------------------------ loyalty cards

	private JsonNode card(String number) {
		String digits = number.replaceAll("\\D", "");
		for (JsonNode card : cards) {
			if (number.equals(ShopBackend.text(card, "CardNumber"))
					|| (!digits.isEmpty() && digits.equals(ShopBackend.text(card, "CardNumber")))) {
				return card;
			}
		}
		return null;
	}

	/** GET users/fidelitycardaccount/{card}/{birth date yyyyMMdd}: the card's points and the vouchers on offer. */
	private Object card(Call c) {
		JsonNode card = card(c.path(1));
		if (card == null) {
			throw Failure.app(Failure.CARD_UNKNOWN, "unknown card");
		}
		if (!c.path(2).equals(ShopBackend.text(card, "Birthday"))) {
			throw Failure.app(Failure.CARD_BAD_BIRTH_DATE, "wrong birth date");
		}
		ObjectNode out = backend.object();
		for (String field : new String[] {"CardNumber", "Civilite", "FirstName", "LastName", "Smiles", "Euros", "Adresses",
				"LifeStyle", "PurchaseHabits"}) {
			out.set(field, card.get(field));
		}
		LocalDate today = ShopBackend.today();
		double total = 0;
		ArrayNode list = out.putArray("Vouchers");
		for (JsonNode v : vouchers) {
			if (!ShopBackend.within(today, iso(v, "PublicationStartDate"), iso(v, "PublicationEndDate"))) {
				continue;
			}
			boolean activated = activated(card, v.path("SegmentCode").asInt());
			ObjectNode voucher = ((ObjectNode) v).deepCopy();
			voucher.put("IsActivated", activated);
			voucher.put("ImageUrl", c.url(ShopBackend.text(v, "ImageUrl")));
			list.add(voucher);
			if (activated && ShopBackend.within(today, iso(v, "ValidityStartDate"), iso(v, "ValidityEndDate"))) {
				total += v.path("DiscountAmount").asDouble();
			}
		}
		out.put("VouchersTotalDiscount", ShopBackend.cents(total));
		return out;
	}

	/** Voucher dates are written yyyyMMdd, as the app reads them. */
	private static String iso(JsonNode voucher, String field) {
		String d = ShopBackend.text(voucher, field);
		return d == null ? null : d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6, 8);
	}

	private static boolean activated(JsonNode card, int segment) {
		for (JsonNode s : card.path("ActivatedSegments")) {
			if (s.asInt() == segment) {
				return true;
			}
		}
		return false;
	}

	/** GET users/fidelitycardaccount/{card}/addvoucher/{segment}: puts an offered voucher on the card. */
	private Object addVoucher(Call c) {
		JsonNode card = card(c.path(1));
		if (card == null) {
			throw Failure.app(Failure.CARD_UNKNOWN, "unknown card");
		}
		int segment;
		try {
			segment = Integer.parseInt(c.path(2));
		} catch (NumberFormatException e) {
			segment = -1;
		}
		boolean added = false;
		for (JsonNode v : vouchers) {
			if (v.path("SegmentCode").asInt() == segment
					&& ShopBackend.within(ShopBackend.today(), iso(v, "PublicationStartDate"), iso(v, "PublicationEndDate"))) {
				if (!activated(card, segment)) {
					((ObjectNode) card).withArray("ActivatedSegments").add(segment);
				}
				added = true;
			}
		}
		ObjectNode out = backend.object();
		out.put("AddVoucherToCardResult", added);
		return out;
	}
}
