// Stand-in for the product SOAP service (getProductDetail, updateCartProducts): product properties from
// product_details.tsv, carts recorded on the open trips of the shopping-trip stand-in.
package stubs.selfscan;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import static stubs.selfscan.SelfScanServers.element;

final class ProductService implements HttpHandler {

	private final ShoppingTripService trips;
	/** Properties (code, value) of each product by EAN, in file order. */
	private final Map<String, List<String[]>> properties = new LinkedHashMap<>();
	/** Every EAN of the catalogue. */
	private final Set<String> catalogue = new HashSet<>();

	ProductService(Path data, ShoppingTripService trips) throws IOException {
		this.trips = trips;
		for (Map<String, String> row : SelfScanServers.readTsv(data.resolve("product_details.tsv"))) {
			properties.computeIfAbsent(row.get("ean"), k -> new ArrayList<>()).add(new String[] { row.get("code"), row.get("value") });
		}
		for (Map<String, String> row : SelfScanServers.readTsv(data.resolve("db").resolve("t_products.tsv"))) {
			catalogue.add(row.get("product_EAN"));
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			Document request = SelfScanServers.soapRequest(exchange);
			if (request == null) {
				return;
			}
			String operation = SelfScanServers.operation(exchange, request);
			String content;
			synchronized (trips) {
				ShoppingTripService.Trip trip = trips.openTrip(SelfScanServers.text(request, "transactionId"));
				switch (operation) {
				case "getProductDetail":
					content = productDetail(trip, SelfScanServers.text(request, "barcode"));
					break;
				case "updateCartProducts":
					content = element("success", String.valueOf(trip != null && updateCart(trip, request)));
					break;
				default:
					SelfScanServers.soapFault(exchange, "Unknown operation " + operation);
					return;
				}
			}
			SelfScanServers.soapReply(exchange, operation, content);
		} catch (IOException e) {
			SelfScanServers.soapFault(exchange, e.getMessage());
		}
	}

	private String productDetail(ShoppingTripService.Trip trip, String barcode) {
		if (trip == null || barcode == null || !catalogue.contains(barcode) && !properties.containsKey(barcode)) {
			return element("success", "false");
		}
		StringBuilder product = new StringBuilder("<product>").append(element("barcode", barcode)).append("<properties>");
		List<String[]> list = properties.get(barcode);
		if (list != null) {
			for (String[] property : list) {
				product.append("<property>").append(element("code", property[0])).append(element("value", property[1])).append("</property>");
			}
		}
		return element("success", "true") + product.append("</properties></product>");
	}

	/** Applies each product line (operation, barcode, quantity) of the request to the trip's cart; false on a line it cannot read. */
	private boolean updateCart(ShoppingTripService.Trip trip, Document request) {
		NodeList barcodes = request.getElementsByTagNameNS("*", "barcode");
		Map<String, Integer> cart = new LinkedHashMap<>(trip.cart);
		for (int i = 0; i < barcodes.getLength(); i++) {
			Element line = (Element) barcodes.item(i).getParentNode();
			String barcode = barcodes.item(i).getTextContent().trim();
			String operation = SelfScanServers.text(line, "operationType");
			String quantity = SelfScanServers.text(line, "quantity");
			if (!"UPDATE".equals(operation) || barcode.isEmpty() || quantity == null || !quantity.matches("\\d{1,4}")) {
				return false;
			}
			if (Integer.parseInt(quantity) == 0) {
				cart.remove(barcode);
			} else {
				cart.put(barcode, Integer.parseInt(quantity));
			}
		}
		trip.cart.clear();
		trip.cart.putAll(cart);
		return true;
	}
}
