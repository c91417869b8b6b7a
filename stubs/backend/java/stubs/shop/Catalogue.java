// Stand-in for the shopping app's web services: the online catalogue of each store (menus, sections with sorting,
// filter and paging, search, product detail, products by ids or bar code) and each account's favourite products,
// computed from catalogue.json.
package stubs.shop;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import stubs.shop.ShopBackend.Call;
import stubs.shop.ShopBackend.Failure;

final class Catalogue {

	/** The virtual section of the products on promotion. */
	private static final String PROMOTIONS = "promotions";

	private final ShopBackend backend;
	private final JsonNode data;
	private final List<JsonNode> products;
	private final int pageSize;

	Catalogue(ShopBackend backend) throws IOException {
		this.backend = backend;
		data = backend.load("catalogue.json");
		products = ShopBackend.list(data.get("products"));
		pageSize = data.path("pageSize").asInt(10);
		backend.route("GET", "depots/([^/]+)/menus", this::menus);
		backend.route("GET", "depots/([^/]+)/sections/(.+?)/?", this::section);
		backend.route("GET", "depots/([^/]+)/search", this::search);
		backend.route("GET", "depots/([^/]+)", this::details);
		backend.route("GET", "catalog/([^/]+)/products/ids", this::byIds);
		backend.route("GET", "catalog/([^/]+)/products/ean/([^/]+)", this::byEan);
		backend.route("GET", "([^/]+)/listeCourseDetail", this::favourites);
		backend.route("GET", "([^/]+)/listeCourseDetail/(add|remove)/([^/]+)", this::changeFavourite);
	}

	// ------------------------------------------------------------------ products

	/** The product named by its GUID, its short id, its bar code or an address ending with its GUID; null if none. */
	JsonNode product(String key) {
		if (ShopBackend.empty(key)) {
			return null;
		}
		String k = key.trim();
		for (JsonNode p : products) {
			if (k.equalsIgnoreCase(guid(p)) || k.equals(ShopBackend.text(p, "id")) || k.equals(ShopBackend.text(p, "ean"))) {
				return p;
			}
		}
		for (JsonNode p : products) {
			if (k.endsWith("-" + guid(p))) {
				return p;
			}
		}
		return null;
	}

	static String guid(JsonNode p) {
		return ShopBackend.text(p, "category") + ShopBackend.text(p, "id");
	}

	static double price(JsonNode p) {
		return p.path("prix").asDouble();
	}

	/** Units left in stock (global to all stores; orders take from it). */
	static int stock(JsonNode p) {
		return p.path("stock").asInt();
	}

	static void takeFromStock(JsonNode p, int quantity) {
		((ObjectNode) p).put("stock", Math.max(0, stock(p) - quantity));
	}

	/** Whether the store sells the product (a product may be limited to some stores). */
	boolean soldIn(JsonNode p, String store) {
		JsonNode only = p.get("stores");
		if (only == null) {
			return backend.stores.get(store) != null;
		}
		for (JsonNode s : only) {
			if (s.asText().equalsIgnoreCase(store)) {
				return true;
			}
		}
		return false;
	}

	/** The cheapest product of the same kind ("family") as p that the store sells and has in stock, if cheaper than p. */
	JsonNode cheaperEquivalent(JsonNode p, String store) {
		String family = ShopBackend.text(p, "family");
		JsonNode best = null;
		for (JsonNode q : products) {
			if (family != null && family.equals(ShopBackend.text(q, "family")) && soldIn(q, store) && stock(q) > 0
					&& price(q) < price(best == null ? p : best)) {
				best = q;
			}
		}
		return best;
	}

	/** The address the app opens the product at (its first character is dropped by the app). */
	private static String productUrl(JsonNode p) {
		return "/produit/" + ShopBackend.fold(ShopBackend.text(p, "libelle")).replace(' ', '-') + "-" + guid(p);
	}

	/** The menu entry (at any depth) of a section id, or null. */
	private JsonNode menu(String sectionId) {
		List<JsonNode> todo = ShopBackend.list(data.get("menus"));
		while (!todo.isEmpty()) {
			JsonNode m = todo.remove(0);
			if (sectionId.equals(ShopBackend.text(m, "sectionId"))) {
				return m;
			}
			todo.addAll(ShopBackend.list(m.get("children")));
		}
		return null;
	}

	/** The top-level menu entry holding a product's section. */
	JsonNode topMenu(JsonNode p) {
		for (JsonNode top : data.path("menus")) {
			if (inSection(p, top)) {
				return top;
			}
		}
		return null;
	}

	/** Whether the product is in the menu entry or below it; an entry "section/N-tag" holds the section's products with that label. */
	private boolean inSection(JsonNode p, JsonNode menu) {
		String id = ShopBackend.text(menu, "sectionId");
		int filter = id.indexOf("/N-");
		if (filter >= 0) {
			JsonNode section = menu(id.substring(0, filter));
			return section != null && hasTag(p, id.substring(filter + 3)) && inSection(p, section);
		}
		if (id.equals(ShopBackend.text(p, "section"))) {
			return true;
		}
		for (JsonNode child : menu.path("children")) {
			if (!ShopBackend.text(child, "sectionId").contains("/N-") && inSection(p, child)) {
				return true;
			}
		}
		return false;
	}

	private static boolean hasTag(JsonNode p, String tag) {
		for (JsonNode t : p.path("tags")) {
			if (t.asText().equals(tag)) {
				return true;
			}
		}
		return false;
	}

	private List<JsonNode> soldIn(String store) {
		List<JsonNode> out = new ArrayList<>();
		for (JsonNode p : products) {
			if (soldIn(p, store)) {
				out.add(p);
			}
		}
		return out;
	}

	// ------------------------------------------------------------------ menus

	/** GET depots/{store}/menus: the menus that hold products the store sells, and the promotions entry when some are on promotion. */
	private Object menus(Call c) {
		String store = c.path(1);
		ObjectNode out = backend.object();
		if (backend.stores.get(store) == null) {
			out.put("ErrorCode", -1);
			out.put("ErrorMessage", "Magasin inconnu : " + store);
			return out;
		}
		List<JsonNode> sold = soldIn(store);
		ArrayNode classic = out.putArray("listeBoutiqueNormale");
		for (JsonNode m : data.path("menus")) {
			ObjectNode category = category(c, m, sold);
			if (category != null) {
				classic.add(category);
			}
		}
		for (JsonNode p : sold) {
			if (p.hasNonNull("promo")) {
				out.set("listeBoutiquePromotionnelle", category(c, data.get(PROMOTIONS), sold));
				break;
			}
		}
		out.put("ErrorCode", 0);
		return out;
	}

	/** A menu entry with its children, or null when none of the products in it is sold. */
	private ObjectNode category(Call c, JsonNode menu, List<JsonNode> sold) {
		boolean promotions = PROMOTIONS.equals(ShopBackend.text(menu, "sectionId"));
		boolean any = false;
		for (JsonNode p : sold) {
			any |= promotions ? p.hasNonNull("promo") : inSection(p, menu);
		}
		if (!any) {
			return null;
		}
		ObjectNode out = backend.object();
		out.put("sectionId", ShopBackend.text(menu, "sectionId"));
		out.put("label", ShopBackend.text(menu, "label"));
		out.put("imageUrl", c.url(ShopBackend.text(menu, "image")));
		ArrayNode children = out.putArray("childCategoryList");
		for (JsonNode child : menu.path("children")) {
			ObjectNode sub = category(c, child, sold);
			if (sub != null) {
				children.add(sub);
			}
		}
		return out;
	}

	// ------------------------------------------------------------------ lists: sections and search

	/** GET depots/{store}/sections/{section}/?sorting=&filter=&pagination= */
	private Object section(Call c) {
		String store = c.path(1);
		String sectionId = c.path(2);
		JsonNode menu = PROMOTIONS.equals(sectionId) ? data.get(PROMOTIONS) : menu(sectionId);
		if (menu == null || backend.stores.get(store) == null) {
			ObjectNode unknown = backend.object();
			unknown.put("ErrorCode", -1);
			unknown.put("ErrorMessage", "Rayon inconnu : " + sectionId);
			return unknown;
		}
		List<JsonNode> found = new ArrayList<>();
		for (JsonNode p : soldIn(store)) {
			if (PROMOTIONS.equals(sectionId) ? p.hasNonNull("promo") : inSection(p, menu)) {
				found.add(p);
			}
		}
		return page(c, found);
	}

	/** GET depots/{store}/search?query=: the products whose name, brand, section or labels hold every word of the query. */
	private Object search(Call c) {
		String store = c.path(1);
		List<String> words = new ArrayList<>();
		for (String w : ShopBackend.fold(c.query("query")).split(" ")) {
			if (!w.isEmpty()) {
				words.add(w);
			}
		}
		List<JsonNode> found = new ArrayList<>();
		for (JsonNode p : soldIn(store)) {
			JsonNode top = topMenu(p);
			String text = " " + ShopBackend.fold(ShopBackend.text(p, "libelle") + " " + ShopBackend.text(p, "marque") + " "
					+ (top == null ? "" : ShopBackend.text(top, "label")) + " " + p.path("tags").toString()) + " ";
			boolean all = true;
			for (String w : words) {
				all &= text.contains(" " + w);
			}
			if (all) {
				found.add(p);
			}
		}
		return page(c, found);
	}

	/**
	 * One page of a product list, filtered ("N-tag": the products with that label), sorted and cut into pages. The
	 * page list follows what the app's Pagination reads: on the first page it lists the pages after it, on page k it
	 * lists every page, so that the next one is at k + 1.
	 */
	private ObjectNode page(Call c, List<JsonNode> found) {
		String filter = c.query("filter");
		if (filter != null && filter.startsWith("N-")) {
			found.removeIf(p -> !hasTag(p, filter.substring(2)));
		}
		String asked = c.query("sorting");
		JsonNode sorting = data.path("sortings").get(0);
		boolean reverse = false;
		for (JsonNode s : data.path("sortings")) {
			if (s.path("id").asText().equals(asked) || s.path("reverseId").asText().equals(asked)) {
				sorting = s;
				reverse = s.path("reverseId").asText().equals(asked);
				break;
			}
		}
		final JsonNode sortBy = sorting;
		Comparator<JsonNode> order = "prix".equals(ShopBackend.text(sortBy, "field"))
				? Comparator.comparingDouble(Catalogue::price)
				: Comparator.comparing(p -> ShopBackend.fold(ShopBackend.text(p, ShopBackend.text(sortBy, "field"), "")));
		found.sort(reverse ? order.reversed() : order);

		int pages = Math.max(1, (found.size() + pageSize - 1) / pageSize);
		int index;
		try {
			index = Math.min(pages - 1, Math.max(0, Integer.parseInt(c.query("pagination") == null ? "0" : c.query("pagination"))));
		} catch (NumberFormatException e) {
			index = 0;
		}
		ObjectNode out = backend.object();
		ObjectNode pagination = out.putObject("pagination");
		pagination.put("count", pages);
		pagination.put("currentIndex", index);
		pagination.put("pageSize", pageSize);
		ArrayNode pageList = pagination.putArray("list");
		for (int i = index == 0 ? 1 : 0; i < pages; i++) {
			pageList.add(String.valueOf(i));
		}
		ArrayNode list = out.putArray("productList");
		for (JsonNode p : found.subList(index * pageSize, Math.min(found.size(), (index + 1) * pageSize))) {
			list.add(productNew(c, p));
		}
		ArrayNode sortings = out.putArray("sortingList");
		for (JsonNode s : data.path("sortings")) {
			sortings.add(sortingView(s));
		}
		out.set("currentSorting", sortingView(sorting));
		out.put("ErrorCode", 0);
		return out;
	}

	private ObjectNode sortingView(JsonNode s) {
		ObjectNode out = backend.object();
		out.put("id", ShopBackend.text(s, "id"));
		out.put("reverseId", ShopBackend.text(s, "reverseId"));
		out.put("label", ShopBackend.text(s, "label"));
		return out;
	}

	private ObjectNode productNew(Call c, JsonNode p) {
		ObjectNode out = backend.object();
		out.put("id", guid(p));
		out.put("url", productUrl(p));
		out.put("imageUrl", c.url(ShopBackend.text(p, "image")));
		out.put("imagePromoUrl", p.hasNonNull("promo") ? c.url(ShopBackend.text(data, "promoImage")) : null);
		out.put("descriptif", "<b>" + ShopBackend.text(p, "libelle") + "</b><br/>" + contentText(p));
		out.put("marque", ShopBackend.text(p, "marque"));
		out.put("prix", price(p));
		out.put("available", stock(p) > 0);
		return out;
	}

	private static String contentText(JsonNode p) {
		double content = p.path("content").asDouble(1);
		String amount = content == Math.rint(content) ? String.valueOf((long) content) : String.valueOf(content).replace('.', ',');
		return amount + " " + ShopBackend.text(p, "unit", "");
	}

	// ------------------------------------------------------------------ product detail and short products

	/** GET depots/{store}?urlProduct=Guid-{guid} | IDCas-{id} | {product address}: the product's sheet. */
	private Object details(Call c) {
		String key = c.query("urlProduct");
		if (key != null && (key.startsWith("Guid-") || key.startsWith("IDCas-"))) {
			key = key.substring(key.indexOf('-') + 1);
		}
		JsonNode p = product(key);
		ObjectNode out = backend.object();
		if (p == null || !soldIn(p, c.path(1))) {
			out.put("ErrorCode", -1);
			out.put("ErrorMessage", "Produit inconnu");
			return out;
		}
		ObjectNode sheet = backend.object();
		ArrayNode props = sheet.putArray("property");
		prop(props, "LIBELLE_MARKETING", ShopBackend.text(p, "libelle"));
		prop(props, "IMGHREFM1", c.url(ShopBackend.text(p, "image")));
		prop(props, "MARQUE", ShopBackend.text(p, "marque"));
		prop(props, "PRIX", String.valueOf(price(p)));
		if (p.hasNonNull("content") && p.hasNonNull("unit")) {
			prop(props, "OFFRPRIX_KILOLITRE", String.valueOf(ShopBackend.cents(price(p) / p.get("content").asDouble())));
			prop(props, "OFFRLIBEL_KILOLITRE", ShopBackend.text(p, "unit"));
		}
		prop(props, "PRODCUSTID", ShopBackend.text(p, "id"));
		prop(props, "OFFRSTOCKDESC", stock(p) > 0 ? "Produit Disponible" : "Produit Indisponible");
		prop(props, "GUID_CATEGORIE", ShopBackend.text(p, "category"));
		prop(props, "CODE_PRODUIT_SIGMA", ShopBackend.text(p, "ean"));
		prop(props, "CODE_SAP", ShopBackend.text(p, "id"));
		prop(props, "URL", productUrl(p).substring(1));
		if (p.hasNonNull("promo")) {
			prop(props, "OFFPROMO_URL", c.url(ShopBackend.text(data, "promoImage")));
		}
		ArrayNode inco = sheet.putArray("inco");
		ObjectNode card = incoSection(inco, "Fiche Produit");
		prop(card.withArray("values"), "Contenance", contentText(p));
		prop(card.withArray("values"), "Marque", ShopBackend.text(p, "marque"));
		for (String part : new String[] {"Ingrédients", "Conservation", "Origine"}) {
			String value = ShopBackend.text(p, ShopBackend.fold(part));
			if (value != null) {
				prop(incoSection(inco, part).withArray("values"), part, value);
			}
		}
		if (p.has("nutrition")) {
			ObjectNode nutrition = incoSection(inco, "Nutrition");
			p.get("nutrition").fields().forEachRemaining(e -> prop(nutrition.withArray("values"), e.getKey(), e.getValue().asText()));
		}
		ObjectNode list = backend.object();
		list.putArray("productDetailsList").add(sheet);
		out.putArray("array").add(list);
		out.put("ErrorCode", 0);
		return out;
	}

	private void prop(ArrayNode props, String label, String value) {
		ObjectNode pair = props.addObject();
		pair.put("label", label);
		pair.put("value", value);
	}

	private ObjectNode incoSection(ArrayNode inco, String name) {
		ObjectNode section = inco.addObject();
		section.put("name", name);
		section.putArray("values");
		return section;
	}

	/** A product in the short form of the product-by-ids and bar-code answers. */
	ObjectNode productShort(Call c, JsonNode p, String store) {
		JsonNode top = topMenu(p);
		ObjectNode out = backend.object();
		out.put("id", guid(p));
		out.put("libelle", ShopBackend.text(p, "libelle"));
		out.put("libelleMarketing", ShopBackend.text(p, "libelle"));
		out.put("libelleLong", ShopBackend.text(p, "libelle") + " " + contentText(p));
		out.put("prix", String.valueOf(price(p)));
		out.put("marque", ShopBackend.text(p, "marque"));
		out.put("photo_url", c.url(ShopBackend.text(p, "image")));
		out.put("photo_url_zoom", c.url(ShopBackend.text(p, "image")));
		out.put("contenance", contentText(p));
		out.put("conservation", ShopBackend.text(p, "conservation"));
		out.put("composition", ShopBackend.text(p, "ingredients"));
		out.put("descriptif", ShopBackend.text(p, "libelle") + " " + contentText(p));
		out.put("idCategorie", top == null ? null : ShopBackend.text(top, "sectionId"));
		out.put("cASCodeEAN", ShopBackend.text(p, "ean"));
		out.put("prixUVC", p.hasNonNull("content") ? String.valueOf(ShopBackend.cents(price(p) / p.get("content").asDouble())) : null);
		out.put("uniteUVC", ShopBackend.text(p, "unit"));
		out.put("DeliveryType", "DRV");
		out.put("ExistInCurrentCatalog", store == null || soldIn(p, store));
		return out;
	}

	/** GET catalog/{store}/products/ids?ListProductId=a,b: the known products of the list, in its order (a JSON array). */
	private Object byIds(Call c) {
		ArrayNode out = backend.array();
		String ids = c.query("ListProductId");
		for (String id : ids == null ? new String[0] : ids.split(",")) {
			JsonNode p = product(id);
			if (p != null) {
				out.add(productShort(c, p, c.path(1)));
			}
		}
		return out;
	}

	/** GET catalog/{store}/products/ean/{ean}: the product of a scanned bar code. */
	private Object byEan(Call c) {
		String ean = c.path(2).trim();
		for (JsonNode p : products) {
			if (ean.equals(ShopBackend.text(p, "ean"))) {
				return productShort(c, p, c.path(1));
			}
		}
		throw Failure.app(Failure.PRODUCT_UNKNOWN, "unknown bar code " + ean);
	}

	// ------------------------------------------------------------------ favourites

	/** GET {store}/listeCourseDetail: the signed-in account's favourite products, as the store sells them. */
	private Object favourites(Call c) {
		ObjectNode user = c.user();
		String store = c.path(1);
		ObjectNode out = backend.object();
		ArrayNode list = out.putArray("listeCourseDetailMobile");
		for (JsonNode id : user.path("FavoriteProducts")) {
			JsonNode p = product(id.asText());
			if (p == null) {
				continue;
			}
			JsonNode top = topMenu(p);
			ObjectNode f = list.addObject();
			f.put("id", guid(p));
			f.put("guid", guid(p));
			f.put("category", top == null ? "" : ShopBackend.text(top, "label"));
			f.put("description", "<b>" + ShopBackend.text(p, "libelle") + "</b><br/>" + contentText(p));
			f.put("price", String.format(Locale.ROOT, "%.2f", price(p)));
			f.put("brand", ShopBackend.text(p, "marque"));
			f.put("photoUrl", c.url(ShopBackend.text(p, "image")));
			f.put("pictoPromo", p.hasNonNull("promo") ? c.url(ShopBackend.text(data, "promoImage")) : null);
			f.put("quantity", "1");
			f.put("existInCurrentCatalog", soldIn(p, store) && stock(p) > 0);
		}
		return out;
	}

	/** GET {store}/listeCourseDetail/add|remove/{product}: changes the account's favourites, answers the account. */
	private Object changeFavourite(Call c) {
		ObjectNode user = c.user();
		JsonNode p = product(c.path(3));
		if (p == null) {
			throw Failure.app(Failure.PRODUCT_UNKNOWN, "unknown product " + c.path(3));
		}
		ArrayNode favourites = user.withArray("FavoriteProducts");
		for (int i = favourites.size() - 1; i >= 0; i--) {
			if (guid(p).equals(favourites.get(i).asText())) {
				favourites.remove(i);
			}
		}
		if ("add".equals(c.path(2))) {
			favourites.add(guid(p));
		}
		return backend.accounts.view(user);
	}
}
