// Stand-in for the shopping app's web services: each account's basket per store (lines, promo codes from promos.json,
// totals, eco-basket, minimum amount, final basket against the stock), delivery slots per store and mode, order
// finalisation with its payment page, and the history of the orders recorded here.
package stubs.shop;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.shop.ShopBackend.Call;
import stubs.shop.ShopBackend.Failure;
import stubs.shop.ShopBackend.Reply;

final class Baskets {

	private static final DateTimeFormatter SLOT_DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	private static final DateTimeFormatter ORDER_DAY = DateTimeFormatter.ofPattern("ddMMyyyy");
	/** Address of the payment page's form; the app recognises the page it answers by "paiement/retour". */
	private static final String PAYMENT_RETURN = "paiement/retour";

	/**
	 * A basket: quantities per product GUID (in the order added), the promo codes kept, newest first, and the
	 * application that posted it last (a CasinoShopping basket is planned by whole hours).
	 */
	private static final class Basket {
		final String store;
		String type;
		String app;
		final LinkedHashMap<String, Integer> lines = new LinkedHashMap<>();
		final List<String> codes = new ArrayList<>();

		Basket(String store, String type) {
			this.store = store;
			this.type = type;
		}
	}

	/** The baskets of one account, by store, and the store of the basket last used. */
	private static final class Shopper {
		final Map<String, Basket> baskets = new HashMap<>();
		String current;
		final List<ObjectNode> orders = new ArrayList<>();
	}

	private final ShopBackend backend;
	private final List<JsonNode> promos;
	private final Map<String, Shopper> shoppers = new HashMap<>();
	/** Slots taken by orders: "store|mode|ddMMyyyy|HH:mm" to count. */
	private final Map<String, Integer> booked = new HashMap<>();
	private int lastOrder;

	Baskets(ShopBackend backend) throws IOException {
		this.backend = backend;
		promos = ShopBackend.list(backend.load("promos.json"));
		backend.route("GET", "orders/basket", c -> view(c, basket(c, store(c, c.query("storeId")), null)));
		backend.route("POST", "orders/basket/init", this::init);
		backend.route("POST", "orders/basket/items/update", this::update);
		backend.route("GET", "orders/basket/promos/code/([^/]+)/add", this::addCode);
		backend.route("GET", "orders/basket/promos/code/([^/]+)/delete", this::removeCode);
		backend.route("GET", "orders/ecobasket", this::ecoBasket);
		backend.route("GET", "([^/]+)/montantMinimumCommande/([^/]+)", this::minimum);
		backend.route("POST", "([^/]+)/basketFinal", this::basketFinal);
		backend.route("GET", "([^/]+)/listeCreneau/([^/]+)", this::slots);
		backend.route("POST", "([^/]+)/finalisationCommande/([^/]+)/([^/]+)/([^/]+)", this::finalise);
		backend.route("POST", PAYMENT_RETURN, this::payment);
		backend.route("GET", "orders/history", this::history);
		backend.route("GET", "orders/history/([^/]+)", this::historyDetail);
		backend.route("GET", "orders/casinoshopping/current", this::currentOrder);
	}

	// ------------------------------------------------------------------ baskets

	private Shopper shopper(ObjectNode user) {
		return shoppers.computeIfAbsent(ShopBackend.text(user, "Email").toLowerCase(Locale.ROOT), k -> new Shopper());
	}

	/** A store code given by the request, or the store of the account's last basket. */
	private String store(Call c, String given) {
		String store = given != null ? given : shopper(c.user()).current;
		if (store == null || backend.stores.get(store) == null) {
			throw Failure.notFound("store " + store);
		}
		return store;
	}

	/** The account's basket in the store (created empty when new), collected the way asked if the store offers it, else by drive or delivery. */
	private Basket basket(Call c, String store, String type) {
		if (c.query("applicationType") == null && "GET".equals(c.ex.getRequestMethod())) {
			throw Failure.app(Failure.APPLICATION_TYPE_MISSING, "applicationType missing");
		}
		Shopper shopper = shopper(c.user());
		shopper.current = store;
		Basket basket = shopper.baskets.computeIfAbsent(store, s -> new Basket(s, null));
		JsonNode s = backend.stores.get(store);
		String wanted = type != null ? type : basket.type;
		if (wanted == null || backend.stores.mode(s, wanted) == null) {
			wanted = backend.stores.mode(s, Stores.DRIVE) != null || backend.stores.mode(s, Stores.HOME_DELIVERY) == null
					? Stores.DRIVE : Stores.HOME_DELIVERY;
		}
		basket.type = wanted;
		return basket;
	}

	/** POST orders/basket/init with a BasketPost: the basket of the store, emptied if asked, with the quantities given. */
	private Object init(Call c) throws IOException {
		ObjectNode post = c.body();
		String store = store(c, ShopBackend.text(post, "storeId", c.query("storeId")));
		String type = ShopBackend.text(post, "deliveryType", c.query("deliveryType"));
		Basket basket = basket(c, store, Stores.DRIVE.equalsIgnoreCase(type) ? Stores.DRIVE : Stores.HOME_DELIVERY);
		basket.app = ShopBackend.text(post, "applicationType", basket.app);
		if (post.path("emptyBasket").asBoolean(Boolean.parseBoolean(c.query("emptyBasket")))) {
			basket.lines.clear();
			basket.codes.clear();
		}
		for (JsonNode item : post.path("productsList")) {
			setQuantity(basket, ShopBackend.text(item, "Key"), item.path("Value").asInt());
		}
		return view(c, basket);
	}

	/** POST orders/basket/items/update with a BasketPost: adds each line's quantity (negative removes). */
	private Object update(Call c) throws IOException {
		ObjectNode post = c.body();
		Basket basket = basket(c, store(c, ShopBackend.text(post, "storeId")), null);
		basket.app = ShopBackend.text(post, "applicationType", basket.app);
		for (JsonNode item : post.path("productsList")) {
			String id = ShopBackend.text(item, "Key");
			JsonNode p = backend.catalogue.product(id);
			String guid = p == null ? id : Catalogue.guid(p);
			setQuantity(basket, guid, basket.lines.getOrDefault(guid, 0) + item.path("Value").asInt());
		}
		return view(c, basket);
	}

	private void setQuantity(Basket basket, String id, int quantity) {
		JsonNode p = backend.catalogue.product(id);
		if (p == null || !backend.catalogue.soldIn(p, basket.store)) {
			throw Failure.app(Failure.PRODUCT_UNKNOWN, "product " + id + " is not sold in store " + basket.store);
		}
		if (quantity > 0) {
			basket.lines.put(Catalogue.guid(p), quantity);
		} else {
			basket.lines.remove(Catalogue.guid(p));
		}
	}

	private JsonNode promo(String code) {
		for (JsonNode p : promos) {
			if (ShopBackend.text(p, "code").equalsIgnoreCase(code.trim())) {
				return p;
			}
		}
		return null;
	}

	/** Whether the code can be used now for this kind of basket (its dates and ways of collecting). */
	private static boolean usable(JsonNode promo, String type) {
		if (promo == null || !ShopBackend.within(ShopBackend.today(), ShopBackend.text(promo, "from"), ShopBackend.text(promo, "to"))) {
			return false;
		}
		JsonNode types = promo.get("types");
		return types == null || types.toString().contains("\"" + type + "\"");
	}

	/** GET orders/basket/promos/code/{code}/add: the code goes first in the promo list, valid or not; only a valid one is kept. */
	private Object addCode(Call c) {
		Basket basket = basket(c, store(c, c.query("storeId")), null);
		String code = c.path(1).trim();
		JsonNode promo = promo(code);
		if (!usable(promo, basket.type)) {
			ObjectNode out = view(c, basket);
			ObjectNode refused = backend.object();
			refused.put("PromoCode", code);
			refused.put("PromoLabel", promo == null ? "Code inconnu" : "Code non valable pour ce panier");
			refused.put("PromoIsValid", false);
			refused.put("PromoIsApplied", false);
			out.withArray("PromoList").insert(0, refused);
			return out;
		}
		basket.codes.remove(ShopBackend.text(promo, "code"));
		basket.codes.add(0, ShopBackend.text(promo, "code"));
		return view(c, basket);
	}

	private Object removeCode(Call c) {
		Basket basket = basket(c, store(c, c.query("storeId")), null);
		basket.codes.removeIf(code -> code.equalsIgnoreCase(c.path(1).trim()));
		return view(c, basket);
	}

	// ------------------------------------------------------------------ totals and answers

	/** Totals of a set of lines for a store and way of collecting, with the promo codes of the basket. */
	private final class Totals {
		double subtotal;
		double shipping;
		double discount;
		int articles;
		final ArrayNode promoList = backend.array();

		Totals(String store, String type, Map<String, Integer> lines, List<String> codes) {
			for (Map.Entry<String, Integer> line : lines.entrySet()) {
				JsonNode p = backend.catalogue.product(line.getKey());
				subtotal += Catalogue.price(p) * line.getValue();
				articles += line.getValue();
			}
			subtotal = ShopBackend.cents(subtotal);
			JsonNode mode = backend.stores.mode(backend.stores.get(store), type);
			shipping = mode == null ? 0 : mode.path("shipping").asDouble();
			if (mode != null && mode.has("freeFrom") && subtotal >= mode.get("freeFrom").asDouble()) {
				shipping = 0;
			}
			for (String code : codes) {
				JsonNode promo = promo(code);
				boolean valid = usable(promo, type);
				boolean applied = valid && subtotal >= promo.path("minimum").asDouble();
				if (applied) {
					String kind = ShopBackend.text(promo, "kind");
					if ("percent".equals(kind)) {
						discount += subtotal * promo.path("value").asDouble() / 100;
					} else if ("shipping".equals(kind)) {
						shipping = 0;
					} else {
						discount += promo.path("value").asDouble();
					}
				}
				ObjectNode entry = promoList.addObject();
				entry.put("PromoCode", code);
				entry.put("PromoLabel", promo == null ? code : ShopBackend.text(promo, "label"));
				entry.put("PromoIsValid", valid);
				entry.put("PromoIsApplied", applied);
			}
			discount = ShopBackend.cents(Math.min(discount, subtotal));
		}

		/** The subtotal after the promo codes' discounts (the basket's "SubTotal"). */
		double withPromo() {
			return ShopBackend.cents(subtotal - discount);
		}

		double total() {
			return ShopBackend.cents(subtotal - discount + shipping);
		}
	}

	/** A basket line as the app reads it. */
	private ObjectNode line(Call c, JsonNode p, int quantity, int initial, String modeCode) {
		ObjectNode out = backend.object();
		out.put("ProductId", Catalogue.guid(p));
		out.put("Product_Image_FileName", c.url(ShopBackend.text(p, "image")));
		out.put("CASLibelleMarketing", ShopBackend.text(p, "libelle"));
		out.put("CASMarque", ShopBackend.text(p, "marque"));
		out.put("CASCodeEAN", ShopBackend.text(p, "ean"));
		out.put("QuantityInStock", Catalogue.stock(p));
		out.put("ListPrice", Catalogue.price(p));
		out.put("Quantity", quantity);
		out.put("InitialQuantity", initial);
		out.put("Total", ShopBackend.cents(Catalogue.price(p) * quantity));
		out.put("ModeDeRetrait", modeCode);
		out.put("IsPromo", String.valueOf(p.hasNonNull("promo")));
		out.put("TextePromo", ShopBackend.text(p, "promo"));
		out.put("Unite", ShopBackend.text(p, "unit"));
		return out;
	}

	private ObjectNode view(Call c, Basket basket) {
		JsonNode store = backend.stores.get(basket.store);
		String modeCode = backend.stores.modeCode(store, basket.type);
		JsonNode mode = backend.stores.mode(store, basket.type);
		Totals totals = new Totals(basket.store, basket.type, basket.lines, basket.codes);
		ObjectNode out = backend.object();
		out.put("StoreId", basket.store);
		out.put("StoreName", ShopBackend.text(store, "name"));
		out.put("StoreBranch", ShopBackend.text(store, "branch"));
		out.put("StoreCatalogName", ShopBackend.text(store, "name"));
		out.put("SubTotal", totals.withPromo());
		out.put("ShippingTotal", totals.shipping);
		out.put("DiscountsTotal", totals.discount);
		out.put("Total", totals.total());
		ArrayNode lines = out.putArray("LineItems");
		for (Map.Entry<String, Integer> l : basket.lines.entrySet()) {
			lines.add(line(c, backend.catalogue.product(l.getKey()), l.getValue(), l.getValue(), modeCode));
		}
		out.set("PromoList", totals.promoList);
		out.put("ModeLivraison", basket.type);
		out.put("MinimumOrderAmmount", mode == null ? 0 : mode.path("minimum").asDouble());
		out.put("IsDummyDelivery", false);
		out.put("ErrorCode", "0");
		out.put("modeRetrait", modeCode);
		out.put("modeRetraitDefaut", store.path("modes").fieldNames().hasNext() ? store.path("modes").fieldNames().next() : null);
		out.put("nombreArticle", totals.articles);
		out.put("totalAvantCoupon", ShopBackend.cents(totals.subtotal + totals.shipping));
		return out;
	}

	/** GET orders/ecobasket: for each line, the cheapest product of the same kind that the store sells in stock, not yet chosen. */
	private Object ecoBasket(Call c) {
		Basket basket = basket(c, store(c, c.query("storeId")), null);
		String modeCode = backend.stores.modeCode(backend.stores.get(basket.store), basket.type);
		ObjectNode out = backend.object();
		ArrayNode items = out.putArray("LineItems");
		double subtotal = 0;
		for (Map.Entry<String, Integer> l : basket.lines.entrySet()) {
			JsonNode p = backend.catalogue.product(l.getKey());
			JsonNode cheaper = backend.catalogue.cheaperEquivalent(p, basket.store);
			subtotal += Catalogue.price(cheaper == null ? p : cheaper) * l.getValue();
			if (cheaper != null) {
				ObjectNode item = items.addObject();
				item.set("Item", line(c, p, l.getValue(), l.getValue(), modeCode));
				item.set("ReplacementItem", line(c, cheaper, l.getValue(), l.getValue(), modeCode));
				item.put("ischecked", false);
			}
		}
		out.put("SubTotal", ShopBackend.cents(subtotal));
		return out;
	}

	/** GET {store}/montantMinimumCommande/{mode} */
	private Object minimum(Call c) {
		JsonNode mode = backend.stores.mode(backend.stores.find(c.path(1)), c.path(2));
		if (mode == null) {
			throw Failure.notFound("mode " + c.path(2));
		}
		ObjectNode out = backend.object();
		out.put("montantMinimumCommande", mode.path("minimum").asDouble());
		return out;
	}

	/**
	 * POST {store}/basketFinal?modeRetrait=: the basket checked against the stock. Lines out of stock are removed and
	 * lines above the stock are cut down (InitialQuantity keeps what was asked); the basket is changed the same way.
	 */
	private Object basketFinal(Call c) {
		JsonNode store = backend.stores.find(c.path(1));
		String modeCode = c.query("modeRetrait");
		JsonNode mode = backend.stores.mode(store, modeCode);
		Basket basket = basket(c, c.path(1), mode == null ? null : ShopBackend.text(mode, "type"));
		modeCode = backend.stores.modeCode(store, basket.type);
		ArrayNode kept = backend.array();
		ArrayNode removed = backend.array();
		for (Map.Entry<String, Integer> l : new ArrayList<>(basket.lines.entrySet())) {
			JsonNode p = backend.catalogue.product(l.getKey());
			int stock = backend.catalogue.soldIn(p, basket.store) ? Catalogue.stock(p) : 0;
			if (stock <= 0) {
				removed.add(line(c, p, 0, l.getValue(), modeCode));
				basket.lines.remove(l.getKey());
			} else {
				int quantity = Math.min(stock, l.getValue());
				kept.add(line(c, p, quantity, l.getValue(), modeCode));
				basket.lines.put(l.getKey(), quantity);
			}
		}
		return basketFinalView(basket.store, modeCode, new Totals(basket.store, basket.type, basket.lines, basket.codes), kept, removed);
	}

	private ObjectNode basketFinalView(String storeCode, String modeCode, Totals totals, ArrayNode kept, ArrayNode removed) {
		JsonNode store = backend.stores.get(storeCode);
		ObjectNode out = backend.object();
		out.put("StoreId", storeCode);
		out.put("StoreName", ShopBackend.text(store, "name"));
		out.put("SubTotal", totals.withPromo());
		// the final basket's shipping is French text ("5,90"), as the app's DoubleCommaDeserializer reads it
		out.put("ShippingTotal", String.format(Locale.FRANCE, "%.2f", totals.shipping));
		out.put("Total", totals.total());
		out.putObject("LineItems").set("BasketLineItemMobile", kept);
		out.putObject("removedItems").set("BasketLineItemMobile", removed);
		out.put("modeRetrait", modeCode);
		out.put("modeRetraitDefaut", store.path("modes").fieldNames().next());
		out.put("nombreArticle", totals.articles);
		out.put("totalAvantCoupon", ShopBackend.cents(totals.subtotal + totals.shipping));
		return out;
	}

	// ------------------------------------------------------------------ delivery slots

	/** The free slots of a store's mode from now on: "dd/MM/yyyy" day, start, end, places left; "immediate" pick-up when open now. */
	private List<ObjectNode> freeSlots(JsonNode store, String modeCode) {
		JsonNode mode = backend.stores.mode(store, modeCode);
		List<ObjectNode> out = new ArrayList<>();
		JsonNode plan = mode.path("slots");
		ZonedDateTime now = ShopBackend.now();
		LocalDateTime earliest = now.toLocalDateTime().plusHours(plan.path("delayHours").asInt(2));
		if (mode.path("immediate").asBoolean() && backend.stores.openAt(store, now)) {
			// Immediate pick-up starts at the current quarter of an hour, for one hour.
			LocalTime start = now.toLocalTime().withSecond(0).withNano(0).withMinute(now.getMinute() / 15 * 15);
			if (booked.getOrDefault(slotKey(store, modeCode, now.toLocalDate(), start.toString()), 0) == 0) {
				ObjectNode immediate = slot(now.toLocalDate(), start.toString(), start.plusHours(1).toString(), 1);
				immediate.put("retraitImmediat", "1");
				out.add(immediate);
			}
		}
		for (int d = 0; d < plan.path("days").asInt(6); d++) {
			LocalDate day = now.toLocalDate().plusDays(d);
			boolean closed = false;
			for (JsonNode weekday : plan.path("closed")) {
				closed |= weekday.asInt() == day.getDayOfWeek().getValue();
			}
			if (closed) {
				continue;
			}
			for (JsonNode hours : plan.path("hours")) {
				String start = hours.get(0).asText();
				if (day.atTime(LocalTime.parse(start)).isBefore(earliest)) {
					continue;
				}
				int left = plan.path("capacity").asInt() - booked.getOrDefault(slotKey(store, modeCode, day, start), 0);
				if (left > 0) {
					out.add(slot(day, start, hours.get(1).asText(), left));
				}
			}
		}
		return out;
	}

	private ObjectNode slot(LocalDate day, String start, String end, int left) {
		ObjectNode s = backend.object();
		s.put("dateField", day.format(SLOT_DAY));
		s.put("heureDebutField", start);
		s.put("heureFinField", end);
		s.put("capacityAvailableField", left);
		s.put("etatField", "D");
		s.put("retraitImmediat", "0");
		return s;
	}

	/** A slot's time as "HH:mm", "HHmm" or a whole hour ("9", "14"). */
	private static LocalTime startOf(String time) {
		String digits = time.replace(":", "");
		return digits.length() <= 2 ? LocalTime.of(Integer.parseInt(digits), 0)
				: LocalTime.of(Integer.parseInt(digits.substring(0, digits.length() - 2)), Integer.parseInt(digits.substring(digits.length() - 2)));
	}

	private static String slotKey(JsonNode store, String modeCode, LocalDate day, String start) {
		return ShopBackend.text(store, "code") + "|" + modeCode + "|" + day.format(ORDER_DAY) + "|" + start.replace(":", "");
	}

	/**
	 * GET {store}/listeCreneau/{mode}[?zoneTransport=]: the free slots; a zone the store does not deliver gives error 402.
	 * For the account's CasinoShopping basket in the store the slots start and end on whole hours, given as the hour.
	 */
	private Object slots(Call c) {
		Basket basket = shopper(c.user()).baskets.get(c.path(1));
		boolean hours = basket != null && "CasinoShopping".equals(basket.app);
		JsonNode store = backend.stores.find(c.path(1));
		String modeCode = c.path(2);
		JsonNode mode = backend.stores.mode(store, modeCode);
		if (mode == null) {
			throw Failure.notFound("mode " + modeCode);
		}
		String zone = c.query("zoneTransport");
		if (zone != null && !backend.stores.deliversZone(store, zone)) {
			throw Failure.app(Failure.CITY_NOT_SERVED, "zone " + zone + " not served");
		}
		ObjectNode out = backend.object();
		ArrayNode list = out.putArray("creneauField");
		for (ObjectNode slot : freeSlots(store, backend.stores.modeCode(store, ShopBackend.text(mode, "type")))) {
			if (hours) {
				slot.put("heureDebutField", String.valueOf(startOf(slot.get("heureDebutField").asText()).getHour()));
				slot.put("heureFinField", String.valueOf(startOf(slot.get("heureFinField").asText()).getHour()));
			}
			list.add(slot);
		}
		return out;
	}

	// ------------------------------------------------------------------ orders

	/**
	 * POST {store}/finalisationCommande/{mode}/{ddMMyyyy}/{HHmm}?paiement=[&dateFin=&horaireFin=&Id=]: checks the
	 * minimum amount, the slot and (home delivery) the address, records the order, books the slot, takes the stock and
	 * answers the final basket with the payment page.
	 */
	private Object finalise(Call c) throws IOException {
		ObjectNode user = c.user();
		JsonNode store = backend.stores.find(c.path(1));
		JsonNode mode = backend.stores.mode(store, c.path(2));
		if (mode == null) {
			throw Failure.notFound("mode " + c.path(2));
		}
		String type = ShopBackend.text(mode, "type");
		String modeCode = backend.stores.modeCode(store, type);
		Basket basket = basket(c, c.path(1), type);
		Totals totals = new Totals(basket.store, basket.type, basket.lines, basket.codes);
		if (basket.lines.isEmpty() || totals.withPromo() < mode.path("minimum").asDouble()) {
			throw Failure.app(Failure.MINIMUM_NOT_REACHED, "minimum amount not reached");
		}
		ObjectNode chosen = null;
		for (ObjectNode s : freeSlots(store, modeCode)) {
			if (LocalDate.parse(s.get("dateField").asText(), SLOT_DAY).format(ORDER_DAY).equals(c.path(3))
					&& startOf(s.get("heureDebutField").asText()).equals(startOf(c.path(4)))) {
				chosen = s;
			}
		}
		if (chosen == null) {
			throw Failure.app(Failure.TIMESLOT, "slot " + c.path(3) + " " + c.path(4) + " not available");
		}
		JsonNode address = null;
		if (Stores.HOME_DELIVERY.equals(type)) {
			for (JsonNode a : user.path("Adresses")) {
				if (ShopBackend.text(a, "Id").equals(c.query("Id"))) {
					address = a;
				}
			}
			JsonNode city = address == null ? null : backend.accounts.city(ShopBackend.text(address, "CodeINSEE"),
					ShopBackend.text(address, "CodePostale"), ShopBackend.text(address, "Ville"));
			if (city == null || !backend.stores.deliversZone(store, ShopBackend.text(city, "zone"))) {
				throw Failure.app(Failure.CITY_NOT_SERVED, "address not delivered");
			}
		}

		ArrayNode kept = backend.array();
		ObjectNode order = backend.object();
		lastOrder++;
		order.put("Id", "ORD-" + lastOrder);
		order.put("NumeroCommande", String.format(Locale.ROOT, "C%06d", 100000 + lastOrder));
		order.put("date", ShopBackend.now().toInstant().toEpochMilli());
		order.put("store", basket.store);
		order.put("type", type);
		order.put("modeRetrait", modeCode);
		order.put("day", c.path(3));
		order.put("start", chosen.get("heureDebutField").asText());
		order.put("address", address == null ? null : ShopBackend.text(address, "Id"));
		order.put("coupon", ShopBackend.text(c.body(), "coupon", ""));
		order.put("status", "En attente de paiement");
		ObjectNode lines = order.putObject("lines");
		for (Map.Entry<String, Integer> l : basket.lines.entrySet()) {
			JsonNode p = backend.catalogue.product(l.getKey());
			lines.put(l.getKey(), l.getValue());
			kept.add(line(c, p, l.getValue(), l.getValue(), modeCode));
			Catalogue.takeFromStock(p, l.getValue());
		}
		order.put("subtotal", totals.subtotal);
		order.put("shipping", totals.shipping);
		order.put("total", totals.total());
		order.put("articles", totals.articles);
		booked.merge(slotKey(store, modeCode, LocalDate.parse(c.path(3), ORDER_DAY), order.get("start").asText()), 1, Integer::sum);
		shopper(user).orders.add(order);

		ObjectNode out = backend.object();
		out.put("valeur", "OK");
		out.set("BasketMobile", basketFinalView(basket.store, modeCode, totals, kept, backend.array()));
		out.put("htmlSips", paymentPage(c, order));
		out.put("numCommande", order.get("NumeroCommande").asText());
		out.put("typeErreur", "");
		return out;
	}

	private static String paymentPage(Call c, ObjectNode order) {
		return "<html><head><meta charset=\"utf-8\"/></head><body>"
				+ "<h3>Paiement de la commande " + order.get("NumeroCommande").asText() + "</h3>"
				+ "<p>Montant : " + String.format(Locale.FRANCE, "%.2f", order.get("total").asDouble()) + " €</p>"
				+ "<form method=\"post\" action=\"" + c.url(PAYMENT_RETURN) + "\">"
				+ "<input type=\"hidden\" name=\"commande\" value=\"" + order.get("NumeroCommande").asText() + "\"/>"
				+ "<p>Numéro de carte : <input name=\"carte\" inputmode=\"numeric\"/></p>"
				+ "<input type=\"submit\" name=\"action\" value=\"Payer\"/> "
				+ "<input type=\"submit\" name=\"action\" value=\"Annuler\"/>"
				+ "</form></body></html>";
	}

	/**
	 * POST paiement/retour (the payment page's form): "Annuler" cancels the order (CANCEL); a card number that passes
	 * the Luhn check pays it (SUCCESS) and empties the basket; any other is refused (REFUSED). A cancelled or refused
	 * order gives its slot and stock back.
	 */
	private Object payment(Call c) throws IOException {
		Map<String, String> form = c.form();
		ObjectNode order = null;
		Shopper owner = null;
		for (Shopper s : shoppers.values()) {
			for (ObjectNode o : s.orders) {
				if (o.get("NumeroCommande").asText().equals(form.get("commande"))) {
					order = o;
					owner = s;
				}
			}
		}
		if (order == null || !"En attente de paiement".equals(order.get("status").asText())) {
			throw Failure.notFound("order waiting for payment " + form.get("commande"));
		}
		String result;
		if ("Annuler".equals(form.get("action"))) {
			result = "CANCEL";
		} else {
			result = luhn(form.getOrDefault("carte", "").replaceAll("\\s", "")) ? "SUCCESS" : "REFUSED";
		}
		if ("SUCCESS".equals(result)) {
			order.put("status", "Payée");
			Basket basket = owner.baskets.get(order.get("store").asText());
			if (basket != null) {
				basket.lines.clear();
				basket.codes.clear();
			}
		} else {
			order.put("status", "CANCEL".equals(result) ? "Annulée" : "Paiement refusé");
			order.get("lines").fields().forEachRemaining(
					e -> ((ObjectNode) backend.catalogue.product(e.getKey())).put("stock",
							Catalogue.stock(backend.catalogue.product(e.getKey())) + e.getValue().asInt()));
			booked.merge(slotKey(backend.stores.get(order.get("store").asText()), order.get("modeRetrait").asText(),
					LocalDate.parse(order.get("day").asText(), ORDER_DAY), order.get("start").asText()), -1, Integer::sum);
		}
		return Reply.html("<html><body><p>Commande " + order.get("NumeroCommande").asText() + "</p><p id=\"resultat\">" + result
				+ "</p></body></html>");
	}

	static boolean luhn(String digits) {
		if (!digits.matches("\\d{13,19}")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < digits.length(); i++) {
			int d = digits.charAt(digits.length() - 1 - i) - '0';
			sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
		}
		return sum % 10 == 0;
	}

	/** An order as the history lists it (OrderShort). */
	private ObjectNode orderShort(ObjectNode order) {
		ObjectNode out = backend.object();
		ZonedDateTime when = Instant.ofEpochMilli(order.get("date").asLong()).atZone(ShopBackend.PARIS);
		out.put("Id", order.get("Id").asText());
		out.put("NumeroCommande", order.get("NumeroCommande").asText());
		out.put("DateCommande", "/Date(" + order.get("date").asLong() + when.getOffset().getId().replace(":", "") + ")/");
		out.put("NombreArticles", order.get("articles").asInt());
		out.put("StatutDescription", order.get("status").asText());
		out.put("MontantTotal", order.get("total").asDouble());
		ArrayNode products = out.putArray("ProductsInfoList");
		order.get("lines").fields().forEachRemaining(e -> {
			ObjectNode kvp = products.addObject();
			kvp.put("Key", e.getKey());
			kvp.put("Value", e.getValue().asInt());
		});
		return out;
	}

	/** GET orders/history[?storeId=&applicationType=]: the account's orders (of one store when given), newest first (a JSON array). */
	private Object history(Call c) {
		String store = c.query("storeId");
		ArrayNode out = backend.array();
		List<ObjectNode> orders = shopper(c.user()).orders;
		for (int i = orders.size() - 1; i >= 0; i--) {
			if (store == null || store.equals(orders.get(i).get("store").asText())) {
				out.add(orderShort(orders.get(i)));
			}
		}
		return out;
	}

	private ObjectNode order(Call c, String id) {
		for (ObjectNode o : shopper(c.user()).orders) {
			if (o.get("Id").asText().equals(id) || o.get("NumeroCommande").asText().equals(id)) {
				return o;
			}
		}
		throw Failure.notFound("order " + id);
	}

	/** GET orders/history/{id}: one order with its products. */
	private Object historyDetail(Call c) {
		return orderShort(order(c, c.path(1)));
	}

	/** GET orders/casinoshopping/current: the account's last order in full (Order), its delivery day and hour included. */
	private Object currentOrder(Call c) {
		List<ObjectNode> orders = shopper(c.user()).orders;
		if (orders.isEmpty()) {
			throw Failure.app(502, "no order");
		}
		ObjectNode order = orders.get(orders.size() - 1);
		ObjectNode out = orderShort(order);
		String store = order.get("store").asText();
		out.put("StoreId", store);
		out.put("StoreName", ShopBackend.text(backend.stores.get(store), "name"));
		out.put("DeliveryType", order.get("type").asText());
		out.put("DeliveryDate", LocalDate.parse(order.get("day").asText(), ORDER_DAY).format(DateTimeFormatter.BASIC_ISO_DATE));
		out.put("DeliveryHour", LocalTime.parse(order.get("start").asText()).getHour());
		out.put("HandlingTotal", 0.0);
		out.put("ShippingTotal", order.get("shipping").asDouble());
		ArrayNode products = out.putArray("ProductsList");
		order.get("lines").fields().forEachRemaining(e -> products.add(
				line(c, backend.catalogue.product(e.getKey()), e.getValue().asInt(), e.getValue().asInt(), order.get("modeRetrait").asText())));
		out.put("IsDummyDelivery", false);
		return out;
	}
}
