// Stand-in for the shopping-trip SOAP service (getCustomerIdentity, startTrip, endTrip): cards and stores from
// customers.tsv and stores.tsv, trips kept in memory.
package stubs.selfscan;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;

import static stubs.selfscan.SelfScanServers.element;

final class ShoppingTripService implements HttpHandler {

	/** Error codes of startTrip, shown by the app through its kns_eNNN strings. */
	static final int ERROR_REQUEST = 100;
	static final int ERROR_UNKNOWN_CARD = 2010;
	static final int ERROR_EXPIRED_CARD = 2020;
	static final int ERROR_UNKNOWN_STORE = 3010;

	private static final DateTimeFormatter VALIDITY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

	static final class Trip {
		final String card;
		final Map<String, String> store;
		boolean open = true;
		final Map<String, Integer> cart = new LinkedHashMap<>();

		Trip(String card, Map<String, String> store) {
			this.card = card;
			this.store = store;
		}
	}

	private final Map<String, Map<String, String>> customers;
	private final Map<String, Map<String, String>> stores;
	private final Map<String, Trip> trips = new HashMap<>();
	private final Set<String> cardsWithTrips = new HashSet<>();
	private int lastTrip;

	ShoppingTripService(Path data) throws IOException {
		customers = SelfScanServers.index(SelfScanServers.readTsv(data.resolve("customers.tsv")), "card");
		stores = SelfScanServers.index(SelfScanServers.readTsv(data.resolve("stores.tsv")), "code");
	}

	/** The open trip of that transaction id, or null. */
	synchronized Trip openTrip(String transactionId) {
		Trip trip = transactionId == null ? null : trips.get(transactionId);
		return trip != null && trip.open ? trip : null;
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
			synchronized (this) {
				switch (operation) {
				case "getCustomerIdentity":
					content = customerIdentity(SelfScanServers.text(request, "customerNumber"));
					break;
				case "startTrip":
					content = startTrip(SelfScanServers.text(request, "customerNumber"), SelfScanServers.text(request, "outletNumber"));
					break;
				case "endTrip":
					content = endTrip(SelfScanServers.text(request, "checkoutBarcode"), SelfScanServers.text(request, "transactionId"));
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

	private String customerIdentity(String card) {
		Map<String, String> customer = card == null ? null : customers.get(card);
		if (customer == null) {
			return element("success", "false");
		}
		return element("success", "true") + element("firstName", customer.get("firstName")) + element("lastName", customer.get("lastName"))
				+ element("smileNumber", customer.get("smileNumber")) + element("validityDate", customer.get("validityDate"));
	}

	private String startTrip(String card, String storeCode) {
		if (card == null || storeCode == null) {
			return error(ERROR_REQUEST, "Card number and store are required");
		}
		Map<String, String> customer = customers.get(card);
		if (customer == null) {
			return error(ERROR_UNKNOWN_CARD, "Unknown card");
		}
		if (expired(customer.get("validityDate"))) {
			return error(ERROR_EXPIRED_CARD, "Card no longer valid");
		}
		Map<String, String> store = stores.get(storeCode);
		if (store == null) {
			return error(ERROR_UNKNOWN_STORE, "Unknown store");
		}
		String transactionId = String.format("%s-%06d", store.get("id"), ++lastTrip);
		trips.put(transactionId, new Trip(card, store));
		boolean firstConnection = cardsWithTrips.add(card);
		return element("success", "true") + element("transactionId", transactionId)
				+ "<customer><card>" + element("number", card) + "</card>" + element("firstConnection", String.valueOf(firstConnection))
				+ element("firstName", customer.get("firstName")) + element("id", customer.get("id"))
				+ element("lastName", customer.get("lastName")) + "</customer>"
				+ "<outlet>" + element("id", store.get("id")) + element("name", store.get("name")) + element("number", store.get("number"))
				+ "</outlet>";
	}

	/** Closes the open trip when the checkout code belongs to the trip's store (it starts with the store code). */
	private String endTrip(String checkoutCode, String transactionId) {
		Trip trip = openTrip(transactionId);
		String storeCode = trip == null ? null : trip.store.get("code");
		if (trip == null || checkoutCode == null || checkoutCode.length() <= storeCode.length() || !checkoutCode.startsWith(storeCode)) {
			return element("success", "false");
		}
		trip.open = false;
		return element("success", "true");
	}

	private static boolean expired(String validityDate) {
		try {
			return validityDate == null || LocalDate.parse(validityDate, VALIDITY).isBefore(LocalDate.now());
		} catch (DateTimeParseException e) {
			return true;
		}
	}

	private static String error(int code, String message) {
		return element("success", "false") + "<error>" + element("code", String.valueOf(code)) + element("message", message) + "</error>";
	}
}
